package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Main screen of the application.
 * 
 * The screen displays the selected points and route or opens the settings menu.
 */
public final class HomeScreen2 extends BaseScreen implements FormListener {
    /**
     * Starts true because settingsList is built with connectItem at index 0, which is the layout
     * for the status label.
     */
    private boolean            isFirstSelected = true;		///< <code>true</code> if the status label was selected; otherwise - <code>false</code>
    /**
     * Set on each label selection; showSettingsMenu only adds or removes connectItem when this is
     * false, meaning the other label was chosen.
     */
    private boolean            selectionChanged = true;		///< <code>true</code> if the same label was selected twice in a row
    private boolean 		   hasSession;					///< <code>true</code> if the second point is set; otherwise - <code>false</code>
    
	/** Current screen mode: 0 - nothing selected, 1 - first point selected, 2 - first point taken from the GPS fix. */
    private int mode = 0;
    
    /**
     * Compared by identity in createScreen: while the origin is still this object, mode 2 is kept
     * instead of switching to mode 1.
     */
    private Sized	  			  	selectedSession;		///< Point created from the last GPS fix
    /**
     * Together with cachedPeer, lets createScreen start a new route request only when the origin
     * or destination object has changed since the last one.
     */
    private static Sized			cachedSession;			// Obj cache: cached session to check on reload of previous screen
    private Sized					cachedPeer;				// Obj cache: cached peer to check on reload of previous screen
    public  StringBuffer		    textBuffer = new StringBuffer(30);		///< Used in different calculations (number formatting and etc.)
    /**
     * Leaves 45 pixels for the icon and margins; formatStatus wraps text to this width.
     */
    private final int            	textWidth;					///< Maximal text width
    
    private GpsReceiver 			sessionClock = GpsReceiver.getInstance();	///< GPS receiver
    
    private Command 				continueCommand;		///< Command that clears the selected points and route
    
    private boolean 				inSubMenu;				///< <code>true</code> if a sub-menu is currently shown; otherwise - <code>false</code>
    
    private ArrowTextItem    		form;					///< The main screen that is currently shown
    private BaseMenu                mainList;				///< Contains the screen components
    private BaseMenu                sideList;    			///< Navigation menu with the information link
    
    private ImageItem               statusItem;				///< Refers to the first label of the screen (displays the first point)
    private ImageItem               sessionItem;			///< Refers to the second label of the screen (displays the second point)
    
    private ImageItem				infoItem;				///< Refers to the label opening screen 2

    private ChoiceItem              nameField;				///< First static label of the route group
    private ChoiceItem              valueField;				///< Second static label of the route group
    private ChoiceItem              nameLabel;				///< Refers to the name of the route
    private ChoiceItem              valueLabel;				///< Refers to the description of the route

    private ChoiceItem		        profileItem;    		///< Menu entry opening screen 1
    private ChoiceItem				settingsItem;			///< Menu entry opening page 0 of screen 8
    private ChoiceItem				soundItem;				///< Menu entry opening page 1 of screen 8
    private ChoiceItem				graphicsItem;			///< Menu entry opening page 2 of screen 8
    private ChoiceItem				aboutItem;    			///< Menu entry opening screen 2
    private ChoiceItem				backItem;				///< Menu entry that only closes the menu
    private ChoiceItem				exitItem;				///< Menu entry opening page 3 of screen 8
    private ChoiceItem				connectItem;			///< Menu entry using the current GPS position

    private BaseMenu                settingsList;			///< Contains the sub-menu components

