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

	private Entry m_model = null;

	private Display display = null;

	private ListPicker(String title, int st, ObjectList commands) {
		this(title, st);

		// With null commands the list starts empty. Otherwise each entry becomes one row, in
		// order.
		if (commands != null) {
			for (int i = 0; i < commands.count; i++) {
				append((String) commands.get(i), null, Labels.listItemStyle);
			}
		}
	}

	private ListPicker(String title, int st) {
		super(title, st, Labels.headingStyle);

		setSelectCommand(ok);
		addCommand(cancel);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable screen) {
		// A negative focus index leaves the model's selection unchanged. Both Select and Cancel
		// return to the parent and repaint it.
		if (ok == cmd) {
			int i = getFocusedIndex();
			if (i >= 0) {
				this.m_model.selected = i;
			}
		}
		this.display.setCurrent(parent);
		parent.repaint();
	}

	/**
	 * The model's title and commands are read here, so model must not be null.
	 */
	public static final ListPicker create(Display display, Canvas parent, Entry model) {
		ListPicker instance = new ListPicker(model.title, Choice.IMPLICIT, model.commands);
		instance.parent = parent;
		instance.display = display;
		instance.m_model = model;
		return instance;
	}

}
