package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A tabbed form screen: a TabStrip over one page form per tab. LEFT and RIGHT switch tabs.
 */
public class TabbedScreen extends ItemList {

	private final TabStrip tabs;
	private final Form[] pages;
	private int current;

	public TabbedScreen(String title, String[] tabNames, Image[] tabImages, Style style) {
		super(title, style);
		tabs = new TabStrip(tabNames, tabImages, style);
		// The strip follows LEFT and RIGHT; focus stays in the page.
		tabs.alignment = 0;
		pages = new Form[tabNames.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new Form(true, style);
		}
		addItem(tabs);
		addItem(pages[0]);
	}

	public final void insert(int tab, FormItem item) {
		pages[tab].append(item);
	}

	public final void insert(int tab, int position, FormItem item) {
		pages[tab].insert(position, item);
	}

	public boolean handleInput(int keyCode, int gameAction) {
		if (super.handleInput(keyCode, gameAction)) {
			return true;
		}
		if (gameAction == Canvas.LEFT && current > 0) {
			showTab(current - 1);
			return true;
		}
		if (gameAction == Canvas.RIGHT && current < pages.length - 1) {
			showTab(current + 1);
			return true;
		}
		return false;
	}

	public final int getTab() {
		return current;
	}

	public final void showTab(int index) {
		current = index;
		tabs.setSelected(index);
		setAt(1, pages[index]);
		content.focus(Form.isFocusable(pages[index]) ? 1 : -1);
	}
}
