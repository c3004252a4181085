package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Task that reads the device contact list and collects the contacts that have
 * phone numbers and the contacts that have e-mail addresses.
 *
 * <p>If loading fails with a {@code SecurityException}, AppState.kind is reset
 * to {@link AppState#DEFAULT_KIND}.
 */
public final class ContactLoader extends ThreadTask {

    public static final AppState appState = AppState.getInstance();
    public static final ResourceLoader strings = appState.strings;

    /** Object[] holding the two Contact[] arrays built by {@link #loadContacts()}. */
    private Object contactData;

    public ContactLoader(int priority) {
        super(priority);
        this.label = getTitle();
    }

    /**
     * Opens the contact list read-only and collects contacts with phone numbers
     * and contacts with e-mail addresses.
     *
     * @throws Exception if contact access fails
     */
    @Override
    public void execute() throws Exception {
        // Set before the list is opened. Only a SecurityException restores DEFAULT_KIND in
        // onFinished, so any other failure leaves KIND_SECOND in place.
        appState.kind = AppState.KIND_SECOND;

        ContactList contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
        Enumeration items = contactList.items();

        ObjectList phoneContacts = new ObjectList();
        ObjectList emailContacts = new ObjectList();

        while (items.hasMoreElements()) {
            Contact contact = (Contact) items.nextElement();

            // A contact with both a phone number and an e-mail address is added to both
            // collections.
            if (contact.countValues(Contact.TEL) > 0) {
                phoneContacts.add(contact);
            }

            if (contact.countValues(Contact.EMAIL) > 0) {
                emailContacts.add(contact);
            }
        }
        contactList.close();

        // [0] = contacts with phone numbers, [1] = contacts with e-mail addresses
        Object[] dataPair = new Object[2];
        dataPair[0] = phoneContacts.toArray(new Contact[phoneContacts.count]);
        dataPair[1] = emailContacts.toArray(new Contact[emailContacts.count]);
        contactData = dataPair;
    }

    /**
     * Stores the loaded contact arrays into AppState and refreshes the contact screen.
     *
     * <p>Returns immediately if cancelled. If a SecurityException occurred,
     * resets AppState.kind to the default.
     */
    @Override
    public void onFinished() {
        // A cancelled task discards its results even when loading succeeded.
        if (interrupted) {
            return;
        }

        if (error != null) {
            if (error instanceof SecurityException) {
                appState.kind = AppState.DEFAULT_KIND;
            }
            return;
        }

        Object[] dataPair = (Object[]) contactData;
        // Index 0 holds the phone contacts and index 1 the e-mail contacts, as filled in
        // loadContacts. Swapping either side mixes up favorites and contacts.
        appState.savedContacts = (Contact[]) dataPair[0];
        appState.contacts = (Contact[]) dataPair[1];

        // Screen 22 is refreshed only when dismissScreen(25) returns false.
        if (!BaseScreen.resources.dismissScreen(25)) {
            BaseScreen.resources.dismissScreen(22);
        }
    }

    public String getTitle() {
        return strings.getString((short) 250);
    }
}