	/**
	 * Initialises variables and constructs the screen
	 */
    public HomeScreen2() {
    	hasSession = false;
    		        
    	// Commands are added to form, the text item built here, and the other items are appended
    	// to it.
    	form = new ArrowTextItem(Strings.get((short) 60), Resources.formStyle);
        this.continueCommand = new Command(Strings.get((short) 214), Command.SCREEN, 3);
        
        this.mainList = new BaseMenu(false,Resources.menuStyle);
        this.mainList.align = 3;
        
        statusItem  = createItem( null,
        				Strings.get((short) 61),
        				Strings.image(11), Strings.get((short) 208));
        this.mainList.add(statusItem);
        sessionItem  = createItem( null,
        				Strings.get((short) 61),
        				Strings.image(12), Strings.get((short) 209));
        this.mainList.add(sessionItem);

        BaseMenu routeList = new BaseMenu(false, Resources.routeStyle);
        routeList.align = 0;
        
        nameField  = new ChoiceItem(Strings.get((short) 62), null);
        valueField  = new ChoiceItem(Strings.get((short) 63), null);
        nameLabel  = new ChoiceItem(null, null);
        valueLabel  = new ChoiceItem(null, null);

        routeList.add(nameField);
        routeList.add(valueField);
        routeList.add(nameLabel);
        routeList.add(valueLabel);
        
        this.mainList.add(routeList);
        

        this.sideList = new BaseMenu(false, Resources.sideStyle);
        this.sideList.align = 3;
        
        infoItem  = createIconItem(
        				null, Strings.icon(3),
        				Strings.get((short) 210));
        sideList.add(infoItem);
        
//**** construct the menu ****
        settingsList = new BaseMenu(false, Resources.menuStyle);
        settingsList.align = 3;
        
        profileItem = new ChoiceItem(null, Strings.get((short) 64), Resources.itemStyle);
        profileItem.align = 2;
        profileItem.setItemCommand( cmdPaste );
        profileItem.listener = this;

        settingsItem = new ChoiceItem(null, Strings.get((short) 49), Resources.itemStyle);
        settingsItem.align = 2;
        settingsItem.setItemCommand( cmdPaste );
        settingsItem.listener = this;
        
        soundItem = new ChoiceItem(null, Strings.get((short) 184), Resources.itemStyle);
        soundItem.align = 2;
        soundItem.setItemCommand( cmdPaste );
        soundItem.listener = this;
        
        graphicsItem = new ChoiceItem(null, Strings.get((short) 50), Resources.itemStyle);
        graphicsItem.align = 2;
        graphicsItem.setItemCommand( cmdPaste );
        graphicsItem.listener = this;
        
        aboutItem  = new ChoiceItem(null, Strings.get((short) 65), Resources.itemStyle);
        aboutItem.align = 2;
        aboutItem.setItemCommand( cmdPaste );
        aboutItem.listener = this;

        exitItem  = new ChoiceItem(null, Strings.get((short) 289), Resources.itemStyle);
        exitItem.align = 2;
        exitItem.setItemCommand( cmdPaste );
        exitItem.listener = this;

        backItem = new ChoiceItem(null, Strings.get((short) 123), Resources.itemStyle);
        backItem.align = 2;
        backItem.setItemCommand( cmdPaste );
        backItem.listener = this;

        connectItem = new ChoiceItem(null, Strings.get((short)147), Resources.itemStyle);
        connectItem.align = 2;
        connectItem.setItemCommand( cmdPaste );
        connectItem.listener = this;
        
        // connectItem must be first: showSettingsMenu removes or inserts it at index 0 when the
        // selected label switches.
        settingsList.add(connectItem);        
        settingsList.add(profileItem);
        settingsList.add(settingsItem);
        settingsList.add(soundItem);
        settingsList.add(graphicsItem);
        settingsList.add(exitItem);
        settingsList.add(aboutItem);
        settingsList.add(backItem);
        
        settingsList.setFocused(settingsList.initialFocus);

//**** put the defined items on the screen ****        
        this.form.append      (this.mainList);
        this.form.append      (this.sideList);

        this.form.addCommand( cmdCancel );
        this.form.setCommandListener( this );
        this.form.removeCommand(cmdPaste);

        // Read after the lists are appended; stays fixed for the life of the screen.
        textWidth = this.form.getWidth() - 45;
        
        // formatStatus measures wrapped text with this item's font, so it must be set before the
        // first createScreen.
        statusItem.setFont(Font.getDefaultFont());
        
        form.attach((Overlay) null);
        form.attach(messageBox);
    }

    
    /**
     * Creates item with the passed label and image
     * 
     * @param form	Parent form
     * @param label	String holding the item text
     * @param image	Image to add to the label
     * @param ticker	Secondary text of the item
     * @return		Successfully created object
     * @see TitledScreen
     */
    private ImageItem createItem(BaseForm form, String label, Image image, String ticker) {
    	TitledScreen item  = new TitledScreen(form, label, image, ticker, Resources.itemStyle);
        item.setItemCommand( cmdPaste );
        item.listener = this;
        
        return item;
    }
    
