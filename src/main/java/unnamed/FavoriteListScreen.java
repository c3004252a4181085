package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 1, the list of stored favourites (main menu t430, route planner t64). While the route
 * planner picks a slot (counter 1 or 2), the chosen favourite fills that slot; otherwise its detail,
 * screen 5, opens.
 */
public final class FavoriteListScreen extends BaseScreen {

	private ItemList list;
	private EntryRecord[] entries;

	public FavoriteListScreen() {
		list = new ItemList(strings.getText((short) 430), Labels.listStyle);
		list.addCommand(commandBack);
		list.setCommandListener(this);
		list.hasItems = true;
	}

	/**
	 * The rows are rebuilt on every show, so favourites saved or deleted meanwhile appear at once.
	 */
	public final Displayable getScreen() {
		fillList();
		return list;
	}

	/**
	 * A finished favourites sync refreshes the list while it is shown.
	 */
	public final void onHideScreen() {
		fillList();
	}

	private void fillList() {
		Vector found = new Vector();
		for (Enumeration e = EntryList.getInstance().enumerateEntries(); e.hasMoreElements();) {
			found.addElement(e.nextElement());
		}
		entries = new EntryRecord[found.size()];
		found.copyInto(entries);

		list.clear();
		list.removeCommand(commandLocate);
		if (entries.length == 0) {
			list.addLabel(strings.getText((short) 253));
		} else {
			for (int i = 0; i < entries.length; i++) {
				TextItem item;
				(item = new TextItem(null, entries[i].name, Labels.listItemStyle)).alignment = 3;
				list.addItem(item);
			}
			list.addCommand(commandLocate);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandLocate) {
			int index = list.getSelectedIndex();
			if (index < 0) {
				return;
			}
			EntryRecord entry = entries[index];
			if (gameState.counter == 1) {
				gameState.setStartPoint(entry);
				navigator.showScreen(3, false);
			} else if (gameState.counter == 2) {
				gameState.setEndPoint(entry);
				navigator.showScreen(3, false);
			} else {
				gameState.mapState = entry;
				navigator.showScreen(5, true);
			}
		} else if (command == commandBack) {
			navigator.showScreen(state, false);
		}
	}
}
