package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One group of a server list: its type (0 server, 1 backup, 2 config, -2 other, as coded by
 * ProtocolTables table 8), the switch threshold and the base urls of its servers.
 */
public final class ServerEntry {
    private int type;
    private int threshold;
    private String[] urls;

    public ServerEntry() {
    }

    public ServerEntry(int type, int threshold, String[] urls) {
        this.type = type;
        this.threshold = threshold;
        this.urls = urls;
    }

    /**
     * A regular server group.
     */
    public final boolean isServer() {
        return type == 0;
    }

    /**
     * A backup group; using it puts the client offline.
     */
    public final boolean isBackup() {
        return type == 1;
    }

    /**
     * A configuration group.
     */
    public final boolean isConfig() {
        return type == 2;
    }

    public final Enumeration urls() {
        Vector v = new Vector(urls.length);
        for (int i = 0; i < urls.length; i++) {
            v.addElement(urls[i]);
        }
        return v.elements();
    }

    public final void load(DataInputStream in) throws IOException {
        type = in.readInt();
        threshold = in.readInt();
        urls = new String[in.readInt()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = in.readUTF();
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeInt(threshold);
        out.writeInt(urls.length);
        for (int i = 0; i < urls.length; i++) {
            out.writeUTF(urls[i]);
        }
    }
}
