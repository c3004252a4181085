package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

/**
 * Step-by-step wizard: step picks the page that refresh builds, and commandAction moves step
 * forward.
 */
public final class ContactForm extends BaseScreen {

    private Form form = new Form(BaseScreen.strings.getString((short)132), false,
    		Resources.TITLE_STYLE);
    private BaseMenu list;
    // decision objects
    public ChoiceItem gpsItem;
    public ChoiceItem noGpsItem;
    public ChoiceItem currentItem;
    public ChoiceItem contactItem;
    public ChoiceItem favoriteItem;
    // wizard state info
    public ChoiceItem label = new ChoiceItem("", null, Resources.ITEM_STYLE);
    private int mode;
    private int options;
    private int step;
    private int choice;
    // record state info
    private int fieldKey;
    private Contact[] contacts;
    private String selectedValue;
    private String selectedField;
    private Contact selectedContact;
    private TextInput textInput;
    private TextInput picker;

    public ContactForm() {
        super();
        list = new BaseMenu(true, Resources.MENU_STYLE);
        form.addCommand(cmdEdit);
        form.addCommand(cmdSkip);
        form.setCommandListener(this);
    }

    /**
     * Only appends to the form and list. Callers must call resetLayout and clear first, or earlier
     * items stay on screen.
     */
    private void refresh() {
    	this.form.addItem(this.label);
    	if (this.step == 5) {
    		this.form.setMenu(this.list, Resources.INPUT_MENU_STYLE);
    	} else {
			this.form.setMenu(this.list, Resources.MENU_STYLE);
    	}
    	switch (this.step) {
			case 0: {  // choose the source
				this.label.setText(BaseScreen.strings.getString((short)393));
				// Each options bit allows one source entry, and each entry also needs its runtime
				// condition: 0x01 needs a GPS fix, while 0x02 needs no fix.
				if ((this.options & 0x01) != 0 && GpsReceiver.getInstance().hasFix()) {
					this.gpsItem = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 401), Resources.ITEM_STYLE);
					this.gpsItem.layoutMode = 3;
					this.list.add(this.gpsItem);
				}
				if ((this.options & 0x02) != 0 && !GpsReceiver.getInstance().hasFix()) {
					this.noGpsItem = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 402), Resources.ITEM_STYLE);
					this.noGpsItem.layoutMode = 3;
					this.list.add(this.noGpsItem);
				}
				if ((this.options & 0x04) != 0 && BaseScreen.audio.getEndPoint() != null) {
					this.currentItem = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 403), Resources.ITEM_STYLE);
					this.currentItem.layoutMode = 3;
					this.list.add(this.currentItem);
				}
				if ((this.options & 0x08) != 0 && BaseScreen.audio.route != null) {
					this.contactItem = new ChoiceItem(null, BaseScreen.strings.getString((short) 117), Resources.ITEM_STYLE);
					this.contactItem.layoutMode = 3;
					this.list.add(this.contactItem);
				}
				if ((this.options & 0x10) != 0 && 
						BaseScreen.audio.routeOptions != null) {
					this.favoriteItem = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 404), Resources.ITEM_STYLE);
					this.favoriteItem.layoutMode = 3;
					this.list.add(this.favoriteItem);
				}
				break;
			}
			case 1: { // choose between the two modes
				this.label.setText(BaseScreen.strings.getString((short)394));
				ChoiceItem send = new ChoiceItem(null,
		    		BaseScreen.strings.getString((short) 398), Resources.ITEM_STYLE);
				send.layoutMode = 3;
				this.list.add(send);
				ChoiceItem directions = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 405), Resources.ITEM_STYLE);
				directions.layoutMode = 3;
				this.list.add(directions);
				break;
			}
			case 2: {
				this.label.setText(BaseScreen.strings.getString((short)395));
				ChoiceItem car = new ChoiceItem(null,
						BaseScreen.strings.getString((short) 406), Resources.ITEM_STYLE);
				car.layoutMode = 3;
				this.list.add(car);
				ChoiceItem bike = new ChoiceItem(null,
			    		BaseScreen.strings.getString((short) 407), Resources.ITEM_STYLE);
				bike.layoutMode = 3;
				this.list.add(bike);
				break;
			}
			case 3: { // pick from contacts or enter by hand
				this.label.setText(BaseScreen.strings.getString((short)396));
				ChoiceItem phone = new ChoiceItem(null,
					BaseScreen.strings.getString((short)203), Resources.ITEM_STYLE);
				phone.layoutMode = 3;
				this.list.add(phone);
				ChoiceItem email = new ChoiceItem(null,
				    BaseScreen.strings.getString((short) 408), Resources.ITEM_STYLE);
				email.layoutMode = 3;
				this.list.add(email);
				break;
			}
			case 4: { // contact list
				// The list is built from whatever contacts or favorites hold right now. A null
				// array leaves the list empty.
				if (BaseScreen.audio.sort == Settings.DEFAULT_SORT) {
					BaseScreen.audio.items.enqueue(new ContactLoader(50));
				}
				// Mode 1 lists contacts; any other mode lists favorites.
				if (this.mode == 1) {
					this.label.setText(BaseScreen.strings.getString((short) 399));
					this.contacts = BaseScreen.audio.contacts;
				} else {
					this.label.setText(BaseScreen.strings.getString((short) 397));
					this.contacts = BaseScreen.audio.favorites;
				}
				if (this.contacts != null) {
					for (int i = 0; i < contacts.length; i++) {
						String contactName = this.contacts[i].getString(
								Contact.FORMATTED_NAME, 0);
						ChoiceItem item = new ChoiceItem(null, contactName,
								Resources.ITEM_STYLE);
						item.layoutMode = 3;
						this.list.add(item);
					}
				}
				// Cleared again when a contact is picked in commandAction step 4.
				this.form.listMode = true;
				break;
			}
			// Mode 1 takes free text; other modes restrict input to phone numbers. Both allow up
			// to 30 characters.
			case 5:
				int textFormat = 0;
				if (this.mode == 1) {
					textFormat = TextField.NON_PREDICTIVE;
					this.label.setText(BaseScreen.strings.getString((short)398));
				} else {
					textFormat = TextField.NON_PREDICTIVE | TextField.PHONENUMBER;
					this.label.setText(BaseScreen.strings.getString((short)316));
				}
				this.textInput = new TextInput("", null, 30, textFormat, Resources.INPUT_STYLE);
				this.list.add(this.textInput);
				break;
			case 6: { // values of the selected contact
				this.label.setText(BaseScreen.strings.getString((short)397));
				// selectedContact is only set by step 4 when the contact has more than one value.
				for (int i = 0; i < this.selectedContact.countValues(this.fieldKey); i++) {
					String value = this.selectedContact.getString(this.fieldKey, i);
					ChoiceItem item = new ChoiceItem(null, value,
			    		Resources.ITEM_STYLE);
					item.layoutMode = 3;
					this.list.add(item);
				}
				break;
			}
			case 7:
				this.label.setText(BaseScreen.strings.getString((short) 400));
				// Any choice outside 1 to 6 leaves picker holding its previous value.
				switch (this.choice) {
				    case 1:
				    case 2:
				        this.picker = new TextInput(null, BaseScreen.strings.getString((short) 409),
							100, 0, Resources.ITEM_STYLE);
				    	break;
					case 3:
	        			this.picker = new TextInput(null,
	        	       			BaseScreen.strings.getString((short) 410), 100, 0, Resources.ITEM_STYLE);
	        			break;
	        		case 4:
	        			this.picker = new TextInput(null,
	        	        	   BaseScreen.strings.getString((short)426), 100, 0, Resources.ITEM_STYLE);
	        			break;
	        		case 5:
	        			this.picker = new TextInput(null,
							BaseScreen.strings.getString((short) 411), 100, 0, Resources.ITEM_STYLE);
							break;
					case 6:
						this.picker = new TextInput(null,
							BaseScreen.strings.getString((short) 427), 100, 0, Resources.ITEM_STYLE);
							break;
				}
				this.list.add(this.picker);
				break;
			case 8: {  // confirm pick (display selection)
				this.label.setText(BaseScreen.strings.getString((short) 132));
				String stringKey = "";
				if (this.mode == 1) {
					stringKey = BaseScreen.strings.getString((short) 59);
				} else {
					stringKey = BaseScreen.strings.getString((short) 316);
				}
				// With selectedValue "555" and selectedField "Home", the text reads "555 Home".
				ChoiceItem item = new ChoiceItem(stringKey,
						this.selectedValue + " " + this.selectedField);
				item.layoutMode = 0;
				this.list.add(item);
			}
     	}
	}

	public final Displayable createScreen() {
   		refresh();
   		return this.form;
	}

	public final void commandAction(Command cmd, Displayable target) {
		// Edit and paste both advance the wizard using the current list selection.
		if (cmd == this.cmdEdit || cmd == this.cmdPaste) {
	        int responseIndex = this.list.selectedIndex;
	        ChoiceItem choice;
	        switch (this.step)
	        {
				// Items are matched by identity against those built by the last step-0 refresh.
				// With no match, choice keeps its earlier value.
				case 0: {
					choice = (ChoiceItem) this.list.itemAt(responseIndex);
					if (choice == this.noGpsItem) {
						this.choice = 2;
					} else if (choice == this.gpsItem) {
						this.choice = 1;
					} else if (choice == this.currentItem) {
						this.choice = 3;
					} else if (choice == this.contactItem) {
						this.choice = 4;
					} else if (choice == this.favoriteItem) {
						this.choice = 5;
					}
					this.step++;
					// The contact source forces mode 1 and skips step 1, landing on step 2.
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
					// Step 1 jumps straight to step 3, bypassing step 2.
					this.step += 2;
					break;
				}
				case 2: {
					this.step++;
					break;
				}
				case 3: {
				    // The first entry goes to the contact list (step 4); the other goes to manual
				    // entry (step 5).
				    if (responseIndex == 0) {
				    	this.step += 1;
				    } else {
				    	this.step += 2;
				    }
					break;
				}
				case 4: {
					this.fieldKey = (this.mode == 1) ? Contact.EMAIL : Contact.TEL;
					// More than one value goes to step 6 to pick one. Otherwise value 0 is taken
					// and the flow moves on to step 7.
					if (this.contacts[responseIndex].countValues(this.fieldKey) > 1) {
						this.step += 2;
						this.selectedContact = this.contacts[responseIndex];
					} else {
						this.step += 3;
						this.selectedValue = this.contacts[responseIndex].getString(
								this.fieldKey, 0);
					}
					this.form.listMode = false;
					break;
				}
				case 5: {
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
					choice = (ChoiceItem) this.list.itemAt(responseIndex);
					this.selectedField = choice.text;
					this.step++;
					break;
				}
				// step is not advanced here, so the refresh below rebuilds step 8 after the screen
				// change.
				case 8: {
					BaseScreen.audio.label = this.selectedField;
					if (this.mode == 1) {
						BaseScreen.audio.note = this.selectedValue;
						BaseScreen.audio.enabled = false;
						try {
							if (this.choice == 4) {
								BaseScreen.audio.selectedIndex = 6;
							} else {
								BaseScreen.audio.selectedIndex = 17;
								Sized target2 = null;
								switch (this.choice) {
									case 1:
										if (GpsReceiver.getInstance().hasFix()) {
											target2 = GpsReceiver.getInstance()
													.toRecord();
										}
										break;
									case 2:
										target2 = BaseScreen.audio.mapController
												.getPosition();
										break;
									case 3:
										target2 = BaseScreen.audio.getEndPoint();
										break;
									case 5:
										BaseScreen.audio.selectedIndex = 4;
										break;
								}
								// audio.target is only overwritten when a position was found;
								// otherwise it keeps its previous value.
								if (target2 != null) {
									BaseScreen.audio.target = target2;
								}
							}
						} catch (Exception e) {
						}
					} else {
						// note and enabled are set before the null check. A null value returns
						// early, so the form is neither cleared nor rebuilt.
						BaseScreen.audio.note = this.selectedValue + ":16235";
						BaseScreen.audio.enabled = true;
						if (this.selectedValue == null) {
							return;
						}
						Sized target2 = null;
						BaseScreen.audio.selectedIndex = 16;
						switch (this.choice) {
							case 1:
								if (GpsReceiver.getInstance().hasFix()) {
									target2 = GpsReceiver.getInstance()
											.toRecord();
								}
								break;
							case 2:
								target2 = BaseScreen.audio.mapController
										.getPosition();
								break;
							case 3:
								target2 = BaseScreen.audio.getEndPoint();
								break;
							case 5:
								BaseScreen.audio.selectedIndex = 15;
								break;
						}
						if (target2 != null) {
							BaseScreen.audio.target = target2;
						}
					}
					BaseScreen.navigator.show(14, true);
				}
			}
	        // Every handled command rebuilds the page for the new step.
	        this.form.resetLayout();
	        this.list.clear();
	        refresh();
		} else if (cmd == this.cmdSkip) {
			BaseScreen.navigator.show(this.index, false);
		}
	}

	public final void onHide() {
		this.form.resetLayout();
		this.list.clear();
		this.refresh();
	} 

	/**
	 * Sets the start step and allowed sources for each screen index. Indexes not listed keep the
	 * previous state, but index is always stored for cmdSkip.
	 */
	public final void setIndex(int screenIndex) {
		switch (screenIndex) {
			case 0:
			case 2:
			case 9: {
				// 14 is 0x02 | 0x04 | 0x08; 0x01 is added only while there is a fix.
				this.options = 14;
				if (GpsReceiver.getInstance().hasFix()) {
					this.options |= 1;
				}
				this.step = 0;
				break;
			}
			case 1:
			case 5: {
				// 16 allows only the 0x10 source.
				this.options = 16;
				this.choice = 5;
				this.step = 1;
				break;
			}
			case 3: {
				this.options = 8;
				this.choice = 4;
				this.mode = 1;
				this.step = 2;
				break;
			}
			case 13:
			case 15:
			case 17: {
				// These indexes leave options and mode as they were.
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
		this.index = screenIndex;
	}

}
