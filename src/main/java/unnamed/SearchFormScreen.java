package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 8, the search form (main menu t32; route planner t49, t184, t50, t289 open it on tab
 * AppState.sortField). Its tabs are the four searches of AppState: a person, an address or company,
 * a place of a category, and the form of the current service provider. Search sends the query
 * through screen 14, and the results show on screen 13.
 */
public final class SearchFormScreen extends BaseScreen implements ActionListener {

	private StatusTabbedScreen form;
	private Command searchCommand;
	private InputField nameField;
	private InputField addressField;
	private InputField[] cityFields = new InputField[3];
	private TextItem[] countryItems = new TextItem[3];
	private TextItem categoryItem;

	public SearchFormScreen() {
		String[] tabNames = new String[] { strings.getText((short) 49), strings.getText((short) 184),
				strings.getText((short) 50), strings.getText((short) 289) };
		form = new StatusTabbedScreen(strings.getText((short) 32), tabNames, null, Labels.formStyle);

		nameField = new InputField(null, null, 50, 0, Labels.itemStyle);
		form.insert(0, new TextItem(null, tabNames[0], Labels.titleStyle));
		form.insert(0, nameField);
		addressField = new InputField(null, null, 50, 0, Labels.itemStyle);
		form.insert(1, new TextItem(null, tabNames[1], Labels.titleStyle));
		form.insert(1, addressField);
		categoryItem = createLink();
		form.insert(2, new TextItem(null, strings.getText((short) 15), Labels.titleStyle));
		form.insert(2, categoryItem);
		// The first three tabs each end with the city and the country of the search.
		for (int tab = 0; tab < 3; tab++) {
			cityFields[tab] = new InputField(null, null, 50, 0, Labels.itemStyle);
			form.insert(tab, new TextItem(null, strings.getText((short) 52), Labels.titleStyle));
			form.insert(tab, cityFields[tab]);
			countryItems[tab] = createLink();
			form.insert(tab, new TextItem(null, strings.getText((short) 16), Labels.titleStyle));
			form.insert(tab, countryItems[tab]);
		}
		// The provider's own fields fill the last tab.
		if (gameState.routePlans != null && gameState.routePlans.length != 0) {
			gameState.routePlans[gameState.selectedPlan].render(form, 3);
		}

		searchCommand = new Command(strings.getText((short) 32), Command.OK, 1);
		form.addCommand(searchCommand);
		form.addCommand(commandBack);
		form.setCommandListener(this);
	}

	private TextItem createLink() {
		TextItem item = new TextItem(null, null, Labels.itemStyle);
		item.alignment = 2;
		item.setCommand(commandLocate);
		item.listener = this;
		return item;
	}

	/**
	 * The fields are refilled from the shared state on every show, so a country or category chosen
	 * on screen 10 or 11 appears at once.
	 */
	public final Displayable getScreen() {
		onHideScreen();
		form.showTab(gameState.sortField);
		return form;
	}

	/**
	 * Also called when a finished sync changed the countries or the providers while this screen
	 * is shown.
	 */
	public final void onHideScreen() {
		nameField.setText(gameState.firstName);
		addressField.setText(gameState.address);
		categoryItem.setText(gameState.getRegion().displayName);
		String country = gameState.profile == null ? null : gameState.profile.url;
		for (int tab = 0; tab < 3; tab++) {
			cityFields[tab].setText(gameState.city);
			countryItems[tab].setText(country);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandBack) {
			navigator.showScreen(state, false);
		} else if (command == searchCommand) {
			int tab = keepFields();
			Search search = null;
			switch (tab) {
			case 0:
				search = gameState.buildNameQuery();
				break;
			case 1:
				search = gameState.buildAddressQuery();
				break;
			case 2:
				search = gameState.buildRegionTask();
				break;
			default:
				if (gameState.routePlans != null && gameState.routePlans.length != 0) {
					search = gameState.createPlanTask();
				}
				break;
			}
			if (search == null) {
				// Without a country the search cannot be sent, so the country list opens.
				if (tab < 3 && gameState.profile == null) {
					navigator.showScreen(10, true);
				} else {
					navigator.showMessage(strings.getText((short) 74), strings.getText((short) 76), 4);
				}
				return;
			}
			// Mode 0 is a new search. The results, or the areas to choose from, come back here.
			gameState.pendingRequests = 0;
			gameState.returnState = 8;
			navigator.showScreen(14, true);
		}
	}

	/**
	 * The country and category rows open their pickers; the tab shown and the text typed are kept
	 * for the return.
	 */
	public final void onItemCommand(Command command, FormItem item) {
		keepFields();
		if (item == categoryItem) {
			navigator.showScreen(11, true);
		} else {
			navigator.showScreen(10, true);
		}
	}

	/**
	 * Stores the shown tab and its typed fields in the shared state and returns the tab.
	 */
	private int keepFields() {
		int tab = form.getTab();
		gameState.sortField = tab;
		if (tab < 3) {
			gameState.setCity(text(cityFields[tab]));
		}
		if (tab == 0) {
			gameState.setFirstName(text(nameField));
		} else if (tab == 1) {
			gameState.setAddress(text(addressField));
		}
		return tab;
	}

	private static String text(InputField field) {
		String value = field.getText();
		return value == null ? "" : value;
	}
}
