package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class DialogScreen extends BaseScreen implements ScreenHandler {
    private Command confirmCommand, cancelCommand;
    public StatusListScreen form;
    private TextItem content;
    private int mode;

    public DialogScreen(String title, String text, int mode) {
        this.mode = mode;
        form = new StatusListScreen(title, Resources.titleStyle);
        content = new TextItem(null, text, Resources.textStyle);
        // The lower priority value puts confirm ahead of cancel.
        confirmCommand = new Command(Strings.get((short)138), Command.OK, 1);
        cancelCommand = new Command(Strings.get((short)127), Command.CANCEL, 2);
        form.append(content);
        // Mode 3 asks for confirmation, mode 4 only offers the edit command
        if (mode == 3) {
            form.addCommand(confirmCommand);
            form.addCommand(cancelCommand);
        } else if (mode == 4) {
            form.addCommand(cmdEdit);
        } 

        form.setCommandListener(this);
        form.touchHandler = this;
        form.showStatus = false;
    }

    public final Displayable createScreen() {
        return form;
    }

    /**
     * Reports the choice to the navigator as 0 for confirm, 1 for cancel and 2 for edit. Any other
     * command is ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == confirmCommand) {
            navigator.dialogClosed(0);
        } else if (c == cancelCommand) {
            navigator.dialogClosed(1);
        } else if (c == cmdEdit) {
            navigator.dialogClosed(2);
        }
    }

    /**
     * FIRE fires the mode's default command and is consumed even when the mode has none.
     * Every other game action returns false so it is passed on.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            if (mode == 3) {
                commandAction(confirmCommand, null);
            }
                
            if (mode == 4) {
                commandAction(cmdEdit, null);
            }

            return true;
        } 
            
        return false;
    }
}
