package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text entry item. FIRE opens the phone's own TextBox with the item's label, text, size and
 * constraints; OK writes the edited text back. A password field shows stars.
 */
public final class InputField extends TextItem {

	private final int maxSize;
	private final int constraints;
	private String inputMode;

	public InputField(String label, String text, int maxSize, int constraints) {
		this(label, text, maxSize, constraints, null);
	}

	public InputField(String label, String text, int maxSize, int constraints, Style style) {
		super(label, text, 1, style);
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public final String getText() {
		return text;
	}

	public final int getLength() {
		return text == null ? 0 : text.length();
	}

	/**
	 * Sets the initial input mode of the editor, e.g. "MIDP_UPPERCASE_LATIN".
	 */
	public final void setMode(String mode) {
		inputMode = mode;
	}

	/**
	 * An empty field keeps the height of one line; a password is measured as stars.
	 */
	public void layoutContent(int maxWidth, int maxHeight) {
		String value = text;
		if (value == null) {
			text = "";
		} else if ((constraints & TextField.PASSWORD) != 0) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				stars.append('*');
			}
			text = stars.toString();
		}
		super.layoutContent(maxWidth, maxHeight);
		text = value;
	}

	public boolean handleSelect(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE) {
			edit();
			return true;
		}
		return super.handleSelect(keyCode, gameAction);
	}

	private void edit() {
		final Displayable previous = Labels.display.getCurrent();
		String title = labelItem != null && labelItem.text != null ? labelItem.text : "";
		TextBox box;
		try {
			box = new TextBox(title, text, maxSize, constraints);
		} catch (IllegalArgumentException e) {
			// Text the constraints reject starts the editor empty.
			box = new TextBox(title, null, maxSize, constraints);
		}
		if (inputMode != null) {
			box.setInitialInputMode(inputMode);
		}
		box.addCommand(Labels.okCommand);
		box.addCommand(Labels.cancelCommand);
		final TextBox editor = box;
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == Labels.okCommand) {
					setText(editor.getString());
				}
				Labels.display.setCurrent(previous);
			}
		});
		Labels.display.setCurrent(box);
	}
}
