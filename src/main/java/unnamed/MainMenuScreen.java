/*
 * Builds the main menu: a three-column grid of four icon items, an optional status image and a set
 * of soft-key commands. getScreen rebuilds the command set each time it is shown, because some
 * commands depend on the current fix and on gpsStatus.stale. commandAction sends each command to a
 * handler screen or alert, and some commands set pendingAction first. acceptKey then reads
 * pendingAction to decide how each alert key (0, 1 or 2) carries on. onItemCommand opens the
 * screen for a selected grid item.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen	extends	BaseScreen
									implements ActionListener, ScreenHandler
{
	private Command cmdGpsStatus;
    private Command cmdNavigate;
    private Command cmdMenu;
    private Command cmdShare;
    private Command cmdAbout;
    private Command cmdQuit;
    private Command cmdSend;
    private Command cmdInbox;
    private Command cmdCheckIn;
    private Command cmdOptions;
	/**
	 * Alert step that acceptKey acts on: 1 after the first-run alert, 2 after its confirmation, 3
	 * after the navigate warning, 5 after the settings alert, and 0 for none.
	 */
	private int pendingAction;
	/**
	 * Set once the first-run alert has shown, or once check-in has started, so that alert appears
	 * at most once.
	 */
	private boolean alertShown;
	private StatusListScreen menu = new StatusListScreen(null, Labels.mainForm);
	private TitledImage searchItem;
	private TitledImage favouritesItem;
	private TitledImage positionItem;
	private TitledImage browserItem;
    private Form list;
    private ImageTextItem imageItem;


	public MainMenuScreen()
	{
		list = new Form(true, Labels.iconGrid);
		list.columns = 3;
		this.menu.touchHandler = this;

		searchItem = createItem(strings.getText((short)32), strings.getIconImage(0));
		favouritesItem = createItem(strings.getText((short)430), strings.getIconImage(1));
		positionItem = createItem(strings.getText((short)35), strings.getIconImage(3));
		browserItem = createItem(strings.getText((short)325), strings.getIconImage(17));
		// Grid order (position, search, favourites, browser) differs from creation order; the grid has 3
		// columns.
		list.add(positionItem);
		list.add(searchItem);
		list.add(favouritesItem);
		list.add(browserItem);
		this.menu.addItem(list);

		// The status image is added only when middleRight or basicRight is set. With only
		// basicRight the guide image is used; with middleRight the GPS image is used, since the
		// else-if condition reduces to hasFix.
		boolean hasFix = app.gpsStatus.middleRight;
		boolean active = app.gpsStatus.basicRight;

		if (hasFix || active)
		{
			Image image = null;

			if (active && !hasFix)
				image = ResourceLoader.loadImage("/main_guide.png");
			else if (hasFix || hasFix && active)
				image = ResourceLoader.loadImage("/main_gps.png");

			this.imageItem = new ImageTextItem(null, image, 51,
				null, 0, Labels.statusImage);

			this.menu.addItem(this.imageItem);
		}

		// CommandMenu sorts by priority, lowest first. Equal priorities, such as quit and options
		// at 5, keep the order of addition.
		this.cmdNavigate = new Command(strings.get((short)248), Command.ITEM, 1);
		this.cmdMenu = new Command(strings.get((short)249), Command.ITEM, 2);
		this.cmdShare = new Command(strings.get((short)309), Command.ITEM, 4);
		this.cmdQuit = new Command(strings.get((short)319), Command.ITEM, 5);
		this.cmdGpsStatus = new Command(strings.get((short)44), Command.ITEM, 6);
		this.cmdOptions = new Command(strings.get((short)94), Command.ITEM, 5);
		this.cmdCheckIn = new Command(strings.get((short)355), Command.ITEM, 6);
		this.cmdAbout = new Command(strings.get((short)118), Command.ITEM, 7);
		this.cmdSend = new Command(strings.get((short)132), Command.ITEM, 8);
		this.cmdInbox = new Command(strings.get((short)391), Command.ITEM, 9);
		this.menu.setCommandListener(this);
		// The grid items also get commandLocate through createItem, so selecting any item sends
		// the same command.
		this.menu.setSelectCommand(super.commandLocate);
	}

	private TitledImage createItem(String label, Image image)
	{
		TitledImage item;
		(item = new TitledImage(this.menu, image, label, Labels.iconItem)).listener = this;
		item.setCommand(this.commandLocate);

		return item;
	}

	private void addMenuCommands()
	{
		boolean hasFix = GpsTracker.getInstance().hasValidFix();

		// Check-in is offered only when there is no valid fix.
		if (!hasFix)
			this.menu.addCommand(this.cmdCheckIn);

		this.menu.addCommand(this.cmdNavigate);
		this.menu.addCommand(this.cmdMenu);
		this.menu.addCommand(this.cmdShare);

		UserRights gpsStatus = app.gpsStatus;

		// Quit is listed only when gpsStatus exists and is not stale.
		if (gpsStatus != null && gpsStatus.stale == false)
			this.menu.addCommand(this.cmdQuit);

		this.menu.addCommand(this.cmdOptions);
		this.menu.addCommand(this.cmdGpsStatus);
		this.menu.addCommand(this.cmdAbout);
		this.menu.addCommand(this.cmdSend);
		this.menu.addCommand(this.cmdInbox);
		this.menu.addCommand(super.commandSettings);
	}

	private void removeMenuCommands()
	{
		// All eleven commands that addMenuCommands can add are removed, so the conditional set is
		// rebuilt from the current state.
		this.menu.removeCommand(this.cmdCheckIn);
		this.menu.removeCommand(this.cmdNavigate);
		this.menu.removeCommand(this.cmdMenu);
		this.menu.removeCommand(this.cmdOptions);
		this.menu.removeCommand(this.cmdShare);
		this.menu.removeCommand(this.cmdQuit);
		this.menu.removeCommand(this.cmdAbout);
		this.menu.removeCommand(this.cmdSend);
		this.menu.removeCommand(this.cmdInbox);
		this.menu.removeCommand(this.cmdGpsStatus);
		this.menu.removeCommand(super.commandSettings);
	}

	public final Displayable getScreen()
	{
		// Places that arrived by SMS before the listener was started are read first.
		SmsSender.getInstance().checkPendingMessages();
		// When the first-run alert appears, getScreen returns null instead of the menu.
		if (showFirstRunAlert())
			return null;

		removeMenuCommands();
		addMenuCommands();

		return this.menu;
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == super.commandSettings)
		{
			// The settings alert sets step 5; in acceptKey, key 0 clears the alert and key 1
			// resets the step.
			this.pendingAction = 5;
			super.handler.showAlert(strings.get((short)139),	strings.get((short)38), 3);
		}
		else if (command == this.cmdOptions)
		{
			super.handler.showScreen(4, true);
		}
		else if (command == this.cmdCheckIn)
		{
			UserRights fix = app.gpsStatus;

			// With middleRight set, check-in marks the first-run alert as done, then opens screen
			// 20 if there is no gpsUrl or starts the receiver if there is. Otherwise it shows an
			// alert with no pending step.
			if (fix.middleRight)
			{
				this.alertShown = true;

				if (app.gpsUrl == null)
					super.handler.showScreen(20, true);
				else
					GpsTracker.getInstance().startReceiver();
			}
			else
			{
				this.pendingAction = 0;
				String msg = strings.get((short)74);
				String hint = strings.get((short)369);
				super.handler.showAlert(msg, hint, 4);
			}
		}
		else if (command == this.cmdAbout)
		{
			StringBuffer result = new StringBuffer(100);
			result.append("Earth Beta");
			result.append("\n");
			result.append("0.13.3");
			result.append("\n");
			result.append("Example Software Ltd");
			result.append("\n");
			result.append(strings.get((short)324));
			result.append(": ");
			result.append("Nokia/6234");
			result.append("\n");
			result.append("2006-12-14 16:48");
			result.append("\n");
			result.append(strings.get((short)372));
			super.handler.showMessage(strings.get((short)118), result.toString());
		}
		else if (command == this.cmdQuit)
		{
			String title = strings.get((short)319);
			String msg = strings.get((short)320);
			super.handler.showAlert(title, msg, 4);
		}
		else if (command == this.cmdNavigate)
		{
			this.pendingAction = 3;
			super.handler.showWarning();
		}
		else if (command == this.cmdMenu)
		{
			super.handler.showLogin();
		}
		else if (command == this.cmdShare)
		{
			super.handler.showScreen(22, true);
		}
		else if (command == this.cmdGpsStatus)
		{
			boolean hasFix = app.gpsStatus.middleRight;

			if (!hasFix)
			{
				this.pendingAction = 0;
				String msg = strings.get((short)74);
				String hint = strings.get((short)369);
				super.handler.showAlert(msg, hint, 4);
			}
			else
			{
				super.handler.showScreen(19, true);
			}
		}
		else if (command == this.cmdSend)
		{
			// The current screen is stored in app.returnState before screen 25 opens.
			app.returnState = super.handler.currentScreen;
			super.handler.showScreen(25, true);
		}
		else if (command == this.cmdInbox)
		{
			super.handler.showScreen(26, true);
		}
	}

	public final boolean acceptKey(int key)
	{
		String title;
		String msg;
		switch (key)
		{
	        default:
	        	break;

			case 0:
				// In step 1, key 0 shows a confirmation alert and moves to step 2; in step 2 it
				// shows a further alert; in step 5 it clears the alert. Each of these returns
				// false.
				if (pendingAction == 1)
				{
					title = strings.get((short)114);
					msg = strings.get((short)318)
						+ strings.get((short)261) + " ?";
					super.handler.showAlert(title, msg, 3);
					pendingAction = 2;
				}
				else if (pendingAction == 2)
				{
					title = strings.get((short)114);
					msg = strings.get((short)115);
					super.handler.showAlert(title, msg, 4);
				}
				else if (pendingAction == 5)
				{
					super.handler.clearAlert();
				}
				else
				{
					return true;
				}

				return false;

			case 1:
				// In step 1, key 1 queues a MonitorEvent and returns true. In step 2 it clears the
				// alert and returns false. In step 5 it resets the step and returns true.
				if (pendingAction == 1)
				{
					String text = strings.get((short)40);
					MessageQueue q = MessageQueue.getInstance();
					int iconIndex = 31;
					int delay = 5;
					MonitorEvent e = new MonitorEvent(text, iconIndex, delay);
					q.enqueue(e);
				}
				else if (pendingAction == 2)
				{
					super.handler.clearAlert();

					return false;
				}
				else if (pendingAction == 5)
				{
					this.pendingAction = 0;
				}
				else
				{
					return true;
				}

				return true;

			case 2:
				// In step 2, key 2 opens screen 20 and resets the step. In step 3 it resets the
				// step and returns whether an alert is showing.
				if (pendingAction == 2)
				{
					super.handler.showScreen(20, true);
					pendingAction = 0;
				}
				else if (pendingAction == 3)
				{
					pendingAction = 0;

					return super.handler.isAlertShowing();
				}
				else
				{
					return true;
				}

				return false;
		}

		return true;
	}

	public final boolean handleKey(int keyCode, int action)
	{
		// The screen consumes no keys itself.
		return false;
	}

	private boolean showFirstRunAlert()
	{
		// The alert appears only once, only while no gpsUrl is set, and only when middleRight is
		// set; it starts step 1.
		if (!alertShown && app.gpsUrl == null)
		{
			boolean hasFix = app.gpsStatus.middleRight;

			if (hasFix)
			{
				this.alertShown = true;
				this.pendingAction = 1;
				String msg = strings.get((short)4);
				String hint = strings.get((short)39);
				super.handler.showAlert(msg, hint, 3);

				return true;
			}
		}

		return false;
	}

	public final void onItemCommand(Command command, FormItem item)
	{
		// Each grid item opens its own screen, except the browser item, which reloads the map
		// controller's page.
		if (item == this.favouritesItem)
			super.handler.showScreen(1, true);
		else if (item == this.searchItem)
			super.handler.showScreen(8, true);
		else if (item == this.positionItem)
			super.handler.showScreen(27, true);
		else if (item == this.browserItem)
			app.mapController().reloadPage();
	}
}
