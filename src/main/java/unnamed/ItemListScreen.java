/*
 * Shows the stored profiles as a selectable list: createScreen builds the list or rebuilds it when
 * the profiles array changes, and commandAction applies the chosen profile or just navigates to
 * this screen's index.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ItemListScreen extends BaseScreen {

    private StoredItem[] items;
    private ItemList list;

    public final Displayable createScreen() {
        if (this.list == null) {
            this.items = audio.profiles;
            populateList(this.items);
        } else {
            StoredItem[] current;
            // Compares array references, so a new array triggers a rebuild but changes inside the
            // same array do not.
            if ((current = audio.profiles) != this.items) {
                populateList(current);
                this.items = current;
            }
        }
        // The current profile's url is placed in the search field before focusing, then cleared.
        this.list.searchField.setText(audio.profile.url);
        this.list.focus(this.list.searchField);
        this.list.searchField.setText("");
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cmdPaste) {
            if (this.items != null) {
                // Rows follow array order, so the selected row index is also the array index.
                audio.setProfile(this.items[this.list.getSelectedIndex()]);
                navigator.navigateTo(this.index, false);
            }
        } else if (command == cmdCancel) {
            navigator.navigateTo(this.index, false);
        }
    }

    private void populateList(StoredItem[] items) {
        this.list = new ItemList(strings.getString((short) 16), Resources.rowStyle);
        // A null array shows one label and no rows, and paste then does nothing because items is
        // null.
        if (items == null) {
            this.list.addLabel(strings.getString((short) 253));
        } else {
            for (int i = 0; i < items.length; i++) {
                TextItem item;
                (item = new TextItem(null, items[i].url, Resources.hintStyle)).alignment = 3;
                this.list.addItem(item);
            }
        }
        this.list.addCommand(cmdCancel);
        this.list.addCommand(cmdPaste);
        this.list.setCommandListener(this);
        this.list.hasItems = true;
    }
}
