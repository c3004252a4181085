package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 24, 25: the embedded browser (web info t377 on a point, wf:// links) and links out of the app. */
public class BrowserTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	/** Waits until the browser shows a page holding text and has finished loading it (keys are ignored while it loads). */
	private static void page(final String text) throws Exception {
		Emulator.waitFor("page with " + text, new Emulator.Check() {
			public boolean ok() { Emulator.paint(); return !MainController.getInstance().loading && Emulator.text().indexOf(text) >= 0; }
		});
	}

	/** The main menu's browser item (t325) opens the browser. */
	private static BrowserCanvas browser() throws Exception {
		Emulator.open(0);
		Emulator.focus(((FormCanvas) Emulator.shown()).content, (FormItem) Emulator.items(TitledImage.class).get(3));
		Emulator.key(Canvas.FIRE);
		Emulator.waitFor("browser", new Emulator.Check() { public boolean ok() { return Emulator.shown() instanceof BrowserCanvas; } });
		return (BrowserCanvas) Emulator.shown();
	}

	/** Web info (t377), the third entry of the map's cursor menu, which FIRE opens. */
	private static void webInfo() throws Exception {
		Emulator.key(Canvas.FIRE);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
	}

	/** Job 24: web info (t377 in the map's cursor menu) loads the stand-in's page about the point; its wf://favorite link opens 6. */
	@Test
	public void webInfoShowsPageAboutPoint() throws Exception {
		Emulator.noGps();
		BaseScreen.gameState.map.jumpTo(589407906, 103505133);
		Emulator.open(2);
		int mark = Emulator.log.length();
		webInfo();
		Emulator.logged(mark, "show_info.php");
		page("Heidelberg Hauptbahnhof");
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.DOWN); // to the page's third link, wf://favorite?action=add
		Emulator.key(Canvas.FIRE);
		Emulator.screenIs(6);
		assertTrue(Emulator.text(), Emulator.text().indexOf("Heidelberg Hauptbahnhof") >= 0);
	}

	/**
	 * Job 24: the main menu's browser item (t325) opens the browser on http://startpage/, the places list, asked
	 * for with the user; its first link shows that place on the map; Back from a page about it (t377) lists the places again.
	 */
	@Test
	public void mainPageListsPlacesWithWorkingLinks() throws Exception {
		Emulator.noGps();
		NavigationHistory.getInstance().setIndex(0); // as right after the start: the main page is the browser's current entry
		int mark = Emulator.log.length();
		BrowserCanvas browser = browser();
		Emulator.logged(mark, "GET startpage/?u=");
		page("callto://+49 6221 5550110");
		Emulator.key(Canvas.FIRE); // the first link has the focus
		Emulator.screenIs(2);
		assertEquals(589407906, BaseScreen.gameState.map.centerPosition().latitude, 64); // Heidelberg Hauptbahnhof, the first place
		webInfo();
		page("wf://route");
		mark = Emulator.log.length();
		browser.commandAction(BrowserCanvas.BACK_COMMAND, browser);
		Emulator.logged(mark, "GET startpage/?u=");
		page("callto://+49 6221 5550110");
	}

	/** Job 24, licence check: with no user (before activation) the main page (t334) is the user terms page, with no map, route or favourite link. */
	@Test
	public void mainPageWithoutUserLeadsNowhere() throws Exception {
		RecordStoreManager store = RecordStoreManager.getInstance();
		String user = store.userName;
		BrowserCanvas browser = browser();
		try {
			store.userName = "";
			Emulator.browserUser();
			browser.commandAction(browser.mainPageCommand, browser);
			page("userterms_accept");
		} finally {
			store.userName = user;
			Emulator.browserUser();
		}
		String text = Emulator.text();
		assertTrue(text, text.indexOf("wf://mapview") < 0 && text.indexOf("wf://route") < 0 && text.indexOf("wf://favorite") < 0);
	}

	/**
	 * Job 24: a page asked for while another still loads replaces that load: only the later page
	 * shows, with its own links, and enters the history. On its links: a cancelled load puts back
	 * the list it saved, whatever the cancelled page added; a hit inside a link finds it.
	 */
	@Test
	public void laterPageReplacesALoadStillRunning() throws Exception {
		Emulator.quiet();
		NavigationHistory history = NavigationHistory.getInstance();
		history.setIndex(0);
		UrlRouter router = BaseScreen.gameState.mapController();
		router.showLatestNews();
		router.showLocation(589407906, 103505133);
		page("Heidelberg Hauptbahnhof");
		assertEquals("http://startpage/show_info.php", history.current());
		assertEquals("http://startpage/", history.back());
		FocusList links = FocusList.getInstance();
		HighlightContainer map = (HighlightContainer) links.current();
		assertTrue(map.url, map.url.startsWith("wf://mapview"));
		FocusableItem route = (FocusableItem) links.peekNext();
		links.saveAndClear();
		links.add(route);
		links.restore();
		assertSame(map, links.current());
		assertSame(map, links.findFirst(new Rect(map.x + 1, map.x + 2, map.y + 1, map.y + 2)));
	}

	/** Job 24: the right soft key cancels a load; a page without links (not found) stays shown, and the browser takes keys again. */
	@Test
	public void cancelledLoadKeepsAPageWithoutLinks() throws Exception {
		Emulator.quiet();
		MainController browser = MainController.getInstance();
		browser.openUrl("http://startpage/no_such_page.php", true, false);
		page("");
		browser.openUrl("http://startpage/show_info.php?lat=589407906&lon=103505133", true, false);
		browser.stopLoad();
		page("");
		assertNull(FocusList.getInstance().current());
	}

	/**
	 * Job 24: markup a page may hold parses whole: a comment or processing instruction that ends
	 * in an extra '-' or '?', text after a comment in markup skipped, an input without a type (a
	 * text field).
	 */
	@Test
	public void pageMarkupParsesWhole() throws Exception {
		Emulator.quiet();
		HtmlDocument page = new HtmlDocument(new Point(0, 0));
		FocusList.getInstance().saveAndClear(); // as a load starts
		new HtmlParser(new StringReader("<html><body><!-- note --->Alpha<?php echo 1 ??>Beta<p><![CDATA[x]]>"
				+ "<!-- c --> text <b>bold</b></p>Gamma<input name=\"query\"/>Delta</body></html>"), page);
		MainController.getScreen(MainController.getInstance()).setViewport(page);
		MainController.getInstance().showCanvas(); // shows the browser
		String text = Emulator.text();
		String[] parts = {"Alpha|", "Beta|", "Gamma|", "|query|", "Delta|"};
		for (int i = 0; i < parts.length; i++) assertTrue(text, text.indexOf(parts[i]) >= 0);
		assertTrue(FocusList.getInstance().current() instanceof TextBoxItem);
	}

	/** Job 24: an image or link address that is absolute with the secure scheme stays as it is; an empty one resolves. */
	@Test
	public void secureAndEmptyAddressesResolve() {
		assertEquals("https://secure.example/a.png", UrlUtil.resolveUrl("https://secure.example/a.png"));
		assertEquals(UrlUtil.getDirectoryPart(NavigationHistory.getInstance().current()), UrlUtil.resolveUrl(""));
	}

	/** Job 25: a callto: link in a page goes out as tel: (spaces removed) through the phone's platformRequest. */
	@Test
	public void calltoLinkDialsThroughPlatform() throws Exception {
		BaseScreen.gameState.mapController().handleUrl("callto://+49 6221 5550110");
		assertTrue(Emulator.platform.toString(), Emulator.platform.indexOf("tel:+4962215550110") >= 0);
	}
}
