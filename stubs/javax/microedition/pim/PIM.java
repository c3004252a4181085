/*
 * Stand-in for JSR-75 (PIM) javax.microedition.pim.PIM: no registry serves this API, so only the
 * members the app calls are declared here.
 */
package javax.microedition.pim;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Opens the phone's contact book, read from the text file named by system property
 * wmmg.pim.contacts (default stubs/contacts.txt). One contact per line, fields separated by ';',
 * each NAME=..., TEL=... or EMAIL=... (TEL and EMAIL may repeat); lines starting with '#' are
 * skipped.
 */
public final class PIM {

    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /** Opens the contact book; only CONTACT_LIST is kept on this phone. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        // Any list type other than CONTACT_LIST gives PIMException here. JSR-75 throws
        // IllegalArgumentException for a value that names no list type at all. The mode argument
        // is ignored, so an invalid mode is not rejected as it is in JSR-75.
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no such list: " + pimListType);
        }
        // Contacts come from a text file rather than the phone's contact book. They are read once,
        // at open, so later edits to the file show up only in a list opened after them.
        String path = System.getProperty("wmmg.pim.contacts", "stubs/contacts.txt");
        final Vector contacts = new Vector();
        try {
            Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
            try {
                StringBuffer line = new StringBuffer();
                for (int c = in.read(); c != -1 || line.length() > 0; c = in.read()) {
                    if (c == '\n' || c == -1) {
                        String text = line.toString().trim();
                        line.setLength(0);
                        if (text.length() > 0 && !text.startsWith("#")) {
                            contacts.addElement(parse(text));
                        }
                        if (c == -1) {
                            break;
                        }
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read contacts file " + path + ": " + e.getMessage());
        }
        return new ContactList() {
            public Enumeration items() {
                return contacts.elements();
            }

            // This does nothing, so items() keeps working after close. In JSR-75, a closed list
            // throws PIMException on later calls.
            public void close() {
            }
        };
    }

    private static Contact parse(String line) {
        final Hashtable fields = new Hashtable();
        int start = 0;
        while (start <= line.length()) {
            int end = line.indexOf(';', start);
            if (end == -1) {
                end = line.length();
            }
            String part = line.substring(start, end).trim();
            int eq = part.indexOf('=');
            if (eq > 0) {
                String key = part.substring(0, eq).trim();
                Integer field = new Integer("NAME".equals(key) ? Contact.FORMATTED_NAME
                        : "TEL".equals(key) ? Contact.TEL : "EMAIL".equals(key) ? Contact.EMAIL : -1);
                Vector values = (Vector) fields.get(field);
                if (values == null) {
                    values = new Vector();
                    fields.put(field, values);
                }
                values.addElement(part.substring(eq + 1).trim());
            }
            start = end + 1;
        }
        return new Contact() {
            public int countValues(int field) {
                Vector values = (Vector) fields.get(new Integer(field));
                return values == null ? 0 : values.size();
            }

            public String getString(int field, int index) {
                Vector values = (Vector) fields.get(new Integer(field));
                if (values == null || index < 0 || index >= values.size()) {
                    throw new IndexOutOfBoundsException("field " + field + " index " + index);
                }
                return (String) values.elementAt(index);
            }
        };
    }
}
