package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS place code: SmsSender encodes with a parity value, SmsReceiver checks and decodes it into the inbox. */
public class SmsPlaceCodeTest {

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.start();
        Emulator.open(0); // the notices come over the main menu; a send result (14) that another test left takes their answer as its own and ends the app
    }

    private static int inbox() {
        SavedRecord[] m = RecordStoreManager.getInstance().loadUserMessages();
        return m == null ? 0 : m.length;
    }

    private static SavedRecord named(String address) {
        SavedRecord[] m = RecordStoreManager.getInstance().loadUserMessages();
        for (int i = 0; m != null && i < m.length; i++) {
            if (address.equals(m[i].address)) return m[i];
        }
        return null;
    }

    @Test
    public void placeSentBySmsArrivesInTheInbox() throws Exception {
        AppState a = AppState.getInstance();
        String oldTo = a.serverUrl;
        int before = inbox();
        int lat = 664747466, lon = 160064478; // about 55.72 N, 13.42 E
        try {
            a.serverUrl = "+15550100:16235"; // this phone's own SMS port
            assertEquals(0, SmsSender.getInstance().sendCode(new int[] {lat, lon}, new String[] {"Harbour", "Pier 5"}, 'D'));
            Emulator.waitFor("message stored", new Emulator.Check() {
                public boolean ok() { return inbox() == before + 1; }
            });
            SavedRecord m = named("Harbour");
            assertEquals(lat, m.startIndex, 10);
            assertEquals(lon, m.endIndex, 10);
            assertEquals("Pier 5", m.detail);
            assertEquals("+15550100", m.label);
            InputLimitsTest.dialog("+15550100", 1);
            String sent = Emulator.read(Emulator.outbox);
            assertTrue(sent, sent.indexOf("//WAYFDz") >= 0);
        } finally {
            a.serverUrl = oldTo;
        }
    }

    @Test
    public void messageWithAWrongParityIsRejected() throws Exception {
        int before = inbox();
        // 300 and 5: low bytes 44 ^ 5 = 41, 41 ^ 'W' = 126 is the right parity; 125 is wrong
        send("//WAYFDz300 5 125 Cafe}Main 5");
        InputLimitsTest.dialog(Emulator.t(389), 2);
        send("//WAYFDz300 5 126 Cafe}Main 5");
        Emulator.waitFor("good message stored", new Emulator.Check() {
            public boolean ok() { return inbox() == before + 1; }
        });
        InputLimitsTest.dialog("+15550100", 1); // "a place arrived": not now
        send("//WAYFQ1 2 3 x");
        InputLimitsTest.dialog(Emulator.t(389), 2);
        assertEquals(before + 1, inbox());
    }

    private static void send(String text) throws Exception {
        MessageConnection c = (MessageConnection) Connector.open("sms://+15550100:16235");
        TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
        m.setPayloadText(text);
        c.send(m);
        c.close();
    }
}