    /**
     * Creates item to be shown in the navigation menu
     * 
     * @param form	Parent form
     * @param image	Assigned image
     * @param text	Displayed text
     * @return		Successfully created object
     * @see TitledScreen
     */
    private TitledScreen createIconItem(BaseForm form, Image image, String text) {
    	TitledScreen item  = new TitledScreen(form, image, text, Resources.iconStyle);
        item.setItemCommand( cmdPaste );
        item.listener = this;
        
        return item;
    }
    
	/**
	 * Updates status of the main screen according to the current mode.
	 * 
	 * @return	Updated screen to be shown
	 */
	public final Displayable createScreen() {
		form.removeCommand( cmdExit );
		form.removeCommand( cmdPaste );
		form.removeCommand(continueCommand);
        form.removeCommand(cmdRetry);
        // Commands are removed before being added, so repeated calls leave one copy of each.
        form.addCommand(continueCommand);
        
		Sized session = audio.getOrigin(); 
		// A stored origin wins over the GPS fix unless it is the point made from that fix in mode
		// 2.
		if(session != null && (mode != 2 || selectedSession != session)){
			mode = 1;
			statusItem.setText(formatStatus(session.getTitle()));
		} else {
			// Mode 2 is possible only while the receiver is stopped and a fix time or a fix
			// exists; otherwise mode keeps its old value.
			if (!sessionClock.running && (sessionClock.fixTime != 0 ||
					sessionClock.hasFix())) {
				mode = 2;
				// A fix older than 60000 ms (one minute) has its time appended to the label.
				if (sessionClock.fixTime < (System.currentTimeMillis() -
						60000L)) {
					textBuffer.setLength(0);
					textBuffer.append(Strings.get((short) 147));
					textBuffer.append(' ');
					Codec.appendTime(sessionClock.fixTime , textBuffer);
					statusItem.setText(textBuffer.toString());
				} else {
					statusItem.setText(Strings.get((short) 147));
				}
			} else {
				statusItem.setText(Strings.get((short) 61));
			}
			
		}
		
		Sized peer = audio.getDestination();
		
		if (peer == null) {
			hasSession = false;
			sessionItem.setText(Strings.get((short) 61));
		} else {
			hasSession = true;
			sessionItem.setText(formatStatus(peer.getTitle()));
		}
		
		// Update route information
		RouteRecord route = audio.currentRoute;
		// A route without entries is treated as no route and cleared.
		if (route != null && route.getEntries() == null) {
			audio.clearRoute();
			route = null;
		}
		if (route == null) {
			nameLabel.setText((String) null);
			valueLabel.setText((String) null);
		} else {
			form.removeCommand(cmdRetry);
			form.removeCommand(cmdExit);
			form.addCommand(cmdRetry);
			form.addCommand(cmdExit);
			
			nameLabel.setText(route.shortName);
			valueLabel.setText(route.description);
			form.removeCommand(continueCommand);
			form.addCommand(continueCommand);
		}

		// A route is requested only when both points are known.
		if( mode == 0 || !hasSession) {
			return form;
		}
		
		// Reference comparison: the same point objects do not trigger a second request.
		if( cachedSession != audio.getOrigin() || cachedPeer != audio.getDestination()) {
			cachedSession = audio.getOrigin();
			cachedPeer = audio.getDestination();
			
			// True means a request screen or message is shown, so null is returned and form is not
			// shown.
			if( startConnect() ) {
				return null;
			}
		} else {			
			form.removeCommand( cmdRetry );
			form.removeCommand( cmdExit );

			form.addCommand( cmdRetry );
			if (route != null) {
				form.addCommand( cmdExit );
			}
			
			if (route != null) {
				nameLabel.setText(route.shortName);
				valueLabel.setText(route.description);
			}
			
			form.removeCommand( continueCommand );
			form.addCommand(continueCommand);
		}
		
		return form;
	}

