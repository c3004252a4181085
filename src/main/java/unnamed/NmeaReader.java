/*
 * Reads NMEA sentences from a stream connection on its own thread and passes the GSA, RMC and GSV
 * fields it parses to a GpsReceiver. run opens the URL, polls until data is ready, sets status 2,
 * then loops until stop clears running or the stream ends. However the run ends, the finally block
 * closes the streams, sets status 3 and calls onFinished. The parse helpers consume fields in
 * order, each starting just after a comma, and readNumber reports the sentence end to parseGsv
 * through sentenceEnded.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class NmeaReader extends Worker implements Runnable {
	private final String url;
	private Reader reader;
	private boolean running;
	private final GpsReceiver target;
	private StreamConnection connection = null;
	private InputStream input = null;
	private boolean sentenceEnded;

	public NmeaReader(String url, GpsReceiver target, BackgroundLoader loader) {
		super(loader);
		this.target = target;
		this.url = url;
		this.running = true;
	}

	public final void run() {
		char[] header = new char[3];
		try {
			reader = openReader();
			while (!reader.ready() && running) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
			}
			markStarted();
			target.status = 2;
			while (running) {
				startTimer();
				// skip to the '$' that starts the next sentence, then past the talker id; the end of
				// the stream (the device is gone) ends the run
				int ch;
				while ((ch = reader.read()) != '$') {
					if (ch == -1) {
						throw new EOFException();
					}
				}
				reader.skip(2L);
				// After the two talker characters, the three-letter sentence type is read and its
				// comma skipped; any other type waits for the next '$'.
				reader.read(header, 0, 3);
				reader.skip(1L);
				if (header[0] == 'G' && header[1] == 'S' && header[2] == 'A') {
					parseGsa();
					continue;
				}
				if (header[0] == 'R' && header[1] == 'M' && header[2] == 'C') {
					parseRmc();
					continue;
				}
				if (header[0] == 'G' && header[1] == 'S' && header[2] == 'V') {
					parseGsv();
				}
			}
			return;
		} catch (SecurityException e) {
			onSecurityError();
			return;
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
				reader = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
				input = null;
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
				connection = null;
			}
			target.status = 3;
			System.gc();
			onFinished();
		}
	}

	public final Reader openReader() throws IOException {
		connection = (StreamConnection) Connector.open(url);
		input = connection.openInputStream();
		return new InputStreamReader(input);
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
		try {
			// Closing the reader makes a blocked read in run fail, so the thread ends even when no
			// data arrives; before the reader exists, the exception is ignored.
			reader.close();
			reader = null;
			return;
		} catch (Exception e) {
			return;
		}
	}

	private void parseGsa() throws IOException {
		skipFields(1);
		target.fixType = readNumber();
		if (target.readSatellites) {
			// Each non-zero satellite field of the 12 clears its channel before all channels are
			// deactivated; the dilution field after them reads "1.8" as 18.
			for (int i = 12; i != 0; i--) {
				short channel;
				if ((channel = readNumber()) != 0) {
					target.clearChannel(channel);
				}
			}
			target.deactivateAllChannels();
		} else {
			skipFields(12);
		}
		target.dilution = readNumber();
	}

	private void parseGsv() throws IOException {
		if (!target.readSatellites) {
			return;
		}
		sentenceEnded = false;
		boolean last = false;
		// Equal total and current message numbers mark the last message of the group, which
		// activates all channels once its satellites are set.
		if (readNumber() == readNumber()) {
			last = true;
		}
		readNumber();
		while (!sentenceEnded) {
			target.setChannel(readNumber(), readNumber(), readNumber(),
					readNumber());
		}
		if (last) {
			target.activateAllChannels();
		}
	}

	private void parseRmc() throws IOException {
		skipFields(1);
		// 'A' marks a valid fix
		if (reader.read() == 'A') {
			reader.skip(1L);
			// For "4807.038,N", degrees are 48 and minutes 7; the fraction reads 038, and with
			// three of four digits it is scaled to 380; readChar then returns 'N' and skips the
			// comma.
			int latDegrees = readInt(2, false);
			int latMinutes = readInt(2, false);
			reader.skip(1L);
			int latSeconds = readInt(4, true);
			char latHemisphere = readChar();
			int lonDegrees = readInt(3, false);
			int lonMinutes = readInt(2, false);
			reader.skip(1L);
			int lonSeconds = readInt(4, true);
			char lonHemisphere = readChar();
			// A speed of "022.4" reads as 22 after three digits, and skipFields drops ".4" and its
			// comma before the course.
			short speed = readShort(3);
			skipFields(1);
			short course = readShort(3);
			target.update(latDegrees, latMinutes, latSeconds, latHemisphere,
					lonDegrees, lonMinutes, lonSeconds, lonHemisphere, speed,
					course);
		}
	}

	private void skipFields(int count) throws IOException {
		for (int i = 0; i < count; i++) {
			int ch;
			while ((ch = reader.read()) != ',') {
				if (ch == -1) {
					throw new EOFException();
				}
			}
		}
	}

	private char readChar() throws IOException {
		char ch;
		if ((ch = (char) reader.read()) == ',') {
			return 'X';
		}
		reader.skip(1L);
		return ch;
	}

	private int readInt(int digits, boolean decimal) throws IOException {
		int value = 0;
		int count;
		char ch;
		for (count = 0; count < digits && (ch = (char) reader.read()) != ','; count++) {
			value = value * 10 + Character.digit(ch, 10);
		}
		// A fraction with all its digits read drops the rest of its field; a shorter one is padded
		// with zeros, so "5," read with 4 digits gives 5000.
		if (decimal && count == digits) {
			skipFields(1);
		} else if (decimal) {
			for (; count < digits; count++) {
				value *= 10;
			}
		}
		return value;
	}

	private short readShort(int digits) throws IOException {
		short value = 0;
		for (int index = 0; index < digits; index++) {
			char ch;
			if ((ch = (char) reader.read()) == ',' || ch == '.') {
				return value;
			}
			value = (short) ((short) (value * 10) + Character.digit(
					ch, 10));
		}
		return value;
	}

	private short readNumber() throws IOException {
		short value = 0;
		for (char ch = (char) reader.read(); ch != ','; ch = (char) reader.read()) {
			// The end-of-stream value -1 becomes this char after the cast, so this check detects
			// the end of the stream.
			if (ch == (char) -1) {
				throw new EOFException();
			}
			if (ch == '*' || ch == '\r') {
				sentenceEnded = true;
				break;
			}
			if (ch != '.') {
				value = (short) ((short) (value * 10) + Character
						.digit(ch, 10));
			}
		}
		return value;
	}
}
