/*
 * Owns the display and up to 28 screens, made on first use by createScreen. It switches between
 * them with showScreen, shows alerts and dialogs, and hands dialog answers back through
 * handleCommand. pendingAction records which prompt is waiting for an answer. pendingScreen
 * records the screen last put on the display, which dismissScreen checks. Several public methods
 * only forward to one another under other names. It also opens web pages through the midlet's
 * platformRequest and paints an optional overlay for canvases.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import wmmg.MobileMapGuide;

public final class ScreenManager {
	public MobileMapGuide midlet;
	private Display display;
	private ResourceLoader strings;
	private BaseScreen[] screens;
	/**
	 * -1 while a switch is in progress; set to the shown screen's id once its Displayable is
	 * current, or back to the current id if creation fails.
	 */
	private volatile int pendingScreen = -1;
	public volatile int currentScreen;
	public static int defaultTab = 2;
	private AppState controller;
	public MonitorEvent overlay;
	/**
	 * -1 when no prompt is waiting; handleCommand treats 0, 1 and 2 differently.
	 */
	private int pendingAction = -1;
	/** The one manager, for code that holds no screen (the Bluetooth device search). */
	public static ScreenManager instance;
	/** Screen that follows the GPS after a route is found while there is a fix: the map. */
	public static final int gpsScreen = 2;

	public ScreenManager(final MobileMapGuide app) {
		instance = this;
		Logger.screenManager = this;
		midlet = app;
		display = Display.getDisplay(midlet);
		BaseScreen.gameState = controller = AppState.getInstance();
		strings = controller.strings;
		BaseScreen.strings = strings;
		BaseScreen.sounds = RecordStoreManager.getInstance();
		BaseScreen.resources = this;
		BaseScreen.init();
		// Slots for ids 0 to 27; only the main menu exists at start.
		screens = new BaseScreen[28];
		screens[0] = new MainMenuScreen();
		currentScreen = 0;
	}

	public final void openUrl(final String url0) {
		try {
			String url = url0;

			// Remove all spaces from the URL
			int k;
			if ((k = url.indexOf(' ')) != -1) {
				final StringBuffer buffer = new StringBuffer(url);
				// k is the next space's index in the buffer, that is its index in url minus the
				// spaces already removed. Example "a b c": delete at 1 gives "ab c". The next
				// space is at 3 in url, so k is 2 and deleting gives "abc". The next search gives
				// -1 - 2 = -3, and -3 + 3 - 1 = -1 ends the loop.
				for (int space = 1; k + space - 1 != -1; k = url.indexOf(32, k + space) - space, space++)
					buffer.deleteCharAt(k);
				url = buffer.toString();
			}
			midlet.platformRequest(url);
		} catch (final ConnectionNotFoundException e) {
			// A URL the platform cannot handle shows strings 74 and 48.
			showAlert(strings.getText((short) 74), strings.getText((short) 48));
		}
	}

	public final void showScreen(final int screenId, final boolean saveState) {
		pendingScreen = -1;
		// Screens 4, 10, 11, 20, 22, 25 and 26 are dropped when left, so they are built again next
		// time. Others get onShow on the screen being left.
		switch (currentScreen) {
			default:
				screens[currentScreen].onShow();
				break;
			case 4:
			case 10:
			case 11:
			case 25:
			case 20:
			case 22:
			case 26:
				screens[currentScreen] = null;
				break;
		}
		System.gc();

		try {
			if (screens[screenId] == null)
				screens[screenId] = createScreen(screenId);
		} catch (Exception e) {
			// Creation failed: the current screen stays, and pendingScreen points back to it.
			pendingScreen = currentScreen;
			return;
		}
		if (saveState)
			screens[screenId].setState(currentScreen);
		currentScreen = screenId;
		Displayable current = null;
		try {
			current = screens[screenId].getScreen();
		} catch(Exception e) {}
		if (current != null) {
			display.setCurrent(current);
			pendingScreen = screenId;
			if (screenId == 27) ((PositionScreen) screens[screenId]).restoreState();
		}

		// The map canvas state is restored whenever id 2 is requested, even if no Displayable was
		// set.
		if (screenId == 2) ((MapScreen) screens[screenId]).canvas.restoreState(false);
		System.gc();
	}

	/*
	 * The screens were written against several versions of this class and call showScreen,
	 * showMessage and exit by the names below as well.
	 */
	public final void show(final int screenId, final boolean saveState) {
		showScreen(screenId, saveState);
	}

	public final void navigate(final int screenId, final boolean saveState) {
		showScreen(screenId, saveState);
	}

	public final void navigateTo(final int screenId, final boolean saveState) {
		showScreen(screenId, saveState);
	}

	public final void showAlert(final String title, final String body, final int style) {
		showMessage(title, body, style);
	}

	public final void showDialog(final String title, final String body, final int style) {
		showMessage(title, body, style);
	}

	public final void show(final String title, final String body, final int style) {
		showMessage(title, body, style);
	}

	public final void alert(final String title, final String body, final int style) {
		showMessage(title, body, style);
	}

	public final void showMessage(final String title, final String body) {
		showAlert(title, body);
	}

	public final void showText(final String title, final String body) {
		showAlert(title, body);
	}

	public final void dialogClosed(final int action) {
		handleCommand(action);
	}

	public final void openLink(final String url) {
		openUrl(url);
	}

	public final void goBack() {
		exit();
	}

	public final void back() {
		exit();
	}

	public final void clearAlert() {
		exit();
	}

	public final void showSettings() {
		exit();
	}

	public final void showNew() {
		showWarning();
	}

	public final void showDialog() {
		showWarning();
	}

	public final boolean isAlertShowing() {
		return openExtensionPage();
	}

	public final boolean handleBack() {
		return openExtensionPage();
	}

	public final boolean closeDialog() {
		return openExtensionPage();
	}

	public final void clearLogin() {
		releaseCaches();
	}

	/*
	 * A finished sync task names the screen whose data it changed (RequestTask, RecordTask): that
	 * screen refreshes itself if it is the one shown.
	 */
	public final void setState(final int screenId) {
		dismissScreen(screenId);
	}

	public final void select(final int screenId) {
		dismissScreen(screenId);
	}

	/**
	 * A plain info Alert that stays until the user dismisses it.
	 */
	public final void showAlert(final String title, final String body) {
		final Alert alert;
		(alert = new Alert(title, body, null, null)).setTimeout(Alert.FOREVER);
		alert.setType(AlertType.INFO);
		display.setCurrent(alert);
	}

	public final void showMessage(final String title, final String body, final int style) {
		// Dialogs with a style go through DialogScreen, whose form is shown directly.
		final DialogScreen dialog = new DialogScreen(title, body, style);
		display.setCurrent(dialog.form);
	}

	private void refreshDisplay() {
		Displayable current;
		if ((current = screens[currentScreen].getScreen()) != null)
			display.setCurrent(current);
	}

	public final void handleCommand(final int action) {
		// Answer after openWebsite was armed: clear the flag, show the current screen again, then
		// open the site.
		if (pendingAction == 0) {
			pendingAction = -1;
			refreshDisplay();
			openWebsite();
		}
		// After showError the current screen is shown again; the flag is not cleared, so later
		// commands do the same.
		if (pendingAction == 2)
			refreshDisplay();
		if (pendingAction == 1) {
			pendingAction = -1; // Reset
			// Answer 0 to the SMS prompt opens the inbox (26), which is told the screen it came
			// from; any other answer shows string 412.
			if (action == 0) showScreen(26, true);
			else showMessage(null, strings.getText((short) 412), 4);
			return; // the prompt's answer is not the screen's under it
		}
		// Every other action is also passed on to the current screen, which is redrawn if it accepts it.
		if (screens[currentScreen].acceptKey(action))
			refreshDisplay();

		System.gc();
	}
	
	/**
	 * Returns null for ids with no screen here, including 0, since the main menu is built in the
	 * constructor.
	 */
	private BaseScreen createScreen(final int id) {
		switch (id) {
		case 0:
		default:
			return null;
		case 1:
			return new FavoriteListScreen();
		case 2:
			return new MapScreen();
		case 3:
			return new RoutePlannerScreen();
		case 4:
			return new OptionsForm();
		case 5:
			return new FavoriteScreen();
		case 6:
			return new FavoriteEditScreen();
		case 8:
			return new SearchFormScreen();
		case 10:
			return new CountryListScreen();
		case 11:
			return new CategoryListScreen();
		case 12:
			return new AreaListScreen();
		case 13:
			return new ResultListScreen();
		case 14:
			return new ServerScreen();
		case 15:
			return new DetailScreen();
		case 16:
			return new ActivationScreen();
		case 17:
		case 18:
		case 21:
		case 23:
		case 24:
		case 28:
			return null;
		case 19:
			return new GpsStatusScreen();
		case 20:
			return new SessionListScreen();
		case 22:
			return new ShareView();
		case 25:
			return new DestinationForm();
		case 26:
			return new InboxScreen();
		case 27:
			return new PositionScreen();
		}
	}

	public final void openWebsite() {
		try {
			final String user = RecordStoreManager.getInstance().userName;
			String s1 = null;
			final String buf = "http://services-1-eu.services.mapguide.example/";
			StringBuffer sb;
			(sb = new StringBuffer(100)).append("?u=");
			ServerConnection.urlEncode(user, sb);
			sb.append("&s=eu");
			sb.append("&l=");
			sb.append(controller.language.code);
			sb.append("&c=");
			ServerConnection.urlEncode("YOUR_CLIENT_ID", sb);
			sb.append("&v=");
			ServerConnection.urlEncode("0.13.3", sb);

			s1 = sb.toString();
			s1 = buf + s1;

			midlet.platformRequest(s1);
		} catch (final ConnectionNotFoundException e) {
			// Failure is only printed, and no message is shown to the user.
			e.printStackTrace();
			return;
		}
	}

	public final boolean openExtensionPage() {
		StringBuffer sb;
		(sb = new StringBuffer(100)).append("http://wap.mapguide.example/extension.php");
		sb.append("?u=");
		ServerConnection.urlEncode(RecordStoreManager.getInstance().userName, sb);
		sb.append("&s=eu");
		sb.append("&l=");
		sb.append(controller.language.code);
		sb.append("&c=");
		ServerConnection.urlEncode("YOUR_CLIENT_ID", sb);
		sb.append("&v=");
		ServerConnection.urlEncode("0.13.3", sb);
		final String queryString = sb.toString();
		try {
			midlet.platformRequest(queryString);
			return true;
		} catch (Exception e) {
			// Returns true only if platformRequest did not throw; otherwise strings 296 and 297
			// are shown and false is returned.
			showMessage(strings.getText((short) 296), strings.getText((short) 297), 4);
		}
		return false;
	}

	public final void exit() {
		// destroyApp runs before notifyDestroyed tells the platform the midlet has ended.
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
	}

	public final BaseScreen getCurrentScreen() {
		return screens[currentScreen];
	}

	public final boolean dismissScreen(final int screenId) {
		final BaseScreen screen;
		// Acts only when screenId is the screen last put on the display and that screen exists.
		// Exceptions from onHideScreen are swallowed, and true is still returned.
		if (screenId == pendingScreen && (screen = screens[pendingScreen]) != null && screenId == pendingScreen) {
			try {
				screen.onHideScreen();
			} catch (Exception e) {}
			return true;
		}
		return false;
	}

	/**
	 * Shows the main menu once startup has finished with a known user.
	 */
	public final void startGame() {
		showScreen(0, false);
	}

	/**
	 * Opens the login (activation) screen, as after an authentication error or at a start without
	 * credentials.
	 */
	public final void showLogin() {
		showScreen(16, false);
	}

	/**
	 * Tells that a place arrived by SMS from sender and asks whether to open the inbox. The answer
	 * reaches handleCommand as pendingAction 1.
	 */
	public final void showMessageFrom(final String sender) {
		// Set before the dialog opens, so the answer is routed to the inbox question in
		// handleCommand.
		pendingAction = 1;
		showMessage(strings.getText((short) 391), sender, 3);
	}

	public final void showWarning() {
		showMessage(strings.getText((short) 301), strings.getText((short) 302), 4);
	}
	
	public final void showError() {
		showMessage(strings.getText((short) 74), strings.getText((short) 450), 4);
		pendingAction = 2;
	}

	/**
	 * Drops the listed screens so they are rebuilt on next use; others, such as the main menu (0)
	 * and the map (2), are kept.
	 */
	public final void releaseCaches() {
		for (int i = 0; i < screens.length; i++) {
			switch (i) {
			case 1:
			case 4:
			case 5:
			case 6:
			case 8:
			case 10:
			case 11:
			case 15:
			case 16:
			case 19:
			case 20:
			case 22:
				screens[i] = null;
				break;
			default:
				break;
			}
		}
		System.gc();
	}

	private void repaintCurrent() {
		Displayable current;
		if ((current = display.getCurrent()) == null)
			return;
		// Only a Canvas is repainted; other Displayables are left as they are.
		if (current instanceof Canvas)
			((Canvas) current).repaint();
	}

	public final void paintOverlay(final Graphics graphics, final int bottom) {
		final MonitorEvent e;
		// A local copy keeps a concurrent setOverlay(null) between the null check and the paint
		// from causing trouble.
		if ((e = overlay) != null)
			e.paint(graphics, bottom);
	}

	public final void setOverlay(final MonitorEvent event) {
		synchronized (this) { overlay = event; }
		// The current canvas is repainted so the new overlay is drawn or removed at once.
		repaintCurrent();
	}
}
