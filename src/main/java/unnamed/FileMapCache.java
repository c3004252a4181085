package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File-based key-value store in which each entry is one hidden file. The file name is its last
 * write or read time, '_' and its key.
 */
public final class FileMapCache implements PersistentStore {
    private final FileConnection cacheDir;
    private static FileMapCache instance;

    public static final FileMapCache getInstance() {
        return instance;
    }

    /**
     * If construction throws an IOException, the instance stays null and getInstance returns null.
     */
    public static final void init() {
        if (instance == null) {
            try {
                instance = new FileMapCache();
            } catch (IOException e) {
            }
        }
    }

    private FileMapCache() throws IOException {
        String rootPath = rootPath();
        String resourceDir = rootPath + "resources" + "/";
        String cacheDirPath = rootPath + "mapcache" + "/";
        ensureDirectory(resourceDir);
        FileConnection resourceConn = (FileConnection) Connector.open(resourceDir, Connector.READ_WRITE);
        resourceConn.getURL();
        // Made before it is opened: a file connection takes its path for a directory only if it is one at open
        ensureDirectory(cacheDirPath);
        this.cacheDir = (FileConnection) Connector.open(cacheDirPath);
    }

    private void ensureDirectory(String url) throws IOException {
        FileConnection conn = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        if (!conn.exists()) {
            conn.mkdir();
        } else if (!conn.isDirectory()) {
            throw new RuntimeException();
        }
    }

    private String rootPath() {
        return "file:///C:/other/";
    }

    // Entries are files with no language header, so registering sets nothing up.
    public final void register(Language lang) {
    }

    public final void write(long key, byte[] data) {
        FileConnection fc = null;
        OutputStream out = null;
        try {
            // A key saved again replaces its older file
            this.deleteFiles("*_" + key);
            // The cache directory is kept below 100000 bytes
            if (this.cacheDir.directorySize(false) + data.length > 100000L) {
                this.evictUntilFits(data.length);
            }
            // File names are the write time, '_' and the key
            String path = cacheDir.getURL() + System.currentTimeMillis() + "_" + key;
            fc = (FileConnection) Connector.open(path);
            fc.create();
            fc.setHidden(true);
            out = fc.openOutputStream();
            // IO errors are ignored, so a failed save simply leaves no entry.
            out.write(data);
        } catch (IOException e) {
        } finally {
            this.closeAll(fc, null, out);
        }
    }

    public final byte[] read(long key) {
        FileConnection fc = null;
        DataInputStream in = null;
        try {
            // The '_' keeps key 5 from matching the file of key 15
            Enumeration files = this.cacheDir.list("*_" + key, true);
            if (!files.hasMoreElements()) {
                return null;
            }
            // Only the first matching file is read.
            String path = cacheDir.getURL() + files.nextElement();
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            in = fc.openDataInputStream();
            byte[] data = new byte[(int) fc.fileSize()];
            in.readFully(data);
            // Renaming with the current time marks the entry as recently used
            String newName = Long.toString(System.currentTimeMillis()) + "_" + key;
            fc.rename(newName);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            this.closeAll(fc, in, null);
        }
    }

    /**
     * Deletes files in listing order until the new data fits under 100000 bytes. Any IO error
     * wipes the whole cache instead.
     */
    private void evictUntilFits(int needed) {
        FileConnection fc = null;
        try {
            Enumeration files = this.cacheDir.list("*", true);
            while (files.hasMoreElements() &&
                    this.cacheDir.directorySize(false) + needed > 100000L) {
                String path = cacheDir.getURL() + files.nextElement();
                fc = (FileConnection) Connector.open(path);
                fc.delete();
                fc.close();
                fc = null;
            }
        } catch (IOException e) {
            this.flush();
        } finally {
            this.closeAll(fc, null, null);
        }
    }

    /**
     * Deletes the cache's files, then deletes and recreates the cache directory, ignoring IO errors.
     */
    public final void flush() {
        try {
            // A directory is deleted only once empty
            this.deleteFiles("*");
            this.cacheDir.delete();
            this.cacheDir.mkdir();
        } catch (IOException e) {
        }
    }

    /** Deletes the cache's files whose names match filter. */
    private void deleteFiles(String filter) throws IOException {
        Enumeration files = this.cacheDir.list(filter, true);
        while (files.hasMoreElements()) {
            FileConnection fc = (FileConnection) Connector.open(cacheDir.getURL() + files.nextElement());
            fc.delete();
            fc.close();
        }
    }

    /**
     * Closes the streams before the connection, flushing output first. Each close error is ignored
     * so that the rest still close.
     */
    private void closeAll(FileConnection conn, DataInputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }
}
