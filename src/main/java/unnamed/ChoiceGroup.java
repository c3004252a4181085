package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A choice among entries (Choice.EXCLUSIVE, MULTIPLE, IMPLICIT or POPUP), each a CheckableItem.
 * A closed popup shows only the selected entry; FIRE opens it and FIRE again picks the focused
 * entry. With autoSelect the selection follows focus.
 */
public final class ChoiceGroup extends Form {

	public boolean autoSelect;
	public FormCanvas owner;
	private final int choiceType;
	private int selected = -1;
	private boolean open;

	public ChoiceGroup(String label, int choiceType, Style style) {
		super(true, style);
		this.choiceType = choiceType;
		if (label != null && label.length() != 0) {
			setLabel(label);
		}
	}

	/**
	 * allowImplicit is true in the one caller, a list screen of any type.
	 */
	public ChoiceGroup(String label, int choiceType, String[] items, Image[] images, Style style,
			boolean allowImplicit) {
		this(label, choiceType, style);
		for (int i = 0; i < items.length; i++) {
			append(items[i], images != null && i < images.length ? images[i] : null);
		}
	}

	public final int append(String text, Image image) {
		return append(text, image, null);
	}

	public final int append(String text, Image image, Style style) {
		int kind = 0;
		if (choiceType == Choice.EXCLUSIVE || choiceType == Choice.POPUP) {
			kind = 1;
		} else if (choiceType == Choice.MULTIPLE) {
			kind = 2;
		}
		append(new CheckableItem(text, image, kind, style));
		int index = size() - 1;
		// An exclusive choice always has a selection: the first entry until another is picked.
		if (selected == -1 && choiceType != Choice.MULTIPLE) {
			setSelectedIndex(index, true);
		}
		return index;
	}

	public final int getSelectedIndex() {
		return choiceType == Choice.MULTIPLE ? -1 : selected;
	}

	public final void setSelectedIndex(int index, boolean on) {
		CheckableItem item = (CheckableItem) get(index);
		if (choiceType == Choice.MULTIPLE) {
			item.setSelected(on);
		} else if (on) {
			if (selected >= 0 && selected < size()) {
				((CheckableItem) get(selected)).setSelected(false);
			}
			selected = index;
			item.setSelected(true);
			if (!open) {
				focus(index);
			}
		}
		invalidate();
	}

	public final String getString(int index) {
		return ((TextItem) get(index)).text;
	}

	public final int getFocusedIndex() {
		return selectedIndex;
	}

	public final FormItem[] getFormItems() {
		FormItem[] result = new FormItem[size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = get(i);
		}
		return result;
	}

	public void removeItem(int index) {
		super.removeItem(index);
		if (selected == index) {
			selected = -1;
			if (size() > 0 && choiceType != Choice.MULTIPLE) {
				setSelectedIndex(index < size() ? index : size() - 1, true);
			}
		} else if (selected > index) {
			selected--;
		}
	}

	public void clear() {
		super.clear();
		selected = -1;
		open = false;
	}

	public boolean handleKey(int keyCode, int gameAction) {
		boolean popup = choiceType == Choice.POPUP;
		if (gameAction == Canvas.FIRE) {
			if (popup && !open) {
				open = true;
				invalidate();
				return true;
			}
			if (selectedIndex >= 0) {
				if (choiceType == Choice.MULTIPLE) {
					((CheckableItem) get(selectedIndex)).toggle();
					invalidate();
				} else {
					open = false;
					setSelectedIndex(selectedIndex, true);
				}
				// The form hears the change on the canvas's next tick (ItemList.update).
				if (getOwnerCanvas() instanceof ItemList) {
					notifyChanged();
				}
				if (choiceType == Choice.IMPLICIT) {
					fireSelectCommand();
				}
			}
			return true;
		}
		if (popup && !open) {
			return false;
		}
		boolean moved = super.handleKey(keyCode, gameAction);
		if (moved && autoSelect && choiceType != Choice.MULTIPLE && selectedIndex >= 0) {
			setSelectedIndex(selectedIndex, true);
		}
		// An open popup keeps the keys until an entry is picked.
		return moved || popup;
	}

	public void layoutContent(int maxWidth, int maxHeight) {
		if (choiceType == Choice.POPUP && !open) {
			if (selected < 0) {
				extraWidth = 0;
				baseline = 0;
			} else {
				FormItem item = get(selected);
				baseline = item.getPreferredHeight(maxWidth, maxWidth);
				extraWidth = item.contentWidth;
			}
			return;
		}
		super.layoutContent(maxWidth, maxHeight);
	}

	public void paintContent(int x, int y, int left, int right, Graphics g) {
		if (choiceType == Choice.POPUP && !open) {
			if (selected >= 0) {
				get(selected).paintItem(x, y, x, right, g);
			}
			return;
		}
		super.paintContent(x, y, left, right, g);
	}
}
