/*
 * A record of an id, name, URL and bounds that sorts by URL. writeTo stores the fields in the
 * order id, name, url, bounds, and readFrom reads them in that same order, so the two methods must
 * change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoredItem implements Sortable {
    private int id;
    public String name;
    public String url;
    private Rect bounds;

    public StoredItem(int id, String name, String url, Rect bounds) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.bounds = bounds;
    }

    public StoredItem() {
    }

    public final int compareByUrl(Object other) {
        // Ordering comes from CharSource.compare on the two URLs; other must be a StoredItem, or
        // the cast throws ClassCastException.
        return CharSource.compare(this.url, ((StoredItem) other).url);
    }

    public final int compare(Object other) {
        return compareByUrl(other);
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        this.id = stream.readInt();
        this.name = stream.readUTF();
        this.url = stream.readUTF();
        // A new Rect is made on each read, so the item never shares bounds with an earlier read.
        this.bounds = new Rect();
        this.bounds.readFrom(stream);
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(this.id);
        // writeUTF stores a 2-byte length followed by modified UTF-8, so a string over 65535
        // encoded bytes throws UTFDataFormatException.
        stream.writeUTF(this.name);
        stream.writeUTF(this.url);
        // The bounds must be set. The no-argument constructor leaves them null until readFrom
        // runs.
        this.bounds.writeTo(stream);
    }
}
