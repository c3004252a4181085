package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9, 10, 23 (map 2, cursor menu, position 27) and 19-21 (GPS). */
public class MapGpsTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	private static Cursor centre() {
		return BaseScreen.gameState.map.centerPosition();
	}

	/** Job 9: the map (2) loads its tiles from the server; key 6 pans east, key 5 zooms in. */
	@Test
	public void mapLoadsTilesPansAndZooms() throws Exception {
		int mark = Emulator.log.length();
		Emulator.open(2);
		Emulator.waitFor("tiles", new Emulator.Check() {
			public boolean ok() { Emulator.paint(); return Emulator.log.indexOf("/Map.", 0) >= 0; }
		});
		final int lon = centre().longitude;
		Emulator.keyCode(Canvas.KEY_NUM6, new Emulator.Check() { public boolean ok() { return centre().longitude > lon; } });
		final byte scale = BaseScreen.gameState.map.getScale();
		Emulator.keyCode(Canvas.KEY_NUM5, new Emulator.Check() { public boolean ok() { return BaseScreen.gameState.map.getScale() < scale; } });
	}

	/** Job 11 on the map: the route's map (simplemap) names the route percent-encoded, so a space or '&' in its name leaves the URL whole. */
	@Test
	public void routeMapRequestEncodesTheRouteName() throws Exception {
		RouteRecord route = new RouteRecord(null, null);
		route.name = "R 1&2";
		route.bounds = new Rect();
		int mark = Emulator.log.length();
		BaseScreen.gameState.map.view.mapView.loader.fetchMap(route);
		Emulator.logged(mark, "&r=R%201%262&simplemap=2&");
	}

	/** Job 10: FIRE on the map opens the cursor menu; its first entry (t134) makes the cursor the route origin on 3. */
	@Test
	public void cursorMenuSetsOrigin() throws Exception {
		BaseScreen.gameState.setStartPoint(null);
		Emulator.noGps();
		Emulator.open(2);
		int mark = Emulator.log.length(), row = centre().latitude;
		Emulator.key(Canvas.FIRE);
		Emulator.key(Canvas.FIRE);
		Emulator.planner(mark);
		assertNotNull(BaseScreen.gameState.getStartPoint());
		assertEquals(row, BaseScreen.gameState.getStartPoint().getHeight(), 100000);
	}

	/** Job 9: the map's right soft key (Back, t120 in its bar) leaves the map to the screen that opened it. */
	@Test
	public void backLeavesMapToItsOpener() throws Exception {
		Emulator.open(27);
		Emulator.open(2);
		Emulator.keyCode(-7, new Emulator.Check() { public boolean ok() { return Emulator.sm().currentScreen == 27; } });
		Emulator.screenIs(27);
	}

	/** Job 23: the position screen (27) moves the map to the typed latitude/longitude at zoom 5 and opens 2. */
	@Test
	public void positionScreenMovesMap() throws Exception {
		Emulator.open(27);
		Emulator.type(0, "49.41");
		Emulator.type(1, "8.69");
		Emulator.press("T135");
		Emulator.screenIs(2);
		Emulator.waitFor("map at 49.41 N 8.69 E", new Emulator.Check() {
			public boolean ok() { return Math.abs(centre().latitude - 589498000) < 200000 && Math.abs(centre().longitude - 103675000) < 200000; }
		});
	}

	/** Job 19: the device search (20, main menu t355) lists the GPS stand-in found over Bluetooth; choosing it stores its URL and the fix arrives. */
	@Test
	public void deviceSearchFindsGpsAndGetsFix() throws Exception {
		Emulator.gps();
		GpsTracker.getInstance().stopReceiver(); // as t113 does before 20: a running receiver is not searched again
		Emulator.open(20);
		listed();
		Emulator.press(SelectableList.SELECT_COMMAND.getLabel());
		assertTrue(BaseScreen.gameState.gpsUrl, BaseScreen.gameState.gpsUrl.startsWith("btspp://"));
		Emulator.waitFor("GPS fix", new Emulator.Check() { public boolean ok() { return GpsTracker.getInstance().hasValidFix(); } });
	}

	/** Job 19: Settings' GPS tab (t179) t113 opens the device search (20); a rescan (Back, t43/t45 yes) lists the GPS again, found anew and from the last search's cache, and Select connects it. */
	@Test
	public void searchAgainAndRescanConnectGps() throws Exception {
		Emulator.gps();
		gpsTab();
		Emulator.focus(((FormCanvas) Emulator.shown()).content, (FormItem) Emulator.items(IconItem.class).get(0));
		Emulator.key(Canvas.FIRE);
		Emulator.press("T128"); // t114/t115
		Emulator.screenIs(20);
		listed();
		Emulator.press("T123"); // Back: t43/t45, search again?
		Emulator.press("T138");
		listed();
		SelectableList list = (SelectableList) Emulator.shown();
		assertEquals(list.getItemText(0), "* " + list.getItemText(1));
		final long stamp = GpsTracker.getInstance().timestamp;
		Emulator.press(SelectableList.SELECT_COMMAND.getLabel());
		Emulator.waitFor("fix from the rescan", new Emulator.Check() { public boolean ok() { return GpsTracker.getInstance().timestamp != stamp; } });
	}

	/** Job 19: a search that finds no GPS ends on t43/t45; its "search again" (t138) searches anew and finds the GPS started since. */
	@Test
	public void searchAgainAfterEmptySearchFindsGps() throws Exception {
		Emulator.gps();
		Emulator.noGps();
		Emulator.gpsOff();
		Emulator.open(20);
		Emulator.waitFor("nothing found, t43/t45", new Emulator.Check() { public boolean ok() { return Emulator.text().indexOf("T45") >= 0; } });
		Emulator.gps();
		Emulator.press("T138");
		listed();
		Emulator.press(SelectableList.SELECT_COMMAND.getLabel());
		Emulator.waitFor("GPS fix", new Emulator.Check() { public boolean ok() { return GpsTracker.getInstance().hasValidFix(); } });
	}

	/** Settings (4), tab t179: the GPS device and t113. */
	private static void gpsTab() throws Exception {
		Emulator.open(4);
		for (int i = 0; i < 6; i++) Emulator.key(Canvas.LEFT);
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.RIGHT);
	}

	private static void listed() throws Exception {
		Emulator.waitFor("search done, GPS listed", new Emulator.Check() { public boolean ok() { String t = Emulator.text(); return t.indexOf("T189") >= 0 && t.indexOf("*") >= 0; } });
	}

	/** Job 19: the chosen device is saved at exit; after a restart the receiver starts with it and Settings' GPS tab names it. */
	@Test
	public void chosenDeviceKeptAcrossRestart() throws Exception {
		fix();
		AppState app = BaseScreen.gameState;
		String name = app.gpsName;
		Emulator.midlet.destroyApp(false); // what exit saves
		GpsTracker.getInstance().stopReceiver();
		app.gpsUrl = app.gpsName = null; // a new VM
		assertTrue(RecordStoreManager.getInstance().loadNavigation(app)); // what the next start reads
		Emulator.restart();
		final long stamp = GpsTracker.getInstance().timestamp;
		Emulator.waitFor("fix after restart", new Emulator.Check() { public boolean ok() { return GpsTracker.getInstance().timestamp != stamp; } });
		gpsTab();
		assertTrue(Emulator.text(), Emulator.text().indexOf("T179|" + name + "|T113") >= 0);
	}

	private void fix() throws Exception {
		if (!GpsTracker.getInstance().hasValidFix()) deviceSearchFindsGpsAndGetsFix();
	}

	/** Job 20: with a fix, GPS status (19, main menu t44) shows the satellite view; t129 offers "t300 <time>" at the position as a favourite (6). */
	@Test
	public void gpsStatusShowsPositionAndSavesIt() throws Exception {
		fix();
		Emulator.open(0);
		Emulator.press("T44");
		Emulator.screenIs(19); // the satellite view (t179) with the fix's commands
		Emulator.press("T129");
		Emulator.screenIs(6);
		assertTrue(Emulator.text(), Emulator.text().indexOf("T300 ") >= 0 && Emulator.text().indexOf("49") >= 0);
	}

	/** Job 21: tracking (interval 30 s/60 s, Settings t279) samples the fixes and uploads them to the server (task 6). */
	@Test
	public void trackingUploadsFixes() throws Exception {
		fix();
		BaseScreen.gameState.setCostMode(5);
		int mark = Emulator.log.length();
		final long stamp = GpsTracker.getInstance().timestamp;
		Emulator.waitFor("next fix", new Emulator.Check() { public boolean ok() { return GpsTracker.getInstance().timestamp != stamp; } });
		PeriodicSampler.getInstance().run(); // the sampler's timer ticks (30 s each on the phone)
		PeriodicSampler.getInstance().run();
		Emulator.logged(mark, "track of uin-test: ");
	}
}
