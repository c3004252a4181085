/*
 * Builds a tabbed settings form whose tabs and controls depend on the user's rights. getScreen
 * fills the controls from the shared game state, and the save command writes them back. A new
 * language is not applied at once: commandAction opens a confirmation dialog, and acceptKey
 * applies or reverts the choice. Username and password edits are checked in saveSettings and sent
 * as one RequestTask on gameState.menu. dialogState records the open dialog (0 none, 1 after the
 * extras action, 2 language confirmation, 3 rejected username), and acceptKey branches on it.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Serves as the form's command listener and as the item listener for the extras action item.
 */
public final class OptionsForm extends BaseScreen implements ActionListener {
    private int dialogState;
    private StatusTabbedScreen form;
    private ChoiceGroup languageChoice;
    private ChoiceGroup localeChoice;
    private ChoiceGroup vehicleChoice;
    private ChoiceGroup costChoice;
    private ChoiceGroup routeTypeChoice;
    private ChoiceGroup optimizeChoice;
    private ChoiceGroup scaleChoice;
    private TextItem tokenField;
    private TextItem actionItem;
    private TextItem displayNameField;
    private InputField usernameField;
    private ChoiceGroup costModeChoice;
    private InputField passwordField;
    private boolean hasLogin;
    private Language selectedLanguage;
    /**
     * hasModes copies fullRight and decides whether the four routing choices exist. hasExtras adds
     * the extras tab and its controls.
     */
    private boolean hasModes;
    private boolean hasExtras;

