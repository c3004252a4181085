package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen
    implements CommandListener
{
    public static ScreenManager resources;
    public static ResourceLoader strings;
    public static RecordStoreManager sounds;
    public static AppState gameState;
    /**
     * The screens were written against several versions of this class and name the same shared
     * objects differently. These are set together with gameState, strings and resources, and
     * never change afterwards.
     */
    public static AppState audio, appState, model, app, session, controller;
    public static ResourceLoader texts, Strings;
    public static ScreenManager screens, handler;
    public int state;
    /** The screen Back returns to, as the 0.12.4 screens name it; set through setIndex. */
    public int index;
    public static Command commandSelect;
    public static Command commandBack;
    public static Command commandHelp;
    public static Command commandMenu;
    public static Command commandZoomIn;
    public static Command commandZoomOut;
    public static Command commandLocate;
    public static Command commandInfo;
    public static Command commandSearch;
    public static Command commandOptions;
    public static Command commandRoute;
    public static Command commandTrack;
    public static Command commandSettings;
    public static Command commandExit;
    public static Command commandMore;
    public static Command commandCancel;
    /** The same commands under the names the 0.12.4 screens use; set by initCommands. */
    public static Command cmdSelect, cmdCancel, cmdBack, cmdHelp, cmdEdit, cmdDelete, cmdPaste, cmdExit,
            cmdNext, cmdPrevious, cmdOpen, cmdSave, cmdClose, cmdRetry, cmdMenu, cmdSkip;
    public static ScreenManager navigator;
    public static PollingThread navUpdater;
    /** Help ticker shown at the bottom of the route planner. */
    public static ScrollingLabel ticker;

    static
    {
        new Command(" ", Command.SCREEN, 8);
    }

    /**
     * strings and resources must be set before this call. Each call replaces every command and
     * starts one more NavUpdater thread.
     */
    public static final void initCommands()
    {
        // A lower priority number is shown more prominently.
        audio = appState = model = app = session = controller = gameState;
        texts = Strings = strings;
        screens = handler = resources;
        commandSelect = new Command(strings.getText((short) 119), Command.SCREEN, 3);
        commandBack = new Command(strings.getText((short) 120), Command.BACK, 0);
        commandHelp = new Command(strings.getText((short) 125), Command.HELP, 1);
        commandMenu = new Command(strings.getText((short) 128), Command.OK, 0);
        commandZoomIn = new Command(strings.getText((short) 129), Command.OK, 0);
        commandZoomOut = new Command(strings.getText((short) 130), Command.OK, 0);
        commandLocate = new Command(strings.getText((short) 131), Command.OK, 0);
        commandInfo = new Command(strings.getText((short) 132), Command.SCREEN, 8);
        commandSearch = new Command(strings.getText((short) 134), Command.SCREEN, 2);
        commandOptions = new Command(strings.getText((short) 133), Command.SCREEN, 3);
        commandRoute = new Command(strings.getText((short) 135), Command.SCREEN, 4);
        commandTrack = new Command(strings.getText((short) 137), Command.SCREEN, 4);
        commandSettings = new Command(strings.getText((short) 139), Command.BACK, 4);
        commandExit = new Command(strings.getText((short) 252), Command.OK, 0);
        commandMore = new Command(strings.getText((short) 377), Command.SCREEN, 9);
        commandCancel = new Command(strings.getText((short) 123), Command.CANCEL, 4);
        cmdSelect = commandSelect;
        cmdCancel = cmdBack = commandBack;
        cmdHelp = commandHelp;
        cmdEdit = commandMenu;
        cmdDelete = commandZoomIn;
        cmdPaste = commandLocate;
        cmdExit = commandInfo;
        cmdNext = commandSearch;
        cmdPrevious = commandOptions;
        cmdOpen = commandRoute;
        cmdSave = commandTrack;
        cmdClose = commandSettings;
        cmdRetry = commandExit;
        cmdMenu = commandMore;
        cmdSkip = commandCancel;
        navigator = resources;
        ticker = new ScrollingLabel(resources, Labels.defaultLabel);
        navUpdater = new PollingThread();
        new Thread(navUpdater, "NavUpdater").start();
    }

    public void setState(int state)
    {
        this.state = state;
        setIndex(state);
    }

    /**
     * The 0.12.4 screens override this instead of setState.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    public Displayable getScreen()
    {
        return createScreen();
    }

    /**
     * The 0.12.4 screens build their displayable here instead of in getScreen.
     */
    public Displayable createScreen()
    {
        return null;
    }

    /**
     * The same as initCommands.
     */
    public static final void init()
    {
        initCommands();
    }

    /**
     * The default accepts every key code.
     */
    public boolean acceptKey(int key)
    {
        return handleKey(key);
    }

    /**
     * The 0.12.4 screens take the dialog answer here instead of in acceptKey.
     */
    public boolean handleKey(int key)
    {
        return true;
    }

    /**
     * Show and hide hooks do nothing by default.
     */
    public void onShow()
    {
    }

    public void onHideScreen()
    {
    }

    /**
     * navigator is created only by initCommands, so that call must come first.
     */
    public static final void showMessage(String text)
    {
        ticker.setText(text);
    }
}
