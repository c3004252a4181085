package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reusable record buffers for RecordStoreManager: openReader reads one record into a shared array
 * and returns a stream over it, openWriter starts a new record that appendRecord or writeRecord
 * stores. The streams are shared, so a reader is valid only until the next openReader.
 */
public final class RecordIo {

	private byte[] buffer;
	private final ResettableByteStream input;
	private final DataInputStream reader;
	private final BufferStream output;
	private final DataOutputStream writer;

	public RecordIo(int bufSize) {
		buffer = new byte[bufSize];
		input = new ResettableByteStream(buffer);
		reader = new DataInputStream(input);
		output = new BufferStream(bufSize);
		writer = new DataOutputStream(output);
	}

	/**
	 * The returned stream starts at the first byte of the record, and available() gives the
	 * record size. reset() on it goes back to that start.
	 */
	public final DataInputStream openReader(RecordStore store, int recordId) throws RecordStoreException, IOException {
		int size = store.getRecordSize(recordId);
		if (size > buffer.length) {
			buffer = new byte[size];
		}
		store.getRecord(recordId, buffer, 0);
		input.setBuffer(buffer);
		input.setCount(size);
		return reader;
	}

	/**
	 * The array behind the last openReader; its first available() bytes are the record.
	 */
	public final byte[] readBuffer() {
		return buffer;
	}

	public final DataOutputStream openWriter() {
		output.reset();
		return writer;
	}

	/**
	 * Adds what was written since openWriter as a new record and returns its id.
	 */
	public final int appendRecord(RecordStore store) throws RecordStoreException {
		return store.addRecord(output.getBuffer(), 0, output.size());
	}

	/**
	 * Replaces record recordId with what was written since openWriter.
	 */
	public final void writeRecord(RecordStore store, int recordId) throws RecordStoreException, IOException {
		store.setRecord(recordId, output.getBuffer(), 0, output.size());
	}
}
