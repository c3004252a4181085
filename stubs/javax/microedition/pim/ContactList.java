/*
 * Stand-in for JSR-75 (PIM) javax.microedition.pim.ContactList: no registry serves this API.
 */
package javax.microedition.pim;

/**
 * A list whose items are {@link Contact}s.
 */
public interface ContactList extends PIMList {
}
