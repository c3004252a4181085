/*
 * Runs on its own thread to take one message from a MessageConnection, check it against a fixed
 * text format and store the decoded result as a SavedRecord. run turns away messages that are not
 * text or lack the prefix. parsePayload reads a type letter, then numbers each ending in a space
 * with a parity value last, then text fields split by '}'. Every rejection shows the same alert
 * and returns without storing anything.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives one SMS and, if its payload starts with "//WAYF", turns it into
 * a stored record.
 */
public final class SmsReceiver extends Thread {

    private MessageConnection connection;
    private String sender;
    private String payload;
    private ResourceLoader resources;

    public SmsReceiver(MessageConnection connection) {
        this.connection = connection;
        this.resources = AppState.getInstance().strings;
    }

    public final void run() {
        Message message = null;
        try {
            // receive() blocks until a message arrives; an IOException shows the alert and ends
            // the thread.
            message = this.connection.receive();
        } catch (IOException ioe) {
            BaseScreen.navigator.showAlert(this.resources.getString((short)74),
            		this.resources.getString((short)389),
            		4);
            return;
        }
        if (message != null) {
            this.sender = message.getAddress();
            if (!(message instanceof TextMessage)) {
                BaseScreen.navigator.showAlert(this.resources.getString((short)74),
                		this.resources.getString((short)389),
                		4);
                return;
            }
            this.payload = ((TextMessage)message).getPayloadText();
            // At least one character must follow the prefix, since parsePayload reads it as the
            // type letter.
            if (this.payload == null || !this.payload.startsWith("//WAYF")
                    || this.payload.length() <= "//WAYF".length()) {
                BaseScreen.navigator.showAlert(this.resources.getString((short)74),
                		this.resources.getString((short)389),
                		4);
                return;
            }
            this.parsePayload();
        }
    }

    /**
     * After the type letter come space separated numbers ending with a parity
     * value, then text fields separated by '}'. The numbers are divided by
     * 10^8 before conversion.
     */
    private void parsePayload() {
        char messageCode;
        int[] integers = new int[5];
        int textCount = 0;
        int end = 0;
        int i = 0;
        // get command and payload index
        int pos = "//WAYF".length();
        // The type letter is matched regardless of case.
        messageCode = this.payload.toUpperCase().charAt(pos);
        // get number of integers to be parsed
        switch (messageCode) {
        	// i is the count of numbers before the parity value, and textCount is the count of
        	// text fields; pos moves past the letter, and for D past one more character.
        	case 'R':
        		i = 4;
        		++pos;
        		textCount = 3;
        		break;
        	case 'D':
        		i = 2;
        		pos += 2;
        		textCount = 2;
        		break;
        	case 'F':
        		i = 2;
        		pos += 1;
        		textCount = 6;
        		break;
        	default:
        		BaseScreen.navigator.showAlert(this.resources.getString((short)74),
        				this.resources.getString((short)389),
        				4);
        		return;
        }

        // parse integers and parity byte
        for (int ii = 0; ii <= i; ii++) {
            // The loop runs i + 1 times, with the parity value last, and every number must be
            // followed by a space, so a payload that ends right after the parity is rejected.
            end = payload.indexOf(' ', pos);
            if (end == -1) {
                BaseScreen.navigator.showAlert(this.resources.getString((short)74),
                		this.resources.getString((short)389),
                		4);
                return;
            }
            try {
                integers[ii] = Integer.parseInt(payload.substring(pos, end));
            } catch (NumberFormatException nfe) {
                BaseScreen.navigator.showAlert(this.resources.getString((short)74),
                		this.resources.getString((short)389),
                		4);
                return;
            }
            pos = end + 1;
        }

        // Parity check (xor bytes and flip)
        int parity = 0;
        for (int ii = 0; ii < i; ii++) {
            // Only the low 8 bits of each number count: for numbers 300 and 5, 300 & 255 is 44, 44
            // ^ 5 is 41 and 41 ^ 87 is 126, so the parity value must be 126.
            parity = parity ^ (integers[ii] & 255);
        }
        parity = parity ^ 87; // 87 is ASCII code for W
        int expectedParity = integers[i];
        if (parity != expectedParity) {
            BaseScreen.navigator.showAlert(this.resources.getString((short)74),
            		this.resources.getString((short)389),
            		4);
            return;
        }
        // restore integers to original
        double divisor = 100000000d;
        for (int ii = 0; ii < i; ii++) {
        	// divisor is a double, so 123456789 becomes 1.23456789 rather than 1 before the
        	// conversion.
        	integers[ii] = Coords.fromRadians(integers[ii] / divisor);
        }

        // parse text fields
        String[] textFields = new String[textCount];
        // Fields fill from the last slot down, so textFields[0] gets the final text. When '}' runs
        // out, higher slots become empty and slot 0 takes the rest: for D, "a}b" gives [1] = "a"
        // and [0] = "b", while "a" alone gives [1] = "" and [0] = "a".
        for (i = textFields.length - 1; i >= 0; --i) {
            end = this.payload.indexOf("}", pos);
            if (end == -1) {
                if (i != 0) {
                	textFields[i] = "";
                    continue;
                }
                end = this.payload.length();
            }
            textFields[i] = this.payload.substring(pos, end);
            pos = end + 1;
        }

        // The sender address is reformatted before it is stored and shown.
        this.sender = Coords.formatAddress(this.sender);
        SavedRecord msg = null;
        switch (messageCode) {
        	case 'F':
        		// F records pass the six fields in received order, slot 5 first.
        		msg = new SavedRecord(5, this.sender,
	                    integers[0], integers[1], textFields[5],
	                    textFields[4], textFields[3], textFields[2],
	                    textFields[1], textFields[0]);
        		break;
        	default:
        	    // R and D both become kind 1, with the first two numbers and the last two text
        	    // fields in received order.
        	    msg = new SavedRecord(1, this.sender,
        			integers[0], integers[1], textFields[1],
        			textFields[0]);
        }
        RecordStoreManager.getInstance().addUserMessage(msg);
        BaseScreen.navigator.showMessageFrom(this.sender);
    }

}
