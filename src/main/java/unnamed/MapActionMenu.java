/*
 * Shows a six-entry menu over the map and turns a FIRE press into an action on the map host, the
 * shared AppState or the navigator. buildMenu must run before any selection because connect reads
 * the strings it stores, and navigator must be set before entries 0 to 2 run. Entries 0 and 1
 * store a host cursor as start or end point, entry 2 stores a waypoint at the viewport position,
 * and entries 3 and 4 call zoomStep.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Menu of map actions: start and end points, waypoint creation and zoom.
 */
public final class MapActionMenu extends Form {

    /** Map host used by the point and zoom entries. */
    private final MapView host;

    /** MapViewport whose position the menu entries use. */
    private final MapViewport viewport;

    private ResourceLoader strings;

    /** Screen host used for navigation and alerts. */
    public SettingsScreen navigator;

    public MapActionMenu(MapView host, MapViewport viewport) {
        super(true, Resources.MENU_TITLE);
        this.host = host;
        this.viewport = viewport;
    }

    /**
     * Builds the menu entries.
     */
    public final void buildMenu(ResourceLoader text) {
        strings = text;

        // The position of each label here is the selectedIndex that handleKey switches on, so
        // reordering this array changes which action an entry runs.
        String[] items = {
                text.getString((short)134),
                text.getString((short)133),
                text.getString((short)119),
                text.getString((short)181),
                text.getString((short)182),
                text.getString((short)123)
        };

        for (int i = 0; i < items.length; i++) {
            TextItem entry = new TextItem(null, items[i], Resources.DEFAULT_ICON);
            entry.alignment = 2;
            append(entry);
        }

        setSelectCommand((Command) null);
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        // Only FIRE runs the selected entry. Any other game action is treated as navigation.
        if (gameAction == Canvas.FIRE) {
            int choice = selectedIndex;
            AppState appState = AppState.getInstance();

            switch (choice) {
                case 0:
                    appState.setStartPoint(host.createCursor(true));
                    navigator.notifyDispatch(false, 3);
                    break;
                case 1:
                    appState.setEndPoint(host.createCursor(true));
                    navigator.notifyDispatch(false, 3);
                    break;
                case 2:
                    connect();
                    break;
                case 3:
                    host.zoomStep(true);
                    break;
                case 4:
                    host.zoomStep(false);
                    break;
                default:
                    break;
            }

            // Every FIRE press, including on entry 5, which does nothing else, moves focus back to
            // the first entry and repaints the map.
            focus(0);
            host.repaintMap();
            return true;
        }

        // Key code -11 is consumed without moving the selection or repainting.
        if (keyCode == -11) {
            return true;
        }

        // Other keys go to the Form's own handling; the map is repainted but false reports the key
        // as not consumed.
        super.handleKey(keyCode, gameAction);
        host.repaintMap();
        return false;
    }

    public final void showLocation() {
        AppState appState = AppState.getInstance();
        appState.mapController().showLocation(this.viewport.toLatitude(), this.viewport.toLongitude());
    }

    public final void connect() {
        AppState appState = AppState.getInstance();
        EntryList.getInstance();

        try {
            // The same string 186 fills both text fields, and the position is the viewport's
            // current latitude and longitude.
            appState.mapCenter = new Waypoint(
                    strings.getString((short)186),
                    strings.getString((short)186),
                    this.viewport.toLatitude(),
                    this.viewport.toLongitude(),
                    (short)0);

            navigator.notifyDispatch(true, 6);
        } catch (Exception ex) {
            navigator.showAlert(strings.getString((short)20), strings.getString((short)21));
        }
    }
}
