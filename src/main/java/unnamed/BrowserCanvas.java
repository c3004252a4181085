package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas of the embedded browser. It paints the current HtmlDocument moved by the document's
 * scroll offsets, moves the focus through FocusList, scrolls, and runs the page commands.
 * The subclass draws the frame and the loading strip and builds the command menu.
 */
public abstract class BrowserCanvas extends GameCanvas implements CommandListener {
    public static int KEY_ACTION = 0;
    public static int KEY_LEFT_SOFT = 0;
    public static int KEY_RIGHT_SOFT = 0;
    public static final Command BACK_COMMAND = CommonCommands.backCommand;

    public final Command openCommand = command("menuCmdOpen", Command.ITEM);
    public final Command editCommand = command("menuCmdEdit", Command.ITEM);
    public final Command selectCommand = command("menuCmdSelect", Command.ITEM);
    public final Command nextCommand = command("menuCmdNext", Command.SCREEN);
    public final Command mainPageCommand = command("menuCmdMainPage", Command.SCREEN);
    public final Command reloadCommand = command("menuCmdRefresh", Command.SCREEN);

    /** Top of the content area; the page starts this far down. */
    public short contentTop = 0;
    public short screenWidth = 0;
    public short screenHeight = 0;
    /** Set while page keys may repeat; the menu clears it. */
    public boolean keyRepeating = false;
    public HtmlDocument viewport = null;
    private final Display display;

    public BrowserCanvas(Display display) {
        super(false);
        this.display = display;
        setupCanvas();
        new RepaintThread(this).start();
    }

    private static Command command(String key, int type) {
        return new Command((String) MainController.getInstance().lookup(key), type, 1);
    }

    public abstract void setupCanvas();

    public abstract void paintLoading(Graphics graphics);

    public abstract void updateCommands();

    public final void show() {
        display.setCurrent(this);
    }

    public final void requestRedraw() {
        repaint();
    }

