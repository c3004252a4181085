/*
 * Drives UrlRouter through `handleUrl`, which reports whether it took a link, and through
 * `accepts`, which only checks the scheme. A single router is built after the emulator starts, and
 * each test begins from the main menu so that screen checks start from a known place. Results are
 * read back from AppState, the shown screen and the map engine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** UrlRouter on each wf:// action it handles (the links of the web-info pages). */
public class UrlRouterTest {

    /**
     * One router serves all tests and acts on the screen manager present when it was built.
     */
    private static UrlRouter router;

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start();
        router = new UrlRouter(); // on the current screen manager
    }

    /** Starts on the main menu once no server request or queued task (of an earlier test) can still switch screens. */
    @Before
    public void settle() throws Exception {
        // Opening screen 0 waits for earlier requests and queued tasks to finish.
        Emulator.open(0);
    }

    @Test
    public void routeLinksSetTheEndOrStartPoint() throws Exception {
        AppState a = AppState.getInstance();
        int mark = Emulator.log.length();
        // `%20` in the name decodes to a space, giving "Cafe Bar".
        assertTrue(router.handleUrl("wf://route?action=dest&name=Cafe%20Bar&lat=664747466&lon=160064478"));
        Emulator.planner(mark);
        ListItemInfo end = a.getEndPoint();
        assertEquals("Cafe Bar", end.getTitle());
        // The tolerances match float spacing: near 6.6e8 floats lie 64 apart, and near 1.6e8 they
        // lie 16 apart.
        assertEquals(664747466, end.getHeight(), 64); // read through a float
        assertEquals(160064478, end.getWidth(), 16);
        assertTrue(router.handleUrl("wf://route?action=orig&wgs84lat=0.5&wgs84lon=-1"));
        // WGS84 degrees are scaled by 2^32/360, about 11930464.7 per degree. 0.5 gives 5965232 and
        // -1 gives -11930465, rounded.
        assertEquals(5965232, a.getStartPoint().getHeight());
        assertEquals(-11930465, a.getStartPoint().getWidth());
        assertEquals(end.getHeight(), a.getEndPoint().getHeight()); // the other end stays
    }

    @Test
    public void favoriteLinkOpensTheSaveScreenOnlyForAdd() throws Exception {
        AppState a = AppState.getInstance();
        // The `show` action is taken (true) but leaves the main menu on screen.
        assertTrue(router.handleUrl("wf://favorite?action=show&name=X"));
        Emulator.screenIs(0);
        // Both `+` and `%20` decode to spaces in the title and subtitle.
        assertTrue(router.handleUrl("wf://favorite?action=add&name=My+place&desc=Near%20the%20park&lat=10&lon=20"));
        Emulator.screenIs(6);
        assertEquals("My place", a.mapCenter.getTitle());
        assertEquals("Near the park", ((Cursor) a.mapCenter).getSubtitle());
        assertEquals(10, a.mapCenter.getHeight());
    }

    @Test
    public void mapviewCentresTheMapAtAZoomOfAtMostFive() throws Exception {
        RenderEngine map = AppState.getInstance().map;
        // With no GPS fix, the map keeps the link's centre.
        Emulator.noGps();
        assertTrue(router.handleUrl("wf://mapview?lat=664747466&lon=160064478&zoom=9"));
        Emulator.screenIs(2);
        // The requested zoom 9 is capped to 5.
        assertEquals(5, map.getScale());
        assertEquals(664747466, map.centerPosition().latitude, 64);
        assertEquals(160064478, map.centerPosition().longitude, 16);
        assertTrue(router.handleUrl("wf://mainmenu"));
        Emulator.screenIs(0);
        // An unknown `startup` action is not taken.
        assertFalse(router.handleUrl("wf://startup?action=nosuchaction"));
    }

    @Test
    public void onlyTheAppsOwnLinksAreTaken() {
        assertTrue(router.accepts("wf://mainmenu"));
        // The `wf`, `callto` and `wtai` schemes are accepted; `http` is not.
        assertTrue(router.accepts("callto://+4612345"));
        assertTrue(router.accepts("wtai://wp/mc;+4612345"));
        assertFalse(router.accepts("http://startpage/"));
        assertFalse(router.handleUrl("http://startpage/"));
        // A known scheme with an unknown command is still refused by `handleUrl`.
        assertFalse(router.handleUrl("wf://nosuchcommand?action=add"));
    }
}
