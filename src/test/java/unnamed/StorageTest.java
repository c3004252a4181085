/*
 * Checks RecordStoreManager's save and load paths on the running emulator, where one shared
 * manager `rs` and the AppState singleton carry state between tests. Each test changes live
 * values, round-trips them through the record stores and checks what comes back. A `finally` block
 * or a closing save then puts back what the app had. The credentials test reaches the private
 * `userRevision` by reflection, because each credentials update is accepted or refused by
 * comparing its transaction number with that revision.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** RMS load and save: settings, credentials (from activation and a -208 reply), user rights, a store stream. Favourites: FavoritesSyncTest. */
public class StorageTest {

    private static RecordStoreManager rs;

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start();
        // Fetched only after the emulator is started; every test reads and writes through this one
        // instance.
        rs = RecordStoreManager.getInstance();
    }

    /** A record as stored (the store is left open: the app holds it open too). */
    private static String record(String store, int id) throws Exception {
        // `openRecordStore` with `false` throws if the store does not exist. A record holding no
        // bytes comes back null from `getRecord` and is turned into "" here.
        byte[] b = RecordStore.openRecordStore(store, false).getRecord(id);
        return b == null ? "" : new String(b);
    }

    @Test
    public void settingsComeBackAsSavedAndUnsetTextsAreNotStored() throws Exception {
        AppState a = AppState.getInstance();
        // Captured so that the `finally` block can write the app's own settings back for later
        // tests.
        int[] old = {a.vehicleIndex, a.costIndex, a.routeType, a.optimizeMode, a.localeIndex, a.scale};
        String oldCity = a.city, oldFirst = a.firstName;
        try {
            a.vehicleIndex = 2; a.costIndex = 1; a.routeType = 1; a.optimizeMode = 1; a.localeIndex = 2; a.scale = 1;
            a.city = "Lund";
            // The empty first name is what the last assertion relies on: it must not replace the
            // value set before loading.
            a.firstName = "";
            rs.saveSettings(a);
            // Every field is overwritten before loading, so each expected value can only come from
            // the store. The city "x" must become "Lund", while "kept" must survive.
            a.vehicleIndex = 0; a.costIndex = 0; a.routeType = 0; a.optimizeMode = 0; a.localeIndex = 0; a.scale = 0;
            a.city = "x";
            a.firstName = "kept";
            assertTrue(rs.loadSettings(a));
            assertArrayEquals(new int[] {2, 1, 1, 1, 2, 1}, new int[] {a.vehicleIndex, a.costIndex, a.routeType, a.optimizeMode, a.localeIndex, a.scale});
            assertEquals("Lund", a.city);
            assertEquals("kept", a.firstName); // an empty text is not saved over what is there
        } finally {
            a.vehicleIndex = old[0]; a.costIndex = old[1]; a.routeType = old[2]; a.optimizeMode = old[3]; a.localeIndex = old[4]; a.scale = old[5];
            a.city = oldCity;
            a.firstName = oldFirst;
            // Saved again so the store matches the restored fields, not the test values.
            rs.saveSettings(a);
        }
    }

    @Test
    public void credentialsOfAnOlderTransactionAreRefused() throws Exception {
        String name = rs.userName, pass = rs.password;
        // `userRevision` is private, so it is read and later reset through reflection.
        java.lang.reflect.Field revision = RecordStoreManager.class.getDeclaredField("userRevision");
        revision.setAccessible(true);
        int old = revision.getInt(rs);
        try {
            // Revision `old + 1000` is newer, so it is accepted and written to records 1 and 2.
            // `old + 999` is then lower and is refused, leaving both the fields and the records
            // unchanged.
            assertTrue(rs.updateUserCredentials(old + 1000, "uin-new", "tok-new"));
            assertEquals("uin-new", record("userdata", 1));
            assertEquals("tok-new", record("userdata", 2));
            assertFalse(rs.updateUserCredentials(old + 999, "uin-old", "tok-old"));
            assertEquals("uin-new", rs.userName);
            assertEquals("tok-new", record("userdata", 2));
            assertFalse(rs.isUserCredentialsMissing());
            // -208: the server renews the token; the reply's auth_token is stored and the request retried
            HttpTask t = ReplyParserTest.result(0, "<status_code>-208</status_code><status_message>m</status_message><auth_token>tok-208</auth_token>");
            // Each later step uses a transaction number above every one used so far: 1001 here,
            // then 1002 and 1003.
            t.transactionId = old + 1001;
            // The reply must be parsed before `handleResult` can act on its status and token.
            t.createParser().parseEmailReply();
            assertTrue(t.handleResult());
            assertEquals("tok-208", rs.password);
            assertEquals("tok-208", record("userdata", 2));
            // activation: the reply's uin and token become the credentials; a refused one clears the name
            SearchPagingTest.parse("<activate_reply transaction_id=\"ID" + (old + 1002) + "\" uin=\"uin-act\"><auth_token>tok-act</auth_token></activate_reply>")
                    .parseActivateReply();
            assertEquals("uin-act", record("userdata", 1));
            assertEquals("tok-act", rs.password);
            try {
                // An activation reply whose token has a single character must fail with
                // InvalidDataException rather than be stored.
                SearchPagingTest.parse("<activate_reply transaction_id=\"ID" + (old + 1003) + "\" uin=\"u\"><auth_token>t</auth_token></activate_reply>")
                        .parseActivateReply();
                org.junit.Assert.fail("a token of one character");
            } catch (InvalidDataException expected) {
            }
            // A -210 status in an activation reply empties the stored user name.
            SearchPagingTest.parse("<status_code>-210</status_code><status_message/>")
                    .parseActivateReply();
            assertEquals("", rs.userName);
        } finally {
            // Resetting to `old` first lets `old + 1` exceed it so the original name and token are
            // taken back. The second reset returns the revision to where the test found it.
            revision.setInt(rs, old);
            rs.updateUserCredentials(old + 1, name, pass);
            revision.setInt(rs, old);
        }
    }

    @Test
    public void userRightsComeBackAndReplyReplacesWhatAChangeKeeps() throws Exception {
        // Kept so the stored rights can be written back after the round trip.
        UserRights saved = rs.loadUserRights();
        UserRights r = new UserRights();
        r.middleRight = true;
        r.userId = "joe";
        // After the round trip only the password comes back from these credentials; the user name
        // reads as null.
        r.setCredentials("joe", "secret1");
        rs.saveUserRights(r);
        UserRights back = rs.loadUserRights();
        assertFalse(back.basicRight);
        assertTrue(back.middleRight);
        // Rights loaded from the store report expired; only the server reply further down makes
        // them fresh.
        assertTrue(back.isExpired());
        assertEquals("secret1", back.password);
        assertNull(back.username); // empty comes back as null
        // The `update` checks below work on the in-memory `back` only, so the store is restored
        // here first.
        rs.saveUserRights(saved);

        UserRights change = new UserRights();
        change.username = "newname";
        back.update(change); // a change request: rights stay
        assertEquals("newname", back.username);
        assertTrue(back.middleRight);
        assertTrue(back.isExpired());
        UserRights reply = new UserRights();
        reply.fullRight = true;
        back.update(reply); // a server reply: rights replaced, fresh again
        assertTrue(back.fullRight);
        assertFalse(back.middleRight);
        assertFalse(back.isExpired());
        assertEquals("newname", back.username);
    }

    /** The texts' stream that the start reads (ResourceLoader.loadTexts) keeps its record while other threads read other stores. */
    @Test
    public void storeStreamKeepsItsRecordWhileOtherStoresAreRead() throws Exception {
        // Record 1 of "textstrings" is read as successive UTF strings. Loading the user rights
        // between two reads must not move or close this stream.
        java.io.DataInputStream texts = RecordStoreManager.openStoreStream("textstrings", 1);
        assertEquals("T0", texts.readUTF());
        rs.loadUserRights();
        assertEquals("T1", texts.readUTF());
    }
}
