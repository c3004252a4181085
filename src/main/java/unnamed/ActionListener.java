package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Told when an item's command fires (FIRE on the focused item).
 */
public interface ActionListener {
	void onItemCommand(Command c, FormItem item);
}
