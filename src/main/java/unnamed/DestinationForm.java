/*
 * Runs a multi-step wizard on one FormCanvas whose list is rebuilt from the current step.
 * buildForm fills the list for that step, and getScreen, onHideScreen and each confirm in
 * commandAction clear the list and rebuild it. setState stores the calling screen in state and
 * presets the start step, the offered options and sometimes choice and mode. Each confirm moves
 * step on, using the selected index, and keeps the picks in choice, mode, address and message.
 * Confirming step 8 copies the picks into gameState and shows screen 14; cancel returns to the
 * screen kept in state.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

public final class DestinationForm extends BaseScreen
{
	/**
	 * Set in step 4 only when the picked contact has several values for fieldKey; step 6 lists
	 * those values and reads them back.
	 */
	private Contact contact;
	/**
	 * Contacts listed in step 4, where list index i is contacts[i]. Taken from gameState.contacts
	 * in mode 1 and from savedContacts otherwise.
	 */
	private Contact[] contacts;

	/**
	 * Step 0 entries, kept so commandAction can find the picked item by identity; each is assigned
	 * only when its entry is appended.
	 */
	public TextItem noGpsItem;
	public TextItem gpsItem;
	public TextItem endPointItem;
	public TextItem routeItem;
	public TextItem favoriteItem;

	public TextItem titleItem = new TextItem( "", null, Labels.ITEM );

	// bit set of the entries offered in step 0
	private int		options;
	// current step of the wizard
	private int		step;
	/**
	 * Set in step 0 or by setState; it picks the message prompt in step 7 and the point stored in
	 * step 8. Value 6 comes only from setState and matches no point case in step 8.
	 */
	private int		choice;
	/**
	 * 1 after the first entry of step 1 or for the route, otherwise 2. Mode 1 reads e-mail values
	 * and takes free text; mode 2 reads telephone values, uses a phone-number field and adds a
	 * port to serverUrl.
	 */
	private int		mode;
	// contact field the address is read from
	private int		fieldKey;
	/**
	 * Taken from a contact value in steps 4 and 6 or from textField in step 5; shown and committed
	 * in step 8.
	 */
	private String	address;
	/**
	 * Read in step 7 and stored as gameState.tag in step 8.
	 */
	private String	message;

	/**
	 * The one displayable for every step; getScreen always returns it.
	 */
	private FormCanvas		form	= new FormCanvas(strings.get((short) 132), false, Labels.SCREEN);
	private Form			list	= new Form( true, Labels.LIST_LAYOUT );

	/**
	 * Set only while step 5 is shown, and cleared once its text is read.
	 */
	private InputField		textField;
	private InputField		messageField;

	public DestinationForm()
	{
		form.addCommand(commandMenu);
		form.addCommand(commandCancel);
		form.setCommandListener(this);
	}

	/**
	 * Expects list to be cleared first. Entries are appended in a fixed order, so the indices
	 * commandAction reads match this order.
	 */
	private void buildForm()
	{
		this.form.setTitle(this.titleItem);

		// Step 5 holds a text field, so it gets the input layout.
		if(step == 5) {
			this.form.setContent(this.list, Labels.INPUT_LAYOUT);	
		}
		else {
			this.form.setContent(this.list, Labels.LIST_LAYOUT);
		}
		switch(step)
		{
			case 0:
				titleItem.setLabel(strings.get((short) 393));
				// Bits 1 and 2 are each checked against the current fix, so at most one of the GPS
				// and no-GPS entries appears.
				if ((this.options & 1) != 0 && GpsTracker.getInstance().hasValidFix())
				{
					this.gpsItem = new TextItem(null, strings.get((short) 401), Labels.ITEM);
					this.gpsItem.alignment = 3;
					list.append(this.gpsItem);
				}
				if ((this.options & 2) != 0 && GpsTracker.getInstance().hasValidFix() == false)
				{
					this.noGpsItem = new TextItem(null, strings.get((short) 402), Labels.ITEM);
					this.noGpsItem.alignment = 3;
					list.append(this.noGpsItem);
				}
				// The end-point, route and favourite entries also need their gameState data to
				// exist, even when their bit is set.
				if ((this.options & 4) != 0 && this.gameState.getEndPoint() != null )
				{
					this.endPointItem = new TextItem(null, strings.get((short) 403), Labels.ITEM);
					this.endPointItem.alignment = 3;
					list.append(this.endPointItem);
				}
				if ((this.options & 8) != 0 && this.gameState.routeRequest != null)
				{
					this.routeItem = new TextItem(null, strings.get((short) 117), Labels.ITEM);
					this.routeItem.alignment = 3;
					list.append(this.routeItem);
				}
				
				if ((this.options & 16) != 0 && this.gameState.mapState != null)
				{
					this.favoriteItem = new TextItem(null, strings.get((short) 404), Labels.ITEM);
					this.favoriteItem.alignment = 3;
					list.append(this.favoriteItem);
				}	
				break;
			case 1:
				this.titleItem.setLabel(strings.get((short) 394));
				TextItem entry = new TextItem(null, strings.get((short) 398), Labels.ITEM);
				entry.alignment = 3;
				list.append(entry);

				entry = new TextItem(null, strings.get((short) 405), Labels.ITEM);
				entry.alignment = 3;
				list.append(entry);
				break;
			case 2:
				this.titleItem.setLabel(strings.get((short) 395));
				entry = new TextItem(null, strings.get((short) 406), Labels.ITEM);
				entry.alignment = 3;
				list.append(entry);

				entry = new TextItem(null, strings.get((short) 407), Labels.ITEM);
				entry.alignment = 3;
				list.append(entry);
				break;
			case 3:
				this.titleItem.setLabel(strings.get((short) 396));

				// For KIND_THIRD the first entry is left out and the only entry sits at index 0;
				// step 3 in commandAction matches this by always going to step 5.
				if(this.gameState.kind != AppState.KIND_THIRD) {
					entry = new TextItem(null, strings.get((short) 203), Labels.ITEM);
					entry.alignment = 3;
					list.append(entry);
				}
				
				entry = new TextItem(null, strings.get((short) 408), Labels.ITEM);
				entry.alignment = 3;
				list.append(entry);
				break;
			case 4:
				// KIND_THIRD has no contacts step: step falls back to 3 and nothing is appended.
				if (this.gameState.kind == AppState.KIND_THIRD) {
					step = 3;
					break;
				}
				if( this.gameState.kind == AppState.DEFAULT_KIND )
				{					
					// The loader is scheduled on each build of this step, and the list shows
					// whatever contact array gameState holds at this moment.
					this.gameState.menu.schedule(new ContactLoader(50));
				}
				

				if( mode == 1 ) {
					titleItem.setLabel( strings.get((short) 399) );
					contacts = gameState.contacts;
				} else {
					titleItem.setLabel( strings.get((short) 397) );
					contacts = gameState.savedContacts;
				}

				//show contacts
				if(contacts != null)
				{
					// explicit info if contact list empty
					if (contacts.length == 0)
					{
						// The placeholder uses flags 0 instead of Labels.ITEM, and hasItems is
						// cleared so no contact counts as offered.
						entry = new TextItem(null, strings.get((short) 451), 0);
						this.list.append(entry);
						this.form.hasItems = false;
					}
					else
					{
						for (int i = 0; i < contacts.length; i++)
						{
							// formatted name
							String name = contacts[i].getString(Contact.FORMATTED_NAME, 0);
							entry = new TextItem(null, name, Labels.ITEM);
							entry.alignment = 3;
							list.append(entry);
						}
						this.form.hasItems = true;
					}
				}
				break;
			case 5:
				// Mode 2 asks for a phone number; mode 1 drops PHONENUMBER so any characters can
				// be typed.
				int flags = TextField.NON_PREDICTIVE | TextField.PHONENUMBER;
				if(mode == 1) {
					flags = TextField.NON_PREDICTIVE;
					this.titleItem.setLabel(strings.get((short) 398));
				} else {
					this.titleItem.setLabel(strings.get((short) 316));					
				}
				this.textField = new InputField("", null, 30, flags, Labels.INPUT);
				this.list.append(this.textField);
				break;
				
			case 6:
				this.titleItem.setLabel(strings.get((short) 397));

				// Lists every value of field fieldKey, so the selected index can be read back with the
				// same fieldKey in commandAction.
				for (int i = 0; i < this.contact.countValues(fieldKey); i++)
				{
					String name = contact.getString(fieldKey, i);
					entry = new TextItem(null, name, Labels.ITEM);
					entry.alignment = 3;
					list.append(entry);
				}
				break;
			case 7:
				this.titleItem.setLabel(strings.get((short) 400));

				// Picks the prompt of the message field from choice; choices 1 and 2 share one
				// prompt.
				switch (choice)
				{
					case 1:
					case 2:
						messageField = new InputField(null, strings.get((short) 409), 100, TextField.ANY);
						break;
					case 3:
						messageField = new InputField(null, strings.get((short) 410), 100, TextField.ANY);
						break;
					case 4:
						messageField = new InputField(null, strings.get((short) 426), 100, TextField.ANY);
						break;
					case 5:
						messageField = new InputField(null, strings.get((short) 411), 100, TextField.ANY);
						break;
					case 6:
						messageField = new InputField(null, strings.get((short) 427), 100, TextField.ANY);
						break;
				}
				this.list.append(messageField);
				break;
			case 8:
				this.titleItem.setLabel(strings.get((short) 132));
				String fieldLabel = null;
				if (mode == 1)
				{
					fieldLabel = strings.get((short) 59);
				}
				else
				{
					fieldLabel = strings.get((short) 316);
				}
				// Shows address and message joined by a space for review before the commit; the
				// label follows mode.
				entry = new TextItem(fieldLabel, address + " " + message);
				entry.alignment = 0;
				this.list.append(entry);
				break;
		}
	}

	/**
	 * Rebuilds from the current step each time the screen is fetched, so it reflects what setState
	 * preset.
	 */
	public Displayable getScreen()
	{
		this.form.reset();
		this.list.clear();
		this.buildForm();
		return this.form;
	}

	/**
	 * commandMenu and commandLocate both confirm the current step; after the switch the list is
	 * rebuilt for the new step, step 8 included.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == commandMenu || c == commandLocate)
		{
			// Index into the list as built for the current step.
			int index = this.list.selectedIndex;
			switch(step)
			{
				case 0: // initial state
					TextItem item = (TextItem) list.get(index);					
					// Items are matched by identity against the fields set in step 0; choice keeps
					// its earlier value when none matches. The GPS position gives 1, the map 2, the end
					// point 3, the route 4, the favourite 5.
					if(item == noGpsItem) 
						choice = 2;
					else if(item == gpsItem) 
						choice = 1;
					else if(item == endPointItem) 
						choice = 3;
					else if(item == routeItem) 
						choice = 4;		
					else if(item == favoriteItem) 
						choice = 5;
					
					// Every step-0 pick goes on to the mode question except the route.
					step = 1;	
					// The route entry skips the mode question and always uses mode 1.
					if(choice == 4) {
						mode = 1;
						step = 2;
					}
					break;
				case 1:
					// Index 0 is the first entry of step 1 and gives mode 1.
					if (index == 0)
					{
						mode = 1;
					}
					else
					{
						mode = 2;
					}
					step = 3;
					break;
				
				case 2:
					step = 3;
					break;
				
				case 3:
					
					// Otherwise index 0 opens the contact list and index 1 the manual entry.
					if(gameState.kind==AppState.KIND_THIRD) {
						step = 5;
					}
					else
						step = index==0?4:5;
					break;
					
				case 4:// select contact
					// no contacts loaded, or only the 'no contacts' string: back to the choice
					if( contacts==null || contacts.length==0) { step=3;break; }
					
					// e-mail or telephone field
					fieldKey = (mode == 1 ? Contact.EMAIL : Contact.TEL);
					// With several values step 6 lets the user pick one; otherwise the first value
					// is taken at once. Example: a contact with two e-mail addresses in mode 1
					// goes to step 6.
					if (contacts[index].countValues(fieldKey) > 1)
					{
						step = 6;
						contact = contacts[index];
					}
					else
					{
						step = 7;
						address = contacts[index].getString(fieldKey, 0);
					}
					// Clears the flag that the step-4 build set for the contact list.
					this.form.hasItems = false;
					break;
					
				case 5:
					address = this.textField.getText();
					this.textField = null;
					step = 7;
					break;
					
				case 6: 
					// index matches the order in which step 6 appended the values of the same
					// fieldKey.
					address = contact.getString(fieldKey, index);
					step = 7;
					break;
					
				case 7:
					message = ((TextItem) list.get(index)).text;
					step = 8;
					break;
				case 8:// confirm commit
					// Commits the picks: tag gets the message, then the branch on mode sets
					// serverUrl, ready and pendingRequests, and lastPoint when a point is found.
					gameState.tag = message;
					if (mode==1)
					{
						gameState.serverUrl = address;
						gameState.ready = false;
						// Any exception in this block is caught and dropped, so the screen switch
						// below still runs.
						try
						{
							// Route: only pendingRequests changes and no point is looked up.
							if (choice == 4) {
								gameState.pendingRequests = 6;
							}
							else {
								gameState.pendingRequests = 17;
								ListItemInfo location = null;
								switch (choice)
								{
									case 1:
										if(GpsTracker.getInstance().hasValidFix()) {
											location = GpsTracker.getInstance().buildPosition();
										}
										break;
									case 2:
										location = gameState.map.centerPosition();
										break;
									case 3:
										location = gameState.getEndPoint();
										break;
									case 5:
										// Favourite replaces the 17 set above and leaves location
										// null.
										this.gameState.pendingRequests = 4;
										break;
								}
								// With no fix, or a choice outside the cases, location stays null
								// and the earlier lastPoint is kept.
								if (location != null)
								{
									gameState.lastPoint = location;
								}
							}
						}
						catch (Exception ex)
						{
						}
					}
					else
					{
						// Mode 2 appends a fixed port to the address.
						gameState.serverUrl = (address + ":16235");
						gameState.ready = true;
						// A null address returns here, after serverUrl and ready are set but
						// before pendingRequests, lastPoint and the screen change.
						if(address == null) return;
						ListItemInfo point = null;
						gameState.pendingRequests = 16;

						switch (choice)
						{
							case 1:
								if(GpsTracker.getInstance().hasValidFix()) {
									point = GpsTracker.getInstance().buildPosition();
								}
								break;
							case 2:
								point = this.gameState.map.centerPosition();
								break;
							case 3:
								point = this.gameState.getEndPoint();
								break;
							case 5:
								// Favourite: 15 replaces 16 and no point is stored.
								this.gameState.pendingRequests = 15;
								break;
						}
						if (point != null)
						{
							gameState.lastPoint = point;
						}
					}
					// Passes on the screen that opened the wizard, as stored by setState.
					this.gameState.distance = this.state;
					resources.showScreen(14, true);
					break;
			}

			form.reset();
			list.clear();
			buildForm();
		}
		else if (c == commandCancel)
		{
			// Cancel returns to the screen stored by setState, from any step.
			resources.showScreen(this.state, false);
		}
	}

	/**
	 * Rebuilds the list for the current step, as getScreen does, without returning the form.
	 */
	public void onHideScreen()
	{
		form.reset();
		list.clear();
		buildForm();
	}

	/**
	 * Runs before getScreen to choose the start step and what step 0 offers. Screens not listed
	 * leave step, choice, options and mode unchanged, but every screen is stored in state.
	 */
	public void setState(int screen)
	{
		// where to go
		switch (screen)
		{
			case 0:
			case 2:
			case 9:
			{
				// Bits 2, 4 and 8 offer the no-GPS, end-point and route entries; bit 1 adds the
				// GPS entry when there is a fix.
				this.options = 2 | 8 | 4;
				if(GpsTracker.getInstance().hasValidFix()) {
					this.options |= 1;
				}
				step = 0;
			} break;
			case 1:
			case 5:{
				// Favourite: skips step 0 and starts at the mode question.
				this.choice = 5;
				this.options = 16;
				this.step = 1;
			}
				break;
				
			case 3:{
				// Route: the same settings as picking the route entry in step 0, starting at step
				// 2.
				this.options = 8;
				this.choice = 4;
				this.mode = 1;
				this.step = 2;
			}
				break;
				
			case 13:
			case 15:
			case 17:{
				// Starts at the mode question; options keep their earlier value.
				this.choice = 6;
				this.step = 1;					
			}
				break;
				
			case 19: {
				// GPS position preset; starts at the mode question.
				this.options = 1;
				this.choice = 1;
				this.step = 1;
			}
			break;
		} // end switch
		
		this.state = screen;
	}

	
}
