/*
 * A canvas list that wraps a ChoiceGroup. In IMPLICIT mode the select command is present only
 * while the list has items; in other modes the content is detached while the list is empty. When
 * style key 37 turns labels on, item texts move into labels, which is indexed like the list, and
 * the title shows the focused item's label. append, delete and clear keep labels in step with the
 * list. setStatus supplies a line drawn when the list is empty.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectableList extends FormCanvas {
	
	/**
	 * Default select command shared by every list.
	 */
	public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 10);

	private Command selectCommand = SELECT_COMMAND;
	private int mode;
	private ChoiceGroup list;
	private ObjectList labels;
	private boolean labelsEnabled;
	private String status;

	public SelectableList(final String title, final int mode, final Style style) {
		this(title, mode, new String[0], new Image[0], style);
	}

	public SelectableList(final String title, final int mode, final String[] items, final Image[] images, final Style style) {
		super(title, style, false);
		this.mode = mode;
		list = new ChoiceGroup(null, mode, items, images, style, true);
		list.autoSelect = true;
		list.owner = this;
		list.selectCommand = selectCommand;
		setContent(list);
	}

	/**
	 * A line shown while the list is empty.
	 */
	public final void setStatus(final String text) {
		status = text;
		repaint();
	}

	public void paintContent(final Graphics g) {
		super.paintContent(g);
		if (list.size() == 0 && status != null) {
			g.setColor(0);
			g.setFont(Labels.smallFont);
			// The line is centered. Its top is 2 pixels below the height left above the content
			// area; for example, height 300 and content height 260 give y 42.
			g.drawString(status, getWidth() / 2, getHeight() - getContentHeight() + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public final String getItemText(final int i) {
		return list.getString(i);
	}

	public final int append(String string, final Image image, final Style style) {
		if (labelsEnabled) {
			// In labels mode an item with both image and text keeps only its image, and its text
			// goes to labels. Items without both get "" so the indices stay aligned.
			if (image != null && string != null) {
				labels.add(string);
				string = null;
				if (labels.count == 1) setTitle((String) null);
			} else labels.add("");
		}
		int index;
		// The first item brings back the select command in IMPLICIT mode, or otherwise reattaches
		// the content that delete or clear detached.
		if ((index = list.append(string, image, style)) == 0) {
			if (mode == Choice.IMPLICIT && selectCommand != null) addCommand(selectCommand);
			else setContent(list);
		}
		return index;
	}

	public final void delete(final int index) {
		if (labelsEnabled) labels.remove(index);
		list.removeItem(index);
		// Removing the last item undoes what append did for the first one.
		if (list.size() == 0) {
			if (mode == Choice.IMPLICIT && selectCommand != null) super.removeCommand(selectCommand);
			else setContent(null);
		}
	}

	public final void clear() {
		if (labelsEnabled) labels.clear();
		list.clear();
		if (mode == Choice.IMPLICIT && selectCommand != null) super.removeCommand(selectCommand);
		else setContent(null);
	}

	public final int getFocusedIndex() {
		return list.getFocusedIndex();
	}

	public final void setItemSelected(final int i, final boolean flag) {
		list.setSelectedIndex(i, flag);
	}

	public final void removeCommand(final Command command) {
		// Forgetting the removed select command stops append, delete and clear from adding or
		// removing it later.
		if (command == selectCommand) selectCommand = null;
		super.removeCommand(command);
	}

	public final void setSelectCommand(final Command newCommand) {
		// Only IMPLICIT mode has a select command. The new one is added at once only if the list
		// already has items.
		if (mode == Choice.IMPLICIT) {
			if (selectCommand != null) {
				super.removeCommand(selectCommand);
			}
			selectCommand = newCommand;
			if (list.size() > 0) addCommand(newCommand);
			list.selectCommand = selectCommand;
		}
	}

	public final void setStyle(final Style style) {
		super.setStyle(style);
		final Boolean o;
		if ((o = style.getBoolean(37)) != null) {
			labelsEnabled = o.booleanValue();
			// The move happens only once, when labels does not yet exist.
			if (labelsEnabled && labels == null) {
				// Move the item labels into the title, shown for the focused item
				labels = new ObjectList();
				final FormItem[] fields = list.getFormItems();
				for (int i = 0; i < fields.length; i++) {
					// Every item is assumed to be a CheckableItem.
					final CheckableItem listEntry = (CheckableItem) fields[i];
					final String label;
					if ((label = listEntry.labelItem != null ? listEntry.labelItem.text : null) != null) {
						listEntry.setLabel(null);
						labels.add(label);
						if (i == 0) setTitle(label);
					} else labels.add("");
				}
			}
		}
	}

	public boolean handleInput(final int keyCode, final int gameAction) {
		final boolean flag;
		if ((flag = list.handleKey(keyCode, gameAction)) && labelsEnabled) {
			int selected;
			// After a handled key the title follows the focused item; -1, meaning no focus, leaves
			// it unchanged.
			if ((selected = list.getFocusedIndex()) != -1) setTitle((String) labels.get(selected));
		}
		return flag;
	}
}
