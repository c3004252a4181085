/*
 * Runs one server request on a background RequestWorker while a status form is shown, then turns
 * the outcome into navigation or an alert. getScreen picks the form title from
 * model.pendingRequests and starts a new worker thread, and the back command cancels it.
 * handleResultCode splits a result into a category in the upper 16 bits and a code in the lower
 * 16, and chooses a screen or an alert message for each pair. The result handlers also set state2
 * and subState, which acceptKey reads when the alert is answered. The worker field is checked and
 * cleared under synchronized(this) by Back and by both result handlers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ServerScreen extends BaseScreen {

    /**
     * Non-null only while a request started by getScreen is running. Back does nothing once a
     * handler has cleared it, and handleException does nothing once Back has cleared it.
     */
    private RequestWorker worker;
    private StatusListScreen form;
    private TextItem statusItem;
    private Command backCommand;
    /**
     * Read by acceptKey for keyType 0 or 2: 1 shows state, 2 shows reactivation, 3 shows the login
     * and moves to 4, 4 clears the login and goes back, and 6 restarts in mode 3. Any other value,
     * including the 0 set in getScreen, goes back.
     */
    private int state2;
    /**
     * Read by acceptKey for keyType 1: 1 shows state, 5 retries registration and then shows state,
     * and anything else goes back.
     */
    private int subState;

    public ServerScreen() {
        this.statusItem = new TextItem(null, strings.getText((short) 69), Labels.highlightStyle);
        this.form = new StatusListScreen(null, Labels.blankStyle);
        this.backCommand = new Command(texts.get((short) 123), Command.CANCEL, 1);
        this.form.append(this.statusItem);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }

    public final Displayable getScreen() {
        // The status text is reset on each call because mode 7 replaces it with text 454 or 200.
        this.statusItem.setText(texts.get((short) 69));
        switch (model.pendingRequests) {
            case 3: {
                this.form.setTitle(texts.get((short) 70));
                break;
            }
            case 4:
            case 5:
            case 6:
            case 15:
            case 16:
            case 17:
            case 21: {
                // In these modes the title depends on model.ready: 312 when it is set, 71 when it
                // is not.
                if (model.ready) {
                    this.form.setTitle(texts.get((short) 312));
                    break;
                }
                this.form.setTitle(texts.get((short) 71));
                break;
            }
            case 7: {
                this.form.setTitle(texts.get((short) 72));
                if (model.chained) {
                    this.statusItem.setText(texts.get((short) 454));
                    break;
                }
                this.statusItem.setText(texts.get((short) 200));
                break;
            }
            case 9: {
                this.form.setTitle(texts.get((short) 185));
                break;
            }
            default: {
                this.form.setTitle(texts.get((short) 68));
                break;
            }
        }
        // Both are cleared before each request, so a result handler that sets neither leaves
        // acceptKey going back.
        this.state2 = 0;
        this.subState = 0;
        // Each call starts a new thread named ServerComm and stores its worker.
        this.worker = new RequestWorker(this);
        new Thread(this.worker, "ServerComm").start();
        return this.form;
    }

    public final void setState(int state) {
        // The argument is ignored, and state is copied from model.returnState.
        this.state = model.returnState;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Checking and clearing worker under the lock means Back does nothing after a result
            // handler has cleared it, and after Back, handleException ignores a late failure.
            synchronized (this) {
                if (this.worker == null) {
                    return;
                }
                this.worker.cancel();
                this.worker = null;
            }
            // Mode 7 leaves through navigator.back; every other mode goes to state.
            if (model.pendingRequests == 7) {
                navigator.back();
            } else {
                navigator.show(this.state, false);
            }
        }
    }

    /**
     * Unlike handleException, this proceeds even when Back has already cleared worker.
     */
    public final void handleResultCode(int resultCode) {
        synchronized (this) {
            this.worker = null;
        }

        StringBuffer message = new StringBuffer(100);
        // upper half holds the error category, lower half the code within it
        int resultType = resultCode & 0xFFFF0000;
        // Example: resultCode 0x0004FE6F gives resultType 0x40000 and resultValue (short) 0xFE6F,
        // which is -401.
        short resultValue = (short) (resultCode & 0xFFFF);
        String resultName = ServerConnection.formatCodeDetail(resultCode);
        String title = null;
        byte actionType = -1;

        // 0 and 524288 (0x80000 with a zero code) count as success; state2 1 makes an answered
        // alert return to state.
        if (resultCode == 0 || resultCode == 524288) {
            this.state2 = 1;
            switch (model.pendingRequests) {
                case 10:
                case 2:
                case 1:
                case 0: {
                    Search search = model.currentSearch;
                    int outcome = search.getOutcome();
                    // Modes 0, 1, 2 and 10: an outcome of -1 with results shows screen 12, and an
                    // outcome of 0 raises an alert. Any other outcome shows 17 in mode 10 and 13
                    // otherwise. An empty result always alerts.
                    if (search.getCount() != 0 || outcome != -1) {
                        if (outcome == -1) {
                            navigator.show(12, true);
                        } else if (outcome == 0) {
                            title = texts.get((short) 74);
                            message.append(texts.get((short) 76));
                            actionType = 4;
                        } else if (model.pendingRequests == 10) {
                            navigator.show(17, true);
                        } else {
                            navigator.show(13, true);
                        }
                        break;
                    } else if (!"".equals(search.name)) {
                        title = texts.get((short) 74);
                        message.append(texts.get((short) 75));
                        actionType = 4;
                    } else {
                        title = texts.get((short) 74);
                        message.append(texts.get((short) 76));
                        actionType = 4;
                    }
                }
                break;
                case 15:
                case 16:
                case 17:
                case 6:
                case 5:
                case 4: {
                    // On success in these modes, ready selects text 195 over 78. If GPS basic
                    // right is also set, state2 becomes 0, so the answered alert goes back instead
                    // of to state.
                    if (model.ready) {
                        if (session.gpsStatus.basicRight) {
                            this.state2 = 0;
                        }
                        title = texts.get((short) 77);
                        message.append(texts.get((short) 195));
                        actionType = 4;
                        break;
                    }

                    title = texts.get((short) 77);
                    message.append(texts.get((short) 78));
                    actionType = 4;
                    break;
                }
                case 13: {
                    title = texts.get((short) 77);
                    message.append(texts.get((short) 195));
                    actionType = 4;
                    break;
                }
                case 3: {
                    // Mode 3 applies the map settings, then shows the GPS screen only if the
                    // tracker has a valid fix, and state 3 otherwise.
                    model.map.applySettings();
                    if (GpsTracker.getInstance().hasValidFix()) {
                        navigator.show(ScreenManager.gpsScreen, true);
                    } else {
                        navigator.show(3, true);
                    }
                    break;
                }
                case 7: {
                    // A chained mode 7 request sets ready and pendingRequests 21 and shows 14
                    // again; the mode 21 success below ends the chain, clears the request and
                    // shows 0.
                    if (model.chained) {
                        model.ready = true;
                        model.pendingRequests = 21;
                        navigator.show(14, false);
                    } else {
                        model.chained = false;
                        model.clearRequest();
                        navigator.show(0, false);
                    }
                    break;
                }
                case 21: {
                    model.clearRequest();
                    model.chained = false;
                    navigator.show(0, false);
                    break;
                }
                case 9: {
                    navigator.show(15, true);
                    break;
                }
                default: {
                    navigator.show(this.state, false);
                    break;
                }
            }

        } else if ((model.pendingRequests != 4 && model.pendingRequests != 5 && model.pendingRequests != 6 && model.pendingRequests != 15 && model.pendingRequests != 16) || !model.ready) {

            // This branch handles failures in every mode except 4, 5, 6, 15 and 16 while
            // model.ready is set; those go to the last else. A mode 21 failure is handled like its
            // success, with no alert.
            if (model.pendingRequests == 21) {
                model.chained = false;
                model.clearRequest();
                navigator.show(0, false);
            } else if (model.pendingRequests == 13) {
                this.state2 = 1;
                title = texts.get((short) 298);
                message.append(texts.get((short) 299));
                message.append(resultName);
                actionType = 4;
            } else if (resultType == 0x50000) {
                if (model.retryTarget != null && model.retryAllowed) {
                    model.pendingRequests = 7;
                    navigator.show(14, false);
                } else {
                    this.state = 16;
                    title = texts.get((short) 79);
                    message.append(texts.get((short) 80));
                    message.append(resultName);
                    this.state2 = 2;
                    actionType = 4;
                }

            } else if (resultType == 0x40000) {
                // Codes -402, -206, -201 and -5 give a type 3 alert with state2 3, which leads to
                // the login; -5 also sets subState 1. Unlisted codes leave title null and state2
                // as getScreen set it, with only resultName as the message.
                actionType = 4;
                switch (resultValue) {
                    case -402:
                    case -206:
                    case -201: {
                        if (resultValue == -402) {
                            title = texts.get((short) 81);
                            message.append(texts.get((short) 199));
                        } else {
                            title = texts.get((short) 360);
                            message.append(texts.get((short) 362));
                        }
                        actionType = 3;
                        this.state2 = 3;
                        this.subState = 0;
                        break;
                    }
                    case -401: {
                        title = texts.get((short) 81);
                        message.append(texts.get((short) 198));
                        this.state2 = 0;
                        break;
                    }
                    case -212: {
                        title = texts.get((short) 81);
                        message.append(texts.get((short) 350));
                        this.state2 = 1;
                        break;
                    }
                    case -5: {
                        title = texts.get((short) 359);
                        message.append(texts.get((short) 361));
                        actionType = 3;
                        this.state2 = 3;
                        this.subState = 1;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                message.append(resultName);

            } else if (resultType == 0x60000) {
                // Each listed code selects its own text, and any other code uses text 87; state2 2
                // leads to reactivation when the alert is answered.
                switch (resultValue) {
                    case -304: {
                        message.append(texts.get((short) 85));
                        break;
                    }
                    case -308: {
                        message.append(texts.get((short) 368));
                        break;
                    }
                    case -303: {
                        message.append(texts.get((short) 84));
                        break;
                    }
                    case -306: {
                        message.append(texts.get((short) 86));
                        break;
                    }
                    case -302: {
                        message.append(texts.get((short) 83));
                        break;
                    }
                    default: {
                        message.append(texts.get((short) 87));
                    }
                }
                message.append(ServerConnection.formatCodeDetail(resultCode));
                title = texts.get((short) 74);
                this.state2 = 2;
                actionType = 4;
            } else if (resultType == 0x80000 && resultValue == -4) {
                this.state2 = 1;
                title = texts.get((short) 88);
                message.append(texts.get((short) 89));
                actionType = 4;
            } else if (resultType == 0x80000 && resultValue == -209) {
                // With a stored user name this takes the login path tagged P. With none, it alerts
                // text 263 tagged A and leads to reactivation.
                if (RecordStoreManager.getInstance().userName.length() != 0) {
                    title = texts.get((short) 360);
                    message.append(texts.get((short) 362));
                    actionType = 3;
                    this.state2 = 3;
                    this.subState = 0;
                    message.append(" (8:-209P)");
                } else {
                    title = texts.get((short) 81);
                    message.append(texts.get((short) 263));
                    this.state2 = 2;
                    actionType = 4;
                    message.append(" (8:-209A)");
                }

            } else if (resultType == 0x80000 && resultValue == -308) {
                // Code -308 in category 0x80000 gets text 435, while the same code in category
                // 0x60000 was given text 368 above.
                title = texts.get((short) 74);
                message.append(texts.get((short) 435));
                message.append(resultName);
                this.state2 = 1;
                actionType = 4;

            } else {
                title = texts.get((short) 74);
                actionType = 4;
                // Category 0x10000 puts resultName before text 92, the same text handleException
                // shows for an IOException.
                if (resultType == 0x10000) {
                    message.append(resultName).append(" ").append(texts.get((short) 92));
                } else if (resultType == 0x80000) {
                    // In mode 7 state2 is 0, so the alert goes back, and in other modes it is 1.
                    // Code -502 overrides this with a type 3 alert, state2 6 and subState 1.
                    this.state2 = 1;
                    if (model.pendingRequests == 7) {
                        this.state2 = 0;
                    } else {
                        this.state2 = 1;
                    }

                    switch (resultValue) {
                        case -504:
                        case -503:
                            message.append(texts.get((short) 444));
                            break;
                        case -501:
                            message.append(texts.get((short) 442));
                            break;
                        case -502:
                            message.append(texts.get((short) 443));
                            actionType = 3;
                            this.state2 = 6;
                            this.subState = 1;
                            break;
                        default:
                            message.append(texts.get((short) 90));

                    }
                    message.append(resultName);
                } else {
                    message.append(texts.get((short) 90));
                    message.append(resultName);
                }
            }

        } else {
            // Failures in modes 4, 5, 6, 15 and 16 while ready all show title 298 with text 299,
            // whatever the code.
            this.state2 = 1;
            title = texts.get((short) 298);
            message.append(texts.get((short) 299));
            message.append(resultName);
            actionType = 4;
        }
        // actionType stays -1 only on paths that have already navigated, so no alert follows a
        // screen change.
        if (actionType >= 0) {
            navigator.alert(title, message.toString(), actionType);
        }
    }

    /**
     * If Back already cleared worker, the exception is dropped; otherwise this handler claims the
     * outcome.
     */
    public final void handleException(Exception ex) {
        synchronized (this) {
            if (this.worker == null) {
                return;
            }
            this.worker = null;
        }

        // The default answer goes back in mode 7 and to state otherwise; a missing connection
        // overrides this below.
        if (model.pendingRequests == 7) {
            this.state2 = 0;
        } else {
            this.state2 = 1;
        }

        // A missing connection gives a type 3 alert with subState 5, so keyType 1 retries
        // registration before showing state.
        if (ex instanceof ConnectionNotFoundException) {
            this.state2 = 0;
            this.subState = 5;
            navigator.alert(texts.get((short) 91), texts.get((short) 352), 3);

        } else if (ex instanceof InterruptedException) {
            navigator.alert(texts.get((short) 91), texts.get((short) 351), 4);
        } else if (ex instanceof IOException) {
            navigator.alert(texts.get((short) 91), texts.get((short) 92), 4);
        } else {
            navigator.alert(texts.get((short) 91), ex.toString(), 4);
        }
    }

    /**
     * Always returns false. keyType 1 looks at subState, keyType 0 or 2 looks at state2, and any
     * other keyType does nothing.
     */
    public final boolean acceptKey(int keyType) {
        if (keyType == 1) {
            switch (this.subState) {
                case 1:
                    break;
                case 5:
                    RegistrationManager registrationManager = model.registration;
                    registrationManager.retry();
                    break;
                default:
                    // Any subState but 1 and 5 goes back and returns without showing state.
                    navigator.back();
                    return false;
            }
            navigator.show(this.state, false);
        } else if (keyType == 0 || keyType == 2) {
            if (this.state2 == 1) {
                navigator.show(this.state, false);
            } else if (this.state2 == 2) {
                model.mapController().showReactivation();
            } else if (this.state2 == 3) {
                navigator.showLogin();
                // Set after showing the login, so the next answer clears the login and goes back.
                this.state2 = 4;
            } else if (this.state2 == 4) {
                navigator.clearLogin();
                navigator.back();
            } else if (this.state2 == 6) {
                // Resets attempts and starts a new request in mode 3, with returnState 3.
                model.attempts = 0;
                model.pendingRequests = 3;
                model.returnState = 3;
                navigator.show(14, true);
            } else {
                navigator.back();
            }
        }
        return false;
    }
}
