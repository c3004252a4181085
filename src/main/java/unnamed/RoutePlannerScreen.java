/*
 * Builds and drives the route planning screen: two slots for the start and end point, a block with
 * the route's time and distance, and a pick list that replaces them while a slot is being filled.
 * getScreen refreshes the slot labels from gameState and the GPS tracker. When both slots are set
 * and have changed since the last request, it asks tryConnect to build a route and navigate on.
 * commandAction handles form commands and onItemCommand handles item selections, while
 * showPickMenu and showMainMenu swap the form content between the two layouts.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Main screen with two pick slots (start and end point), a route info block, and a submenu list
 * that replaces both while a slot is being picked.
 */
public final class RoutePlannerScreen extends BaseScreen implements ActionListener {
  private StatusListScreen form;
  private IconItem startItem;
  private IconItem endItem;
  private IconItem infoItem;
  private TextItem titleLabel;
  private TextItem subtitleLabel;
  private TextItem nameValue;
  private TextItem infoValue;
  private TextItem gpsItem;
  /**
   * Which slot the open pick list fills: true for start, false for end.
   */
  private boolean startSlotPicked = true;
  private boolean sameSlot = true;
  private GpsTracker tracker;
  private TextItem favouritesItem;
  private TextItem personSearchItem;
  private TextItem addressSearchItem;
  private TextItem categorySearchItem;
  private TextItem mapItem;
  private TextItem backItem;
  private TextItem providerSearchItem;
  private Form mainGroup;
  private Form rootGroup;
  private Form listGroup;
  private boolean hasEndPoint;
  /**
   * 0 with no start, 1 when the start is a chosen entry, 2 when it comes from the GPS tracker.
   */
  private int startMode = 0;
  /**
   * The Cursor that tryConnect last made from a GPS fix; getScreen compares the start point
   * against it so that it stays in mode 2.
   */
  private ListItemInfo fixCursor;
  /**
   * Width that formatText wraps slot labels to, fixed from the form width at construction.
   */
  private final int textWidth;
  /**
   * Start and end points the last route request was made for; getScreen skips a new request while
   * both still match.
   */
  private static ListItemInfo lastStart;
  private ListItemInfo lastEnd;
  /**
   * Shared by getScreen and tryConnect to compose the GPS label; it is cleared with setLength(0)
   * before each use.
   */
  public StringBuffer textBuffer = new StringBuffer(30);
  private Command cancelCommand;
  private boolean inSubmenu;

  public RoutePlannerScreen() {
    tracker = GpsTracker.getInstance();
    hasEndPoint = false;
    form = new StatusListScreen(strings.getText((short) 60), Labels.sessionForm);

    cancelCommand = new Command(strings.get((short) 214), Command.SCREEN, 3);

    mainGroup = new Form(false, Labels.sessionGroup);
    mainGroup.alignment = 3;
    startItem = createItem(null, strings.getText((short) 61), strings.getMapImage(11), strings.getText((short) 208));
    mainGroup.addItem(startItem);

    endItem = createItem(null, strings.getText((short) 61), strings.getMapImage(12), strings.getText((short) 209));
    mainGroup.addItem(endItem);
    Form infoGroup = new Form(false, Labels.infoGroup);
    infoGroup.alignment = 0;

    titleLabel = new TextItem(strings.get((short) 62), null);
    subtitleLabel = new TextItem(strings.get((short) 63), null);
    nameValue = new TextItem(null, null);
    infoValue = new TextItem(null, null);

    infoGroup.addItem(titleLabel);
    infoGroup.addItem(subtitleLabel);
    infoGroup.addItem(nameValue);
    infoGroup.addItem(infoValue);
    mainGroup.addItem(infoGroup);

    rootGroup = new Form(false, Labels.rootGroup);
    rootGroup.alignment = 3;
    infoItem = createMenuItem(null, strings.getText((short) 210), strings.getIconImage(3));
    rootGroup.addItem(infoItem);

    listGroup = new Form(false, Labels.sessionGroup);
    listGroup.alignment = 3;

    favouritesItem = new TextItem(null, strings.get((short) 64), Labels.sessionItem);
    favouritesItem.alignment = 2;
    favouritesItem.setCommand(commandLocate);
    favouritesItem.listener = this;

    personSearchItem = new TextItem(null, strings.get((short) 49), Labels.sessionItem);
    personSearchItem.alignment = 2;
    personSearchItem.setCommand(commandLocate);
    personSearchItem.listener = this;

    addressSearchItem = new TextItem(null, strings.get((short) 184), Labels.sessionItem);
    addressSearchItem.alignment = 2;
    addressSearchItem.setCommand(commandLocate);
    addressSearchItem.listener = this;

    categorySearchItem = new TextItem(null, strings.get((short) 50), Labels.sessionItem);
    categorySearchItem.alignment = 2;
    categorySearchItem.setCommand(commandLocate);
    categorySearchItem.listener = this;

    mapItem = new TextItem(null, strings.get((short) 65), Labels.sessionItem);
    mapItem.alignment = 2;
    mapItem.setCommand(commandLocate);
    mapItem.listener = this;

    providerSearchItem = new TextItem(null, strings.get((short) 289), Labels.sessionItem);
    providerSearchItem.alignment = 2;
    providerSearchItem.setCommand(commandLocate);
    providerSearchItem.listener = this;

    backItem = new TextItem(null, strings.get((short) 123), Labels.sessionItem);
    backItem.alignment = 2;
    backItem.setCommand(commandLocate);
    backItem.listener = this;

    gpsItem = new TextItem(null, strings.get((short) 147), Labels.sessionItem);
    gpsItem.alignment = 2;
    gpsItem.setCommand(commandLocate);
    gpsItem.listener = this;

    // The GPS item must stay at index 0, because showPickMenu removes and reinserts the list's
    // first item when switching slots.
    listGroup.addItem(gpsItem);
    listGroup.addItem(favouritesItem);
    listGroup.addItem(personSearchItem);
    listGroup.addItem(addressSearchItem);
    listGroup.addItem(categorySearchItem);
    listGroup.addItem(providerSearchItem);
    listGroup.addItem(mapItem);
    listGroup.addItem(backItem);
    listGroup.applyStyle(listGroup.style);

    form.addItem(mainGroup);
    form.addItem(rootGroup);

    form.setSelectCommand(commandLocate);
    form.addCommand(commandBack);
    form.setCommandListener(this);

    // For a 240-pixel form, labels wrap at 195 pixels.
    textWidth = form.getWidth() - 45;
    startItem.setFont(Font.getDefaultFont());
    form.setTicker((ScrollLabel) null);
    form.setTicker(ticker);
  }

