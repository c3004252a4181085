/*
 * MainMenu builds the main menu form, with four icon items and a set of menu commands, and sends
 * each command or item activation to a navigator screen or dialog. The state field records which
 * dialog flow is open, so that dialogClosed can pick the next step from the index of the button
 * chosen. createScreen runs each time the menu is shown: it starts the menu audio, checks pending
 * messages, and may show a registration prompt and return null in place of the form. Once
 * pendingRestore is set, that prompt is not shown again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen
        implements ActionListener, ScreenHandler {
    // Menu form layout and item attributes
    private StatusListScreen form = new StatusListScreen(null, Resources.formStyle);

    // Menu commands
    private Command newCommand;
    private Command loadCommand;
    private Command infoCommand;
    private Command exitCommand;
    private Command helpCommand;
    private Command shareCommand;
    private Command optionsCommand;
    private Command resumeCommand;
    private Command gpsStatusCommand;
    
    // Menu items
    private TitledImage searchItem;
    private TitledImage favouritesItem;
    private TitledImage positionItem;
    private TitledImage browserItem;

    // Item states
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REGISTER = 1;
    private static final int STATE_REGISTER_CONFIRM = 2;
    private static final int STATE_NEW = 3;
    private static final int STATE_EXIT = 5;

    /**
     * Holds one of the STATE_ constants; it is set before a dialog is shown so that dialogClosed
     * can tell which flow the button belongs to.
     */
    private int state;
    /**
     * Set by the resume command or by the first registration prompt; while it is true, needsPrompt
     * returns false.
     */
    private boolean pendingRestore;

    /**
     * The form sends touch events and command events to this screen; the commands are created here
     * but only added later, by createScreen.
     */
    public MainMenu() {
        form.touchHandler = this;

        // Assemble the menu form items
        searchItem = createItem(strings.getString((short) 32),
                strings.getIconImage(0));
        favouritesItem = createItem(strings.getString((short) 430),
                strings.getIconImage(1));
        positionItem = createItem(strings.getString((short) 35),
                strings.getIconImage(3));
        browserItem = createItem(strings.getString((short) 325),
                strings.getIconImage(17));

        // The items appear in this order on the form, which differs from the order in which they
        // are created above.
        form.addItem(positionItem);
        form.addItem(searchItem);
        form.addItem(favouritesItem);
        form.addItem(browserItem);

        // Create the main menu commands, but do not add any yet
        newCommand = new Command(strings.getString((short) 248),
                Command.ITEM, 1);
        // The third argument is the Command priority; resumeCommand and gpsStatusCommand share
        // priority 6.
        loadCommand = new Command(strings.getString((short) 249),
                Command.ITEM, 2);
        shareCommand = new Command(strings.getString((short) 309),
                Command.ITEM, 4);
        gpsStatusCommand = new Command(strings.getString((short) 44),
                Command.ITEM, 6);
        optionsCommand = new Command(strings.getString((short) 94),
                Command.ITEM, 5);
        resumeCommand = new Command(strings.getString((short) 355),
                Command.ITEM, 6);
        infoCommand = new Command(strings.getString((short) 118),
                Command.ITEM, 7);
        exitCommand = new Command(strings.getString((short) 132),
                Command.ITEM, 8);
        helpCommand = new Command(strings.getString((short) 391),
                Command.ITEM, 9);

        form.setCommandListener(this);
    }

    /**
     * Each item reports to this screen through onItemCommand and carries cmdPaste as its item
     * command.
     */
    private TitledImage createItem(String label, Image icon) {
        TitledImage picker;

        picker = new TitledImage(form,
                icon, label, Resources.itemStyle);
        picker.listener = this;
        picker.setCommand(cmdPaste);
        return picker;
    }

    private void addCommands() {
    	// The resume command is offered only while the GPS receiver reports no fix.
    	if(!GpsReceiver.getInstance().hasFix()){
    		form.addCommand(resumeCommand);
    	}
        form.addCommand(newCommand);
        form.addCommand(loadCommand);
        form.addCommand(shareCommand);
        form.addCommand(optionsCommand);
        form.addCommand(gpsStatusCommand);
        form.addCommand(infoCommand);
        form.addCommand(exitCommand);
        form.addCommand(helpCommand);
        form.addCommand(cmdClose);
    }

    /**
     * Every command that addCommands can add is removed first, so repeated calls to createScreen
     * keep each command on the form at most once.
     */
    private void removeCommands() {
        form.removeCommand(resumeCommand);
        form.removeCommand(newCommand);
        form.removeCommand(loadCommand);
        form.removeCommand(optionsCommand);
        form.removeCommand(shareCommand);
        form.removeCommand(infoCommand);
        form.removeCommand(exitCommand);
        form.removeCommand(helpCommand);
        form.removeCommand(gpsStatusCommand);
        form.removeCommand(cmdClose);
    }
    
    public final Displayable createScreen() {
        audio.menu.start();

        SmsSender.getInstance().checkPendingMessages();
        // When a prompt is shown, null is returned so that the dialog is displayed instead of the
        // form.
        if (needsPrompt()) {
            // A dialog is shown instead
            return null;
        }

        // Replace with the local commands of this screen
        removeCommands();
        addCommands();
        return form;
    }

    public final void commandAction(Command cmd,Displayable disp) {
        if (cmd == cmdClose) {
            // STATE_EXIT makes button 0 of this dialog go back and button 1 reset the state to
            // normal.
            state = STATE_EXIT;
            navigator.showDialog(strings.getString((short) 139),
                    strings.getString((short) 38), 3);
        } else if (cmd == optionsCommand) {
            navigator.show(4, true);
        } else if (cmd == resumeCommand) {
            // If middleRight is false, a dialog is shown with state normal, so closing it falls
            // through to the default cases of dialogClosed.
            if (!audio.gpsStatus.middleRight) {
                state = STATE_NORMAL;
                navigator.showDialog(
                        strings.getString((short) 74),
                        strings.getString((short) 369),
                        4);
            } else {
                // pendingRestore is set first so that needsPrompt will not prompt later; screen 20
                // is shown when no server URL is known, otherwise the receiver connects.
                pendingRestore = true;
                if (audio.serverUrl == null) {
                    navigator.show(20, true);
                } else {
            		GpsReceiver.getInstance().connect();
               	}             
            }
        } else if (cmd == infoCommand) {
            // The alert text is a fixed list of lines separated by newlines; the buffer grows past
            // its starting capacity of 100 if needed.
            StringBuffer buf = new StringBuffer(100);
            buf.append("Earth Beta");
            buf.append("\n").append("0.12.4");
            buf.append("\n").append("Example Mobile Ltd");
            buf.append("\n").append(strings.getString((short) 324));
            buf.append(": ").append("Sony-Ericsson/K750i");
            buf.append("\n").append("2006-08-18 13:26");
            buf.append("\n").append(strings.getString((short) 372));
            navigator.showAlert(
                    strings.getString((short) 118),
                    buf.toString());
        } else if (cmd == newCommand) {
            // STATE_NEW lets button 2 of the following dialog return the result of
            // navigator.handleBack.
            state = STATE_NEW;
            navigator.showNew();
        } else if (cmd == loadCommand) {
            navigator.show(16, false);
        } else if (cmd == shareCommand) {
            navigator.show(22, true);
        } else if (cmd == gpsStatusCommand) {
            if (!audio.gpsStatus.middleRight) {
                state = STATE_NORMAL;
                navigator.showDialog(
                        strings.getString((short) 74),
                        strings.getString((short) 369),
                        4);
            } else {
                navigator.show(19, true);
            }
        } else if (cmd == exitCommand) {
            navigator.show(26, true);
        } else if (cmd == helpCommand) {
            navigator.show(27, true);
        }
    }

    /**
     * Handles the closing of a dialog shown by this screen.
     *
     * @param button index of the dialog button that was chosen
     */
    public final boolean dialogClosed(int button) {
        // Button 0 moves the registration flow forward or confirms exit, button 1 declines or
        // cancels, and button 2 handles the third choice; any other index returns true.
        switch (button) {
            case 0:
                switch (state) {
                    // For example, after needsPrompt, button 0 shows a second dialog and moves to
                    // STATE_REGISTER_CONFIRM; pressing button 0 again there shows a further dialog
                    // and leaves the state unchanged.
                    case STATE_REGISTER:
                        navigator.showDialog(strings.getString((short) 114),
                                new StringBuffer()
                                        .append(strings.getString((short) 318))
                                        .append(strings.getString((short) 261))
                                        .append(" ?").toString(),
                                3);
                        state = STATE_REGISTER_CONFIRM;
                        return false;

                    case STATE_REGISTER_CONFIRM:
                        navigator.showDialog(strings.getString((short) 114),
                                strings.getString((short) 115), 4);
                        return false;

                    case STATE_EXIT:
                        navigator.goBack();
                        return false;

                    default:
                        return true;
                }

            case 1:
                switch (state) {
                    case STATE_REGISTER:
                        // Declining registration queues a MonitorEvent and leaves the state as
                        // STATE_REGISTER.
                        MessageQueue.getInstance().enqueue(
                                new MonitorEvent(
                                        strings.getString((short) 40),
                                        31, 5));
                        return true;

                    case STATE_REGISTER_CONFIRM:
                        navigator.goBack();
                        return false;

                    case STATE_EXIT:
                        state = STATE_NORMAL;
                        return true;

                    default:
                        return true;
                }

            case 2:
                switch (state) {
                    case STATE_REGISTER_CONFIRM:
                        // The state goes back to normal here, after screen 20 has been shown.
                        navigator.show(20, true);
                        state = STATE_NORMAL;
                        return false;

                    case STATE_NEW:
                        state = STATE_NORMAL;
                        return navigator.handleBack();

                    default:
                        return true;
                }
        }
        // Reached only for button indexes other than 0, 1 and 2.
        return true;
    }

    /**
     * A prompt is shown only when pendingRestore is false, no server URL is set and middleRight is
     * true. For example, on the first call with serverUrl null and middleRight true, it sets
     * pendingRestore, moves to STATE_REGISTER, shows the dialog and returns true; the next call
     * returns false.
     */
    private boolean needsPrompt() {
        if (pendingRestore ||
                (audio.serverUrl != null) || !audio.gpsStatus.middleRight) {
            return false;
        }
        pendingRestore = true;
        state = STATE_REGISTER;
        navigator.showDialog(
                strings.getString((short) 4),
                strings.getString((short) 39),
                3);
        return true;
    }

    /**
     * The command argument is ignored; the action is chosen by comparing the item against each
     * stored item reference.
     */
    public final void onItemCommand(Command cmd, FormItem item) {
        if (item == favouritesItem) {
            navigator.show(1, true);
        } else if (item == searchItem) {
            navigator.show(8, true);
        } else if (item == positionItem) {
            navigator.show(28, true);
        } else if (item == browserItem) {
            audio.mapController().reloadPage();
        }
    }

    /**
     * No key is consumed by this screen.
     */
    public final boolean handleKey(int keyCode, int type) {
        return false;
    }
}
