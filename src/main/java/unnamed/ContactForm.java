/*
 * Runs a wizard of up to nine steps on one FormCanvas. It picks where a point comes from, a mode,
 * a recipient value taken from contacts or typed in, and a message, then writes the result into
 * the game state and opens screen 14. step decides which rows refresh puts into list and how
 * commandAction reads the selection. commandAction moves step on, then clears list and calls
 * refresh to build the next page. setState chooses the starting step and presets options, choice
 * and mode for each entry point. mode, choice, fieldKey, selectedValue and message carry the
 * answers between steps and are read together at step 8.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

public final class ContactForm extends BaseScreen {

    private FormCanvas form = new FormCanvas(BaseScreen.strings.getString((short)132), false,
    		Resources.TITLE_STYLE);
    /**
     * Rows of the current step; refresh only appends to it, so callers clear it first, and its
     * selectedIndex is the row the commands act on.
     */
    private Form list;
    // decision objects
    public TextItem gpsItem;
    public TextItem noGpsItem;
    public TextItem endPointItem;
    public TextItem routeItem;
    public TextItem favoriteItem;
    // wizard state info
    public TextItem label = new TextItem("", null, Resources.ITEM_STYLE);
    /**
     * Mode 1 reads email addresses from gameState.contacts, and any other value reads phone
     * numbers from savedContacts; mode also decides how step 8 stores the result.
     */
    private int mode;
    /**
     * Bit mask of step-0 rows: 0x01 gpsItem (needs a fix), 0x02 noGpsItem (needs no fix), 0x04
     * endPointItem (needs an end point), 0x08 routeItem (needs a routeRequest) and 0x10
     * favoriteItem (needs mapState).
     */
    private int options;
    private int step;
    /**
     * Holds 1 to 6, set by the step-0 row or by setState; step 7 picks the message field by it,
     * and step 8 picks the pendingRequests value and the point.
     */
    private int choice;
    // record state info
    private int fieldKey;
    /**
     * Row k of the step-4 list is contacts[k].
     */
    private Contact[] contacts;
    private String selectedValue;
    private String message;
    private Contact selectedContact;
    private InputField textInput;
    private InputField messageField;

    public ContactForm() {
        super();
        list = new Form(true, Resources.MENU_STYLE);
        form.addCommand(commandMenu);
        form.addCommand(commandCancel);
        form.setCommandListener(this);
    }

    /**
     * Sets the title and content style, then appends the rows for the current step to list and
     * sets label's text.
     */
    private void refresh() {
    	this.form.setTitle(this.label);
    	// Step 5 holds a text input, so it gets the input menu style.
    	if (this.step == 5) {
    		this.form.setContent(this.list, Resources.INPUT_MENU_STYLE);
    	} else {
			this.form.setContent(this.list, Resources.MENU_STYLE);
    	}
    	switch (this.step) {
			case 0: {  // choose the source
				this.label.setText(BaseScreen.strings.getString((short)393));
				// The fix is checked again here, so a fix lost or gained since setState decides
				// which GPS row appears; with options 15 exactly one of the two shows.
				if ((this.options & 0x01) != 0 && GpsTracker.getInstance().hasValidFix()) {
					this.gpsItem = new TextItem(null,
			    		BaseScreen.strings.getString((short) 401), Resources.ITEM_STYLE);
					this.gpsItem.alignment = 3;
					this.list.add(this.gpsItem);
				}
				if ((this.options & 0x02) != 0 && !GpsTracker.getInstance().hasValidFix()) {
					this.noGpsItem = new TextItem(null,
			    		BaseScreen.strings.getString((short) 402), Resources.ITEM_STYLE);
					this.noGpsItem.alignment = 3;
					this.list.add(this.noGpsItem);
				}
				if ((this.options & 0x04) != 0 && BaseScreen.gameState.getEndPoint() != null) {
					this.endPointItem = new TextItem(null,
			    		BaseScreen.strings.getString((short) 403), Resources.ITEM_STYLE);
					this.endPointItem.alignment = 3;
					this.list.add(this.endPointItem);
				}
				if ((this.options & 0x08) != 0 && BaseScreen.gameState.routeRequest != null) {
					this.routeItem = new TextItem(null, BaseScreen.strings.getString((short) 117), Resources.ITEM_STYLE);
					this.routeItem.alignment = 3;
					this.list.add(this.routeItem);
				}
				if ((this.options & 0x10) != 0 && 
						BaseScreen.gameState.mapState != null) {
					this.favoriteItem = new TextItem(null,
			    		BaseScreen.strings.getString((short) 404), Resources.ITEM_STYLE);
					this.favoriteItem.alignment = 3;
					this.list.add(this.favoriteItem);
				}
				break;
			}
			case 1: { // choose between the two modes
				this.label.setText(BaseScreen.strings.getString((short)394));
				TextItem send = new TextItem(null,
		    		BaseScreen.strings.getString((short) 398), Resources.ITEM_STYLE);
				send.alignment = 3;
				this.list.add(send);
				TextItem directions = new TextItem(null,
			    		BaseScreen.strings.getString((short) 405), Resources.ITEM_STYLE);
				directions.alignment = 3;
				this.list.add(directions);
				break;
			}
			case 2: {
				this.label.setText(BaseScreen.strings.getString((short)395));
				TextItem car = new TextItem(null,
						BaseScreen.strings.getString((short) 406), Resources.ITEM_STYLE);
				car.alignment = 3;
				this.list.add(car);
				TextItem bike = new TextItem(null,
			    		BaseScreen.strings.getString((short) 407), Resources.ITEM_STYLE);
				bike.alignment = 3;
				this.list.add(bike);
				break;
			}
			case 3: { // pick from contacts or enter by hand
				this.label.setText(BaseScreen.strings.getString((short)396));
				TextItem phone = new TextItem(null,
					BaseScreen.strings.getString((short)203), Resources.ITEM_STYLE);
				phone.alignment = 3;
				this.list.add(phone);
				TextItem email = new TextItem(null,
				    BaseScreen.strings.getString((short) 408), Resources.ITEM_STYLE);
				email.alignment = 3;
				this.list.add(email);
				break;
			}
			case 4: { // contact list
				if (BaseScreen.gameState.kind == AppState.DEFAULT_KIND) {
					BaseScreen.gameState.menu.schedule(new ContactLoader(50));
				}
				if (this.mode == 1) {
					this.label.setText(BaseScreen.strings.getString((short) 399));
					this.contacts = BaseScreen.gameState.contacts;
				} else {
					this.label.setText(BaseScreen.strings.getString((short) 397));
					this.contacts = BaseScreen.gameState.savedContacts;
				}
				if (this.contacts != null) {
					for (int i = 0; i < contacts.length; i++) {
						String contactName = this.contacts[i].getString(
								Contact.FORMATTED_NAME, 0);
						TextItem item = new TextItem(null, contactName,
								Resources.ITEM_STYLE);
						item.alignment = 3;
						this.list.add(item);
					}
				}
				// hasItems stays set while the contact list shows; commandAction clears it when
				// leaving step 4.
				this.form.hasItems = true;
				break;
			}
			case 5:
				int textFormat = 0;
				// Mode 1 takes free text, while other modes add PHONENUMBER; the field holds at
				// most 30 characters.
				if (this.mode == 1) {
					textFormat = TextField.NON_PREDICTIVE;
					this.label.setText(BaseScreen.strings.getString((short)398));
				} else {
					textFormat = TextField.NON_PREDICTIVE | TextField.PHONENUMBER;
					this.label.setText(BaseScreen.strings.getString((short)316));
				}
				this.textInput = new InputField("", null, 30, textFormat, Resources.INPUT_STYLE);
				this.list.add(this.textInput);
				break;
			case 6: { // values of the selected contact
				this.label.setText(BaseScreen.strings.getString((short)397));
				// fieldKey and selectedContact come from commandAction at step 4, which leads here
				// only when the contact has more than one value.
				for (int i = 0; i < this.selectedContact.countValues(this.fieldKey); i++) {
					String value = this.selectedContact.getString(this.fieldKey, i);
					TextItem item = new TextItem(null, value,
			    		Resources.ITEM_STYLE);
					item.alignment = 3;
					this.list.add(item);
				}
				break;
			}
			case 7:
				this.label.setText(BaseScreen.strings.getString((short) 400));
				// Any choice outside 1 to 6 leaves messageField holding its previous value.
				switch (this.choice) {
				    case 1:
				    case 2:
				        this.messageField = new InputField(null, BaseScreen.strings.getString((short) 409),
							100, TextField.ANY, Resources.ITEM_STYLE);
				    	break;
					case 3:
	        			this.messageField = new InputField(null,
	        	       			BaseScreen.strings.getString((short) 410), 100, TextField.ANY, Resources.ITEM_STYLE);
	        			break;
	        		case 4:
	        			this.messageField = new InputField(null,
	        	        	   BaseScreen.strings.getString((short)426), 100, TextField.ANY, Resources.ITEM_STYLE);
	        			break;
	        		case 5:
	        			this.messageField = new InputField(null,
							BaseScreen.strings.getString((short) 411), 100, TextField.ANY, Resources.ITEM_STYLE);
							break;
					case 6:
						this.messageField = new InputField(null,
							BaseScreen.strings.getString((short) 427), 100, TextField.ANY, Resources.ITEM_STYLE);
							break;
				}
				this.list.add(this.messageField);
				break;
			case 8: {  // confirm pick (display selection)
				this.label.setText(BaseScreen.strings.getString((short) 132));
				String fieldLabel = "";
				if (this.mode == 1) {
					fieldLabel = BaseScreen.strings.getString((short) 59);
				} else {
					fieldLabel = BaseScreen.strings.getString((short) 316);
				}
				// With selectedValue "555" and message "Home", the text reads "555 Home".
				TextItem item = new TextItem(fieldLabel,
						this.selectedValue + " " + this.message);
				item.alignment = 0;
				this.list.add(item);
			}
     	}
	}

	public final Displayable getScreen() {
   		refresh();
   		return this.form;
	}

	/**
	 * Reads the selection for the current step, stores the answer and advances step, then rebuilds
	 * the page; cancel returns to the screen recorded by setState.
	 */
	public final void commandAction(Command cmd, Displayable target) {
		if (cmd == this.commandMenu || cmd == this.commandLocate) {
	        // Row index into list, also used as an index into contacts at step 4 and into the
	        // contact's values at step 6.
	        int responseIndex = this.list.selectedIndex;
	        TextItem choice;
	        switch (this.step)
	        {
				case 0: {
					choice = (TextItem) this.list.get(responseIndex);
					// Rows are matched by identity; a row that matches none leaves choice as it
					// was.
					if (choice == this.noGpsItem) {
						this.choice = 2;
					} else if (choice == this.gpsItem) {
						this.choice = 1;
					} else if (choice == this.endPointItem) {
						this.choice = 3;
					} else if (choice == this.routeItem) {
						this.choice = 4;
					} else if (choice == this.favoriteItem) {
						this.choice = 5;
					}
					this.step++;
					// A route pick sets mode 1 and skips the mode page, so step goes from 0
					// straight to 2.
					if (this.choice == 4) {
						this.mode = 1;
						this.step++;
					}
					break;
				}
				case 1: {
					if (responseIndex == 0) {
						this.mode = 1;
					} else {
						this.mode = 2;
					}
					// Skips step 2, going from 1 to 3.
					this.step += 2;
					break;
				}
				case 2: {
					this.step++;
					break;
				}
				case 3: {
				    // Row 0 leads to the contact list (step 4) and the other row to typed entry
				    // (step 5).
				    if (responseIndex == 0) {
				    	this.step += 1;
				    } else {
				    	this.step += 2;
				    }
					break;
				}
				case 4: {
					// With no contacts the list has no rows, so the command sends the wizard back
					// to step 3.
					if (this.contacts == null || this.contacts.length == 0) {
						this.step = 3;
						break;
					}
					this.fieldKey = (this.mode == 1) ? Contact.EMAIL : Contact.TEL;
					// A contact with several values goes to step 6 to choose one; otherwise value
					// 0 is taken and step 6 is skipped, landing on 7.
					if (this.contacts[responseIndex].countValues(this.fieldKey) > 1) {
						this.step += 2;
						this.selectedContact = this.contacts[responseIndex];
					} else {
						this.step += 3;
						this.selectedValue = this.contacts[responseIndex].getString(
								this.fieldKey, 0);
					}
					this.form.hasItems = false;
					break;
				}
				case 5: {
					// Typed text skips step 6; refresh builds a new textInput the next time step 5
					// is shown.
					this.selectedValue = this.textInput.getText();
					this.textInput = null;
					this.step += 2;
					break;
				}
				case 6: {
					this.selectedValue = this.selectedContact.getString(this.fieldKey,
							responseIndex);
					this.step++;
					break;
				}
				case 7: {
					choice = (TextItem) this.list.get(responseIndex);
					// message is the text of the chosen row.
					this.message = choice.text;
					this.step++;
					break;
				}
				case 8: {
					BaseScreen.gameState.tag = this.message;
					// Mode 1 stores the value as it is with ready false; mode 2 stores it with
					// ":16235" appended and ready true.
					if (this.mode == 1) {
						BaseScreen.gameState.serverUrl = this.selectedValue;
						BaseScreen.gameState.ready = false;
						try {
							// A route pick needs no point. Other choices set pendingRequests to 17
							// and take a point for 1 to 3: the GPS position if there is a fix, the
							// map centre, or the end point. Choice 5 changes pendingRequests
							// instead, and any exception is swallowed so the screen still changes.
							if (this.choice == 4) {
								BaseScreen.gameState.pendingRequests = 6;
							} else {
								BaseScreen.gameState.pendingRequests = 17;
								NamedPosition point = null;
								switch (this.choice) {
									case 1:
										if (GpsTracker.getInstance().hasValidFix()) {
											point = GpsTracker.getInstance()
													.buildPosition();
										}
										break;
									case 2:
										point = BaseScreen.gameState.map
												.centerPosition();
										break;
									case 3:
										point = BaseScreen.gameState.getEndPoint();
										break;
									case 5:
										BaseScreen.gameState.pendingRequests = 4;
										break;
								}
								if (point != null) {
									// lastPoint changes only when a point was found; otherwise it
									// keeps its earlier value.
									BaseScreen.gameState.lastPoint = (ListItemInfo) point;
								}
							}
						} catch (Exception e) {
						}
					} else {
						BaseScreen.gameState.serverUrl = this.selectedValue + ":16235";
						BaseScreen.gameState.ready = true;
						// A null value returns here after serverUrl and ready are already set, but
						// before the navigation and the rebuild below.
						if (this.selectedValue == null) {
							return;
						}
						NamedPosition point = null;
						BaseScreen.gameState.pendingRequests = 16;
						switch (this.choice) {
							case 1:
								if (GpsTracker.getInstance().hasValidFix()) {
									point = GpsTracker.getInstance()
											.buildPosition();
								}
								break;
							case 2:
								point = BaseScreen.gameState.map
										.centerPosition();
								break;
							case 3:
								point = BaseScreen.gameState.getEndPoint();
								break;
							case 5:
								BaseScreen.gameState.pendingRequests = 15;
								break;
						}
						if (point != null) {
							BaseScreen.gameState.lastPoint = (ListItemInfo) point;
						}
					}
					BaseScreen.navigator.show(14, true);
				}
			}
	        // Runs after every step, step 8 included, which leaves step unchanged and so rebuilds
	        // the same page.
	        this.form.reset();
	        this.list.clear();
	        refresh();
		} else if (cmd == this.commandCancel) {
			BaseScreen.navigator.showScreen(this.state, false);
		}
	}

	/**
	 * Clears and rebuilds the rows of the current step.
	 */
	public final void onHideScreen() {
		this.form.reset();
		this.list.clear();
		this.refresh();
	} 

	/**
	 * Sets the entry step and its presets for screenIndex; an index not listed changes only state
	 * and keeps the earlier step and answers.
	 */
	public final void setState(int screenIndex) {
		switch (screenIndex) {
			case 0:
			case 2:
			case 9: {
				// 14 offers the no-GPS, end point and route rows; a fix adds bit 0x01, giving 15.
				this.options = 14;
				if (GpsTracker.getInstance().hasValidFix()) {
					this.options |= 1;
				}
				this.step = 0;
				break;
			}
			case 1:
			case 5: {
				// Presets choice 5 and starts at the mode page, so no step-0 row is picked.
				this.options = 16;
				this.choice = 5;
				this.step = 1;
				break;
			}
			case 3: {
				// Presets choice 4 with mode 1 and starts at step 2, the same place a route pick
				// at step 0 leads to.
				this.options = 8;
				this.choice = 4;
				this.mode = 1;
				this.step = 2;
				break;
			}
			case 13:
			case 15:
			case 17: {
				// No step-0 row sets choice 6; it is set only here.
				this.choice = 6;
				this.step = 1;
				break;
			}
			case 19: {
				this.options = 1;
				this.choice = 1;
				this.step = 1;
				break;
			}
		}
		// Recorded for every index; cancel returns to this screen.
		this.state = screenIndex;
	}

}