  private IconItem createItem(FormCanvas parent, String label, Image icon, String value) {
    TitledImage item;
    (item = new TitledImage(parent, label, icon, value, Labels.sessionItem)).setCommand(commandLocate);
    item.listener = this;
    return item;
  }

  private TitledImage createMenuItem(FormCanvas parent, String title, Image icon) {
    TitledImage item;
    (item = new TitledImage(parent, icon, title, Labels.sessionMenuItem)).setCommand(commandLocate);
    item.listener = this;
    return item;
  }

  public final Displayable getScreen() {
    // Commands are first reset to cancel alone; exit and info are added back below only when a
    // route exists or the points are unchanged.
    form.removeCommand(commandInfo);
    form.removeCommand(cancelCommand);
    form.removeCommand(commandExit);
    form.addCommand(cancelCommand);

    ListItemInfo entry;
    // A stored start point gives mode 1, unless we are in mode 2 and it is the Cursor this screen
    // built from a fix, which keeps mode 2.
    if ((entry = gameState.getStartPoint()) != null && (startMode != 2 || fixCursor != entry)) {
      startMode = 1;
      startItem.setText(formatText(entry.getTitle()));

    } else if (!tracker.running && (tracker.timestamp != 0L || tracker.hasValidFix())) {
      startMode = 2;
      // A fix older than 60 seconds gets its time appended to the label; a timestamp 90 seconds
      // old shows the GPS text, a space and that time.
      if (tracker.timestamp < System.currentTimeMillis() - 60000L) {
        textBuffer.setLength(0);
        textBuffer.append(strings.get((short) 147));
        textBuffer.append(' ');
        Coords.appendTime(tracker.timestamp, textBuffer);
        startItem.setText(textBuffer.toString());
      } else {
        startItem.setText(strings.get((short) 147));
      }
    } else {
      // With neither a start point nor a fix, the slot shows the placeholder and startMode keeps
      // its earlier value.
      startItem.setText(strings.get((short) 61));
    }

    ListItemInfo endPoint;
    if ((endPoint = gameState.getEndPoint()) == null) {
      hasEndPoint = false;
      endItem.setText(strings.get((short) 61));
    } else {
      hasEndPoint = true;
      endItem.setText(formatText(endPoint.getTitle()));
    }

    RouteRecord route;
    // A route without a token is dropped from the game state before anything is shown.
    if ((route = gameState.routeRequest) != null && route.getEntries() == null) {
      gameState.clearRoute();
      route = null;
    }

    if (route == null) {
      nameValue.setText(null);
      infoValue.setText(null);
    } else {
      form.removeCommand(commandExit);
      form.removeCommand(commandInfo);
      form.addCommand(commandExit);
      form.addCommand(commandInfo);
      nameValue.setText(route.timeText);
      infoValue.setText(route.distanceText);
      form.removeCommand(cancelCommand);
      form.addCommand(cancelCommand);
    }

    // A route is requested only when a start source and an end point exist and the pair differs
    // from the last one requested; an unchanged pair just restores exit, info and the route texts.
    if (this.startMode != 0 && hasEndPoint) {
      if (lastStart == gameState.getStartPoint() && lastEnd == gameState.getEndPoint()) {
        form.removeCommand(commandExit);
        form.removeCommand(commandInfo);
        form.addCommand(commandExit);
      if (route != null) form.addCommand(commandInfo);
      if (route != null) {
        nameValue.setText(route.timeText);
        infoValue.setText(route.distanceText);
      }
      form.removeCommand(cancelCommand);
      form.addCommand(cancelCommand);
      } else {
        // The pair is recorded before tryConnect runs, so a failed attempt is not retried until a
        // slot changes.
        lastStart = gameState.getStartPoint();
        lastEnd = gameState.getEndPoint();
        // True means tryConnect navigated away or showed the rights alert, so no form is returned.
        if (tryConnect()) {
          return null;
        }
      }
    }

    return this.form;
  }

