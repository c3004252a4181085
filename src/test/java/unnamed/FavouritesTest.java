package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12, 13: the favourites list (1), a favourite's detail (5), save/edit a favourite (6). */
public class FavouritesTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	private static boolean stored(String name) {
		EntryList all = RecordStoreManager.getInstance().loadFavorites();
		for (Enumeration e = all.enumerateEntries(); e.hasMoreElements();)
			if (name.equals(((EntryRecord) e.nextElement()).name)) return true;
		return false;
	}

	/** Job 12: screen 1 lists the stored favourites. */
	@Test
	public void listShowsStoredFavourites() throws Exception {
		EntryList.getInstance().addEntry(7, "Stored Castle", "Schlosshof 1", 589430000, 103900000, null);
		Emulator.open(1);
		assertTrue(Emulator.text(), Emulator.text().indexOf("Stored Castle") >= 0);
	}

	/** Job 13: screen 6 saves the point as a new favourite (RMS), which then shows on screen 1. */
	@Test
	public void saveFavouriteThenListed() throws Exception {
		BaseScreen.gameState.mapCenter = new Cursor(589407906, 103505133, (short) 0, 0L);
		Emulator.open(6);
		Emulator.type(0, "My Station");
		Emulator.type(1, "Platform 1");
		Emulator.press("T129");
		assertTrue(stored("My Station"));
		Emulator.open(1);
		assertTrue(Emulator.text(), Emulator.text().indexOf("My Station") >= 0);
	}

	/** Stores a new favourite and opens its detail (5) from the list (1). */
	private static void detail(String name, String address) throws Exception {
		EntryList.getInstance().addEntry(0, name, address, 589500000, 103800000, null);
		Emulator.open(1);
		int n = 0;
		for (Enumeration e = EntryList.getInstance().enumerateEntries(); !name.equals(((EntryRecord) e.nextElement()).name);) n++;
		Emulator.choose(n);
		Emulator.screenIs(5);
	}

	/** Job 12: from the list, a favourite's detail (5) shows it, and delete t124 + confirm removes it from RMS. */
	@Test
	public void detailDeletesFavourite() throws Exception {
		detail("Old Bridge", "Neckar");
		assertTrue(Emulator.text(), Emulator.text().indexOf("Old Bridge|T1|Neckar") >= 0);
		Emulator.press("T124");
		Emulator.press("T138");
		assertFalse(stored("Old Bridge"));
		assertEquals(1, Emulator.sm().currentScreen);
	}

	/** Job 13: editing a favourite (5, t125, then 6) replaces it: one row, under the new name. */
	@Test
	public void editReplacesFavourite() throws Exception {
		detail("Town Hall", "Marktplatz");
		Emulator.press("T125");
		Emulator.screenIs(6);
		Emulator.type(0, "Old Town Hall");
		Emulator.press("T129");
		assertFalse(stored("Town Hall"));
		assertTrue(stored("Old Town Hall"));
	}
}
