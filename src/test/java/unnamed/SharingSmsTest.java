package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 15-18: send wizard (25) by SMS and e-mail, tell a friend (22), receive a place by SMS, inbox (26). */
public class SharingSmsTest {

	@BeforeClass
	public static void up() throws Exception {
		Emulator.start();
	}

	/** Wizard step: focus row n of the shown list and confirm (t128). */
	private static void pick(int n) throws Exception {
		FormCanvas c = (FormCanvas) Emulator.shown();
		Emulator.focus(c.content, c.content.get(n));
		Emulator.press("T128");
	}

	/** The user focuses popup choice g of the shown canvas, opens it (FIRE), moves to entry n and picks it (FIRE). */
	private static void choose(int g, int n) throws Exception {
		ChoiceGroup choice = (ChoiceGroup) Emulator.items(ChoiceGroup.class).get(g);
		Emulator.focus(((FormCanvas) Emulator.shown()).content, choice);
		Emulator.key(javax.microedition.lcdui.Canvas.FIRE);
		choice.focus(n);
		Emulator.key(javax.microedition.lcdui.Canvas.FIRE);
	}

	private static void outbox(final String line) throws Exception {
		Emulator.waitFor("outbox line " + line, new Emulator.Check() {
			public boolean ok() throws Exception { return Emulator.read(Emulator.outbox).indexOf(line) >= 0; }
		});
	}

	/** Job 15: a favourite's send (t132 on 5), its step titled, by SMS to a typed number lands in the SMS outbox as a //WAYFF place. */
	@Test
	public void favouriteBySmsToOutbox() throws Exception {
		BaseScreen.gameState.mapState = EntryList.getInstance().addEntry(0, "Sms Fav", "Gate 3", 589460400, 103747321, null);
		Emulator.open(5);
		Emulator.press("T132");
		Emulator.screenIs(25);
		FormCanvas wizard = (FormCanvas) Emulator.shown();
		assertTrue("the step's title (a label) takes its place above the step", wizard.getContentHeight() < wizard.getHeight());
		pick(1); // SMS
		pick(1); // typed number
		Emulator.type(0, "+4915550123");
		Emulator.press("T128");
		pick(0); // message text
		Emulator.press("T128"); // confirm
		outbox("sms://+4915550123:16235\t//WAYFF");
		outbox("Sms Fav");
	}

	/** Job 17: the prompt's no (t127) to a place arriving while the send result (t195 on 14) shows gives the notice t412; the app goes on. */
	@Test
	public void noToPlaceArrivingOnSendResult() throws Exception {
		favouriteBySmsToOutbox();
		Emulator.waitFor("send result", new Emulator.Check() {
			public boolean ok() { return Emulator.text().indexOf("T195") >= 0; }
		});
		Emulator.screenIs(14);
		int mark = Emulator.platform.length();
		placeArrives();
		Emulator.press("T127");
		assertTrue("the app goes on", Emulator.platform.indexOf("notifyDestroyed", mark) < 0);
		assertTrue(Emulator.text(), Emulator.text().indexOf("T412") >= 0);
	}

	/** A notice answered over the send wizard (25) shows the wizard again with its rows once. */
	@Test
	public void wizardRowsStayAfterANotice() throws Exception {
		Emulator.open(0);
		Emulator.press("T132");
		Emulator.screenIs(25);
		int rows = ((FormCanvas) Emulator.shown()).content.size();
		placeArrives();
		Emulator.press("T127");
		Emulator.press("T128"); // the notice t412
		Emulator.screenIs(25);
		assertEquals(rows, ((FormCanvas) Emulator.shown()).content.size());
	}

