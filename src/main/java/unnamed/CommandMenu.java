/*
 * Keeps Commands sorted by priority next to a parallel CommandList of text rows, and draws them as
 * a pop-up list above a bottom bar labelled Select and Cancel. addCommand and removeCommand keep
 * both lists aligned, so list row i always shows commands entry i. handleKey opens the menu on key
 * -6, fires the selected command to the owner on -6 or FIRE, and closes it or sends the owner's
 * cancel command on -7. layout and paint do nothing while the menu is closed, so scrollTop is only
 * recomputed by a layout call made while open.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandMenu
{
    private final NavigationController	owner;
	private final int 					height;
	private final int					width;
	private final String				selectLabel;
	private final String				cancelLabel;
	private final Font					font;
	private final int					itemHeight;
	private final CommandList			listView;
	/**
	 * Y of the bottom bar, one row height above the bottom edge.
	 */
	private final int					barTop;
    private final ObjectList			commands;
	public boolean						open;
	private int							listWidth;
	/**
	 * Y at which paint draws the list; set by layout.
	 */
	private int							scrollTop;

    public CommandMenu(NavigationController owner, int width, int height)
	{
        this.owner = owner;
        this.height = height;
        this.width = width;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.selectLabel = "Select";
        this.cancelLabel = "Cancel";
		// A row is the font height plus 4 px of padding.
		this.itemHeight = font.getHeight() + 4;
		this.barTop = this.height - itemHeight;
		this.commands = new ObjectList();
		this.listView = new CommandList();
    }

    public final void addCommand(Command command)
	{
		int cmdPriority = command.getPriority();
		TextItem textItem = new TextItem(null, command.getLabel(), 3, Labels.commandItem);

        if (commands.count == 0)
		{
			commands.add(command);
			listView.append(textItem);
			return;
		}

        // The command is inserted before the first entry with a strictly greater priority, so
        // equal priorities keep their order of addition. With priorities 1, 2, 5, adding 3 stops
        // at i=2 and inserts there, while adding another 5 finds none greater and is appended.
        Command[] commandArray = (Command[])commands.toArray(
				new Command[commands.count]);
        boolean added = false;

        for (int i = 0; i < commandArray.length; i++)
		{
            Command current = commandArray[i];
            if (current.getPriority() > cmdPriority)
			{
                commands.insert(i, command);
                listView.insert(i, textItem);
                added = true;
                break;
            }
        }

        if (added == false)
		{
            commands.add(command);
			listView.append(textItem);
        }
    }

    public final void removeCommand(Command command)
	{
        if (command == null)
            return;

        int index = commands.indexOf(command);

        if (index == -1)
            return;

        // The index is read before the command is removed, so the same row is dropped from both
        // lists.
        this.listView.removeItem(index);
        commands.remove(command);
    }

/**
 * Fixed screen size that paint uses to reset the clip after drawing the list.
 */
static final int HEIGHT = 320;
static final int WIDTH = 240;

    public final void layout()
	{
        if (!this.open)
            return;
		int padding = 5;
		this.listWidth = width - padding * 2;
		int listHeight = this.listView.getPreferredHeight(listWidth, listWidth);
		// If the list and bar don't fit, the list scrolls and is drawn from the top. Otherwise it
		// sits directly above the bar: with height 320, row 20 and list 100, scrollTop is 320 -
		// 120 = 200.
		boolean heightExceeded = listHeight + this.itemHeight > this.height;

        if (heightExceeded)
		{
            this.listView.scroll(0, this.barTop);
            this.scrollTop = 0;
        }
		else
		{
			this.scrollTop = height - (listHeight + itemHeight);
        }
    }

    public final void paint(Graphics graphics)
	{
        if (!this.open)
            return;

        // The list is clipped to the menu area; the bar is then filled over its lower edge, so
        // rows under the bar are hidden.
        graphics.setClip(0, 0, width, height);
        this.listView.paintItem(0, this.scrollTop, 0, this.listWidth,
				graphics);
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.setColor(MapCanvas.backgroundColor);
        graphics.fillRect(0, barTop, width, height);
        graphics.setColor(MapCanvas.accentColor);
        graphics.setFont(this.font);
        int padding = 3;
		graphics.drawString(this.selectLabel, padding, this.barTop + padding,
				Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.cancelLabel, this.width - padding,
				this.barTop + padding, Graphics.TOP	| Graphics.RIGHT);
    }

    public final boolean handleKey(int keyCode, int gameAction)
	{
        if (keyCode == -6)
		{
            // Key -6 opens a closed menu only when it has commands, restoring focus to the last
            // selected row.
            if (!open && commands.count > 0)
			{
                open = true;
				int selected = listView.selectedIndex;

                // An index of -1 means nothing is selected, so focus is skipped.
                if (selected > -1)
                    listView.focus(selected);

                return true;
            }

            if (!open)
                return false;

			// While the menu is open, -6 fires the selected command and closes the menu.
			int selected = listView.selectedIndex;
            Command command = (Command)commands.get(selected);
            owner.handleCommand(command);
            open = false;

            return true;
        }

        if (keyCode == -7)
		{
            if (open)
			{
                this.open = false;
                return true;
            }

            // On a closed menu, -7 sends the owner's cancel command; -7 is consumed whether the
            // menu is open or closed.
            owner.handleCommand(this.owner.cancelCommand);

            return true;
        }

        if (this.open)
		{
            // FIRE fires the selected command the same way key -6 does while open.
            if (gameAction == Canvas.FIRE)
			{
				int selected = listView.selectedIndex;
                Command command = (Command)commands.get(selected); 
                this.owner.handleCommand(command);
                this.open = false;

                return true;
            }

            // Other keys move the list only while it is open; when closed they return false, so
            // the caller handles them.
            return listView.handleKey(keyCode, gameAction);
        }

        return false;
    }
}
