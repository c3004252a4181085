package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The form of the position screen (PositionScreen, screen 27): latitude and longitude in degrees,
 * negative to the south and west. Command t135 moves the map there; Back leaves to the main menu.
 * The latitude and longitude are kept as PositionScreen stores them (RenderEngine.moveTo(lat, lon)).
 */
public final class PositionForm extends StatusListScreen implements CommandListener {
	public float latitude;
	public float longitude;
	/** Index of the focused field, -1 before any. */
	public int focus = -1;
	private final PositionScreen owner;
	private final InputField latField;
	private final InputField lonField;
	private final Command goCommand;

	/**
	 * With focusFirst the latitude field takes the focus at once.
	 */
	public PositionForm(boolean focusFirst, PositionScreen owner) {
		super(BaseScreen.strings.getText((short) 35), Labels.formStyle);
		this.owner = owner;
		latField = new InputField("N", null, 12, TextField.DECIMAL, Labels.itemStyle);
		lonField = new InputField("E", null, 12, TextField.DECIMAL, Labels.itemStyle);
		addItem(latField);
		addItem(lonField);
		if (focusFirst) {
			advanceFocus();
		}
		goCommand = new Command(BaseScreen.strings.getText((short) 135), Command.OK, 1);
		addCommand(goCommand);
		addCommand(BaseScreen.commandBack);
		setCommandListener(this);
	}

	public final void setPosition(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		latField.setText(String.valueOf(latitude));
		lonField.setText(String.valueOf(longitude));
	}

	public final void advanceFocus() {
		content.handleKey(0, Canvas.DOWN);
		focus = content.selectedIndex;
	}

	public boolean handleInput(int keyCode, int gameAction) {
		boolean used = super.handleInput(keyCode, gameAction);
		focus = content.selectedIndex;
		return used;
	}

	/**
	 * Reads the fields; a field that is not a number keeps the last position.
	 */
	private void readFields() {
		try {
			float lat = Float.parseFloat(latField.getText());
			longitude = Float.parseFloat(lonField.getText());
			latitude = lat;
		} catch (Exception e) {
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		readFields();
		if (command == goCommand) {
			owner.saveState();
		} else if (command == BaseScreen.commandBack) {
			owner.saveAndLeave();
		}
	}

	/**
	 * Called as the screen is left: no later command reaches the owner.
	 */
	public final void finish() {
		setCommandListener(null);
	}

	/**
	 * Drops the fields once the screen has been left for good.
	 */
	public final void dispose() {
		clear();
	}
}