    public OptionsForm() {
        // Tab names are collected in display order: three fixed tabs, the extras tab when allowed,
        // the account tab, and the login tab when hasLogin is true. The tab counter below must
        // follow the same order.
        ObjectList tabs = new ObjectList(2);
        tabs.add(this.strings.getText((short) 116));
        UserRights rights = this.gameState.gpsStatus;
        this.hasModes = rights.fullRight;
        this.hasExtras = rights.extras;
        tabs.add(this.strings.getText((short) 117));
        tabs.add(this.strings.getText((short) 218));
        if (this.hasExtras) {
            tabs.add(this.strings.getText((short) 179));
        }

        tabs.add(this.strings.getText((short) 224));
        // hasLogin needs both routing and loginEnabled. costModeChoice and passwordField exist only
        // when it is true.
        this.hasLogin = rights != null && rights.fullRight && rights.loginEnabled;
        if (this.hasLogin) {
            tabs.add(this.strings.getText((short) 279));
        }

        String[] tabNames = new String[tabs.count];
        tabs.copyInto(tabNames);
        this.form = new StatusTabbedScreen(this.strings.getText((short) 94), tabNames, null, Labels.formStyle);
        // Tracks which tab the next section goes into. Without extras the account section lands on
        // tab 3 and the login section on 4; with extras they land on 4 and 5.
        int tab = 0;
        TextItem languageTitle = new TextItem(null, this.strings.getText((short) 99), Labels.titleStyle);
        this.form.insert(0, languageTitle);
        this.languageChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
        // Entries follow AppState.LANGUAGES order, so commandAction can index that array with the
        // selected index.
        for (int i = 0; i < AppState.LANGUAGES.length; i++) {
            this.languageChoice.append(AppState.LANGUAGES[i].name, null, Labels.itemStyle);
        }
        this.form.insert(0, this.languageChoice);
        tab++;

        TextItem localeTitle = new TextItem(null, this.strings.getText((short) 95), Labels.titleStyle);
        this.form.insert(1, localeTitle);
        this.localeChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
        this.localeChoice.append(this.strings.getText((short) 96), null, Labels.itemStyle);
        this.localeChoice.append(this.strings.getText((short) 97), null, Labels.itemStyle);
        this.form.insert(1, this.localeChoice);
        if (this.hasModes) {
            TextItem vehicleTitle = new TextItem(null, this.strings.getText((short) 101), Labels.titleStyle);
            this.form.insert(1, vehicleTitle);
            this.vehicleChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
            this.vehicleChoice.append(this.strings.getText((short) 102), null, Labels.itemStyle);
            this.vehicleChoice.append(this.strings.getText((short) 103), null, Labels.itemStyle);
            this.vehicleChoice.append(this.strings.getText((short) 104), null, Labels.itemStyle);
            this.form.insert(1, this.vehicleChoice);
            TextItem costTitle = new TextItem(null, this.strings.getText((short) 105), Labels.titleStyle);
            this.form.insert(1, costTitle);
            this.costChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
            this.costChoice.append(this.strings.getText((short) 106), null, Labels.itemStyle);
            this.costChoice.append(this.strings.getText((short) 108), null, Labels.itemStyle);
            this.form.insert(1, this.costChoice);
            TextItem routeTypeTitle = new TextItem(null, this.strings.getText((short) 109), Labels.titleStyle);
            this.form.insert(1, routeTypeTitle);
            // routeTypeChoice and optimizeChoice offer the same two texts, 110 and 111.
            this.routeTypeChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
            this.routeTypeChoice.append(this.strings.getText((short) 110), null, Labels.itemStyle);
            this.routeTypeChoice.append(this.strings.getText((short) 111), null, Labels.itemStyle);
            this.form.insert(1, this.routeTypeChoice);
            TextItem optimizeTitle = new TextItem(null, this.strings.getText((short) 112), Labels.titleStyle);
            this.form.insert(1, optimizeTitle);
            this.optimizeChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
            this.optimizeChoice.append(this.strings.getText((short) 110), null, Labels.itemStyle);
            this.optimizeChoice.append(this.strings.getText((short) 111), null, Labels.itemStyle);
            this.form.insert(1, this.optimizeChoice);
        }
        tab++;

        TextItem scaleTitle = new TextItem(null, this.strings.getText((short) 321), Labels.titleStyle);
        this.form.insert(2, scaleTitle);
        this.scaleChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
        this.scaleChoice.append(this.strings.getText((short) 322), null, Labels.itemStyle);
        this.scaleChoice.append(this.strings.getText((short) 323), null, Labels.itemStyle);
        this.form.insert(2, this.scaleChoice);
        if (this.hasExtras) {
            tab++;
            TextItem extrasTitle = new TextItem(null, this.strings.getText((short) 179), Labels.titleStyle);
            extrasTitle.alignment = 0;
            // Shows gameState.gpsName, and getScreen refreshes it from there.
            this.tokenField = new TextItem(null, this.gameState.gpsName, Labels.itemStyle);
            this.tokenField.alignment = 0;
            this.actionItem = new IconItem(this.strings.getText((short) 113), null, Labels.itemStyle);
            this.actionItem.alignment = 2;
            // Choosing this item sends commandLocate to onItemCommand through the listener set on
            // the next line.
            this.actionItem.setCommand(commandLocate);
            this.actionItem.listener = this;
            this.form.insert(3, extrasTitle);
            this.form.insert(3, this.tokenField);
            this.form.insert(3, this.actionItem);
        }
        tab++;

        TextItem accountTitle = new TextItem(null, this.strings.getText((short) 293), Labels.titleStyle);
        TextItem displayNameTitle = new TextItem(null, this.strings.getText((short) 243), Labels.titleStyle);
        displayNameTitle.alignment = 0;
        this.displayNameField = new TextItem(null, null, Labels.itemStyle);
        this.displayNameField.alignment = 0;
        TextItem usernameTitle = new TextItem(null, this.strings.getText((short) 244), Labels.titleStyle);
        usernameTitle.alignment = 0;
        // Input is limited to 25 characters and masked as a password. saveSettings also rejects
        // names shorter than 5.
        this.usernameField = new InputField(null, null, 25, TextField.PASSWORD, Labels.itemStyle);
        this.form.insert(tab, accountTitle);
        this.form.insert(tab, displayNameTitle);
        this.form.insert(tab, this.displayNameField);
        this.form.insert(tab, usernameTitle);
        this.form.insert(tab, this.usernameField);
        if (this.hasLogin) {
            tab++;
            TextItem costModeTitle = new TextItem(null, this.strings.getText((short) 280), Labels.titleStyle);
            this.form.insert(tab, costModeTitle);
            this.costModeChoice = new ChoiceGroup(null, Choice.POPUP, Labels.controlStyle);
            // Six cost modes come from consecutive text ids 281 to 286. The selected index goes to
            // gameState.setCostMode.
            for (short textId = 281; textId <= 286; textId++) {
                this.costModeChoice.append(this.strings.getText(textId), null, Labels.itemStyle);
            }
            this.form.insert(tab, this.costModeChoice);
            TextItem passwordTitle = new TextItem(null, this.strings.getText((short) 287), Labels.titleStyle);
            // Input is limited to 10 characters. saveSettings takes a new password only when it
            // has at least 4.
            this.passwordField = new InputField(null, null, 10, TextField.NON_PREDICTIVE, Labels.controlStyle);
            this.form.insert(tab, passwordTitle);
            this.form.insert(tab, this.passwordField);
        }

        // commandZoomIn serves as the save command here: commandAction writes the settings on it
        // and leaves on commandBack.
        this.form.addCommand(this.commandZoomIn);
        this.form.addCommand(this.commandBack);
        this.form.setCommandListener(this);
    }

    /**
     * Nothing happens without gpsStatus. A username counts only when it is non-empty and differs
     * from the stored one. A length outside 5 to 25, such as "abcd", sets dialogState 3, shows an
     * error and returns before any change is sent, including a new password.
     */
    private void saveSettings() {
        UserRights rights = this.gameState.gpsStatus;
        if (rights == null) {
            return;
        }
        UserRights changes = null;
        String username = this.usernameField.getText();
        if (username != null && username.length() > 0 && !username.equals(rights.username)) {
            if (username.length() < 5 || username.length() > 25) {
                this.dialogState = 3;
                screens.show(this.strings.getText((short) 245), this.strings.getText((short) 246), 4);
                return;
            }
            changes = new UserRights();
            changes.username = username;
        }

        if (this.hasLogin) {
            String password = this.passwordField.getText();
            String oldPassword = rights.password;
            // The password changes only when it differs and has at least 4 characters. A shorter
            // one is ignored without a message.
            if (password != null && !password.equals(oldPassword) && password.length() >= 4) {
                if (changes == null) {
                    changes = new UserRights();
                }

                changes.setCredentials(rights.userId, password);
            }
        }

        // Both changes travel in one UserRights object, so at most one request is scheduled per
        // save.
        if (changes != null) {
            this.gameState.menu.schedule(new RequestTask(5, changes, 50, this.strings.getText((short) 314)));
        }
    }