	/** Job 15: the map position sent by e-mail (main menu t132) reaches the stand-in's mail log with the typed text. */
	@Test
	public void positionByEmailToMailLog() throws Exception {
		Emulator.open(0);
		Emulator.press("T132");
		Emulator.screenIs(25);
		pick(0); // map position (no GPS fix)
		pick(0); // e-mail
		pick(1); // typed address
		Emulator.type(0, "friend@example.org");
		Emulator.press("T128");
		Emulator.type(0, "Lunch spot near the river");
		Emulator.press("T128");
		Emulator.press("T128");
		Emulator.waitFor("mail log", new Emulator.Check() {
			public boolean ok() throws Exception { return Emulator.read(Emulator.mailLog).indexOf("To: friend@example.org\nSubject: Place: ") >= 0 && Emulator.read(Emulator.mailLog).indexOf("\n\nLunch spot near the river\n") >= 0; }
		});
	}

	/** Job 16: tell a friend (22) sends the homepage SMS to the typed number. */
	@Test
	public void tellAFriendSendsSms() throws Exception {
		Emulator.open(22);
		Emulator.type(0, "+4915550199");
		Emulator.press("T132");
		outbox("sms://+4915550199\tT308");
	}

	/** Job 16: tell a friend (22) lists a picked contact's numbers and sends the SMS to the picked one. */
	@Test
	public void tellAFriendToAPickedContactNumber() throws Exception {
		Emulator.open(22); // loads the contact book (once), listed as soon as it is loaded
		Emulator.waitFor("contact book", new Emulator.Check() {
			public boolean ok() { return Emulator.text().indexOf("Ben Carter") >= 0; }
		});
		choose(0, 2); // Ben Carter
		Emulator.waitFor("his numbers", new Emulator.Check() {
			public boolean ok() { return Emulator.text().indexOf("+15550102|+15550103") >= 0; }
		});
		choose(1, 1); // his second number
		Emulator.press("T132");
		outbox("sms://+15550103\tT308");
	}

	/** A coded place "Old Town" arrives by SMS on port 16235; waits for the prompt (t391). */
	private static void placeArrives() throws Exception {
		int lat = (int) (Math.toRadians(49.41) * 1e8), lon = (int) (Math.toRadians(8.69) * 1e8);
		int parity = (lat & 255) ^ (lon & 255) ^ 87;
		MessageConnection c = (MessageConnection) Connector.open("sms://+15550100:16235"); // this phone
		TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
		m.setPayloadText("//WAYFF" + lat + " " + lon + " " + parity + " Old Town}Old Town}Market square}}}Meet here");
		c.send(m);
		c.close();
		Emulator.waitFor("new place prompt", new Emulator.Check() {
			public boolean ok() { return Emulator.text().indexOf("T391") >= 0; }
		});
	}

	/** Jobs 17, 18: a coded place received on port 16235 is stored; the prompt's yes opens the inbox (26) listing it; it is saved (6) as a favourite under its name. */
	@Test
	public void receivedPlaceShowsInInbox() throws Exception {
		placeArrives();
		Emulator.press("T138");
		Emulator.screenIs(26);
		assertTrue(Emulator.text(), Emulator.text().indexOf("Old Town") >= 0);
		FormCanvas inbox = (FormCanvas) Emulator.shown();
		for (Object row : Emulator.items(TextItem.class))
			if (((TextItem) row).text.startsWith("Old Town\n")) Emulator.focus(inbox.content, (TextItem) row);
		Emulator.press("T392"); // its detail
		Emulator.press("T261"); // its actions
		Emulator.focus(inbox.content, (TextItem) Emulator.items(TextItem.class).get(2));
		Emulator.press("T128"); // t119: save as a favourite (6)
		Emulator.screenIs(6);
		Emulator.press("T129");
		boolean saved = false;
		for (java.util.Enumeration e = RecordStoreManager.getInstance().loadFavorites().enumerateEntries(); e.hasMoreElements();) {
			EntryRecord f = (EntryRecord) e.nextElement();
			saved |= "Old Town".equals(f.name) && "Market square".equals(f.details);
		}
		assertTrue("saved under its name", saved);
	}
}
