/*
 * Lists the stored profiles by url; choosing one makes it the current profile and returns to the
 * screen numbered by state. getScreen builds the list on first show and rebuilds it only when
 * appState.profiles holds a different array.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CountryListScreen extends BaseScreen {

	private StoredItem[] items;
	private ItemList list;

	public final Displayable getScreen() {
		if (list == null) {
			items = appState.profiles;
			buildList(items);
		} else {
			StoredItem[] profiles;
			// The list is rebuilt only when the profiles array identity changes.
			if ((profiles = appState.profiles) != items) {
				buildList(profiles);
				items = profiles;
			}
		}
		// The search field holds the current profile's url while it takes focus, and is emptied
		// afterwards.
		list.searchField.setText(appState.profile.url);
		list.focus(list.searchField);
		list.searchField.setText("");
		return list;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandLocate) {
			// With no profiles the list holds only a placeholder, so selecting does nothing.
			if (items != null) {
				// Rows are added in array order, so the selected row index is also the index of
				// its profile in items.
				appState.setProfile(items[list.getSelectedIndex()]);
				navigator.showScreen(state, false);
				return;
			}
		} else if (command == commandBack) {
			navigator.showScreen(state, false);
		}
	}

	private void buildList(StoredItem[] entries) {
		list = new ItemList(strings.getText((short) 16), Labels.listStyle);
		if (entries == null) {
			// A null array gives a single label row; commandLocate is still added here.
			list.addLabel(strings.getText((short) 253));
		} else {
			for (int i = 0; i < entries.length; i++) {
				TextItem item;
				(item = new TextItem(null, entries[i].url, Labels.listItemStyle)).alignment = 3;
				list.addItem(item);
			}
		}
		list.addCommand(commandBack);
		list.addCommand(commandLocate);
		list.setCommandListener(this);
		list.hasItems = true;
	}
}