    /**
     * Every call reloads each control from gameState and gpsStatus, discarding edits left from an
     * earlier visit. Each stored index must lie within its choice's option count.
     */
    public final Displayable getScreen() {
        UserRights rights = this.gameState.gpsStatus;
        this.languageChoice.setSelectedIndex(this.gameState.getStyleIndex(), true);
        this.localeChoice.setSelectedIndex(this.gameState.localeIndex, true);
        if (this.hasModes) {
            this.vehicleChoice.setSelectedIndex(this.gameState.vehicleIndex, true);
            this.costChoice.setSelectedIndex(this.gameState.costIndex, true);
            this.routeTypeChoice.setSelectedIndex(this.gameState.routeType, true);
            this.optimizeChoice.setSelectedIndex(this.gameState.optimizeMode, true);
        }

        this.scaleChoice.setSelectedIndex(this.gameState.scale, true);
        if (this.hasExtras) {
            this.tokenField.setText(this.gameState.gpsName);
        }

        if (rights != null) {
            String displayName = rights.userId;
            this.displayNameField.setText(displayName);
            this.usernameField.setText(rights.username);
            if (this.hasLogin) {
                this.passwordField.setText(rights.password);
                this.costModeChoice.setSelectedIndex(this.gameState.costMode, true);
            }
        }

        return this.form;
    }

    /**
     * Returns false when the dialog answer is handled here and true otherwise. With dialogState 2,
     * answer 0 applies the chosen language, deletes the stored text strings and goes back. Answer
     * 1 resets the choice to the current language and shows the previous screen. With dialogState
     * 1, any answer shows screen 20.
     */
    public final boolean acceptKey(int choice) {
        if (this.dialogState == 2) {
            if (choice == 0) {
                this.gameState.setLanguage(this.selectedLanguage);
                RecordStoreManager.getInstance().deleteTextStrings();
                screens.back();
                return false;
            }

            if (choice == 1) {
                this.languageChoice.setSelectedIndex(this.gameState.getStyleIndex(), true);
                this.selectedLanguage = null;
                screens.show(this.state, false);
                return false;
            }
        }

        if (this.dialogState == 1) {
            screens.show(20, true);
            return false;
        } else {
            return true;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.commandBack) {
            screens.show(this.state, false);
        } else if (command == this.commandZoomIn) {
            // Plain settings go into gameState at once. Only the language waits for confirmation.
            this.gameState.scale = this.scaleChoice.getSelectedIndex();
            this.gameState.localeIndex = this.localeChoice.getSelectedIndex();
            if (this.hasModes) {
                this.gameState.vehicleIndex = this.vehicleChoice.getSelectedIndex();
                this.gameState.costIndex = this.costChoice.getSelectedIndex();
                this.gameState.routeType = this.routeTypeChoice.getSelectedIndex();
                this.gameState.optimizeMode = this.optimizeChoice.getSelectedIndex();
            }

            if (this.hasLogin) {
                this.gameState.setCostMode(this.costModeChoice.getSelectedIndex());
            }

            // dialogState is reset first, so after the language check and saveSettings a value of
            // 0 means no dialog opened and the form can close. Changing only the locale keeps 0
            // and returns to the previous screen.
            this.dialogState = 0;
            if (this.languageChoice.getSelectedIndex() != this.gameState.getStyleIndex()) {
                this.selectedLanguage = AppState.LANGUAGES[this.languageChoice.getSelectedIndex()];
                this.dialogState = 2;
                screens.show(this.strings.getText((short) 94), this.strings.getText((short) 100), 3);
            }

            this.saveSettings();
            if (this.dialogState == 0) {
                screens.show(this.state, false);
            }
        }
    }

    public final void onItemCommand(Command command, FormItem item) {
        if (item == this.actionItem) {
            // The GPS receiver is stopped before the dialog appears, and dialogState 1 makes
            // acceptKey move to screen 20 afterwards.
            GpsTracker.getInstance().stopReceiver();
            this.dialogState = 1;
            screens.show(this.strings.getText((short) 114), this.strings.getText((short) 115), 4);
        }
    }

    /**
     * Resets the display name, and with login also the password field, to the stored values, so an
     * unsaved password edit is dropped. The username field keeps its text.
     */
    public final void onHideScreen() {
        UserRights rights = this.gameState.gpsStatus;
        if (rights != null) {
            String displayName = rights.userId;
            this.displayNameField.setText(displayName);
            if (this.hasLogin) {
                this.passwordField.setText(rights.password);
            }
        }
    }
}
