package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 12, the choice of one of several areas that matched a search (a search_area_list reply).
 * The search is sent again in the chosen area; the "more" row fetches the next page of areas.
 */
public final class AreaListScreen extends BaseScreen {

	private ItemList list;
	private Search search;
	private SearchArea[] areas;
	private boolean hasMore;

	/**
	 * Back leads where the search was started from, not to the progress screen 14 that opens this
	 * one.
	 */
	public final void setState(int oldScreenId) {
		state = gameState.returnState;
	}

	public final Displayable getScreen() {
		search = gameState.currentSearch;
		areas = new SearchArea[search.getCount()];
		for (int i = 0; i < areas.length; i++) {
			areas[i] = search.getArea(i);
		}
		list = new ItemList(search.name, Labels.listStyle);
		for (int i = 0; i < areas.length; i++) {
			TextItem item;
			(item = new TextItem(null, areas[i].getLabel(), Labels.listItemStyle)).alignment = 3;
			list.addItem(item);
		}
		// size() is the number of areas the server found, getCount() the number loaded so far.
		hasMore = search.totalAreas() > areas.length;
		if (hasMore) {
			TextItem more;
			(more = new TextItem(null, strings.getText((short) 57), Labels.listItemStyle)).alignment = 3;
			list.addItem(more);
		}
		list.addCommand(commandLocate);
		list.addCommand(commandBack);
		list.setCommandListener(this);
		list.hasItems = true;
		return list;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandLocate) {
			int index = list.getSelectedIndex();
			if (index < 0) {
				return;
			}
			if (index < areas.length) {
				// Mode 0 sends the search again, now restricted to the chosen area.
				search.chosenArea = areas[index];
				gameState.pendingRequests = 0;
			} else {
				// Mode 1 asks the next page of areas, as many as limit.
				gameState.pendingRequests = 1;
				gameState.limit = 20;
			}
			navigator.showScreen(14, true);
		} else if (command == commandBack) {
			navigator.showScreen(state, false);
		}
	}
}
