/*
 * Edits the title and subtitle of the item held in gameState.mapCenter. createScreen refills both
 * fields from that item and keeps its coordinates. The delete command and key 0 both call
 * saveRoute, which validates the input and then writes the edited text with the kept coordinates
 * as a new entry. After that, mapCenter points at the new entry, and mapState does too when an
 * entry was replaced. Cancel shows a message when the fields differ from the item; otherwise it
 * leaves at once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class FavoriteEditScreen extends BaseScreen {
    /**
     * Built in a field initializer, so the form exists before the constructor body adds the labels
     * and fields.
     */
    private StatusListScreen form = new StatusListScreen(strings.getString((short) 17), Resources.screenAttributes);
    private InputField nameField;
    private InputField detailsField;
    private int latitude;
    private int longitude;

    public FavoriteEditScreen() {
        TextItem nameLabel = new TextItem(null, this.strings.getString((short) 0), Resources.labelAttributes);
        TextItem detailsLabel = new TextItem(null, this.strings.getString((short) 1), Resources.labelAttributes);
        // Each field accepts up to 256 characters of any kind.
        this.nameField = new InputField(null, null, 256, TextField.ANY, Resources.itemAttributes);
        this.detailsField = new InputField(null, null, 256, TextField.ANY, Resources.itemAttributes);
        this.form.addItem(nameLabel);
        this.form.addItem(this.nameField);
        this.form.addItem(detailsLabel);
        this.form.addItem(this.detailsField);
        this.form.addCommand(cmdDelete);
        this.form.addCommand(cmdCancel);
        this.form.setCommandListener(this);
    }

    /**
     * The fields are refilled from the current route on every display. The latitude and
     * longitude are kept so they can be passed back unchanged on save.
     */
    public final Displayable createScreen() {
        ListItemInfo route = gameState.mapCenter;
        this.nameField.setText(route.getTitle());
        this.detailsField.setText(route.getSubtitle());
        this.latitude = route.getLatitude();
        this.longitude = route.getLongitude();
        return this.form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // This command saves rather than removes. The screen is left only when saveRoute succeeds,
        // so a failed check keeps the user on the form with its message shown.
        if (command == cmdDelete) {
            if (saveRoute()) {
                navigator.showScreen(this.index, false);
            }
        } else if (command == cmdCancel) {
            // Unsaved edits show a message here instead of leaving the screen.
            if (hasChanges()) {
                navigator.showMessage(
                        this.strings.getString((short) 18),
                        this.strings.getString((short) 19),
                        3
                );
            } else {
                navigator.showScreen(this.index, false);
            }
        }
    }

    public final boolean handleKey(int key) {
        // Key 0 saves like the delete command, and key 1 leaves without checking for changes. Both
        // return false; any other key returns true.
        if (key == 0) {
            if (saveRoute()) {
                navigator.showScreen(this.index, false);
            }
            return false;
        }
        if (key == 1) {
            navigator.showScreen(this.index, false);
            return false;
        }
        return true;
    }

    private boolean saveRoute() {
        // The checks run in a fixed order: a pending change in the entry list, then an empty name
        // or details, then an entry that is no longer stored. Each failure shows a message and
        // returns false before anything is modified.
        if (EntryList.getInstance().changed) {
            navigator.showMessage(
                    this.strings.getString((short) 69),
                    this.strings.getString((short) 306),
                    4
            );
            return false;
        }
        if (this.nameField.getLength() == 0 || this.detailsField.getLength() == 0) {
            navigator.showMessage(
                    this.strings.getString((short) 20),
                    this.strings.getString((short) 22),
                    4
            );
            return false;
        }
        ListItemInfo currentRoute = gameState.mapCenter;
        // Only EntryRecord items are checked and removed; any other kind of item is saved as a new
        // entry without removing anything.
        if (currentRoute instanceof EntryRecord && !EntryList.getInstance().isStored((EntryRecord) currentRoute)) {
            navigator.showMessage(
                    this.strings.getString((short) 20),
                    this.strings.getString((short) 311),
                    4
            );
            return false;
        }
        // The edited favorite is replaced: it is removed (the sync sends the removal) and a new one
        // is created with id 0.
        if (currentRoute instanceof EntryRecord) EntryList.getInstance().removeEntry((EntryRecord) currentRoute);
        EntryRecord favorite = EntryList.getInstance().addEntry(
                0,
                this.nameField.getText(),
                this.detailsField.getText(),
                this.latitude,
                this.longitude, null
        );
        if (currentRoute instanceof EntryRecord) {
            // mapState is repointed only when an existing entry was replaced.
            gameState.mapState = favorite;
        }
        gameState.mapCenter = favorite;
        return true;
    }

    /**
     * Only title and subtitle count as changes, since the position is never edited here.
     */
    private boolean hasChanges() {
        ListItemInfo route = gameState.mapCenter;
        // Both texts must match for the form to count as unchanged; e.g. the same name with edited
        // details returns true.
        if (this.nameField.getText().equals(route.getTitle()) &&
                this.detailsField.getText().equals(route.getSubtitle())) {
            return false;
        }
        return true;
    }
}
