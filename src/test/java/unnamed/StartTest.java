package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1-5, 14, 26, 27: start, exit, activation and upgrade (refused), main menu, sync, about, toasts. */
public class StartTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	/** Job 1/3: a start with no credentials installs the resources and opens activation (16): the user-terms start page. */
	@Test
	public void startWithoutCredentialsOpensActivation() throws Exception {
		assertEquals(16, Emulator.firstScreen);
		assertNull(Emulator.firstStartError);
		String log = Emulator.log.toString();
		String[] res = {"images/22/itiimages_16x", "images/22/mapimages", "images/22/iconimages_60x", "strings/38/strings_", "city_data/1/cities_"};
		for (int i = 0; i < res.length; i++)
			assertTrue(res[i], log.indexOf(res[i]) >= 0);
		assertTrue(Emulator.firstText, Emulator.firstText.indexOf("wf://startup?action=userterms_accept") >= 0);
	}

	/** Job 1/5: with credentials (and the GPS right) stored, startApp opens the main menu (0) with its first-run GPS prompt and syncs as that user. */
	@Test
	public void startWithCredentialsShowsMainMenu() throws Exception {
		assertTrue(Emulator.restartText, Emulator.restartText.indexOf("T39|T4") >= 0);
		assertTrue(Emulator.screen() instanceof MainMenuScreen);
		Emulator.logged(0, "user_favorites_request ID");
		Emulator.logged(Emulator.log.indexOf("user_favorites_request ID"), "uin=uin-test");
	}

	/** Job 1: missing install resources are downloaded again, reporting "(n/5)" progress. */
	@Test
	public void installDownloadsMissingResourcesWithProgress() throws Exception {
		RecordStore.deleteRecordStore("imagesmap");
		RecordStore.deleteRecordStore("city_data");
		final Vector progress = new Vector();
		int mark = Emulator.log.length();
		RecordStoreManager.getInstance().checkImages(new ImageProgressListener() {
			public void setDownloadProgress(int n, int total) { progress.addElement(n + "/" + total); }
		});
		assertEquals("[2/5, 5/5]", progress.toString());
		assertNotNull(Emulator.rms("imagesmap", 1));
		assertNotNull(Emulator.rms("city_data", 1));
		Emulator.logged(mark, "images/22/mapimages");
	}

	/** Job 2: main menu back (t139) asks t38; yes saves the state (destroyApp) and ends the app. */
	@Test
	public void exitSavesStateAndEnds() throws Exception {
		try {
			RecordStore.deleteRecordStore("settings");
		} catch (RecordStoreNotFoundException e) {
			// not saved yet
		}
		Emulator.open(0);
		Emulator.press("T139");
		assertTrue(Emulator.text(), Emulator.text().indexOf("T38") >= 0);
		Emulator.press("T138");
		try {
			assertTrue(Emulator.platform.toString().indexOf("notifyDestroyed") >= 0);
			assertNotNull(Emulator.rms("settings", 0));
		} finally {
			Emulator.revive();
		}
	}

	/** Job 3: the login (main menu t249 -> 16) shows the user terms; accepting sends the activation, which the stand-in refuses; the stored user stays. */
	@Test
	public void loginSendsActivationWhichIsRefused() throws Exception {
		Emulator.open(0);
		Emulator.press("T249");
		Emulator.waitFor("user terms", new Emulator.Check() { public boolean ok() { return Emulator.text().indexOf("userterms_accept") >= 0; } });
		int mark = Emulator.log.length();
		MainController.getInstance().openUrl("wf://startup?action=userterms_accept", true, false); // the browser follows the Accept link
		Emulator.logged(mark, "licence request refused: activation");
		refusalShown();
		assertEquals("uin-test", RecordStoreManager.getInstance().userName);
	}

	/** Job 4: a start page's upgrade link sends its key (request 7 through 14); the licence server refuses it. */
	@Test
	public void upgradeLinkSendsKeyWhichIsRefused() throws Exception {
		int mark = Emulator.log.length();
		BaseScreen.gameState.mapController().handleUrl("wf://startup?action=upgrade&keystr=KEY123&phone=4915550100");
		Emulator.logged(mark, "licence request refused: activation code KEY123");
		refusalShown();
	}

	/** The user sees the licence server's refusal (error 8:-209) and confirms (t138; cancel would end the app). */
	private static void refusalShown() throws Exception {
		Emulator.waitFor("refusal alert", new Emulator.Check() { public boolean ok() { return Emulator.text().indexOf("(8:-209") >= 0; } });
		Emulator.press("T138");
	}

	/** Job 14: the sync stores the server's countries (task 2, RMS) and sends a new favourite (task 3), which comes back with the server's id. */
	@Test
	public void syncStoresCountriesAndSendsFavourites() throws Exception {
		Emulator.synced();
		assertEquals("Germany", BaseScreen.gameState.profiles[0].url);
		assertNotNull(Emulator.rms("topregions", 0));
		Emulator.quiet(); // no sync already on its way
		EntryList.getInstance().addEntry(0, "Sync Fav", "", 589400000, 103500000, null);
		BaseScreen.gameState.getStore().startSync();
		Emulator.waitFor("Sync Fav with the server's id", new Emulator.Check() {
			public boolean ok() {
				for (java.util.Enumeration e = EntryList.getInstance().enumerateEntries(); e.hasMoreElements();) {
					EntryRecord r = (EntryRecord) e.nextElement();
					if ("Sync Fav".equals(r.name) && r.id != 0) return true;
				}
				return false;
			}
		});
	}

	/** Job 26: about (main menu t118) shows "Earth Beta" and the version. */
	@Test
	public void aboutShowsVersion() throws Exception {
		Emulator.open(0);
		Emulator.press("T118");
		assertTrue(Emulator.text(), Emulator.text().indexOf("Earth Beta\n0.13.3") >= 0);
	}

	/** Jobs 5, 27: after a restart the main menu asks the first-run GPS question; "no" shows the toast t40. */
	@Test
	public void firstRunQuestionNoShowsToast() throws Exception {
		BaseScreen.gameState.gpsUrl = null;
		Emulator.restart();
		assertTrue(Emulator.text(), Emulator.text().indexOf("T39|T4") >= 0);
		Emulator.press("T127");
		Emulator.waitFor("toast t40", new Emulator.Check() {
			public boolean ok() { MonitorEvent e = Emulator.sm().overlay; return e != null && "T40".equals(e.text); }
		});
	}
}