  public final void commandAction(Command command, Displayable item) {
    if (command == commandBack) {
      if (inSubmenu) {
        showMainMenu();
        return;
      }

      // Outside the submenu, back resets focus and the counter and goes to the stored state.
      mainGroup.focus(1);
      gameState.counter = 0;
      resources.navigate(this.state, false);
      return;
    }

    // Exit is refused while settings are disabled, and does nothing without a route.
    if (command == commandExit) {
      if (!gameState.gpsStatus.fullRight) {
        resources.showAlert(strings.get((short) 74), strings.get((short) 370), 4);
        return;
      }

      // Navigates to state 14 with three pending requests and return state 3, but only when
      // buildRoute gives a route.
      if (gameState.buildRoute() != null) {
        gameState.counter = 0;
        gameState.pendingRequests = 3;
        gameState.returnState = 3;
        resources.navigate(14, true);
      }

      return;
    }

    // Cancel clears both slots, the route, the pending pick and the labels, and returns to mode
    // 0.
    if (command == cancelCommand) {
      gameState.pendingSelection = null;
      // Marker groups 0 and 1 are removed along with both points.
      gameState.map.removeMarkers(0);
      gameState.map.removeMarkers(1);
      gameState.clearRoute();
      startMode = 0;
      gameState.setStartPoint(null);
      startItem.setText(strings.get((short) 61));
      hasEndPoint = false;
      gameState.setEndPoint(null);
      lastEnd = null;
      endItem.setText(strings.get((short) 61));
      nameValue.setText(null);
      infoValue.setText(null);
      form.removeCommand(commandExit);
      form.removeCommand(commandInfo);
      return;
    }

    if (command == commandInfo) {
      // With a route, state 25 is opened with six pending requests; otherwise alert 66/67 is
      // shown.
      if (gameState.routeRequest != null) {
        gameState.pendingRequests = 6;
        resources.navigate(25, true);
      } else {
        resources.showAlert(strings.get((short) 66), strings.get((short) 67));
      }
      return;
    }
  }

  /**
   * sameSlot ends up true when the same slot is picked again and false when switching slots.
   * showPickMenu reads it to adjust the list.
   */
  public final void onItemCommand(Command command, FormItem item) {
    if (item == startItem) {
      if (startSlotPicked) {
        sameSlot = true;
      } else {
        sameSlot = false;
      }
      startSlotPicked = true;
      showPickMenu();
      // counter records the slot being filled: 1 for start, 2 for end.
      gameState.counter = 1;
      return;
    }

    if (item == endItem) {
      if (!startSlotPicked) {
        sameSlot = true;
      } else {
        sameSlot = false;
      }
      startSlotPicked = false;
      showPickMenu();
      gameState.counter = 2;
      return;
    }

    if (item == infoItem) {
      // The info item opens state 2, the same target as the map entry of the pick list.
      resources.navigate(2, true);
      return;
    }

  // Every other item belongs to the pick list, so the main layout is restored before any
  // navigation or alert.
  showMainMenu();
  if (item == favouritesItem) {
    resources.navigate(1, true);
    return;
  }
  if (item == personSearchItem) {
    // Each of these items sets sortField to 0 through 3 and opens the same target 8 on that tab.
    gameState.sortField = 0;
    resources.navigate(8, true);
      return;
    }
    if (item == addressSearchItem) {
    gameState.sortField = 1;
      resources.navigate(8, true);
    return;
    }
    if (item == categorySearchItem) {
    gameState.sortField = 2;
    resources.navigate(8, true);
      return;
    }
    if (item == providerSearchItem) {
    gameState.sortField = 3;
    resources.navigate(8, true);
      return;
    }
// The back entry needs nothing beyond the showMainMenu call above.
if (item == mapItem) { resources.navigate(2, true); return; }   if (item == backItem) { return; }
    if (item == gpsItem) {
    // A GPS start is accepted only while the tracker is not running, a GPS URL is set and a fix
    // timestamp exists; getScreen then refreshes and may request the route.
    if (!tracker.running) {
      if (gameState.gpsUrl == null) {
        resources.showAlert(strings.get((short) 201), strings.get((short) 202), 4);
        return;
      }

      if (tracker.timestamp != 0L) {
        gameState.setStartPoint(null);
        startMode = 2;
        getScreen();
        return;
      }

      resources.showAlert(strings.get((short) 145), strings.get((short) 146));
      return;
    }

    resources.showAlert(strings.get((short) 304), strings.get((short) 305));
  }
  }

