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
public final class HomeScreen extends BaseScreen implements ActionListener {
    /**
     * Starts true because menuList is built with gpsItem at index 0, which is the layout
     * for the status label.
     */
    private boolean            startSelected = true;		///< <code>true</code> if the status label was selected; otherwise - <code>false</code>
    /**
     * Set on each label selection; showPointMenu only adds or removes gpsItem when this is
     * false, meaning the other label was chosen.
     */
    private boolean            sameLabelAgain = true;		///< <code>true</code> if the same label was selected twice in a row
    private boolean 		   hasEndPoint;					///< <code>true</code> if the second point is set; otherwise - <code>false</code>
    
	/** Current screen mode: 0 - nothing selected, 1 - first point selected, 2 - first point taken from the GPS fix. */
    private int mode = 0;
    
    /**
     * Compared by identity in createScreen: while the origin is still this object, mode 2 is kept
     * instead of switching to mode 1.
     */
    private NamedPosition	  			  	gpsPoint;		///< Point created from the last GPS fix
    /**
     * Together with cachedEnd, lets createScreen start a new route request only when the origin
     * or destination object has changed since the last one.
     */
    private static NamedPosition			cachedStart;			// Obj cache: cached session to check on reload of previous screen
    private NamedPosition					cachedEnd;				// Obj cache: cached peer to check on reload of previous screen
    public  StringBuffer		    textBuffer = new StringBuffer(30);		///< Used in different calculations (number formatting and etc.)
    /**
     * Leaves 45 pixels for the icon and margins; formatStatus wraps text to this width.
     */
    private final int            	textWidth;					///< Maximal text width
    
    private GpsReceiver 			gpsReceiver = GpsReceiver.getInstance();	///< GPS receiver
    
    private Command 				clearCommand;		///< Command that clears the selected points and route
    
    private boolean 				inSubMenu;				///< <code>true</code> if a sub-menu is currently shown; otherwise - <code>false</code>
    
    private StatusListScreen    		form;					///< The main screen that is currently shown
    private Form                mainList;				///< Contains the screen components
    private Form                sideList;    			///< Navigation menu with the information link
    
    private IconItem               startItem;				///< Refers to the first label of the screen (displays the first point)
    private IconItem               endItem;			///< Refers to the second label of the screen (displays the second point)
    
    private IconItem				infoItem;				///< Refers to the label opening screen 2

    private TextItem              nameField;				///< First static label of the route group
    private TextItem              valueField;				///< Second static label of the route group
    private TextItem              nameLabel;				///< Refers to the name of the route
    private TextItem              valueLabel;				///< Refers to the description of the route

    private TextItem		        favouritesItem;    		///< Menu entry opening screen 1
    private TextItem				personSearchItem;			///< Menu entry opening page 0 of screen 8
    private TextItem				addressSearchItem;				///< Menu entry opening page 1 of screen 8
    private TextItem				categorySearchItem;			///< Menu entry opening page 2 of screen 8
    private TextItem				mapItem;    			///< Menu entry opening screen 2
    private TextItem				backItem;				///< Menu entry that only closes the menu
    private TextItem				providerSearchItem;				///< Menu entry opening page 3 of screen 8
    private TextItem				gpsItem;			///< Menu entry using the current GPS position

    private Form                menuList;			///< Contains the sub-menu components

