/*
 * Shows a list of strings and, when Select is pressed, writes the focused row's index into the
 * model. create builds the list from the model's title and entries and stores the display and
 * parent canvas. Either command then switches back to the parent and repaints it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ListPicker extends SelectableList implements CommandListener {

	private final static Command ok = new Command("Select", Command.OK, 1);

	private final static Command cancel = new Command("Cancel", Command.CANCEL, 2);

	private Canvas parent = null;

	private ListPickerModel model = null;

	private Display display = null;

	private ListPicker(String title, int choiceType, ObjectList entries) {
		this(title, choiceType);

		// With null entries the list starts empty. Otherwise each entry becomes one row, in
		// order.
		if (entries != null) {
			for (int i = 0; i < entries.count; i++) {
				append((String) entries.get(i), null, Labels.listItemStyle);
			}
		}
	}

	private ListPicker(String title, int choiceType) {
		super(title, choiceType, Labels.headingStyle);

		setSelectCommand(ok);
		addCommand(cancel);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (ok == cmd) {
			int i = getFocusedIndex();
			// With a negative index, model.selected keeps its earlier value.
			if (i >= 0) {
				this.model.selected = i;
			}
		}
		// Select and Cancel both end here, so parent and display must be set, which create does.
		this.display.setCurrent(parent);
		parent.repaint();
	}

	/**
	 * The model's title and entries are read here, so model must not be null.
	 */
	public static final ListPicker create(Display display, Canvas parent, ListPickerModel model) {
		ListPicker instance = new ListPicker(model.title, Choice.IMPLICIT, model.entries);
		instance.parent = parent;
		instance.display = display;
		instance.model = model;
		return instance;
	}

}
