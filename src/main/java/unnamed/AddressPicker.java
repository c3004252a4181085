package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

public final class AddressPicker extends BaseScreen implements ItemSelectListener {

    /**
     * Position of the item that cmdExit reads and onItemSelected replaces. It drops by one when
     * the contact list is left out.
     */
    private int itemIndex = 3;
    private ArrowTextItem form = new ArrowTextItem(
            BaseScreen.strings.getString((short)309), Resources.TITLE_STYLE);
    private ListCore phoneList = new ListCore(null, 4, Resources.CHOICE_STYLE);
    private ListCore emailList = new ListCore(null, 4, Resources.CHOICE_STYLE);
    private Contact[] contacts;
    private TextInput newField =
            new TextInput("", null, 20, TextField.PHONENUMBER, Resources.INPUT_STYLE);

    public AddressPicker() {
        super();
        form.addCommand(cmdExit);
        form.addCommand(cmdCancel);
        form.setCommandListener(this);
        form.listener = this;
    }

    /**
     * Rebuilds the form from scratch each time, resetting itemIndex before anything is added.
     */
    public final Displayable createScreen() {
        while (this.form.itemCount() > 0) {
            this.form.removeItem(0);
        }
        this.itemIndex = 3;
        this.form.addText(BaseScreen.strings.getString((short) 310) + '\n');
        if (BaseScreen.audio.sort == Settings.DEFAULT_SORT) {
            BaseScreen.audio.items.enqueue(new ContactLoader(50));
        }
        this.phoneList.clearEntries();
        // Entry 0 is fixed and contacts follow it, so entry n maps to contacts[n - 1].
        this.phoneList.addEntry(BaseScreen.strings.getString((short)203), null);
        this.contacts = BaseScreen.audio.favorites;
        if (this.contacts != null) {
            for (int i = 0; i < contacts.length; i++) {
                String contactName = this.contacts[i].getString(Contact.FORMATTED_NAME, 0);
                this.phoneList.addEntry(contactName, null);
            }
        }
        // Only the fixed entry means there are no favorites, so the list is not shown.
        if (this.phoneList.entryCount() == 1) {
            this.itemIndex--; // back up
        } else {
            this.form.addItem(this.phoneList);
        }
        this.form.addText(BaseScreen.strings.getString((short)316));
        this.form.addItem(this.newField);
        return this.form;
    }

    public final void commandAction(Command cmd, Displayable comp) {
        if (cmd == this.cmdCancel) {
            BaseScreen.navigator.show(this.index, false);
        } else if (cmd == this.cmdExit) {
            // This is either a list swapped in by onItemSelected or the text field.
            FormItem choice = this.form.itemAt(this.itemIndex);
            String phoneNumber;
            if (choice instanceof ListCore) {
                phoneNumber = ((ListCore)choice).getEntry(((ListCore)choice).getSelection());
                phoneNumber = phoneNumber.trim();
                BaseScreen.audio.note = phoneNumber;
            } else {
                phoneNumber = ((TextInput) choice).getText();
                if (phoneNumber == null) {
                    return;
                }
                phoneNumber = phoneNumber.trim();
                // Empty or blank input returns without touching note and without leaving the
                // screen.
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    return;
                }
                BaseScreen.audio.note = phoneNumber.trim();
            }
            BaseScreen.audio.selectedIndex = 13;
            BaseScreen.navigator.show(14, false);
        }
    }

    public final void onItemSelected(FormItem item) {
        if (item == this.phoneList) {
            int choice = this.phoneList.getSelection();
            // Entry 0 swaps in a fresh, empty text field.
            if (choice == 0) {
                this.newField = new TextInput
                        ("", null, 20, TextField.PHONENUMBER, Resources.INPUT_STYLE);
                this.form.replaceItem(this.itemIndex, this.newField);
                return;
            }
            // The offset of one skips the fixed entry. emailList is filled with the contact's TEL
            // values.
            Contact chosen = this.contacts[choice - 1];
            this.emailList.clearEntries();
            for (int i = 0; i < chosen.countValues(Contact.TEL); i++) {
                this.emailList.addEntry(chosen.getString(Contact.TEL, i), null);
            }
            this.form.replaceItem(this.itemIndex, this.emailList);
        }
    }

    /**
     * Empties the form and both lists; createScreen fills them again.
     */
    public final void onShow() {
        while(this.form.itemCount() > 0) {
            this.form.removeItem(0);
        }
        this.phoneList.clearEntries();
        this.emailList.clearEntries();
    }
    
}