	/**
	 * Initialises variables and constructs the screen
	 */
    public HomeScreen() {
    	hasEndPoint = false;
    		        
    	// Commands are added to form, the text item built here, and the other items are appended
    	// to it.
    	form = new StatusListScreen(Strings.get((short) 60), Resources.formStyle);
        this.clearCommand = new Command(Strings.get((short) 214), Command.SCREEN, 3);
        
        this.mainList = new Form(false,Resources.menuStyle);
        this.mainList.alignment = 3;
        
        startItem  = createItem( null,
        				Strings.get((short) 61),
        				strings.getMapImage(11), Strings.get((short) 208));
        this.mainList.add(startItem);
        endItem  = createItem( null,
        				Strings.get((short) 61),
        				strings.getMapImage(12), Strings.get((short) 209));
        this.mainList.add(endItem);

        Form routeList = new Form(false, Resources.routeStyle);
        routeList.alignment = 0;
        
        nameField  = new TextItem(Strings.get((short) 62), null);
        valueField  = new TextItem(Strings.get((short) 63), null);
        nameLabel  = new TextItem(null, null);
        valueLabel  = new TextItem(null, null);

        routeList.add(nameField);
        routeList.add(valueField);
        routeList.add(nameLabel);
        routeList.add(valueLabel);
        
        this.mainList.add(routeList);
        

        this.sideList = new Form(false, Resources.sideStyle);
        this.sideList.alignment = 3;
        
        infoItem  = createIconItem(
        				null, strings.getIconImage(3),
        				Strings.get((short) 210));
        sideList.add(infoItem);
        
//**** construct the menu ****
        menuList = new Form(false, Resources.menuStyle);
        menuList.alignment = 3;
        
        favouritesItem = new TextItem(null, Strings.get((short) 64), Resources.itemStyle);
        favouritesItem.alignment = 2;
        favouritesItem.setCommand( cmdPaste );
        favouritesItem.listener = this;

        personSearchItem = new TextItem(null, Strings.get((short) 49), Resources.itemStyle);
        personSearchItem.alignment = 2;
        personSearchItem.setCommand( cmdPaste );
        personSearchItem.listener = this;
        
        addressSearchItem = new TextItem(null, Strings.get((short) 184), Resources.itemStyle);
        addressSearchItem.alignment = 2;
        addressSearchItem.setCommand( cmdPaste );
        addressSearchItem.listener = this;
        
        categorySearchItem = new TextItem(null, Strings.get((short) 50), Resources.itemStyle);
        categorySearchItem.alignment = 2;
        categorySearchItem.setCommand( cmdPaste );
        categorySearchItem.listener = this;
        
        mapItem  = new TextItem(null, Strings.get((short) 65), Resources.itemStyle);
        mapItem.alignment = 2;
        mapItem.setCommand( cmdPaste );
        mapItem.listener = this;

        providerSearchItem  = new TextItem(null, Strings.get((short) 289), Resources.itemStyle);
        providerSearchItem.alignment = 2;
        providerSearchItem.setCommand( cmdPaste );
        providerSearchItem.listener = this;

        backItem = new TextItem(null, Strings.get((short) 123), Resources.itemStyle);
        backItem.alignment = 2;
        backItem.setCommand( cmdPaste );
        backItem.listener = this;

        gpsItem = new TextItem(null, Strings.get((short)147), Resources.itemStyle);
        gpsItem.alignment = 2;
        gpsItem.setCommand( cmdPaste );
        gpsItem.listener = this;
        
        // gpsItem must be first: showPointMenu removes or inserts it at index 0 when the
        // selected label switches.
        menuList.add(gpsItem);        
        menuList.add(favouritesItem);
        menuList.add(personSearchItem);
        menuList.add(addressSearchItem);
        menuList.add(categorySearchItem);
        menuList.add(providerSearchItem);
        menuList.add(mapItem);
        menuList.add(backItem);
        
        menuList.focus(menuList.initialFocus);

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
        startItem.setFont(Font.getDefaultFont());
        
        form.setTicker((ScrollLabel) null);
        form.setTicker(ticker);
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
    private IconItem createItem(FormCanvas form, String label, Image image, String ticker) {
    	TitledImage item  = new TitledImage(form, label, image, ticker, Resources.itemStyle);
        item.setCommand( cmdPaste );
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
    private TitledImage createIconItem(FormCanvas form, Image image, String text) {
    	TitledImage item  = new TitledImage(form, image, text, Resources.iconStyle);
        item.setCommand( cmdPaste );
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
		form.removeCommand(clearCommand);
        form.removeCommand(cmdRetry);
        // Commands are removed before being added, so repeated calls leave one copy of each.
        form.addCommand(clearCommand);
        
		NamedPosition session = audio.getStartPoint(); 
		// A stored origin wins over the GPS fix unless it is the point made from that fix in mode
		// 2.
		if(session != null && (mode != 2 || gpsPoint != session)){
			mode = 1;
			startItem.setText(formatStatus(session.getTitle()));
		} else {
			// Mode 2 is possible only while the receiver is stopped and a fix time or a fix
			// exists; otherwise mode keeps its old value.
			if (!gpsReceiver.running && (gpsReceiver.fixTime != 0 ||
					gpsReceiver.hasFix())) {
				mode = 2;
				// A fix older than 60000 ms (one minute) has its time appended to the label.
				if (gpsReceiver.fixTime < (System.currentTimeMillis() -
						60000L)) {
					textBuffer.setLength(0);
					textBuffer.append(Strings.get((short) 147));
					textBuffer.append(' ');
					Coords.appendTime(gpsReceiver.fixTime , textBuffer);
					startItem.setText(textBuffer.toString());
				} else {
					startItem.setText(Strings.get((short) 147));
				}
			} else {
				startItem.setText(Strings.get((short) 61));
			}
			
		}
		
		NamedPosition peer = audio.getEndPoint();
		
		if (peer == null) {
			hasEndPoint = false;
			endItem.setText(Strings.get((short) 61));
		} else {
			hasEndPoint = true;
			endItem.setText(formatStatus(peer.getTitle()));
		}
		
		// Update route information
		RouteRecord route = audio.routeRequest;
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
			
			nameLabel.setText(route.timeText);
			valueLabel.setText(route.distanceText);
			form.removeCommand(clearCommand);
			form.addCommand(clearCommand);
		}

		// A route is requested only when both points are known.
		if( mode == 0 || !hasEndPoint) {
			return form;
		}
		
		// Reference comparison: the same point objects do not trigger a second request.
		if( cachedStart != audio.getStartPoint() || cachedEnd != audio.getEndPoint()) {
			cachedStart = audio.getStartPoint();
			cachedEnd = audio.getEndPoint();
			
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
				nameLabel.setText(route.timeText);
				valueLabel.setText(route.distanceText);
			}
			
			form.removeCommand( clearCommand );
			form.addCommand(clearCommand);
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
			audio.counter = 0;
			
			navigator.showScreen( index, false );
			return;
		}
		
		if( command == cmdRetry ) {
			// With no connection ready, a message is shown and no request is made.
			if (!audio.gpsStatus.fullRight) {
				navigator.showMessage( Strings.get((short) 74),
						Strings.get((short) 370), 4 );
				return;
			}
			if (audio.buildRoute() != null) {
				audio.counter = 0;
				
				// Request type 3 asks for a route; screen 14 shows its progress.
				audio.pendingRequests = 3;
				audio.returnState = 3;
				
				navigator.showScreen( 14, true );
			}
			return;
		}

		// Clears both points, positions and route and brings the labels back to their empty text.
		if( command == clearCommand ) {
			// Clear the selected points and route
			audio.pendingSelection = null;
			audio.map.removeMarkers( 0 );
			audio.map.removeMarkers( 1 );
			
			audio.clearRoute();
        		
			mode = 0;
			
			audio.setStartPoint((ListItemInfo) null);
			
			startItem.setText(Strings.get((short) 61));

			hasEndPoint = false;
			audio.setEndPoint((ListItemInfo) null);
			// Reset so that choosing the same destination object again still starts a request in
			// createScreen.
			cachedEnd = null;
			endItem.setText(Strings.get((short) 61));

			nameLabel.setText((String) null);
			valueLabel.setText((String) null);
			
			form.removeCommand(cmdRetry);
			form.removeCommand(cmdExit);
			return;
		}

		// With a route, request type 6 is issued on screen 26; without one, only an alert is
		// shown.
		if( command == cmdExit ) {
			if (audio.routeRequest != null) {
				
				audio.returnState = 3;
				
				audio.pendingRequests = 6;
				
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
    public final void onItemCommand( Command command, FormItem item ) {
		if(item == startItem) {
    		// Sets sameLabelAgain when the same label is picked twice in a row, so the menu is
    		// left unchanged.
    		if (this.startSelected) {
				this.sameLabelAgain = true;
    		} else {
    			this.sameLabelAgain = false;
    		}
        	this.startSelected = true;
        	showPointMenu();
        	audio.counter = 1;
        	return;
		}
		
		if(item == endItem) {
    		if (!this.startSelected) {
				this.sameLabelAgain = true;
    		} else {
    			this.sameLabelAgain = false;
    		}
        	this.startSelected = false;
        	showPointMenu();
        	audio.counter = 2;
        	return;
		}
		
        if(item == this.infoItem) {
        	navigator.showScreen( 2, true );
            return;
        }
        
        // If clicked on the auxiliary labels/options:
        
		restoreMenu();
				
    	if(item == this.favouritesItem) {
        	navigator.showScreen( 1, true );
            return;
    	}
        if(item == this.personSearchItem) {
			audio.sortField = 0;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.addressSearchItem) {
			audio.sortField = 1;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.categorySearchItem) {
			audio.sortField = 2;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.providerSearchItem) {
			audio.sortField = 3;
        	navigator.showScreen( 8, true );
            return;
        }
        if(item == this.mapItem) {
        	navigator.showScreen( 2, true );
            return;
        }
        // Closing the menu in restoreMenu is all this entry does.
        if(item == this.backItem) {

            return;
        }
        // The GPS point is used only while the receiver is stopped and a device exists; a fix time
        // of 0 means no fix yet.
        if(item == gpsItem) {
        	if (!gpsReceiver.running) {
        		if (audio.gpsUrl == null) {
        			navigator.showMessage( Strings.get((short) 201),
    						Strings.get((short) 202), 4 );
        			return;
        		} 

        		if (gpsReceiver.fixTime != 0) {
        			// The origin is cleared so createScreen does not switch back to mode 1 and
        			// startConnect builds the origin from the fix.
        			audio.setStartPoint((ListItemInfo) null);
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
     * @see #showPointMenu()
     */
    private void restoreMenu() {
    	//restore menu
    	form.clear();
    	form.append      (this.mainList);
    	form.append      (this.sideList);
		// Scrolls to index 1 of mainList.
		mainList.focus(1);
		form.addCommand(clearCommand);
		ticker.hidden = false;
   		inSubMenu = false;
   		

    }
    
    /**
     * Sets-up settings menu
     * 
     * @see #restoreMenu()
     */
    private void showPointMenu() {
    	form.clear();

    	if(!startSelected && !sameLabelAgain) {
    		menuList.removeItem(0);
    	} else if(startSelected && !sameLabelAgain) {
			menuList.insert(0, gpsItem);
    	}

    	// clearCommand is hidden while the menu is open; restoreMenu and createScreen add it again.
    	form.removeCommand(clearCommand);
    	
    	ticker.hidden = true;
    	form.append      (this.menuList);
    	menuList.focus(0);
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
    	String[] lines = TextUtil.wrap(string, startItem.font,
    			textWidth, textWidth);
    	formatted += lines[0];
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
			if (gpsReceiver.fixTime != 0) {
				String title;
				if (gpsReceiver.fixTime <
						(System.currentTimeMillis() - 60000L)) {
					textBuffer.setLength(0);
					textBuffer.append(Strings.get((short) 147));
					textBuffer.append(' ');
					Coords.appendTime(gpsReceiver.fixTime , textBuffer);
					title = textBuffer.toString();
				} else {
					title = Strings.get((short) 147);
				}
				// The origin is rebuilt from the GPS fix each time, using the same label as
				// createScreen.
				gpsPoint = new Waypoint(title,
						Strings.get((short) 147),
						gpsReceiver.latitudeValue,
						gpsReceiver.longitudeValue,
						gpsReceiver.course);
				audio.setStartPoint((ListItemInfo) gpsPoint);
					// Cached so the next createScreen does not treat this new origin as a change
					// and request again.
					cachedStart = gpsPoint;
			} else if (!gpsReceiver.hasFix()) {
				navigator.showAlert(Strings.get((short) 145),
						Strings.get((short) 146));
				return false;
			}
		}
		
		if( RouteRecord.isFarFrom( audio.getStartPoint(), audio.getEndPoint() ) ) {
			navigator.showAlert( Strings.get((short) 12),
					Strings.get((short) 13)
					);
			return false;
		}
		if (audio.buildRoute() == null) {
			navigator.showAlert( Strings.get((short) 12),
					Strings.get((short) 14)
					);
			return false;
		} 
		if (!audio.gpsStatus.fullRight) {
			navigator.showMessage( Strings.get((short) 74),
					Strings.get((short) 370), 4 );
			// Returns true although nothing was requested, so createScreen also returns null here.
			return true;
		}
		audio.counter = 0;
		
		audio.pendingRequests = 3;
		audio.returnState = 3;

		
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
