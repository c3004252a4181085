/*
 * Builds SMS texts in one shared buffer and sends them to controller.serverUrl over a
 * MessageConnection. Sending methods are synchronized because they all reuse that buffer. Each
 * returns 0 once sent, -65535 on an I/O failure and -65534 when the platform refuses permission.
 * Packets start with "//WAYF" and a type letter, followed by coordinates, a check value and fields
 * separated by '}'. Incoming messages are ignored.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsReporter implements MessageListener {

	private static final SmsReporter instance = new SmsReporter();
	private final AppState controller;
	private final ResourceLoader strings;
	/**
	 * Initial capacity 160, the length of one plain SMS.
	 */
	private final StringBuffer buffer = new StringBuffer(160);

	private SmsReporter() {
		controller = AppState.getInstance();
		strings = controller.strings;
	}

	public static final SmsReporter getInstance() {
		return instance;
	}

	public final synchronized int sendMessage(final String from, final String to, final String body) {
		buffer.setLength(0);
		buffer.append(strings.getText((short) 291));
		// Resulting text: <291>: "from" <292>: "to". body
		buffer.append(": \"");
		buffer.append(from);
		buffer.append('"');
		buffer.append(' ');
		buffer.append(strings.getText((short) 292));
		buffer.append(": \"");
		buffer.append(to);
		buffer.append('"');
		buffer.append('.');
		buffer.append(' ');
		buffer.append(body);
		return sendSms(buffer.toString());
	}

	public final synchronized int sendUrlMessage() {
		buffer.setLength(0);
		buffer.append(strings.getText((short) 308));
		buffer.append(" http://mapguide.example/");
		return sendSms(buffer.toString());
	}

	public final synchronized int sendPacket(final int[] coords, final String[] fields, final char type) {
		buffer.setLength(0);

		int coordCount = 0;
		int fieldCount = 0;
		buffer.append("//WAYF");
		// F sends 2 coordinates and 6 fields, R sends 4 and 3, and D sends 2 and 2 with an extra
		// 'z'. Any other type sends none of either.
		switch (type) {
			case 'F':
				coordCount = 2;
				fieldCount = 6;
				buffer.append('F');
				break;
			case 'R':
				coordCount = 4;
				fieldCount = 3;
				buffer.append('R');
				break;
			case 'D':
				coordCount = 2;
				fieldCount = 2;
				buffer.append('D');
				buffer.append('z');
				break;
		}
		// The caller's array is overwritten with the converted values.
		for (int k = 0; k < coordCount; k++) coords[k] = (int) (Coords.toRadians(coords[k]) * 1E08);

		int check = 0;
		for (int j = 0; j < coordCount; j++) {
			buffer.append(coords[j]);
			buffer.append(' ');
			// Example: coordinates with low bytes 0x12 and 0x34 give 0x26 (38). 38 ^ 87 is 113,
			// which is written in decimal.
			check ^= coords[j] & 0xff;
		}

		buffer.append(check ^ 87);
		buffer.append(' ');
		for (int j2 = 0; j2 < fieldCount; j2++) {
			buffer.append(fields[j2]);
			buffer.append("}");
		}

		// Drops the '}' after the last field; with no fields it drops the space after the check
		// value instead.
		buffer.setLength(buffer.length() - 1);
		if (buffer.length() >= 152)
			shortenToFit(buffer);
		return sendSms(buffer.toString());
	}

	private int sendSms(String text) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + controller.serverUrl);
			final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(buffer.toString());
			connection.send(message);

		} catch (final InterruptedIOException exception) {
			return -65535;
		} catch (final IOException exception) {
			return -65535;
		} catch (final SecurityException exception) {
			return -65534;
		} finally {
			// The connection is closed on every path, and errors while closing are ignored.
			if (connection != null) try {
				connection.close();
			} catch (final IOException e) { /* ignore */ }
		}
		return 0;
	}

	public final synchronized int sendIdentity() {
		buffer.setLength(0);
		buffer.append("//WAYF");
		buffer.append('S');

		String source = null;
		// Fields are joined by ';'. The server name field appears only when one is set, and an
		// empty field follows the language and the client id.
		if (controller.serverName != null) {
			source = controller.serverName;
			buffer.append(source);
			buffer.append(';');
		}
		buffer.append(controller.language.code);
		buffer.append(';');

		source = "";
		buffer.append(source);
		buffer.append(';');

		source = "0.13.3";
		buffer.append(source);
		buffer.append(';');

		source = "iron";
		buffer.append(source);
		buffer.append(';');

		source = "YOUR_CLIENT_ID";
		buffer.append(source);
		buffer.append(';');
		buffer.append(';');

		source = RecordStoreManager.getInstance().userName;
		buffer.append(source);
		buffer.append(';');
		return sendSms(buffer.toString());
	}

	public final void notifyIncomingMessage(final MessageConnection messageconnection) {
	}

	// Shortens the message to 152 characters, one less for each reserved character
	public final void shortenToFit(final StringBuffer buffer) {
		buffer.setLength(152);
		final String s = "^{}\\[~]|?";
		short newLength = 152;
		// The bound shrinks as reserved characters are counted, so later ones past it are not
		// counted. Example: 152 characters with '}' at positions 0 and 151 give 151, because 151
		// is no longer checked.
		for(short i = 0; i < newLength; i++) {
			if (s.indexOf(buffer.charAt(i)) != -1) newLength--;
		}
		buffer.setLength(newLength);
	}
}
