package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6, 7, 8, 11: search (8) with country (10), results (13), details (15), route planner (3). */
public class SearchRouteTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
		Emulator.synced();
	}

	/** The search form's search (t32) sends the search request and lists the hits (13), among them hit. */
	private static void results(String hit) throws Exception {
		int mark = Emulator.log.length();
		Emulator.press("T32");
		Emulator.screenIs(13);
		Emulator.logged(mark, "request search_request");
		contains(hit);
	}

	private static void contains(String text) throws Exception {
		assertTrue(Emulator.text(), Emulator.text().indexOf(text) >= 0);
	}

	/** Jobs 6, 7: a company search for Heidelberg in Germany (chosen on 10) reaches the stand-in, its hits list on 13. */
	@Test
	public void searchShowsResults() throws Exception {
		Emulator.open(8);
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.LEFT);
		Emulator.key(Canvas.RIGHT);
		List links = Emulator.items(TextItem.class);
		Emulator.focus(((FormCanvas) Emulator.shown()).content, (TextItem) links.get(links.size() - 1));
		Emulator.key(Canvas.FIRE);
		Emulator.screenIs(10);
		Emulator.choose(0);
		Emulator.screenIs(8);
		assertEquals("Germany", BaseScreen.gameState.profile.url);
		Emulator.type(0, "Neckar Software");
		Emulator.type(1, "Heidelberg");
		results("Neckar Software GmbH");
		Emulator.press("T133"); // destination: the planner (3) takes it (and routes at once when it has an origin or a GPS fix)
		assertTrue(BaseScreen.gameState.getEndPoint().getTitle().startsWith("Neckar Software GmbH"));
		Emulator.waitFor("planner", new Emulator.Check() { public boolean ok() { return Emulator.sm().currentScreen != 13 && Emulator.sm().currentScreen != 14; } });
	}

	/**
	 * Jobs 6, 7: the providers from the ext-services sync (task 1) fill the provider tab of the search form
	 * built after it (a restart); the tab searches a city; the hits on 13 are drawn in the service's colour.
	 */
	@Test
	public void providerSearchListsInTheServicesColour() throws Exception {
		final AppState a = BaseScreen.gameState;
		a.menu.schedule(new RequestTask(1, a.firstLabel, 14, "sync"));
		Emulator.waitFor("providers", new Emulator.Check() { public boolean ok() { return a.routePlans != null; } });
		Emulator.restart();
		Emulator.open(8);
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.LEFT);
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.RIGHT);
		Emulator.type(1, "frankfurt");
		results("Frankfurt (Main) Hauptbahnhof");
		int[] px = Emulator.paint();
		int orange = 0;
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == 0xFF8000) orange++;
		assertTrue("pixels in the service's colour FF8000: " + orange, orange > 1000);
	}

	/** The name search (tab 0) asks for first and last name with one space between, or for either alone. */
	@Test
	public void nameQueryJoinsTheNames() throws Exception {
		AppState a = BaseScreen.gameState;
		String first = a.firstName, last = a.lastName, city = a.city;
		StoredItem profile = a.profile;
		Search search = a.currentSearch;
		try {
			a.profile = new StoredItem();
			a.setFirstName("Anna");
			a.setLastName("");
			assertEquals("Anna", a.buildNameQuery().name);
			a.setFirstName("");
			a.setLastName("Berg");
			a.setCity("Heidelberg");
			assertEquals("Berg", a.buildNameQuery().name);
		} finally {
			a.setFirstName(first);
			a.setLastName(last);
			a.setCity(city);
			a.profile = profile;
			a.currentSearch = search;
		}
	}

	/** Job 11: with origin and destination set, screen 3 requests the route and shows its name and length. */
	@Test
	public void routeShowsNameAndLength() throws Exception {
		BaseScreen.gameState.setStartPoint(new Cursor("Station", "", 589407906, 103505133, (short) 0));
		BaseScreen.gameState.setEndPoint(new Cursor("Museum", "", 589490227, 103777147, (short) 0));
		int mark = Emulator.log.length();
		Emulator.sm().showScreen(3, true);
		Emulator.logged(mark, "request route_request");
		// with a GPS fix (MapGpsTest) the map (2) follows the route, else the planner (3) returns
		final int next = GpsTracker.getInstance().hasValidFix() ? 2 : 3;
		Emulator.waitFor("route", new Emulator.Check() { public boolean ok() { return BaseScreen.gameState.routeRequest != null && Emulator.sm().currentScreen == next; } });
		Emulator.open(3);
		RouteRecord r = BaseScreen.gameState.routeRequest;
		contains(r.timeText);
		contains(r.distanceText);
		// the first slot's menu, closed by Back, leaves t214 (clear the slots) on the planner
		FormCanvas planner = (FormCanvas) Emulator.shown();
		Emulator.focus(planner.content, ((Form) planner.content.get(0)).get(0));
		Emulator.key(Canvas.FIRE);
		Emulator.press("T120");
		Emulator.press("T214");
		assertNull(BaseScreen.gameState.getEndPoint());
		Emulator.press("T120"); // Back leaves the planner and the slot pick its menu began (1 picks for slot 1)
	}

	/** Jobs 7, 8: SELECT on a hit sends request 9 (poi_info) and shows its details on 15; t47 calls its phone; Back returns to 13. */
	@Test
	public void hitOpensDetailsAndCallsThePlace() throws Exception {
		if (BaseScreen.gameState.currentSearch == null || BaseScreen.gameState.currentSearch.getLoadedCount() == 0)
			searchShowsResults();
		Emulator.open(13);
		int mark = Emulator.log.length();
		Emulator.choose(0);
		Emulator.logged(mark, "request poi_info_request");
		Emulator.screenIs(15);
		contains("Shopping|Address|Bergheimer Strasse 20"); // category (shown before the name), then the poi_info table
		int calls = Emulator.platform.length();
		Emulator.press("T47");
		assertTrue(Emulator.platform.toString(), Emulator.platform.indexOf("tel:+4962215550130", calls) >= 0);
		Emulator.press("T120");
		Emulator.screenIs(13);
	}
}
