package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the from and to text of the current favorite, with commands that act on it.
 */
public final class EditRouteScreen extends BaseScreen implements
		ActionHandler {
	private ArrowTextItem form;
	private Favorite selected;
	private ChoiceItem fromField;
	private ChoiceItem toField;
	private Command confirmCommand;
	private FavoriteList preferences;

	public EditRouteScreen() {
		this.preferences = FavoriteList.getInstance();
		this.form = new ArrowTextItem(strings.get((short) 23), Styles.FORM);
		final ChoiceItem choiceItem = new ChoiceItem(null, strings
				.get((short) 0), Styles.LABEL);
		final ChoiceItem choiceItem2 = new ChoiceItem(null, strings
				.get((short) 1), Styles.LABEL);
		this.fromField = new ChoiceItem(null, null, Styles.VALUE);
		this.toField = new ChoiceItem(null, null, Styles.VALUE);
		this.confirmCommand = new Command(strings.get((short) 124),
				Command.SCREEN, 2);
		this.form.addItem(choiceItem);
		this.form.addItem(this.fromField);
		this.form.addItem(choiceItem2);
		this.form.addItem(this.toField);
		this.form.addCommand(cmdPrevious);
		this.form.addCommand(cmdNext);
		this.form.addCommand(cmdOpen);
		this.form.addCommand(cmdExit);
		this.form.addCommand(cmdHelp);
		this.form.addCommand(this.confirmCommand);
		this.form.addCommand(cmdCancel);
		this.form.setCommandListener(this);
		this.form.touchHandler = this;
	}

	public final Displayable createScreen() {
		// Refreshes the fields from audio.currentFavorite each time the screen is shown, so that
		// favorite must be non-null.
		this.selected = audio.currentFavorite;
		this.fromField.setValue(this.selected.fromText);
		this.toField.setValue(this.selected.toText);
		return this.form;
	}

	public final void commandAction(final Command command,
			final Displayable displayable) {
		if (command == cmdHelp) {
			audio.editTarget = this.selected;
			navigator.navigate(6, true);
			return;
		}
		if (command == cmdCancel) {
			navigator.navigate(index, false);
			return;
		}
		if (command == cmdNext) {
			audio.add(this.selected);
			navigator.navigate(3, false);
			return;
		}
		if (command == cmdPrevious) {
			audio.remove(this.selected);
			navigator.navigate(3, false);
			return;
		}
		if (command == cmdOpen) {
			RenderEngine renderEngine;
			(renderEngine = audio.renderEngine).updateView(
					this.selected.x, this.selected.y, 3,
					true);
			navigator.navigate(2, true);
			return;
		}
		if (command == cmdExit) {
			// Stores the favorite and the pending state before navigating, so the next screen can
			// read them.
			audio.currentFavorite = this.selected;
			audio.pendingState = 5;
			audio.pendingScreen = 4;
			navigator.navigate(26, true);
			return;
		}
		if (command == this.confirmCommand) {
			// Only a message is shown here; the favorite is added in handleKey.
			if (this.preferences.hasEntries) {
				navigator.showMessage(strings.get((short) 69), strings
						.get((short) 306), 4);
				return;
			}
			navigator.showMessage(strings.get((short) 26), strings
					.get((short) 27), 3);
		}
	}

	public final boolean onKeyEvent(final int keyCode, final int gameAction) {
		// Game action 8 is FIRE. It adds the favorite only when there is no current location and
		// the GPS receiver is not connected; otherwise it removes it.
		if (gameAction == 8) {
			final Sized currentLocation = audio.getCurrentLocation();
			final GpsReceiver gpsReceiver = GpsReceiver.getInstance();
			if (currentLocation == null) {
				if (gpsReceiver.isConnected()) {
					audio.remove(this.selected);
				} else {
					audio.add(this.selected);
				}
			} else {
				audio.remove(this.selected);
			}
			navigator.navigate(3, false);
			return true;
		}
		final int unusedValue = 0;
		// Key code -8 shows the same message as the confirm command.
		if (keyCode == -8) {
			if (this.preferences.hasEntries) {
				navigator.showMessage(strings.get((short) 69), strings
						.get((short) 306), 4);
			} else {
				navigator.showMessage(strings.get((short) 26), strings
						.get((short) 27), 3);
			}
			return true;
		}
		return false;
	}

	public final boolean handleKey(final int choice) {
		// Choice 0 adds the favorite and returns to the previous screen, returning false; any
		// other choice returns true.
		if (choice == 0) {
			this.preferences.add(this.selected);
			navigator.navigate(index, false);
			return false;
		}
		return true;
	}
}
