/*
 * Stand-in for JSR-75 (PIM) javax.microedition.pim.PIMList: no registry serves this API, so only
 * the members the app calls are declared here.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * A list of PIM items.
 */
public interface PIMList {

    /** Enumerates the items of the list. */
    Enumeration items() throws PIMException;

    /** Closes the list. */
    void close() throws PIMException;
}
