package unnamed;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wmmg.MobileMapGuide;

import static org.junit.Assert.assertEquals;

/**
 * Test harness: one emulated phone per JVM, started on first use (surefire keeps one JVM).
 * <ol>
 * <li>The server stand-in (stubs/server/standin) runs in-process on a free loopback port and is
 * reached through http.proxyHost/http.proxyPort; its log lines (stdout) are kept in {@link #log}.
 * SMS outbox (wmmg.sms.outbox) and contacts (wmmg.pim.contacts) point at target/ and stubs/.</li>
 * <li>MicroEmulator starts headless in-process on in-memory RMS with the JAD; its startApp is the
 * first install with no credentials: {@link #firstScreen} and {@link #firstText} record the screen
 * it ended on (16, the user-terms page).</li>
 * <li>Then, in test code only, credentials (RecordStoreManager.updateUserCredentials) and all paid
 * rights (saveUserRights) are stored, and the MIDlet's own startApp runs a second full start, as
 * after a restart (the singletons AppState/RecordStoreManager survive, the screens are new).</li>
 * </ol>
 * The phone's platform is recorded, not performed: platformRequest URLs and notifyDestroyed go to
 * {@link #platform} (an exit then leaves the MIDlet running for the next test).
 * Tests then drive screens as the UI does: commandAction (on the display's event thread, as a soft key),
 * acceptKey/handleCommand for dialogs.
 */
final class Emulator {

	static final StringBuffer log = new StringBuffer();
	static File mailLog = new File("target/jobs-mail.log");
	static File outbox = new File("target/jobs-sms-outbox.txt");
	static int firstScreen = -1;
	static MobileMapGuide midlet;
	static AssertionError firstStartError;
	/** What the first start (no credentials) showed. */
	static String firstText;
	/** What the second start showed (the main menu's first-run GPS prompt). */
	static String restartText;
	/** What the app asked of the phone's platform: platformRequest URLs and notifyDestroyed. */
	static final StringBuffer platform = new StringBuffer();
	private static org.microemu.MIDletContext ended;

	/** After the app ended itself (notifyDestroyed), the phone starts it again on the same display and RMS. */
	static void revive() throws Exception {
		org.microemu.MIDletBridge.registerMIDletContext(ended);
		restart();
	}
	private static boolean started;

