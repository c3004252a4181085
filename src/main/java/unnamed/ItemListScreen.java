package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ItemListScreen extends BaseScreen {

    private StoredItem[] items;
    private Form list;

    /**
     * The list is rebuilt only when audio.locations is a different array reference; edits inside
     * the same array are not picked up.
     */
    public final Displayable createScreen() {
        if (this.list == null) {
            this.items = audio.locations;
            populateList(this.items);
        } else {
            StoredItem[] current;
            if ((current = audio.locations) != this.items) {
                populateList(current);
                this.items = current;
            }
        }
        // The title is set to the current URL and focused, then emptied.
        this.list.titleItem.setText(audio.location.url);
        this.list.focus(this.list.titleItem);
        this.list.titleItem.setText("");
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cmdPaste) {
            // items being null means the list shows only a placeholder row, so there is nothing to
            // select.
            if (this.items != null) {
                audio.setLocation(this.items[this.list.getSelectedIndex()]);
                navigator.navigateTo(this.index, false);
            }
        } else if (command == cmdCancel) {
            navigator.navigateTo(this.index, false);
        }
    }

    private void populateList(StoredItem[] items) {
        this.list = new Form(strings.getString((short) 16), Theme.list);
        if (items == null) {
            this.list.append(strings.getString((short) 253), null);
        } else {
            for (int i = 0; i < items.length; i++) {
                ChoiceItem item;
                (item = new ChoiceItem(null, items[i].url, Theme.listItem)).itemState = 3;
                this.list.addChild(item);
            }
        }
        this.list.addCommand(cmdCancel);
        this.list.addCommand(cmdPaste);
        this.list.setCommandListener(this);
        this.list.initialized = true;
    }
}