	/**
	 * cmdCancel closes the sub-menu first; outside it, it leaves to the screen stored by setIndex.
	 */
	public final void commandAction( Command command, Displayable displayable ) {
		if( command == cmdCancel ) {
			if(inSubMenu) {
				restoreMenu();
				return;
			}
			
			restoreMenu();
			audio.selectedField = 0;
			
			navigator.showScreen( index, false );
			return;
		}
		
		if( command == cmdRetry ) {
			// With no connection ready, a message is shown and no request is made.
			if (!audio.connection.ready) {
				navigator.showMessage( Strings.get((short) 74),
						Strings.get((short) 370), 4 );
				return;
			}
			if (audio.findRoute() != null) {
				audio.selectedField = 0;
				
				// Request type 3 asks for a route; screen 14 shows its progress.
				audio.requestType = 3;
				audio.nextRequest = 3;
				
				navigator.showScreen( 14, true );
			}
			return;
		}

		// Clears both points, positions and route and brings the labels back to their empty text.
		if( command == continueCommand ) {
			// Clear the selected points and route
			audio.pendingData = null;
			audio.positions.reset( 0 );
			audio.positions.reset( 1 );
			
			audio.clearRoute();
        		
			mode = 0;
			
			audio.setOrigin((Sized) null);
			
			statusItem.setText(Strings.get((short) 61));

			hasSession = false;
			audio.setDestination((Sized) null);
			// Reset so that choosing the same destination object again still starts a request in
			// createScreen.
			cachedPeer = null;
			sessionItem.setText(Strings.get((short) 61));

			nameLabel.setText((String) null);
			valueLabel.setText((String) null);
			
			form.removeCommand(cmdRetry);
			form.removeCommand(cmdExit);
			return;
		}

		// With a route, request type 6 is issued on screen 26; without one, only an alert is
		// shown.
		if( command == cmdExit ) {
			if (audio.currentRoute != null) {
				
				audio.nextRequest = 3;
				
				audio.requestType = 6;
				
				navigator.showScreen( 26, true );
				return;
			}
			navigator.showAlert( Strings.get((short) 66), Strings.get((short) 67));
   		}
    }

	/**
	 * Handles selection of a screen item
	 * 
	 * @param item		Selected item
	 */
    public final void handleItemAction( Command command, FormItem item ) {
		if(item == statusItem) {
    		// Sets selectionChanged when the same label is picked twice in a row, so the menu is
    		// left unchanged.
    		if (this.isFirstSelected) {
				this.selectionChanged = true;
    		} else {
    			this.selectionChanged = false;
    		}
        	this.isFirstSelected = true;
        	showSettingsMenu();
        	audio.selectedField = 1;
        	return;
		}
		
		if(item == sessionItem) {
    		if (!this.isFirstSelected) {
				this.selectionChanged = true;
    		} else {
    			this.selectionChanged = false;
    		}
        	this.isFirstSelected = false;
        	showSettingsMenu();
        	audio.selectedField = 2;
        	return;
		}
		
        if(item == this.infoItem) {
        	navigator.showScreen( 2, true );
            return;
        }
        
        // If clicked on the auxiliary labels/options:
        
		restoreMenu();
				
    	if(item == this.profileItem) {
        	navigator.showScreen( 1, true );
            return;
    	}
        if(item == this.settingsItem) {
			audio.settingsPage = 0;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.soundItem) {
			audio.settingsPage = 1;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.graphicsItem) {
			audio.settingsPage = 2;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.exitItem) {
			audio.settingsPage = 3;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.aboutItem) {
        	navigator.showScreen( 2, true );
            return;
        }
        // Closing the menu in restoreMenu is all this entry does.
        if(item == this.backItem) {

            return;
        }
        // The GPS point is used only while the receiver is stopped and a device exists; a fix time
        // of 0 means no fix yet.
        if(item == connectItem) {
        	if (!sessionClock.running) {
        		if (audio.gpsDevice == null) {
        			navigator.showMessage( Strings.get((short) 201),
    						Strings.get((short) 202), 4 );
        			return;
        		} 

        		if (sessionClock.fixTime != 0) {
        			// The origin is cleared so createScreen does not switch back to mode 1 and
        			// startConnect builds the origin from the fix.
        			audio.setOrigin((Sized) null);
        			mode = 2;
        			// The return value is ignored; a request may still be started from here.
        			createScreen();
        		} else {
        			navigator.showAlert( Strings.get((short) 145),
            				Strings.get((short) 146)
            				);
        		}
        	} else {
        		navigator.showAlert( Strings.get((short) 304),
        				Strings.get((short) 305)
        				);
        	}
        	return;
        }
        
		return;
	}

