package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen showing a title item, one content form and an optional ticker at the bottom. Keys go
 * to handleInput, which by default moves focus in the content. The commands of the focused item
 * are shown beside the screen's own commands and go to the item's listener.
 */
public class FormCanvas extends Canvas {

	public Form content;
	public Style style;
	public TextItem titleItem;
	/** Focusing this item focuses the content entry with the same text. */
	public TextItem searchField = new TextItem(null, null);
	public int margin;
	public int inset;
	/** With items to choose from, FIRE gives the screen's first positive command. */
	public boolean hasItems;
	/** Given to the command listener on FIRE when the content does not use the key. */
	public Command selectCommand;
	CommandListener listener;
	private ScrollLabel ticker;
	private final ObjectList ownCommands = new ObjectList();
	private FormItem attachedItem;

	public FormCanvas(String title) {
		this(title, null, true);
	}

	public FormCanvas(String title, boolean createContainer, Style style) {
		this(title, style, createContainer);
	}

	/**
	 * With createContainer the screen gets an empty content form in the screen style.
	 */
	public FormCanvas(String title, Style style, boolean createContainer) {
		this.style = style;
		if (title != null) {
			setTitle(title);
		}
		if (createContainer) {
			setContent(new Form(false, style));
		}
		super.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				dispatch(c);
			}
		});
	}

	/**
	 * A command of the focused item goes to that item's listener, any other to the screen's.
	 */
	final void dispatch(Command c) {
		FormItem item = attachedItem;
		if (item != null && item.listener != null && item.commands != null && item.commands.contains(c)
				&& !ownCommands.contains(c)) {
			item.listener.onItemCommand(c, item);
		} else if (listener != null) {
			listener.commandAction(c, this);
		}
	}

	public void setSelectCommand(Command c) {
		selectCommand = c;
	}

	/**
	 * FIRE that no item used: the select command, or in a list the first screen command that is
	 * not BACK, CANCEL, EXIT or STOP.
	 */
	private boolean fireSelect() {
		Command c = selectCommand;
		for (int i = 0; c == null && hasItems && i < ownCommands.count; i++) {
			int type = ((Command) ownCommands.get(i)).getCommandType();
			if (type != Command.BACK && type != Command.CANCEL && type != Command.EXIT && type != Command.STOP) {
				c = (Command) ownCommands.get(i);
			}
		}
		if (c == null || listener == null) {
			return false;
		}
		listener.commandAction(c, this);
		return true;
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	public void addCommand(Command c) {
		if (!ownCommands.contains(c)) {
			ownCommands.add(c);
		}
		super.addCommand(c);
	}

	public void removeCommand(Command c) {
		ownCommands.remove(c);
		if (attachedItem == null || attachedItem.commands == null || !attachedItem.commands.contains(c)) {
			super.removeCommand(c);
		}
	}

	/**
	 * Shows the commands of a focused item.
	 */
	public void attachItem(FormItem item) {
		if (attachedItem != null && attachedItem != item) {
			detachItem(attachedItem);
		}
		attachedItem = item;
		if (item.commands != null) {
			for (int i = 0; i < item.commands.count; i++) {
				super.addCommand((Command) item.commands.get(i));
			}
		}
	}

	public void detachItem(FormItem item) {
		if (attachedItem != item) {
			return;
		}
		attachedItem = null;
		if (item.commands != null) {
			for (int i = 0; i < item.commands.count; i++) {
				Command c = (Command) item.commands.get(i);
				if (!ownCommands.contains(c)) {
					super.removeCommand(c);
				}
			}
		}
	}

	public void setTitle(String title) {
		if (titleItem == null) {
			setTitle(new TextItem(null, title, Labels.titleStyle));
		} else {
			titleItem.setText(title);
		}
		repaint();
	}

	public void setTitle(TextItem item) {
		titleItem = item;
		if (item != null) {
			item.canvas = this;
		}
		repaint();
	}

	/**
	 * null shows an empty screen.
	 */
	public void setContent(Form form) {
		if (content != null) {
			content.setActive(false);
			content.canvas = null;
		}
		content = form;
		if (form != null) {
			form.canvas = this;
			form.setActive(true);
		}
		repaint();
	}

	public void setContent(Form form, Style formStyle) {
		form.setStyle(formStyle);
		setContent(form);
	}

	public void setStyle(Style newStyle) {
		style = newStyle;
		if (content != null) {
			content.setStyle(newStyle);
		}
		repaint();
	}

	public void setTicker(ScrollLabel label) {
		ticker = label;
		if (label != null) {
			label.canvas = this;
		}
		repaint();
	}

	/**
	 * Focuses item if it is in the content, otherwise the content entry showing the same text.
	 */
	public void focus(FormItem item) {
		if (content == null) {
			return;
		}
		for (int i = 0; i < content.size(); i++) {
			FormItem entry = content.get(i);
			if (entry == item || item instanceof TextItem && entry instanceof TextItem
					&& ((TextItem) item).text != null && ((TextItem) item).text.equals(((TextItem) entry).text)) {
				content.focus(i);
				repaint();
				return;
			}
		}
	}

	public int getSelectedIndex() {
		return content != null ? content.selectedIndex : -1;
	}

	/**
	 * Scrolls back to the top and focuses the first item that can take focus.
	 */
	public void reset() {
		if (content != null) {
			content.scrollBy(-content.contentHeight);
			content.focus(content.initialFocus);
		}
		repaint();
	}

	/**
	 * Moves the ticker; true while something moves.
	 */
	public boolean update() {
		boolean moving = ticker != null && ticker.step();
		if (moving) {
			repaint();
		}
		return moving;
	}

	/**
	 * Key hook: by default the content moves focus, or scrolls when nothing can take focus; FIRE
	 * goes to the focused item, then to the select command.
	 */
	public boolean handleInput(int keyCode, int gameAction) {
		if (content == null) {
			return false;
		}
		if (content.handleKey(keyCode, gameAction)) {
			return true;
		}
		if (gameAction == FIRE) {
			return fireSelect();
		}
		if (gameAction == UP) {
			return content.scrollBy(-getContentHeight() / 4);
		}
		if (gameAction == DOWN) {
			return content.scrollBy(getContentHeight() / 4);
		}
		return false;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// Keys without a game action still reach handleInput.
		}
		if (handleInput(keyCode, gameAction)) {
			repaint();
		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void showNotify() {
		Labels.activeCanvas = this;
	}

	protected void hideNotify() {
		if (Labels.activeCanvas == this) {
			Labels.activeCanvas = null;
		}
	}

	private int titleHeight() {
		if (titleItem == null || titleItem.text == null && titleItem.labelItem == null) {
			return 0;
		}
		return titleItem.getPreferredHeight(getWidth(), getWidth());
	}

	private int tickerHeight() {
		if (ticker == null) {
			return 0;
		}
		return ticker.getPreferredHeight(getWidth(), getWidth());
	}

	/**
	 * Height left for the content between title and ticker.
	 */
	public int getContentHeight() {
		return getHeight() - titleHeight() - tickerHeight();
	}

	/**
	 * Paints the content form below the title; subclasses may paint something else.
	 */
	public void paintContent(Graphics g) {
		if (content == null) {
			return;
		}
		int top = titleHeight();
		int height = getContentHeight();
		if (content.minHeight != height) {
			content.minHeight = height;
			content.measured = false;
		}
		content.scroll(top, height);
		int newInset = content.contentHeight > height ? 3 : 0;
		if (newInset != inset) {
			inset = newInset;
			content.measured = false;
		}
		content.paintItem(margin, top, margin, getWidth() - margin - inset, g);
		if ((content.contentHeight > height) != (inset > 0)) {
			repaint();
		} else if (inset > 0) {
			// A bar at the right edge shows the position in content taller than the screen.
			int barHeight = height * height / content.contentHeight;
			int barTop = top + (height - barHeight) * content.scrollOffset / (content.contentHeight - height);
			g.setColor(0x203D69);
			g.fillRect(getWidth() - inset, barTop, inset, barHeight);
		}
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setClip(0, 0, width, height);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		int top = titleHeight();
		int bottom = height - tickerHeight();
		g.setClip(0, top, width, bottom - top);
		paintContent(g);
		g.setClip(0, 0, width, height);
		if (top > 0) {
			titleItem.paintItem(0, 0, 0, width, g);
		}
		if (ticker != null) {
			ticker.paintItem(0, bottom, 0, width, g);
		}
	}
}
