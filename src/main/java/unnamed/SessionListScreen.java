package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Lists sessions with remote entries first, each prefixed by an asterisk, then local ones. The
 * chosen entry goes to the shared state for loading.
 */
public final class SessionListScreen extends BaseScreen {
    private SelectableList list;
    private Vector localNames;
    private Vector localUrls;
    private Vector remoteNames;
    private Vector remoteUrls;
    private BackgroundLoader session;
    private Command backCommand;
    private GpsTracker store = GpsTracker.getInstance();

    public SessionListScreen() {
        gameState.deviceSearchPending = true;
        if (store.startReceiver()) {
            // The loader is taken from the receiver's port only when connect succeeds.
            this.session = (BackgroundLoader) store.receiver;
        }
        this.list = new SelectableList(this.strings.getText((short) 141), 3, Resources.screenAttributes);
        this.list.setStatus(this.strings.getString((short) 68));
        this.localNames = new Vector();
        this.localUrls = new Vector();
        this.remoteNames = new Vector();
        this.remoteUrls = new Vector();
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
            Vector urlList;
            Vector nameList;
            // Remote entries are listed first, followed by the local ones
            if (index < this.remoteNames.size()) {
                nameList = this.remoteNames;
                urlList = this.remoteUrls;
            } else {
                // Shift the index into the local lists. For example, with 2 remote entries, row 3
                // is local entry 1.
                index -= this.remoteNames.size();
                nameList = this.localNames;
                urlList = this.localUrls;
            }

            String sessionName = (String) nameList.elementAt(index);
            String sessionUrl = (String) urlList.elementAt(index);
            // The name and URL are stored in the shared state before the load starts.
            gameState.gpsUrl = sessionName;
            gameState.gpsName = sessionUrl;

            if (this.session != null) this.session.performLoad();
            navigator.showMessage(
                    this.strings.getString((short) 42),
                    this.strings.getString((short) 41),
                    4
            );
        } else if (command == this.backCommand) {
            if (this.session != null) this.session.onLoadFinished();
            this.store.stopReceiver();
            navigator.showMessage(
                    this.strings.getString((short) 43),
                    this.strings.getString((short) 45),
                    3
            );
        }
    }

    /**
     * Appends to the remote or the local pair of vectors, then rebuilds every row of the list.
     */
    public final void addEntry(String name, String url, boolean remote) {
        if (remote) {
            this.remoteNames.addElement(url);
            this.remoteUrls.addElement(name);
        } else {
            this.localNames.addElement(url);
            this.localUrls.addElement(name);
        }
        refreshList();
    }

    /**
     * Rows are rebuilt in the order commandAction maps indexes: remote rows first, then local
     * rows.
     */
    private void refreshList() {
        list.clear();
        System.gc();

        Enumeration remotes = this.remoteUrls.elements();
        while (remotes.hasMoreElements()) {
            String remoteItem = (String) remotes.nextElement();
            list.append("* " + remoteItem, null, Resources.itemAttributes);
        }

        Enumeration locals = this.localUrls.elements();
        while (locals.hasMoreElements()) {
            String localItem = (String) locals.nextElement();
            list.append(localItem, null, Resources.itemAttributes);
        }
    }

    /**
     * When both kinds of entry are empty, the load is ended and a message is shown instead of the
     * list.
     */
    public final void onEntered() {
        if (this.localNames.isEmpty() && this.remoteNames.isEmpty()) {
            if (this.session != null) this.session.onLoadFinished();
            this.store.stopReceiver();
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
        if (key == 2) {
            navigator.showScreen(this.index, false);
            return false;
        }
        if (key == 1) {
            // Reconnects only when a session has already been selected.
            if (gameState.gpsUrl != null) {
                store.startReceiver();
            }
            MessageQueue.getInstance().enqueue(new MonitorEvent(this.strings.getText((short) 40), 31, 5));
            navigator.showScreen(this.index, false);
            return false;
        }
        if (key == 0) {
            // All four vectors are emptied together so that names and URLs stay paired by index. A
            // fresh refresh is then requested.
            this.remoteUrls.setSize(0);
            this.remoteNames.setSize(0);
            this.localUrls.setSize(0);
            this.localNames.setSize(0);
            this.list.clear();
            this.list.setStatus(this.strings.getString((short) 68));
            gameState.deviceSearchPending = true;
            if (store.startReceiver()) {
                this.session = (BackgroundLoader) store.receiver;
            }
            return true;
        }
        return true;
    }
}