    /**
     * Lays the page out, shows it from the top and starts loading its queued images.
     */
    public final void setViewport(HtmlDocument page) {
        page.layout(page);
        this.viewport = page;
        page.loader.start();
        updateCommands();
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Leaves the graphics moved by the page offsets, so the subclass paints in page coordinates.
     */
    public void paint(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(viewport != null ? viewport.background : 0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (viewport != null) {
            graphics.translate(viewport.getX(), viewport.getY());
            viewport.paint(graphics);
        }
        if (MainController.getInstance().loading) {
            paintLoading(graphics);
        }
    }

    /**
     * UP and DOWN move the focus or scroll, LEFT and RIGHT page, FIRE runs the focused item.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        FocusableItem current = FocusList.getInstance().current();
        keyRepeating = true;
        if (keyCode == KEY_ACTION || gameAction == FIRE) {
            if (current != null && isVisible((Widget) current)) {
                commandAction(itemCommand(current), this);
                return;
            }
        } else if (gameAction == DOWN) {
            scrollNext();
        } else if (gameAction == UP) {
            scrollPrevious();
        } else if (gameAction == LEFT) {
            scrollUpBy(screenHeight - 10);
        } else if (gameAction == RIGHT) {
            scrollDownBy(screenHeight - 10);
        }
        updateCommands();
        repaint();
    }

    public final void keyRepeated(int keyCode) {
        if (keyRepeating) {
            keyPressed(keyCode);
        }
    }

    private Command itemCommand(FocusableItem item) {
        if (item instanceof HighlightContainer) {
            return openCommand;
        } else if (item instanceof EditableItem) {
            return editCommand;
        } else if (item instanceof ButtonItem) {
            return selectCommand;
        }
        return null;
    }

    public void commandAction(Command command, Displayable displayable) {
        MainController controller = MainController.getInstance();
        NavigationHistory history = NavigationHistory.getInstance();
        FocusableItem item = FocusList.getInstance().current();
        if (command == openCommand && item instanceof HighlightContainer) {
            HighlightContainer link = (HighlightContainer) item;
            controller.openUrl(link.url, true, link.openInBrowser);
        } else if (command == editCommand && item instanceof CheckBox) {
            ((CheckBox) item).checked = !((CheckBox) item).checked;
        } else if (command == editCommand && item instanceof SelectBox) {
            display.setCurrent(OptionList.create(display, this, (SelectBox) item));
            return;
        } else if (command == editCommand && item instanceof EditableItem) {
            display.setCurrent(InputBox.create(this, display, (EditableItem) item));
            return;
        } else if (command == selectCommand && item instanceof ButtonItem) {
            ((ButtonItem) item).fire();
        } else if (command == nextCommand) {
            controller.openUrl(history.forward(), false, false);
        } else if (command == mainPageCommand) {
            history.setIndex(0);
            controller.openUrl(history.toParamString(), false, false);
        } else if (command == reloadCommand) {
            controller.reload(true);
        } else if (command == BACK_COMMAND && controller.backAllowed) {
            if (history.back() != null) {
                controller.openUrl(history.currentUrl(), false, false);
            } else {
                MainController.showStartPage();
            }
        }
        repaint();
    }

    /**
     * The content area in page coordinates.
     */
    private Rect getViewBounds() {
        int x1 = -viewport.getX();
        int y1 = contentTop - viewport.getY();
        return new Rect(x1, x1 + screenWidth, y1, y1 + screenHeight);
    }

    private boolean isVisible(Widget widget) {
        return FocusList.overlaps(widget, getViewBounds());
    }

    /**
     * True when the widget is within the rows shown, wherever it lies sideways.
     */
    private boolean isInRows(Widget widget) {
        Rect view = getViewBounds();
        return FocusList.overlaps(widget, Integer.MIN_VALUE, view.y1, Integer.MAX_VALUE, view.y2);
    }

    /**
     * A focused item scrolled out of view gives the focus to the first item in view. Otherwise
     * the focus moves on when the next item is within the rows shown (the page then scrolls
     * sideways to it), and the page scrolls 20 px when not.
     */
    private void scrollNext() {
        FocusList items = FocusList.getInstance();
        Widget current = (Widget) items.current();
        Widget next = items.peekNext();
        FocusableItem inView;
        if (current != null && !isVisible(current)
                && (inView = items.findFirst(getViewBounds())) != null && items.moveTo(inView)) {
            scrollIntoView((Widget) inView);
        } else if (next != null && isInRows(next)) {
            items.forward();
            scrollIntoView(next);
        } else {
            scrollDownBy(20);
        }
    }

    private void scrollPrevious() {
        FocusList items = FocusList.getInstance();
        Widget current = (Widget) items.current();
        Widget previous = items.peekPrevious();
        FocusableItem inView;
        if (current != null && !isVisible(current)
                && (inView = items.findLast(getViewBounds())) != null && items.moveTo(inView)) {
            scrollIntoView((Widget) inView);
        } else if (previous != null && isInRows(previous)) {
            items.back();
            scrollIntoView(previous);
        } else {
            scrollUpBy(20);
        }
    }

    /**
     * Scrolls just enough to bring the item inside the content area.
     */
    private void scrollIntoView(Widget item) {
        Rect view = getViewBounds();
        int x = viewport.getX();
        int y = viewport.getY();
        if (item.x < view.x1) {
            x += view.x1 - item.x;
        } else if (item.x + item.width > view.x2) {
            x -= Math.min(item.x - view.x1, item.x + item.width - view.x2);
        }
        if (item.y < view.y1) {
            y += view.y1 - item.y;
        } else if (item.y + item.height > view.y2) {
            y -= Math.min(item.y - view.y1, item.y + item.height - view.y2);
        }
        viewport.scrollTo(Math.min(x, 0), Math.min(y, 0));
    }

    /**
     * The lowest offset shows the page bottom at the content bottom; a page shorter than the
     * screen does not scroll.
     */
    private void scrollDownBy(int step) {
        if (viewport != null && viewport.height > screenHeight) {
            viewport.scrollTo(viewport.getX(), Math.max(viewport.getY() - step, screenHeight - viewport.height));
        }
    }

    private void scrollUpBy(int step) {
        if (viewport != null) {
            viewport.scrollTo(viewport.getX(), Math.min(viewport.getY() + step, 0));
        }
    }
}
