package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

/**
 * Lets the user send to a typed entry or to a phone number of a saved contact.
 */
public final class ShareView extends BaseScreen implements ItemSelectListener
{
	private StatusListScreen form = new StatusListScreen( strings.get((short) 309), Labels.SCREEN );
	private ChoiceGroup contactList = new ChoiceGroup( null, Choice.POPUP, Labels.CHOICE );
	private ChoiceGroup numberList = new ChoiceGroup( null, Choice.POPUP, Labels.CHOICE );
	private Contact[] contacts;
	private InputField textInput = new InputField( "", null, 20, TextField.NON_PREDICTIVE, Labels.INPUT );
	{
		this.form.addCommand(commandInfo);
		this.form.addCommand(commandBack);
		this.form.setCommandListener(this);
		this.form.owner = this;
	}

	public Displayable getScreen()
	{
		while (this.form.size() > 0) this.form.removeAt(0);

		this.form.addLabel( strings.get((short) 310) + '\n' );
		
		if( this.gameState.kind == AppState.DEFAULT_KIND ) {
			this.gameState.menu.schedule(new ContactLoader(50));
		}
		// first entry stands for no contact
		this.contactList.clear();
		this.contactList.append( strings.get((short) 203), null);
		this.contacts = this.gameState.savedContacts;

		if( contacts != null )
		{
			for( int i = 0; i < this.contacts.length; i++ )
			{
				// formatted name
				String name = this.contacts[i].getString(Contact.FORMATTED_NAME, 0);
				this.contactList.append( name, null);
			}
		}
		// The contactList is shown only when at least one contact follows the no-contact entry.
		if( contactList.size() >= 2 ) this.form.addItem(contactList);

		this.form.addLabel(strings.get((short) 316));
		this.form.addItem( this.textInput );

		return this.form;
	}

	public void commandAction(Command c, Displayable s)
	{
		if (c == commandBack)
		{
			resources.showScreen(this.state, false);
		}
		else if (c == commandInfo)
		{
			System.out.println("ShareWayfinderView.commandAction(): iCmdSend");

			String address = null;
			if ( this.contactList == null)
			{
				address = this.textInput.getText();
			}
			else if( this.contactList != null )
			{
				// a contact is selected
				if( this.contactList.size() > 1
					&& this.contactList.getSelectedIndex() > 0 )
				{
					int k = this.numberList.getSelectedIndex();
					if( k != -1 )
						address = this.numberList.getString( k );
				}
				else
				{
					address = this.textInput.getText();
				}
			}

			// A missing or blank address is ignored and the screen stays open.
			if (address != null && (address = address.trim()).length() > 0)
			{
				this.gameState.serverUrl = address;
				this.gameState.pendingRequests = 13;
				resources.showScreen(14, false);
			}
		}
	}
	
	public final void onItemSelected( FormItem source )
	{
		if( source == this.contactList )
		{
			int selected = this.contactList.getSelectedIndex();
			if( selected == 0 )
			{
				// change quickly to inputField
				this.textInput = new InputField("", null, 20, TextField.NON_PREDICTIVE, Labels.INPUT);
				// Slot 3 is where getScreen adds the entry field, so the field and the number contactList
				// replace each other there.
				this.form.setAt( 3, this.textInput );
			}
			else
			{
				// Entry 0 is the no-contact entry, hence the offset of one.
				int contactIndex = selected - 1;
				Contact contact = contacts[ contactIndex ];
				numberList.clear();
				// telephone numbers of the contact
				for( int i = 0; i < contact.countValues( Contact.TEL ); i++ )
				{
					numberList.append( contact.getString( Contact.TEL, i ), null );
				}
				// change quickly to numberList
				form.setAt( 3, numberList );
			}
		}
	}

	/** The contacts that ContactLoader loaded while this screen is shown are listed at once. */
	public void onHideScreen()
	{
		getScreen();
	}

	public void onShow()
	{
		while (this.form.size() > 0) this.form.removeAt(0);
		this.contactList.clear();
		this.numberList.clear();
	}
}
