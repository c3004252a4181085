/*
 * Turns key presses and menu commands into actions on the map view, the tracker and the position
 * menu. onKey records a key under this object's lock and wakes run. run calls processKey on its
 * own thread again and again until the key's hold count runs out or clearKey resets it. The
 * start/stop entry in the menu follows whether the map follows GPS. initialize must run before
 * every other method, because it sets menu, config and every command.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class NavigationController
  implements Runnable
{
  private final MapView mapView;
  private final RouteCommandHandler positionMenu;
  private final Controller tracker;
  private AppState config;
  /**
   * While this is set, every key goes to positionMenu.handleKey until that call reports the input
   * finished.
   */
  public boolean awaitingInput;
  public MapScreen view;
  private CommandMenu menu;
  public Command cancelCommand;
  private Command zoomInCommand;
  private Command zoomOutCommand;
  private Command startPointCommand;
  private Command endPointCommand;
  private Command destinationCommand;
  private Command positionCommand;
  private Command startCommand;
  private Command stopCommand;
  private Command detailsCommand;
  /**
   * keyCode and gameAction both at 0 mean that no key is pending.
   */
  private int keyCode;
  private int gameAction;
  /**
   * The number of run passes left before the key is cleared. A value of -1 counts down away from
   * zero, so the key repeats until clearKey.
   */
  private int holdTicks;
  
  public NavigationController(MapView mapView, RouteCommandHandler positionMenu, Controller tracker)
  {
    this.mapView = mapView;
    this.positionMenu = positionMenu;
    this.tracker = tracker;
  }
  
  public final void initialize(CommandMenu menu, ResourceLoader loader)
  {
    this.menu = menu;
    config = AppState.getInstance();
    // The last argument is the menu priority.
    cancelCommand = new Command(loader.getText((short)120), Command.CANCEL, 0);
    // The "(9)" in the label matches key 9, which also calls tracker.step.
    detailsCommand = new Command(loader.getText((short)180) + " (9)", Command.SCREEN, 1);
    endPointCommand = new Command(loader.getText((short)133), Command.SCREEN, 2);
    startPointCommand = new Command(loader.getText((short)134), Command.SCREEN, 3);
    destinationCommand = new Command(loader.getText((short)119), Command.SCREEN, 4);
    startCommand = new Command(loader.getText((short)322), Command.SCREEN, 4);
    stopCommand = new Command(loader.getText((short)323), Command.SCREEN, 5);
    positionCommand = new Command(loader.getText((short)377), Command.SCREEN, 6);
    zoomInCommand = new Command(loader.getText((short)181), Command.SCREEN, 7);
    zoomOutCommand = new Command(loader.getText((short)182), Command.SCREEN, 8);
    // refreshMenu adds the commands before layout measures the menu.
    refreshMenu();
    this.menu.layout();
  }
  
  public final void handleCommand(Command command)
  {
    // Commands are matched by identity against the instances created in initialize.
    if (command == cancelCommand)
    {
      view.cancel();
    }
    else if (command == zoomInCommand)
    {
      mapView.zoomStep(true);
    }
    else if (command == zoomOutCommand)
    {
      mapView.zoomStep(false);
    }
    else if (command == startPointCommand)
    {
      config.setStartPoint(mapView.createCursor(true));
      view.exitScreen(false, 3);
    }
    else if (command == endPointCommand)
    {
      // Only the end point resets the pin first; both point commands then leave the screen with
      // code 3.
      mapView.pin.reset();
      config.setEndPoint(mapView.createCursor(true));
      view.exitScreen(false, 3);
    }
    else if (command == destinationCommand)
    {
      positionMenu.setDestination();
    }
    else if (command == detailsCommand)
    {
      tracker.step();
    }
    else if (command == startCommand)
    {
      // Start and stop swap places in the menu, so only one of them shows at a time; both resume
      // the tracker.
      menu.removeCommand(startCommand);
      menu.addCommand(stopCommand);
      mapView.setFollowGps(true);
      tracker.resumeAll();
    }
    else if (command == stopCommand)
    {
      mapView.setFollowGps(false);
      tracker.resumeAll();
      menu.removeCommand(stopCommand);
      menu.addCommand(startCommand);
    }
    else if (command == positionCommand)
    {
      // While navigating, the position goes to the store's track; otherwise the position menu
      // saves it.
      if (((NavigationState)mapView).navigating)
      {
        plotPosition();
      }
      else
      {
        positionMenu.saveCurrentPosition();
      }
    }
  }
  
  /**
   * State 0 offers stop and any other value offers start. Both are removed first, so neither
   * appears twice.
   */
  public final void setMenuState(int state)
  {
    menu.removeCommand(startCommand);
    menu.removeCommand(stopCommand);
    if (state == 0)
    {
      menu.addCommand(stopCommand);
    }
    else
    {
      menu.addCommand(startCommand);
    }
  }
  
  private void plotPosition()
  {
    // Adds the map position under the cursor to the store's track.
    int lat = mapView.pin.getLatitude();
    int lon = mapView.pin.getLongitude();
    config.getStore().addPoint(lat, lon, 0);
  }
  
  public final void removeRouteCommands()
  {
    menu.removeCommand(startPointCommand);
    menu.removeCommand(endPointCommand);
    menu.removeCommand(detailsCommand);
  }
  
  public final void addRouteCommands()
  {
    menu.addCommand(startPointCommand);
    menu.addCommand(endPointCommand);
    menu.addCommand(detailsCommand);
  }
  
  public final void refreshMenu()
  {
    // Scale 1 starts with the start command; any other scale starts with stop.
    if (config.scale == 1) {
      menu.addCommand(startCommand);
    } else {
      menu.addCommand(stopCommand);
    }
    menu.addCommand(destinationCommand);
    menu.addCommand(positionCommand);
    menu.addCommand(zoomInCommand);
    menu.addCommand(zoomOutCommand);
  }
  
  public final synchronized void onKey(int key, int action)
  {
    keyCode = key;
    gameAction = action;
    // Fire is always a single pass, whatever keyCode holds.
    if (gameAction == Canvas.FIRE)
    {
      holdTicks = 1;
    } else {
      // keys handled once per press; all others repeat while held
      switch (keyCode)
      {
      case -11: 
      case -7: 
      case -6: 
      case Canvas.KEY_POUND:
      case Canvas.KEY_STAR:
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM9:
        holdTicks = 1;
        break;
      default: 
        holdTicks = -1;
      }
    }
    // Wakes run if it is blocked in waitForKey.
    notifyAll();
  }
  
  public final synchronized void clearKey()
  {
    // Only keyCode ends run's repeat loop; gameAction is reset too, so waitForKey blocks again.
    keyCode = 0;
    gameAction = 0;
  }
  
  private synchronized void waitForKey()
  {
    // Interrupts and other exceptions are ignored, and the wait resumes until some key arrives.
    while ((keyCode == 0) && (gameAction == 0)) {
      try
      {
        wait();
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Keys go, in order, to pending position menu input, then the menu; they are dropped while the menu is
   * open, then tried as digit keys, then as game actions.
   */
  private void processKey(int step)
  {
    if (awaitingInput)
    {
      // The key goes to the position menu even if that menu keeps its input open; only a true
      // result ends this mode.
      if (positionMenu.handleKey(keyCode, gameAction)) {
        awaitingInput = false;
      }
    }
    else if (menu.handleKey(keyCode, gameAction))
    {
      // When the menu consumes a key, the menu is laid out again and the map repainted.
      menu.layout();
      mapView.repaintMap();
    }
    else
    {
      if (menu.open) {
        return;
      }
      // Fire repaints the map first, except when it comes from key 5.
      if ((gameAction == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5)) {
        mapView.repaintMap();
      }
      switch (keyCode)
      {
      // Key 0 zooms out and key 5 zooms in. Both first suspend the tracker if it is in auto mode,
      // stop GPS following and show the start command.
      case Canvas.KEY_NUM0:
        tracker.suspendIfAuto();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.zoomStep(false);
        return;
      case Canvas.KEY_NUM7:
        mapView.toggleCompass();
        return;
      case Canvas.KEY_NUM5:
        tracker.suspendIfAuto();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.zoomStep(true);
        return;
      case Canvas.KEY_NUM3:
        mapView.centerOnPin();
        return;
      case Canvas.KEY_NUM9:
        tracker.step();
        return;
      // Keys 2, 4, 6 and 8 pause the tracker and move the cursor by step with the same deltas as
      // UP, LEFT, RIGHT and DOWN below, but with false as the last argument.
      case Canvas.KEY_NUM2:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(0, step, false);
        return;
      case Canvas.KEY_NUM4:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(-step, 0, false);
        return;
      case Canvas.KEY_NUM6:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(step, 0, false);
        return;
      case Canvas.KEY_NUM8:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(0, -step, false);
        return;
      // Keys 1, star and pound return here, so their game action, if any, is never handled.
      case Canvas.KEY_NUM1:
        return;
      case Canvas.KEY_STAR:
      case Canvas.KEY_POUND:
        return;
      }
      switch (gameAction)
      {
      case Canvas.UP:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(0, step, true);
        break;
      case Canvas.LEFT:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(-step, 0, true);
        break;
      case Canvas.RIGHT:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(step, 0, true);
        break;
      case Canvas.DOWN:
        tracker.pauseAll();
        mapView.setFollowGps(false);
        setMenuState(1);
        mapView.moveCursor(0, -step, true);
        break;
      case Canvas.FIRE:
        // With autoRefresh set, fire takes the cursor position and leaves the screen with code 17;
        // otherwise, while navigating, it plots the position.
        if (AppState.getInstance().autoRefresh)
        {
          mapView.createCursor(true);
          view.exitScreen(false, 17);
          return;
        }
        if (((NavigationState)mapView).navigating)
        {
          plotPosition();
          return;
        }
        // From here on, keys go to positionMenu.handleKey until it returns true.
        awaitingInput = true;
      }
    }
  }
  
  public final void run()
  {
    for (;;)
    {
      // Step and delay are chosen once per key. When idle, the cursor moves 2 units every 7 ms;
      // with the menu open or input pending, it moves 1 unit every 300 ms.
      int step = 1;
      waitForKey();
      long delay;
      if (isIdle())
      {
        step = 2;
        delay = 7L;
      }
      else
      {
        delay = 300L;
      }
      // Repeats while keyCode is nonzero, so a new key from onKey continues in this loop with the
      // step and delay chosen for the first key.
      while (keyCode != 0)
      {
        processKey(step);
        try
        {
          Thread.sleep(delay);
        }
        catch (InterruptedException e) {}
        // With holdTicks at 1, exactly one pass runs before the key is cleared. Counted and cleared
        // under the lock onKey takes, so a key onKey sets in between is not overwritten.
        synchronized (this)
        {
          // With -1 the count runs -2, -3 and so on and never reaches 0, so only clearKey stops
          // the repeat.
          holdTicks -= 1;
          if (holdTicks == 0) {
            keyCode = 0;
          }
        }
      }
    }
  }
  
  /**
   * Idle means no pending position menu input and a closed menu.
   */
  private boolean isIdle()
  {
    return (!awaitingInput) && (!menu.open);
  }
}
