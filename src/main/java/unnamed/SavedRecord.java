package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A persistable record.
 * Handles serialization to/from a DataInputStream/DataOutputStream using UTF-encoded strings.
 */
public final class SavedRecord {

    public int kind;

    /**
     * No default value: label stays null after the no-arg constructor, and writeTo needs every
     * string set because writeUTF rejects null with a NullPointerException.
     */
    public String label;

    public String address = "";

    private String summary = "";

    public int startIndex;

    public String note = "";

    public int endIndex;

    private String extra = "";

    public int count;

    private String tag = "";

    public String detail = "";

    /** Record id in RMS "usermessages", set when the message is loaded. */
    public int recordId;

    public SavedRecord() {
    }

    /**
     * Leaves summary, note, extra and tag at "" and count at 0; count is set only by readFrom or
     * by direct assignment.
     */
    public SavedRecord(int kind, String label, int startIndex, int endIndex,
                       String address, String detail) {
        this.kind = kind;
        this.label = label;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.address = address;
        this.detail = detail;
    }

    public SavedRecord(int kind, String label, int startIndex, int endIndex,
                       String address, String summary, String note,
                       String extra, String tag, String detail) {
        this.kind = kind;
        this.label = label;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.address = address;
        this.summary = summary;
        this.note = note;
        this.extra = extra;
        this.tag = tag;
        this.detail = detail;
    }

    /**
     * Deserializes this record from a DataInputStream.
     * Fields are read in the same order they were written by {@link #writeTo}.
     * The label is passed through {@link Coords#decode}.
     *
     * @param in the input stream positioned at the start of a record
     * @throws IOException if reading fails
     */
    public final void readFrom(DataInputStream in) throws IOException {
        // Reads must mirror writeTo field for field; a change in either order or type shifts every
        // later field of the stream.
        this.address = in.readUTF();
        this.kind = in.readInt();
        this.summary = in.readUTF();
        this.startIndex = in.readInt();
        this.note = in.readUTF();
        this.endIndex = in.readInt();
        this.extra = in.readUTF();
        this.count = in.readInt();
        this.tag = in.readUTF();
        this.detail = in.readUTF();
        this.label = Coords.decode(in.readUTF());
    }

    /**
     * Serializes this record to a DataOutputStream.
     * Fields are written in a fixed order: address, kind, summary, startIndex, note, endIndex,
     * extra, count, tag, detail, label.
     * Note: this order must match {@link #readFrom} exactly.
     *
     * @param out the output stream to write to
     * @throws IOException if writing fails
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        // Each string must encode to at most 65535 bytes of modified UTF-8, or writeUTF throws
        // UTFDataFormatException.
        out.writeUTF(this.address);
        out.writeInt(this.kind);
        out.writeUTF(this.summary);
        out.writeInt(this.startIndex);
        out.writeUTF(this.note);
        out.writeInt(this.endIndex);
        out.writeUTF(this.extra);
        out.writeInt(this.count);
        out.writeUTF(this.tag);
        out.writeUTF(this.detail);
        out.writeUTF(this.label);
    }
}
