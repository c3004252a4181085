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
        new Command(" ", 1, 8);
    }

    /**
     * strings and resources must be set before this call. Each call replaces every command and
     * starts one more NavUpdater thread.
     */
    public static final void initCommands()
    {
        // The types are MIDP constants: 1 SCREEN, 2 BACK, 3 CANCEL, 4 OK and 5 HELP. A lower
        // priority number is shown more prominently.
        audio = appState = model = app = session = controller = gameState;
        texts = Strings = strings;
        screens = handler = resources;
        commandSelect = new Command(strings.getText((short) 119), 1, 3);
        commandBack = new Command(strings.getText((short) 120), 2, 0);
        commandHelp = new Command(strings.getText((short) 125), 5, 1);
        commandMenu = new Command(strings.getText((short) 128), 4, 0);
        commandZoomIn = new Command(strings.getText((short) 129), 4, 0);
        commandZoomOut = new Command(strings.getText((short) 130), 4, 0);
        commandLocate = new Command(strings.getText((short) 131), 4, 0);
        commandInfo = new Command(strings.getText((short) 132), 1, 8);
        commandSearch = new Command(strings.getText((short) 134), 1, 2);
        commandOptions = new Command(strings.getText((short) 133), 1, 3);
        commandRoute = new Command(strings.getText((short) 135), 1, 4);
        commandTrack = new Command(strings.getText((short) 137), 1, 4);
        commandSettings = new Command(strings.getText((short) 139), 2, 4);
        commandExit = new Command(strings.getText((short) 252), 4, 0);
        commandMore = new Command(strings.getText((short) 377), 1, 9);
        commandCancel = new Command(strings.getText((short) 123), 3, 4);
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

    public void setState(int paramInt)
    {
        this.state = paramInt;
        setIndex(paramInt);
    }

    /**
     * The 0.12.4 screens override this instead of setState.
     */
    public void setIndex(int paramInt)
    {
        this.index = paramInt;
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
    public boolean acceptKey(int paramInt)
    {
        return handleKey(paramInt);
    }

    /**
     * The 0.12.4 screens take the dialog answer here instead of in acceptKey.
     */
    public boolean handleKey(int paramInt)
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
    public static final void showMessage(String paramString)
    {
        ticker.setText(paramString);
    }
}
