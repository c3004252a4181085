/*
 * Shows the values of a select box as a focusable list and, when Select is chosen, writes the
 * focused entry's text back into that box. create builds the list from the box's name and values,
 * and then stores the display, canvas and box that commandAction later uses. Select and Cancel
 * both return the display to the canvas and repaint it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Used to select one of the values of a select box */
public final class OptionList extends SelectableList
        implements CommandListener {
    private Canvas canvas = null;
    private SelectBox source = null;
    private Display display = null;
    private static final Command selectCommand = new Command("Select", Command.OK, 1),
                                 cancelCommand = new Command("Cancel", Command.CANCEL, 2);
public final void commandAction(Command cmd, Displayable disp) {
            int selected=-1;
            // selected is assigned only when the command is Select, because the && skips
            // getFocusedIndex on Cancel; a negative index, meaning nothing is focused, leaves the
            // box unchanged.
            if ((selectCommand == cmd) && ((selected=getFocusedIndex()) >= 0)) {
                String selectedText = getItemText(selected);
                // set the source value to the selected one
                source.setValue(selectedText);
            }
            display.setCurrent(canvas);
            canvas.repaint();
        }
private OptionList(String aName, int aCapacity, Hashtable choices) {
        this(aName, aCapacity);
        if (choices != null) {
            // Entries appear in whatever order the Hashtable enumerates its values, and its keys
            // are not used.
            Enumeration texts = choices.elements();
            while (texts.hasMoreElements()) {
                append((String)texts.nextElement(), null, Resources.hintStyle);
            }
        }
    }
private OptionList(String aName, int aCapacity) {
        super(aName, aCapacity, Resources.rowStyle);
        setSelectCommand(selectCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
public static final OptionList create(Display disp, Canvas cnvs, SelectBox source) {
        OptionList cont = new OptionList(source.name, 3, source.values);

        cont.canvas = cnvs;
        cont.display = disp;
        cont.source = source;
        return cont;
    }
}
