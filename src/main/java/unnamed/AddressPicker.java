/*
 * Builds a form for picking a phone number, either from a saved contact or typed by hand, and
 * stores the trimmed result in gameState.serverUrl before switching screens. getScreen rebuilds
 * the form on every call. onItemSelected swaps the form slot at itemIndex between the typed number
 * field and a list of the chosen contact's numbers. commandAction reads whatever sits in that
 * slot, so itemIndex must match the layout getScreen built.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

public final class AddressPicker extends BaseScreen implements ItemSelectListener {

    /**
     * Form position that commandAction reads and onItemSelected replaces; getScreen resets it to 3
     * and lowers it by one when the contact list is left out of the form.
     */
    private int itemIndex = 3;
    private StatusListScreen form = new StatusListScreen(
            BaseScreen.strings.getString((short)309), Resources.TITLE_STYLE);
    /**
     * Entry 0 is the fixed entry; entry k names contacts[k - 1].
     */
    private ChoiceGroup contactList = new ChoiceGroup(null, Choice.POPUP, Resources.CHOICE_STYLE);
    private ChoiceGroup numberList = new ChoiceGroup(null, Choice.POPUP, Resources.CHOICE_STYLE);
    /**
     * Taken from savedContacts on each getScreen call and indexed by onItemSelected.
     */
    private Contact[] contacts;
    private InputField numberField =
            new InputField("", null, 20, TextField.PHONENUMBER, Resources.INPUT_STYLE);

    public AddressPicker() {
        super();
        form.addCommand(commandInfo);
        form.addCommand(commandBack);
        form.setCommandListener(this);
        form.owner = this;
    }

    public final Displayable getScreen() {
        // Emptying the form first keeps repeated getScreen calls from stacking items.
        while (this.form.size() > 0) {
            this.form.removeAt(0);
        }
        this.itemIndex = 3;
        this.form.addLabel(BaseScreen.strings.getString((short) 310) + '\n');
        if (BaseScreen.gameState.kind == AppState.DEFAULT_KIND) {
            BaseScreen.gameState.menu.schedule(new ContactLoader(50));
        }
        this.contactList.clear();
        this.contactList.append(BaseScreen.strings.getString((short)203), null);
        this.contacts = BaseScreen.gameState.savedContacts;
        if (this.contacts != null) {
            for (int i = 0; i < contacts.length; i++) {
                String contactName = this.contacts[i].getString(Contact.FORMATTED_NAME, 0);
                this.contactList.append(contactName, null);
            }
        }
        // A size of 1 means the list holds only the fixed entry, so with no contacts the list is
        // not shown and the number slot moves up one place.
        if (this.contactList.size() == 1) {
            this.itemIndex--; // back up
        } else {
            this.form.addItem(this.contactList);
        }
        this.form.addLabel(BaseScreen.strings.getString((short)316));
        this.form.addItem(this.numberField);
        return this.form;
    }

    public final void commandAction(Command cmd, Displayable comp) {
        if (cmd == this.commandBack) {
            BaseScreen.navigator.showScreen(this.state, false);
        } else if (cmd == this.commandInfo) {
            FormItem choice = this.form.getItem(this.itemIndex);
            String phoneNumber;
            if (choice instanceof ChoiceGroup) {
                // The ChoiceGroup here is numberList, put in the slot by onItemSelected; the
                // chosen number is trimmed before it is stored.
                phoneNumber = ((ChoiceGroup)choice).getString(((ChoiceGroup)choice).getSelectedIndex());
                phoneNumber = phoneNumber.trim();
                BaseScreen.gameState.serverUrl = phoneNumber;
            } else {
                phoneNumber = ((InputField) choice).getText();
                // Null or blank input returns without storing anything or navigating, so the
                // screen stays as it is.
                if (phoneNumber == null) {
                    return;
                }
                phoneNumber = phoneNumber.trim();
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    return;
                }
                BaseScreen.gameState.serverUrl = phoneNumber.trim();
            }
            BaseScreen.gameState.pendingRequests = 13;
            BaseScreen.navigator.show(14, false);
        }
    }

    public final void onItemSelected(FormItem item) {
        if (item == this.contactList) {
            int choice = this.contactList.getSelectedIndex();
            // Entry 0 swaps in a new empty field, which drops any digits typed earlier.
            if (choice == 0) {
                this.numberField = new InputField
                        ("", null, 20, TextField.PHONENUMBER, Resources.INPUT_STYLE);
                this.form.setAt(this.itemIndex, this.numberField);
                return;
            }
            // The offset of one skips the fixed entry. numberList is filled with the contact's TEL
            // values.
            Contact chosen = this.contacts[choice - 1];
            this.numberList.clear();
            for (int i = 0; i < chosen.countValues(Contact.TEL); i++) {
                this.numberList.append(chosen.getString(Contact.TEL, i), null);
            }
            this.form.setAt(this.itemIndex, this.numberList);
        }
    }

    /**
     * Clears the form and both lists; getScreen refills them the next time the screen is built.
     */
    public final void onShow() {
        while(this.form.size() > 0) {
            this.form.removeAt(0);
        }
        this.contactList.clear();
        this.numberList.clear();
    }
    
}