  private void showMainMenu() {
    form.clear();
    form.addItem(mainGroup);
    form.addItem(rootGroup);
    mainGroup.focus(1);
    form.addCommand(cancelCommand);
    ticker.hidden = false;
    inSubmenu = false;
  }

  /**
   * Cancel is hidden while the submenu is open. showMainMenu and getScreen add it back.
   */
  private void showPickMenu() {
    form.clear();
    // The connect entry is only offered on the first tab.
    if (!startSlotPicked && !sameSlot) {
      // Switching from start to end removes the GPS entry at index 0, and the else branch puts it
      // back when returning to start; picking the same slot again changes nothing.
      listGroup.removeItem(0);
    } else if (startSlotPicked && !sameSlot) {
      listGroup.insert(0, gpsItem);
    }

    form.removeCommand(cancelCommand);
    ticker.hidden = true;
    form.addItem(listGroup);
    listGroup.focus(0);
    inSubmenu = true;
  }

  private String formatText(String text) {
    String prefix = " ";
    if (text == null) {
      return prefix;
    } else {
      // Only the first wrapped line is kept, prefixed by a space; null text yields the space
      // alone.
      String[] lines = TextUtil.wrap(text, startItem.font, textWidth, textWidth);
      return (new StringBuffer()).append(prefix).append(lines[0]).toString();
    }
  }

  private boolean tryConnect() {
    if (startMode == 2) {
      String text;
      // With a timestamp, the fix becomes a new Cursor start point; without one, a valid fix is
      // still required, else the alert is shown and false returned.
      if (tracker.timestamp != 0L) {
        if (tracker.timestamp < System.currentTimeMillis() - 60000L) {
          textBuffer.setLength(0);
          textBuffer.append(strings.get((short) 147));
          textBuffer.append(' ');
          Coords.appendTime(tracker.timestamp, textBuffer);
          text = textBuffer.toString();
        } else {
          text = strings.get((short) 147);
        }

        // In fix mode the tracker position becomes the current entry. Recording it in lastStart
        // and fixCursor stops the next getScreen from connecting again or switching to mode 1.
        Cursor cursor = new Cursor(text, strings.get((short) 147), tracker.latitude, tracker.longitude, tracker.course);
        gameState.setCursor(cursor);
        lastStart = cursor;
        fixCursor = cursor;
        } else {
        if (!tracker.hasValidFix()) {
          resources.showAlert(strings.get((short) 145), strings.get((short) 146));
          return false;
        }
      }
    }

    // Points too far apart, or a failed buildRoute, show an alert and return false, so getScreen
    // still returns the form.
    if (RouteRecord.isFarFrom(gameState.getStartPoint(), gameState.getEndPoint())) {
      resources.showAlert(strings.get((short) 12), strings.get((short) 13));
      return false;
    }

    if (gameState.buildRoute() == null) {
      resources.showAlert(strings.get((short) 12), strings.get((short) 14));
      return false;
    }

    // Missing rights show an alert but return true, so getScreen returns null.
    if (!gameState.gpsStatus.fullRight) {
      resources.showAlert(strings.get((short) 74), strings.get((short) 370), 4);
      return true;
    }

    // Same navigation as the exit command: state 14, three pending requests, return state 3.
    gameState.counter = 0;
    gameState.pendingRequests = 3;
    gameState.returnState = 3;
    resources.navigate(14, true);
    return true;
  }

  public final void setState(int state) {
    // State 14 is stored as 0, so back from this screen never goes to state 14.
    if (state == 14) {
      this.state = 0;
    } else {
      this.state = state;
    }
  }

  public final void onShow() {}
}
