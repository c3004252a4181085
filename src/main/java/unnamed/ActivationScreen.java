/*
 * Activation screen that builds a form holding one submit item, starts registration when shown,
 * and handles the screen's commands. Choosing the submit item calls onItemCommand, which sets step
 * to 1 and opens a dialog. A later key code 2 in acceptKey closes that dialog and sets step back
 * to 0. commandInfo reads the login and password fields and then does one of three things: deletes
 * stored user data, shows an error, or sets request state and opens screen 14.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ActivationScreen extends BaseScreen implements ActionListener {

	private InputField loginField;
	private InputField passwordField;
	private Form form;
	private TextItem submitCommand;
	/**
	 * 0 when this screen has no dialog open, 1 after the submit item opened one; acceptKey reads
	 * it to decide whether key 2 closes the dialog.
	 */
	private int step;

	public ActivationScreen() {
		// the caption items are created but never added to the form
		new TextItem(null, strings.getString((short) 6), Labels.captionStyle);
		loginField = new InputField(null, null, 30, 0x80000, Labels.inputStyle);
		loginField.setMode("MIDP_UPPERCASE_LATIN");
		new TextItem(null, strings.getString((short) 7), Labels.captionStyle);
		new TextItem(null, strings.getString((short) 8), Labels.captionStyle);
		new TextItem(null, "+", Labels.prefixStyle);
		new TextItem(null, strings.getString((short) 9), Labels.captionStyle);
		form = new Form(false, Labels.formStyle);
		form.alignment = 2;
		submitCommand = new TextItem(null, strings.getString((short) 248), Labels.buttonStyle);
		submitCommand.setCommand(commandLocate);
		submitCommand.listener = this;
		form.append(submitCommand);
	}

	public final Displayable getScreen() {
		appState.registration.start();
		return null;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == commandInfo) {
			String login = loginField.getText();
			String password = passwordField.getText();
			// Nothing happens when login is null, or when registration requires a password and the
			// password is null.
			if (login != null
					&& (!appState.registration.requiresPassword() || password != null)) {
				// One fixed login string is handled apart: it deletes stored user data through
				// RecordStoreManager and reports success instead of activating.
				if (login.equals("rednifyaw")) {
					RecordStoreManager.getInstance().deleteUserData();
					navigator.showMessage("Success", "Activation data reset");
				} else if (login.length() == 0
						|| (appState.registration.requiresPassword() && password.length() < 5)) {
					// Reached for an empty login, or for a password shorter than 5 characters when
					// registration requires one.
					navigator.showMessage(strings.getString((short) 10),
							strings.getString((short) 11));
				} else {
					// Valid input sets pendingRequests and returnState before screen 14 is opened.
					appState.pendingRequests = 7;
					appState.returnState = 16;
					navigator.showScreen(14, true);
				}
			}
			return;
		}
		if (command == commandSettings) {
			navigator.showSettings();
			return;
		}
		if (command == commandBack) {
			navigator.showScreen(0, false);
		}
	}

	public final void onItemCommand(Command command, FormItem item) {
		if (item == submitCommand) {
			step = 1;
			navigator.showDialog();
		}
	}

	public final boolean acceptKey(int keyCode) {
		if (keyCode == 2) {
			switch (step) {
			case 1:
				step = 0;
				return navigator.closeDialog();
			}
		}
		// Any other key, or key 2 with no dialog step, returns true; key 2 in step 1 returns
		// closeDialog's result instead.
		return true;
	}
}
