/*
 * Lists the category entries from the strings table. The paste command stores the chosen entry in
 * the shared game state as the region, and both paste and cancel call showScreen with this
 * screen's index.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CategoryListScreen extends BaseScreen {
    private StatusListScreen list;
    private NamedKey[] entries;

    public CategoryListScreen() {
        // hasItems is set to true before any rows exist; createScreen adds them on first display.
        this.list = new StatusListScreen(this.strings.getText((short) 15), Resources.screenAttributes);
        this.list.addCommand(cmdCancel);
        this.list.addCommand(cmdPaste);
        this.list.setCommandListener(this);
        this.list.hasItems = true;
    }

    public final Displayable createScreen() {
        this.entries = this.strings.categories;
        // The items are built only once, on first display
        if (list.size() == 0) {
            for (int i = 0; i < this.entries.length; ++i) {
                TextItem item = new TextItem(null, this.entries[i].sortKey, Resources.itemAttributes);
                item.alignment = 3;
                list.addItem(item);
            }
        }
        return list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cmdPaste) {
            // The selected row index is used directly on entries, which relies on the rows having
            // been added in the same order as the array.
            gameState.setRegion(this.entries[list.getSelectedIndex()]);
            navigator.showScreen(this.index, false);
        } else if (command == cmdCancel) {
            navigator.showScreen(this.index, false);
        }
    }
}
