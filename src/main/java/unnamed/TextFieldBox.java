/*
 * One shared text box for editing a TextFieldItem. configure copies the field's text and
 * constraints into it and records the screen to return to. It returns the box for the caller to
 * show. OK writes the typed text back to the field through setValue, and either command shows the
 * return screen again. configure has to run first, since display and listener start as null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextFieldBox extends TextBox implements CommandListener {

	private static final Command okCommand = new Command("Ok", Command.OK, 1);
	private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	/**
	 * A single instance, so each configure replaces the field and return screen of the one before.
	 */
	private static TextFieldBox instance = new TextFieldBox("", "", 100, TextField.ANY);

	private	Display display = null;
	private EditableItem listener = null;
	private PageCanvas returnScreen = null;

	private TextFieldBox(final String title, final String text, final int maxSize, final int constraints) {
		super(title, text, maxSize, constraints);
		addCommands();
		setCommandListener(this);
	}

	private void addCommands() {
		addCommand(okCommand);
		addCommand(cancelCommand);
	}

	public final void commandAction(final Command command, final Displayable d) {
		if (command == okCommand) {
			final String text = getString();
			listener.setValue(text);
		}
		// Cancel returns without changing the field.
		display.setCurrent(returnScreen);
	}

	public static final TextFieldBox configure(final PageCanvas returnScreen, final Display display, final TextFieldItem field) {
		instance.returnScreen = returnScreen;
		instance.display = display;
		instance.setString(field.text);
		if (instance.getConstraints() != field.constraints) {
			instance.setConstraints(field.constraints);
		}
		// The same field object supplies the text and constraints and also receives the result.
		instance.listener = field;
		return instance;
	}
}
