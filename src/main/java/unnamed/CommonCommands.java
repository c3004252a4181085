/*
 * Holds a shared Back command whose label is looked up once, when the interface is first
 * initialized.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommonCommands {

    public static final Command backCommand = new Command((String) MainController.getInstance().lookup("menuCmdBack"), Command.ITEM, 0);
}
