/*
 * Stand-in for JSR-75 (PIM) javax.microedition.pim.Contact: no registry serves this API, so only
 * the members the app calls are declared here (field ids as in JSR-75).
 */
package javax.microedition.pim;

/**
 * A contact of the phone's contact book.
 */
public interface Contact {

    int EMAIL = 103;

    int FORMATTED_NAME = 105;

    int TEL = 115;

    /** Number of values stored in the field. */
    int countValues(int field);

    /** The index-th value of the field; IndexOutOfBoundsException if there is none. */
    String getString(int field, int index);
}
