/*
 * Starts a device search through GpsTracker when built, and again on key 0. The receiver is kept
 * as a BackgroundLoader only if startReceiver reports success. Found devices arrive through
 * addEntry. Choosing a row stores its URL and name in the game state and starts the loader. The
 * back command, or entering the screen with nothing found, finishes the loader, stops the receiver
 * and shows a message.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the Bluetooth devices found, GPS receivers first, each prefixed by an asterisk, then the
 * others. The chosen entry goes to the shared state for loading.
 */
public final class SessionListScreen extends BaseScreen {
    private SelectableList list;
    /**
     * Each pair of vectors is parallel: the same index holds one device's URL and name, in
     * otherUrls and otherNames and likewise in gpsUrls and gpsNames.
     */
    private Vector otherUrls;
    private Vector otherNames;
    private Vector gpsUrls;
    private Vector gpsNames;
    /**
     * Stays null when startReceiver fails, so each use is null-checked.
     */
    private BackgroundLoader loader;
    private Command backCommand;
    private GpsTracker tracker = GpsTracker.getInstance();

    public SessionListScreen() {
        gameState.deviceSearchPending = true;
        if (tracker.startReceiver()) {
            this.loader = (BackgroundLoader) tracker.receiver;
        }
        this.list = new SelectableList(this.strings.getText((short) 141), 3, Resources.screenAttributes);
        this.list.setStatus(this.strings.getString((short) 68));
        this.otherUrls = new Vector();
        this.otherNames = new Vector();
        this.gpsUrls = new Vector();
        this.gpsNames = new Vector();
        // Type 3 is Command.CANCEL, with priority 1.
        this.backCommand = new Command(this.strings.getString((short) 123), 3, 1);
        this.list.addCommand(this.backCommand);
        this.list.setCommandListener(this);
    }

    public final Displayable createScreen() {
        refreshList();
        return this.list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == SelectableList.SELECT_COMMAND) {
            int index = this.list.getSelectedIndex();
            Vector nameList;
            Vector urlList;
            // GPS receivers are listed first, followed by the other devices
            if (index < this.gpsUrls.size()) {
                urlList = this.gpsUrls;
                nameList = this.gpsNames;
            } else {
                // Shift the index into the other devices' lists. For example, with 2 GPS receivers,
                // row 3 is other device 1.
                index -= this.gpsUrls.size();
                urlList = this.otherUrls;
                nameList = this.otherNames;
            }

            // The URL and name come from the same index of the chosen pair of vectors.
            String url = (String) urlList.elementAt(index);
            String name = (String) nameList.elementAt(index);
            gameState.gpsUrl = url;
            gameState.gpsName = name;

            // With no loader, the message still shows but no load starts.
            if (this.loader != null) this.loader.performLoad();
            navigator.showMessage(
                    this.strings.getString((short) 42),
                    this.strings.getString((short) 41),
                    4
            );
        } else if (command == this.backCommand) {
            if (this.loader != null) this.loader.onLoadFinished();
            this.tracker.stopReceiver();
            navigator.showMessage(
                    this.strings.getString((short) 43),
                    this.strings.getString((short) 45),
                    3
            );
        }
    }

    /**
     * Appends to the GPS or the other pair of vectors, then rebuilds every row of the list.
     */
    public final void addEntry(String name, String url, boolean isGps) {
        if (isGps) {
            this.gpsUrls.addElement(url);
            this.gpsNames.addElement(name);
        } else {
            this.otherUrls.addElement(url);
            this.otherNames.addElement(name);
        }
        refreshList();
    }

    /**
     * Rows are rebuilt in the order commandAction maps indexes: GPS rows first, then the other
     * rows.
     */
    private void refreshList() {
        list.clear();
        // Collecting after the clear lets the old rows be reclaimed before new ones are appended.
        System.gc();

        Enumeration gpsDevices = this.gpsNames.elements();
        while (gpsDevices.hasMoreElements()) {
            String gpsName = (String) gpsDevices.nextElement();
            list.append("* " + gpsName, null, Resources.itemAttributes);
        }

        Enumeration others = this.otherNames.elements();
        while (others.hasMoreElements()) {
            String otherName = (String) others.nextElement();
            list.append(otherName, null, Resources.itemAttributes);
        }
    }

    /**
     * An empty search ends the session exactly like the back command; otherwise the status text is
     * changed and the list repainted.
     */
    public final void onEntered() {
        if (this.otherUrls.isEmpty() && this.gpsUrls.isEmpty()) {
            if (this.loader != null) this.loader.onLoadFinished();
            this.tracker.stopReceiver();
            navigator.showMessage(
                    this.strings.getString((short) 43),
                    this.strings.getString((short) 45),
                    3
            );
        } else {
            this.list.setStatus(this.strings.getString((short) 189));
            this.list.repaint();
        }
    }

    public final boolean handleKey(int key) {
        // Key 2 leaves, key 1 reconnects and leaves, and key 0 restarts the search and stays.
        // False is returned only when the screen is left.
        if (key == 2) {
            navigator.showScreen(this.index, false);
            return false;
        }
        if (key == 1) {
            // Reconnects only when a receiver has already been selected.
            if (gameState.gpsUrl != null) {
                // The result of startReceiver is not used here, so loader is not updated, unlike
                // in the constructor and on key 0.
                tracker.startReceiver();
            }
            MessageQueue.getInstance().enqueue(new MonitorEvent(this.strings.getText((short) 40), 31, 5));
            navigator.showScreen(this.index, false);
            return false;
        }
        if (key == 0) {
            // All four vectors are emptied together, keeping each pair aligned before a new
            // search.
            this.gpsNames.setSize(0);
            this.gpsUrls.setSize(0);
            this.otherNames.setSize(0);
            this.otherUrls.setSize(0);
            this.list.clear();
            this.list.setStatus(this.strings.getString((short) 68));
            gameState.deviceSearchPending = true;
            if (tracker.startReceiver()) {
                this.loader = (BackgroundLoader) tracker.receiver;
            }
            return true;
        }
        return true;
    }
}
