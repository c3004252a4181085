package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the name and details of the current favorite, with commands that act on it.
 */
public final class FavoriteScreen extends BaseScreen implements
		ScreenHandler {
	private StatusListScreen form;
	private EntryRecord selected;
	private TextItem nameItem;
	private TextItem detailsItem;
	private Command deleteCommand;
	private EntryList favorites;

	public FavoriteScreen() {
		this.favorites = EntryList.getInstance();
		this.form = new StatusListScreen(strings.get((short) 23), Resources.screenAttributes);
		final TextItem nameLabel = new TextItem(null, strings
				.get((short) 0), Resources.labelAttributes);
		final TextItem detailsLabel = new TextItem(null, strings
				.get((short) 1), Resources.labelAttributes);
		this.nameItem = new TextItem(null, null, Resources.itemAttributes);
		this.detailsItem = new TextItem(null, null, Resources.itemAttributes);
		this.deleteCommand = new Command(strings.get((short) 124),
				Command.SCREEN, 2);
		this.form.addItem(nameLabel);
		this.form.addItem(this.nameItem);
		this.form.addItem(detailsLabel);
		this.form.addItem(this.detailsItem);
		this.form.addCommand(cmdPrevious);
		this.form.addCommand(cmdNext);
		this.form.addCommand(cmdOpen);
		this.form.addCommand(cmdExit);
		this.form.addCommand(cmdHelp);
		this.form.addCommand(this.deleteCommand);
		this.form.addCommand(cmdCancel);
		this.form.setCommandListener(this);
		this.form.touchHandler = this;
	}

	public final Displayable createScreen() {
		// Refreshes the fields from audio.currentFavorite each time the screen is shown, so that
		// favorite must be non-null.
		this.selected = audio.mapState;
		this.nameItem.setText(this.selected.name);
		this.detailsItem.setText(this.selected.details);
		return this.form;
	}

	public final void commandAction(final Command command,
			final Displayable displayable) {
		if (command == cmdHelp) {
			audio.mapCenter = this.selected;
			navigator.navigate(6, true);
			return;
		}
		if (command == cmdCancel) {
			navigator.navigate(index, false);
			return;
		}
		if (command == cmdNext) {
			audio.setStartPoint(this.selected);
			navigator.navigate(3, false);
			return;
		}
		if (command == cmdPrevious) {
			audio.setEndPoint(this.selected);
			navigator.navigate(3, false);
			return;
		}
		if (command == cmdOpen) {
			audio.map.updateView(
					this.selected.x, this.selected.y, 3,
					true);
			navigator.navigate(2, true);
			return;
		}
		if (command == cmdExit) {
			// Stores the favorite and the pending state before navigating, so the next screen can
			// read them.
			audio.mapState = this.selected;
			audio.returnState = 5;
			audio.pendingRequests = 4;
			navigator.navigate(25, true);
			return;
		}
		if (command == this.deleteCommand) {
			// Only a message is shown here; the favorite is removed in handleKey(int).
			if (this.favorites.changed) {
				navigator.showMessage(strings.get((short) 69), strings
						.get((short) 306), 4);
				return;
			}
			navigator.showMessage(strings.get((short) 26), strings
					.get((short) 27), 3);
		}
	}

	public final boolean handleKey(final int keyCode, final int gameAction) {
		// FIRE makes the favorite the start point only when there is no start point and
		// the GPS receiver is not active; otherwise it becomes the end point.
		if (gameAction == Canvas.FIRE) {
			final ListItemInfo currentLocation = audio.getStartPoint();
			final GpsTracker gpsReceiver = GpsTracker.getInstance();
			if (currentLocation == null) {
				if (gpsReceiver.isReceiverActive()) {
					audio.setEndPoint(this.selected);
				} else {
					audio.setStartPoint(this.selected);
				}
			} else {
				audio.setEndPoint(this.selected);
			}
			navigator.navigate(3, false);
			return true;
		}
		// Key code -8 shows the same message as the delete command.
		if (keyCode == -8) {
			if (this.favorites.changed) {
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
		// Choice 0 removes the favorite and returns to the previous screen, returning false; any
		// other choice returns true.
		if (choice == 0) {
			this.favorites.removeEntry(this.selected);
			navigator.navigate(index, false);
			return false;
		}
		return true;
	}
}
