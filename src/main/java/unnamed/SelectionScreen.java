package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SelectionScreen extends BaseScreen {

	private ListItem[] items;
	private ListScreen list;

	public final Displayable getScreen() {
		if (list == null) {
			items = appState.profiles;
			buildList(items);
		} else {
			ListItem[] profiles;
			// The list is rebuilt only when the profiles array identity changes.
			if ((profiles = appState.profiles) != items) {
				buildList(profiles);
				items = profiles;
			}
		}
		list.searchField.setText(appState.current.name);
		list.focus(list.searchField);
		list.searchField.setText("");
		return list;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandLocate) {
			// With no profiles the list holds only a placeholder, so selecting does nothing.
			if (items != null) {
				appState.selectProfile(items[list.getSelectedIndex()]);
				navigator.showScreen(state, false);
				return;
			}
		} else if (command == commandBack) {
			navigator.showScreen(state, false);
		}
	}

	private void buildList(ListItem[] entries) {
		list = new ListScreen(strings.getString((short) 16), Labels.listStyle);
		if (entries == null) {
			list.append(strings.getString((short) 253), null);
		} else {
			for (int i = 0; i < entries.length; i++) {
				TextItem item;
				(item = new TextItem(null, entries[i].name, Labels.listItemStyle)).alignment = 3;
				list.appendItem(item);
			}
		}
		list.addCommand(commandBack);
		list.addCommand(commandLocate);
		list.setCommandListener(this);
		list.autoClose = true;
	}
}
