package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * List canvas whose item labels can be moved into the title (style flag 37). The title then shows
 * the label of the focused item.
 */
public class SelectableList extends Canvas2 {
	
	public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 10);

	private Command selectCommand = SELECT_COMMAND;
	private int mode;
	private ChoiceGroup list;
	private CommandSet labels;
	private boolean labelsEnabled;

	public SelectableList(final String string, final int i, final Style style) {
		this(string, i, new String[0], new Image[0], style);
	}

	public SelectableList(final String string, final int i, final String[] items, final Image[] images, final Style style) {
		super(string, style, false);
		mode = i;
		list = new ChoiceGroup(null, mode, items, images, style, true);
		list.autoSelect = true;
		list.owner = this;
		contentItem = list;
	}

	public final int getSelectedIndex() {
		return contentItem.size();
	}

	public final String getItemText(final int i) {
		return list.getString(i);
	}

	public final int append(String string, final Image image, final Style style) {
		// labels keeps one entry per list item, with "" as a placeholder, so its indexes match the
		// list's.
		if (labelsEnabled) {
			if (image != null && string != null) {
				labels.add(string);
				string = null;
				if (labels.size == 1) setTitle((String) null);
			} else labels.add("");
		}
		int index;
		// The first item added either brings in the select command (IMPLICIT mode) or makes the
		// list visible.
		if ((index = list.append(string, image, style)) == 0) {
			if (mode == Choice.IMPLICIT && selectCommand != null) addCommand(selectCommand);
			else showList(list);
		}
		return index;
	}

	public final void delete(final int index) {
		// Removed here too so that labels stays aligned with the list.
		if (labelsEnabled) labels.remove(index);
		list.removeItem(index);
		if (list.size() == 0) {
			if (mode == Choice.IMPLICIT && selectCommand != null) super.removeCommand(selectCommand);
			else hideList(list);
		}
	}

	public final void clear() {
		if (labelsEnabled) labels.clear();
		list.clearItems();
		if (mode == Choice.IMPLICIT && selectCommand != null) super.removeCommand(selectCommand);
		else hideList(list);
	}

	public final int getFocusedIndex() {
		return list.getFocusedIndex();
	}

	public final void setItemSelected(final int i, final boolean flag) {
		list.setSelected(i, flag);
	}

	public final void removeCommand(final Command command) {
		// Forgetting the select command stops append from adding it back.
		if (command == selectCommand) selectCommand = null;
		super.removeCommand(command);
	}

	public final void setSelectCommand(final Command newCommand) {
		if (mode == Choice.IMPLICIT) {
			if (selectCommand != null) {
				super.removeCommand(selectCommand);
			}
			selectCommand = newCommand;
			// The command is added only when there are items to select. The delete and clear
			// methods remove it again when the list empties.
			if (list.size() > 0) addCommand(newCommand);
			list.selectCommand = selectCommand;
		}
	}

	public final void loadAttributes(final Style style) {
		super.loadAttributes(style);
		final Boolean o;
		if ((o = style.getBoolean(37)) != null) {
			labelsEnabled = ((Boolean) o).booleanValue();
			// The labels == null check means the conversion runs only once. The first item's label
			// becomes the title.
			if (labelsEnabled && labels == null) {
				// Move the item labels into the title, shown for the focused item
				labels = new CommandSet();
				final FormItem[] fields = list.getFormItems();
				for (int i = 0; i < fields.length; i++) {
					final ListEntry listEntry = (ListEntry) fields[i];
					final String label;
					if ((label = listEntry.label) != null) {
						listEntry.setLabel((String) null);
						labels.add(label);
						if (i == 0) setTitle(label);
					} else labels.add("");
				}
			}
		}
	}

	public boolean handleInput(final int keyCode, final int scaledKey) {
		final boolean flag;
		// The title follows focus only when the list handled the key.
		if ((flag = list.handleKey(keyCode, scaledKey)) && labelsEnabled) {
			int selected;
			if ((selected = list.getFocusedIndex()) != -1) setTitle((String) labels.get(selected));
		}
		return flag;
	}
}