	static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		mailLog.delete();
		outbox.delete();
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { log.append((char) b); out.write(b); }
		}, true));
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		Thread standin = new Thread() {
			public void run() {
				try {
					server.standin.MapServerStandIn.main(new String[] {"" + port, "stubs/server/places.txt", mailLog.getPath()});
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
		standin.setDaemon(true);
		standin.start();
		waitFor("stand-in", new Check() { public boolean ok() { return log.indexOf("listening on") >= 0; } });
		System.setProperty("java.awt.headless", "true");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("wmmg.sms.outbox", outbox.getPath());
		System.setProperty("wmmg.pim.contacts", "stubs/contacts.txt");
		org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.sms.SmsPushRegistry",
				"--appclassloader", "system", "wmmg.MobileMapGuide", "--propertiesjad", "src/main/resources/MobileMapGuide.jad"});
		final org.microemu.MicroEmulator phone = org.microemu.MIDletBridge.getMicroEmulator();
		org.microemu.MIDletBridge.setMicroEmulator(new org.microemu.MicroEmulator() {
			public org.microemu.RecordStoreManager getRecordStoreManager() { return phone.getRecordStoreManager(); }
			public org.microemu.app.launcher.Launcher getLauncher() { return phone.getLauncher(); }
			public String getAppProperty(String key) { return phone.getAppProperty(key); }
			public java.io.InputStream getResourceAsStream(String name) { return phone.getResourceAsStream(name); }
			public void destroyMIDletContext(org.microemu.MIDletContext c) { if (c != ended) phone.destroyMIDletContext(c); }
			public int checkPermission(String permission) { return phone.checkPermission(permission); }
			public void notifyDestroyed(org.microemu.MIDletContext c) { ended = c; platform.append("notifyDestroyed\n"); }
			public boolean platformRequest(String url) { platform.append(url).append('\n'); return false; }
		});
		waitFor("first start", new Check() { public boolean ok() { return ScreenManager.instance != null; } });
		firstScreen = ScreenManager.instance.currentScreen;
		midlet = ScreenManager.instance.midlet;
		try { // the activation screen (16) shows the user-terms start page in the browser
			waitFor("user terms page", new Check() { public boolean ok() { return text().indexOf("user_terms_page") >= 0; } });
			firstText = text();
			waitFor("idle task queue", new Check() { public boolean ok() { return BaseScreen.gameState.menu.currentTask == null && BaseScreen.gameState.menu.tasks.isEmpty(); } });
		} catch (AssertionError e) { firstStartError = e; }
		RecordStoreManager rs = RecordStoreManager.getInstance();
		rs.updateUserCredentials(1, "uin-test", "token-test");
		UserRights rights = new UserRights();
		rights.basicRight = rights.middleRight = rights.fullRight = rights.extras = true;
		rs.saveUserRights(rights);
		restart();
		restartText = text();
	}

	/**
	 * The country list, as the sync after an activation loads it (AppState.buildMenu's task 2 on the
	 * task queue). The rights task is left out: the stand-in answers unpaid rights, which would
	 * replace the paid rights the tests stored.
	 */
	static synchronized void synced() throws Exception {
		if (BaseScreen.gameState.profiles == null)
			BaseScreen.gameState.menu.schedule(new RequestTask(2, BaseScreen.gameState.secondLabel, 15, "sync"));
		waitFor("top regions", new Check() { public boolean ok() { return BaseScreen.gameState.profiles != null; } });
	}

	private static boolean gpsStarted;
	private static Object gpsStack;

	/**
	 * The Bluetooth GPS stand-in (stubs/gps, standing at 49.41 N 8.69 E) as a second device on
	 * BlueCove's emulated stack, in-process (EmulatorTestsHelper); the phone uses the default stack.
	 */
	static synchronized void gps() throws Exception {
		if (gpsStack != null) return;
		if (!gpsStarted) {
			gpsStarted = true;
			System.setProperty("bluecove.stack", "emulator");
			com.intel.bluetooth.EmulatorTestsHelper.startInProcessServer();
			com.intel.bluetooth.EmulatorTestsHelper.useThreadLocalEmulator(); // the phone's stack, for all its threads
			com.intel.bluetooth.BlueCoveImpl.setDefaultThreadBluetoothStackID(com.intel.bluetooth.BlueCoveImpl.getThreadBluetoothStackID());
		}
		final int mark = log.length();
		com.intel.bluetooth.EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					gpsStack = com.intel.bluetooth.BlueCoveImpl.getThreadBluetoothStackID();
					gps.NmeaGps.main(new String[] {"49.41", "8.69", "90", "0"});
				} catch (Exception e) { System.out.println("GPS stand-in off: " + e); }
			}
		});
		waitFor("GPS stand-in", new Check() { public boolean ok() { return log.indexOf("GPS stand-in", mark) >= 0; } });
	}

	/** Switches the GPS stand-in's device off (its stack leaves the emulated air); gps() starts a new one. */
	static synchronized void gpsOff() throws Exception {
		Object phone = com.intel.bluetooth.BlueCoveImpl.getThreadBluetoothStackID();
		com.intel.bluetooth.BlueCoveImpl.setThreadBluetoothStackID(gpsStack);
		com.intel.bluetooth.BlueCoveImpl.shutdownThreadBluetoothStack();
		com.intel.bluetooth.BlueCoveImpl.setThreadBluetoothStackID(phone);
		gpsStack = null;
	}

	/**
	 * A second full startApp, as after a restart. A restart is a new VM: the one-per-VM
	 * PersistentKeeper is cleared, the toast queue and the browser's link handler are pointed at the
	 * new screen manager, and the browser's query string takes the stored user; the other singletons
	 * (AppState, RecordStoreManager, EntryList, GpsTracker, SmsSender) stay.
	 */
	static void restart() throws Exception {
		final ScreenManager first = ScreenManager.instance;
		java.lang.reflect.Field keeper = PersistentKeeper.class.getDeclaredField("instance");
		keeper.setAccessible(true);
		keeper.set(null, null);
		midlet.startApp();
		waitFor("restart", new Check() { public boolean ok() { return ScreenManager.instance != first; } });
		java.lang.reflect.Field toasts = MessageQueue.class.getDeclaredField("handler");
		toasts.setAccessible(true);
		toasts.set(MessageQueue.getInstance(), ScreenManager.instance);
		java.lang.reflect.Field links = AppState.class.getDeclaredField("linkHandler"); // the browser's link handler
		links.setAccessible(true);
		links.set(BaseScreen.gameState, null);
		if (MainController.getInstance() != null) MainController.getInstance().linkHandler = BaseScreen.gameState.mapController();
		browserUser();
	}

	/** The browser's query string with the stored user name (u=), which the browser takes when it is made (UrlRouter.getBrowser). */
	static void browserUser() throws Exception {
		if (MainController.getInstance() == null) return;
		java.lang.reflect.Field labels = MainController.class.getDeclaredField("attributes");
		labels.setAccessible(true);
		((java.util.Hashtable) labels.get(MainController.getInstance())).put("params", UrlRouter.buildQueryString());
	}

	interface Check { boolean ok() throws Exception; }

	/** Waits up to 20 s for the check; fails with what was awaited. */
	static void waitFor(String what, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (check.ok()) return;
		if (System.getProperty("jobs.dump") != null)
			for (java.util.Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry) i.next();
				System.err.println("THREAD " + e.getKey() + java.util.Arrays.toString((Object[]) e.getValue()).replace(", ", "\n\t"));
			}
		throw new AssertionError("timed out waiting for " + what + "; screen " + (ScreenManager.instance == null ? -1 : ScreenManager.instance.currentScreen) + ", shown " + describe() + " " + text());
	}

	static ScreenManager sm() { return ScreenManager.instance; }

	static BaseScreen screen() { return sm().getCurrentScreen(); }

	static Displayable shown() {
		idle();
		return org.microemu.MIDletBridge.getMIDletAccess() == null ? null
				: org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Waits until the display's event queue (setCurrent, repaints) has run everything queued so far. */
	static void idle() {
		if (midlet == null) return;
		serially(new Runnable() { public void run() {} });
	}

	/**
	 * Runs r on the display's event thread after everything queued so far, between paints, as the
	 * phone runs a soft key's command, and waits (up to 10 s) until it has run; what r throws is thrown here.
	 */
	private static void serially(final Runnable r) {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		final Throwable[] thrown = new Throwable[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try { r.run(); } catch (Throwable t) { thrown[0] = t; }
				finally { synchronized (done) { ran[0] = true; done.notifyAll(); } }
			}
		});
		synchronized (done) {
			for (long end = System.currentTimeMillis() + 10000; !ran[0] && System.currentTimeMillis() < end;)
				try { done.wait(100); } catch (InterruptedException e) { return; }
		}
		if (thrown[0] instanceof Error) throw (Error) thrown[0];
		if (thrown[0] != null) throw (RuntimeException) thrown[0];
	}

	/** What is shown, for failure messages: the text of an alert, else the displayable. */
	static String describe() {
		Displayable d = shown();
		return d instanceof javax.microedition.lcdui.Alert ? "alert " + d.getTitle() + ": " + ((javax.microedition.lcdui.Alert) d).getString() : String.valueOf(d);
	}

	/**
	 * Waits until no request of an earlier step still runs: no server request (ServerComm, the thread
	 * that screen 14 starts), no queued or running background task (syncs), and no route geometry that the map still
	 * fetches or applies (MapLoader's route, then MapView.showRouteMap), and no browser page that still loads
	 * (a later load cancels it). Such a request would move the screen, the map or the state later.
	 */
	static void quiet() throws Exception {
		java.lang.reflect.Field engine = RenderEngine.class.getDeclaredField("scheduler");
		engine.setAccessible(true);
		final MapView map = (MapView) engine.get(AppState.getInstance().map);
		waitFor("no request running", new Check() {
			public boolean ok() {
				TaskQueue q = AppState.getInstance().menu;
				if (!q.tasks.isEmpty() || q.currentTask != null || map.loader.requestQueue.hasRoute()) return false;
				if (MainController.getInstance() != null && MainController.getInstance().loading) return false;
				for (java.util.Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
					java.util.Map.Entry e = (java.util.Map.Entry) i.next();
					String name = ((Thread) e.getKey()).getName(), stack = java.util.Arrays.toString((Object[]) e.getValue());
					if ("ServerComm".equals(name) || "MapStorage".equals(name) && (stack.indexOf(".fetchMap(") >= 0 || stack.indexOf(".showRouteMap(") >= 0)) return false;
				}
				return true;
			}
		});
	}

	/** Stops a GPS receiver that an earlier test connected: with a fix, the map follows the GPS whenever it is shown. */
	static void noGps() {
		GpsTracker.getInstance().stopReceiver();
	}

	/** Waits for the route planner (3), or for the route that it requests at once (log after mark) when it has both ends. */
	static void planner(final int mark) throws Exception {
		waitFor("the planner (3), or its route request", new Check() {
			public boolean ok() { return sm().currentScreen == 3 || log.indexOf("request route_request", mark) >= 0; }
		});
	}

	/** Opens a screen as its callers do (once no earlier request runs) and returns it. */
	static BaseScreen open(final int id) throws Exception {
		quiet();
		idle();
		sm().showScreen(id, true);
		return screenIs(id);
	}

	/** Waits until screen id is the current one and its displayable is shown (ScreenManager.pendingScreen). */
	static BaseScreen screenIs(final int id) throws Exception {
		waitFor("screen " + id, new Check() { public boolean ok() { return sm().currentScreen == id; } });
		final java.lang.reflect.Field shownId = ScreenManager.class.getDeclaredField("pendingScreen");
		shownId.setAccessible(true);
		for (long end = System.currentTimeMillis() + 3000; shownId.getInt(sm()) != id && System.currentTimeMillis() < end;)
			Thread.sleep(20); // a screen without a displayable of its own (16) never gets there
		return screen();
	}

	/** The user picks command c on the current screen; it runs on the display's event thread. */
	static void command(final Command c) {
		final BaseScreen s = screen();
		final Displayable d = shown();
		serially(new Runnable() { public void run() { s.commandAction(c, d); } });
	}

	/** The user picks the soft-key command labelled label (a text id "T<n>") on the shown displayable; it runs on the display's event thread. */
	static void press(String label) throws Exception {
		final Displayable d = shown();
		java.util.Vector cs = (java.util.Vector) call(d, "getCommands");
		for (int i = 0; cs != null && i < cs.size(); i++) {
			final Command c = (Command) cs.elementAt(i);
			if (label.equals(c.getLabel())) {
				final javax.microedition.lcdui.CommandListener l = (javax.microedition.lcdui.CommandListener) call(d, "getCommandListener");
				serially(new Runnable() { public void run() { l.commandAction(c, d); } });
				return;
			}
		}
		StringBuffer have = new StringBuffer();
		for (int i = 0; cs != null && i < cs.size(); i++) have.append(((Command) cs.elementAt(i)).getLabel()).append(' ');
		throw new AssertionError("no command " + label + " on " + d + " (screen " + sm().currentScreen + "); has " + have);
	}

	/** The user presses the key of a game action (Canvas.UP, FIRE, ...) on the shown canvas. */
	static void key(int gameAction) throws Exception {
		keyCode(((javax.microedition.lcdui.Canvas) shown()).getKeyCode(gameAction));
	}

	/** The user presses a key (e.g. Canvas.KEY_NUM5) on the emulated keypad. */
	static void keyCode(int code) throws Exception {
		keyCode(code, new Check() { public boolean ok() { return true; } });
	}

	/**
	 * The user holds key code down until the check holds (a busy phone may take a while), then lets
	 * go. The release goes to the canvas that got the press even if the key changed the screen: the
	 * map's key thread (NavigationController) otherwise spins on a stale FIRE, starving HotSpot.
	 */
	static void keyCode(int code, Check until) throws Exception {
		idle();
		Displayable pressed = shown();
		final NavigationController map = pressed instanceof MapCanvas ? ((MapCanvas) pressed).input : null;
		if (map != null) waitFor("the map's key thread", new Check() { public boolean ok() throws Exception { return mapKeys(map, false); } });
		org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		if (map == null) Thread.sleep(100); // on the map the hold ends once its key thread has run the key (a held DOWN repeats there every 300 ms)
		else idle(); // the press reaches the canvas through the display's event queue
		try {
			if (map != null) waitFor("the map's key thread takes key " + code, new Check() { public boolean ok() throws Exception { return mapKeys(map, true); } });
			waitFor("key " + code, until);
		} finally {
			java.lang.reflect.Method release = Displayable.class.getDeclaredMethod("keyReleased", int.class);
			release.setAccessible(true);
			release.invoke(pressed, code);
			Thread.sleep(400); // as a person between keys: the map's key loop steps every 7-300 ms
			idle();
		}
	}

	/**
	 * The map's key thread (NavigationController.run) waits for a key; or, taken, it has run the pressed
	 * key once (a key pressed while it still runs the last one, or let go before it woke, is lost).
	 */
	private static boolean mapKeys(NavigationController keys, boolean taken) throws Exception {
		java.lang.reflect.Field key = NavigationController.class.getDeclaredField("keyCode");
		key.setAccessible(true);
		if (taken && key.getInt(keys) == 0) return true;
		for (java.util.Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
			StackTraceElement[] e = (StackTraceElement[]) i.next();
			String stack = java.util.Arrays.toString(e), top = e.length == 0 ? "" : e[0].getMethodName();
			if (stack.indexOf("NavigationController.run(") < 0) continue;
			if (taken) return top.equals("sleep"); // past processKey, which reads the key as it starts
			return top.equals("wait") && stack.indexOf(".waitForKey(") >= 0;
		}
		return false;
	}

	/** The phone paints the shown displayable (the headless display never does on its own); returns its pixels. */
	static int[] paint() {
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
		try {
			org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(screen.getGraphics());
		} catch (NullPointerException e) {
			// the map's images (/BLUEBAR.png ...) are not in the tree: MapCanvas.drawCompass draws null
		}
		int[] px = new int[240 * 320];
		screen.getRGB(px, 0, 240, 0, 0, 240, 320);
		return px;
	}

	/** The texts the shown displayable holds (title, items, labels), joined by '|'. */
	static String text() {
		StringBuffer sb = new StringBuffer();
		Displayable d = shown();
		if (d instanceof javax.microedition.lcdui.Alert) return sb.append(d.getTitle()).append('|').append(((javax.microedition.lcdui.Alert) d).getString()).toString();
		if (d instanceof javax.microedition.lcdui.Form) {
			javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) d;
			for (int i = 0; i < f.size(); i++) sb.append(f.get(i).getLabel()).append('|').append(f.get(i) instanceof javax.microedition.lcdui.StringItem ? ((javax.microedition.lcdui.StringItem) f.get(i)).getText() : "").append('|');
			return sb.toString();
		}
		walk(d, sb, new java.util.IdentityHashMap(), 0);
		return sb.toString();
	}

	/** The items of type c on the shown canvas, in display order. */
	static java.util.List items(Class c) {
		java.util.List found = new java.util.ArrayList();
		collect(shown(), c, found, new java.util.IdentityHashMap());
		return found;
	}

	private static void collect(Object o, Class c, java.util.List found, java.util.IdentityHashMap seen) {
		if (o == null || seen.put(o, o) != null) return;
		if (c.isInstance(o)) found.add(o);
		if (o instanceof FormCanvas) { collect(((FormCanvas) o).content, c, found, seen); }
		if (o instanceof Form) for (int i = 0; i < ((Form) o).size(); i++) collect(((Form) o).get(i), c, found, seen);
	}

	/** The user edits text field n of the shown canvas: focus, FIRE opens the phone's editor, OK. */
	static void type(int n, String value) throws Exception {
		InputField f = (InputField) items(InputField.class).get(n);
		focus(((FormCanvas) shown()).content, f);
		key(javax.microedition.lcdui.Canvas.FIRE);
		waitFor("editor", new Check() { public boolean ok() { return shown() instanceof javax.microedition.lcdui.TextBox; } });
		((javax.microedition.lcdui.TextBox) shown()).setString(value);
		press(Labels.okCommand.getLabel());
		assertEquals(value, f.getText());
	}

	/** Moves the focus along the forms down to item, as the arrow keys do. */
	static boolean focus(Form form, FormItem item) {
		for (int i = 0; i < form.size(); i++) {
			FormItem child = form.get(i);
			if (child == item || child instanceof Form && focus((Form) child, item)) {
				form.focus(i);
				return true;
			}
		}
		return false;
	}

	/** The user moves the focus of the shown canvas to item n of its list and presses FIRE. */
	static void choose(int n) throws Exception {
		FormCanvas c = (FormCanvas) shown();
		c.focus(c.content.get(n));
		key(javax.microedition.lcdui.Canvas.FIRE);
	}

	private static void walk(Object o, StringBuffer sb, java.util.IdentityHashMap seen, int depth) {
		if (o == null || depth > 12 || seen.put(o, o) != null) return;
		if (o instanceof String) { sb.append(o).append('|'); return; }
		if (o instanceof Object[]) { for (int i = 0; i < ((Object[]) o).length; i++) walk(((Object[]) o)[i], sb, seen, depth + 1); return; }
		if (o instanceof Form) { for (int i = 0; i < ((Form) o).size(); i++) walk(((Form) o).get(i), sb, seen, depth + 1); }
		if (o instanceof BrowserCanvas) walk(((BrowserCanvas) o).viewport, sb, seen, depth + 1);
		if (o instanceof ItemGroup) walk(((ItemGroup) o).children.toArray(), sb, seen, depth + 1);
		for (Class c = o.getClass(); c != null && c.getName().startsWith("unnamed."); c = c.getSuperclass()) {
			java.lang.reflect.Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Class t = fs[i].getType();
				if (java.lang.reflect.Modifier.isStatic(fs[i].getModifiers()) || fs[i].getName().equals("parent")) continue;
				if (t == String.class || t == String[].class || FormItem.class.isAssignableFrom(t) || t == FormItem[].class || Widget.class.isAssignableFrom(t)) {
					try { fs[i].setAccessible(true); walk(fs[i].get(o), sb, seen, depth + 1); } catch (Exception e) { throw new RuntimeException(e); }
				}
			}
		}
	}

	private static Object call(Object o, String name) throws Exception {
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	/** Waits for text in the stand-in log after mark (a length of log taken before). */
	static void logged(final int mark, final String text) throws Exception {
		waitFor("stand-in log: " + text, new Check() { public boolean ok() { return log.indexOf(text, mark) >= 0; } });
	}

	static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static byte[] rms(String store, int record) {
		return RecordStoreManager.readStoreRecord(store, record);
	}

	static String t(int id) { return BaseScreen.strings.getText((short) id); }
}
