package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 24, 25: the embedded browser (web info t377 on a point, wf:// links) and links out of the app. */
public class BrowserTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	/** Job 24: web info (t377 in the map's cursor menu) loads the stand-in's page about the point; its wf://favorite link opens 6. */
	@Test
	public void webInfoShowsPageAboutPoint() throws Exception {
		BaseScreen.gameState.navigator.jumpTo(589407906, 103505133);
		Emulator.open(2);
		int mark = Emulator.log.length();
		Emulator.key(Canvas.FIRE);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		Emulator.logged(mark, "show_info.php");
		Emulator.waitFor("page", new Emulator.Check() { public boolean ok() { Emulator.paint(); return Emulator.text().indexOf("Heidelberg Hauptbahnhof") >= 0; } });
		for (int i = 0; i < 3; i++) Emulator.key(Canvas.DOWN); // to the page's third link, wf://favorite?action=add
		Emulator.key(Canvas.FIRE);
		Emulator.screenIs(6);
		assertTrue(Emulator.text(), Emulator.text().indexOf("Heidelberg Hauptbahnhof") >= 0);
	}

	/** Job 25: a callto: link in a page goes out as tel: (spaces removed) through the phone's platformRequest. */
	@Test
	public void calltoLinkDialsThroughPlatform() throws Exception {
		BaseScreen.gameState.mapController().handleUrl("callto://+49 6221 5550110");
		assertTrue(Emulator.platform.toString(), Emulator.platform.indexOf("tel:+4962215550110") >= 0);
	}
}