    /**
     * Restores the main screen
     * 
     * @see #showSettingsMenu()
     */
    private void restoreMenu() {
    	//restore menu
    	form.removeAllItems();
    	form.append      (this.mainList);
    	form.append      (this.sideList);
		// Scrolls to index 1 of mainList.
		mainList.scrollTo(1);
		messageBox.menuVisible = false;
   		inSubMenu = false;
   		

    }
    
    /**
     * Sets-up settings menu
     * 
     * @see #restoreMenu()
     */
    private void showSettingsMenu() {
    	form.removeAllItems();

    	if(!isFirstSelected && !selectionChanged) {
    		settingsList.removeAt(0);
    	} else if(isFirstSelected && !selectionChanged) {
			settingsList.insert(0, connectItem);
    	}

    	// continueCommand is hidden while the menu is open; createScreen adds it again.
    	form.removeCommand(continueCommand);
    	
    	messageBox.menuVisible = true;
    	form.append      (this.settingsList);
    	settingsList.scrollTo(0);
    	inSubMenu = true;
    }
        
    /**
     * Returns the first wrapped line with a leading space; null gives a single space.
     */
    private String formatStatus(String string) {
    	String formatted = " ";
    	if (string == null) {
    		return formatted;
    	}
    	String[] strings = TextWrapper.wrap(string, statusItem.font,
    			textWidth, textWidth);
    	formatted += strings[0];
        return formatted;
    }
    
    /**
     * Requests a route between the selected points, taking the first point
     * from the GPS fix when in mode 2
     * 
     * @return  <code>true</code> if the request was started or the connection is not ready; otherwise - <code>false</code>
     */
	private boolean startConnect() {

		if (mode == 2) {
			if (sessionClock.fixTime != 0) {
				String title;
				if (sessionClock.fixTime <
						(System.currentTimeMillis() - 60000L)) {
					textBuffer.setLength(0);
					textBuffer.append(Strings.get((short) 147));
					textBuffer.append(' ');
					Codec.appendTime(sessionClock.fixTime , textBuffer);
					title = textBuffer.toString();
				} else {
					title = Strings.get((short) 147);
				}
				// The origin is rebuilt from the GPS fix each time, using the same label as
				// createScreen.
				selectedSession = new Panel(title,
						Strings.get((short) 147),
						sessionClock.latitudeValue,
						sessionClock.longitudeValue,
						sessionClock.course);
				audio.setOrigin(selectedSession);
					// Cached so the next createScreen does not treat this new origin as a change
					// and request again.
					cachedSession = selectedSession;
			} else if (!sessionClock.hasFix()) {
				navigator.showAlert(Strings.get((short) 145),
						Strings.get((short) 146));
				return false;
			}
		}
		
		if( RouteRecord.isFarFrom( audio.getOrigin(), audio.getDestination() ) ) {
			navigator.showAlert( Strings.get((short) 12),
					Strings.get((short) 13)
					);
			return false;
		}
		if (audio.findRoute() == null) {
			navigator.showAlert( Strings.get((short) 12),
					Strings.get((short) 14)
					);
			return false;
		} 
		if (!audio.connection.ready) {
			navigator.showMessage( Strings.get((short) 74),
					Strings.get((short) 370), 4 );
			// Returns true although nothing was requested, so createScreen also returns null here.
			return true;
		}
		audio.selectedField = 0;
		
		audio.requestType = 3;
		audio.nextRequest = 3;

		
		navigator.showScreen( 14, true );
		return true;
    
	}

	public final void setIndex(int index) {
		// Returning from screen 14 leads back to screen 0
		if (index == 14) {
			this.index = 0;
		} else {
			this.index = index;
		}
	}

	public final void onShow() {
		
	}
}
