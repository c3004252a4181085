/*
 * Stand-in for JSR-75 (PIM) javax.microedition.pim.PIMException: no registry serves this API.
 */
package javax.microedition.pim;

/**
 * Thrown when the contact book cannot be opened.
 */
public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
