/*
 * Edits one EditableItem's value in a full-screen text box, then returns to a BrowserCanvas.
 * create seeds the box with the item's title, its description as starting text, its input
 * constraints and a 30-character limit. OK writes the typed text back through setValue, while
 * Cancel leaves the value unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputBox extends TextBox implements CommandListener
{
	private static final Command okCommand 	  = new Command("Ok", Command.OK, 1);
	private static final Command cancelCommand  = new Command("Cancel", Command.CANCEL, 2);
	
	// Gui display object
	private Display display = null;
	
	// Item whose value is edited
	private EditableItem callback = null;
	
	// Canvas to return to when done
	private BrowserCanvas returnScreen = null;
	
	/**
	 * Private, so create is the only way to get an instance, and it fills display, callback and
	 * returnScreen before any command can arrive.
	 */
	private InputBox(String title, String text, int maxSize, int constraints)
    {
	    super(title, text, maxSize, constraints);
	    this.addCommands();
	    this.setCommandListener(this);
    }
	
	private void addCommands()
	{
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
	}
	
	public final void commandAction(Command command, Displayable screen)
	{
		if (command == InputBox.okCommand)
		{
			String message = this.getString();
			this.callback.setValue(message);
		}
		
		// Both commands end here, so the canvas is shown again and repainted whether or not the
		// value changed.
		this.display.setCurrent(this.returnScreen);
		this.returnScreen.repaint();
	}
	
	public static final InputBox create(BrowserCanvas canvas, Display d, EditableItem strategy)
	{
		InputBox retval = new InputBox(strategy.getTitle(), strategy.getDescription(), 30, strategy.getConstraints());
		retval.returnScreen = canvas;
		retval.display = d;
		retval.callback = strategy;
		return retval;
	}
}
