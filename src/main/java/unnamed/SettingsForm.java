/*
 * Builds a tabbed settings screen whose tabs and controls depend on user rights read once at
 * construction, and moves values between those controls and the shared audio state. createScreen
 * loads the stored language, locale, vehicle and route options, URL and account data into the
 * controls. The save command writes locale and route choices back at once, while a language change
 * asks for confirmation and a changed username is validated first. pendingAction records which
 * alert is open, and handleKey acts on the alert's answer according to that value.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Settings form screen that allows users to configure application preferences.
 * Implements form-based UI with various input and selection controls for settings.
 */
public final class SettingsForm extends BaseScreen implements ActionListener
{
    // Form and UI components
    private StatusTabbedScreen		form;
    private ChoiceGroup		localeChoice;
    /**
     * vehicleChoice, costChoice, routeTypeChoice and optimizeChoice are created only when
     * hasExtended is set, so every use of them is guarded by that flag.
     */
    private ChoiceGroup		vehicleChoice;
    private ChoiceGroup		costChoice;
    private ChoiceGroup		routeTypeChoice;
    private ChoiceGroup		optimizeChoice;
    private ChoiceGroup		languageChoice;
    
    /**
     * Takes at most 25 characters with the password constraint; validateAndSave compares its text
     * with the stored username and checks its length.
     */
    private InputField 		usernameField;
    /**
     * Shows the current user's userId, refreshed from audio.gpsStatus in createScreen and onHide.
     */
    private TextItem 		displayNameField;
    private TextItem 		apiKeyField;
    private TextItem 		sendItem;

    
    // Settings state tracking
    private Language		pendingLanguage;
    /**
     * Records which alert is open: 1 after the send item, 2 for a language change awaiting
     * confirmation, 3 after a rejected username, 0 when none.
     */
    private int				pendingAction;
    
    // Available option groups
    private boolean			hasExtended;
    private boolean			hasInfo;

    
    /**
     * Tab names are collected first so the tabbed screen can be created with them; each control
     * group is then inserted into the tab at its category index.
     */
    public SettingsForm()
    {
    	// Build list of setting categories based on available features
    	final ObjectList tabs = new ObjectList(2);
    	tabs.add(strings.getString((short) 116));
   
        // Check user rights to determine which options to display
        final UserRights rights = audio.gpsStatus;
        hasExtended = rights.fullRight;
        hasInfo = rights.extras;
        
        tabs.add(strings.getString((short) 117));
    	
        // Info option only available if user has info rights        
        if (hasInfo)
    	{
    		tabs.add(strings.getString((short) 179));
    	}
        
        // The account category is always added last.
        tabs.add(strings.getString((short) 224));
        
    	// Create form with main categories
        final String tabNames[] = new String[tabs.count];
        tabs.copyInto(tabNames);    	
        this.form = new StatusTabbedScreen(strings.getString((short) 94), tabNames, null, Resources.choiceStyle);
        
        // tab follows the index of the category the next group belongs to. It ends at 2 without
        // info and at 3 with it, which is always the last category.
        int tab = 0;
        
    	// Language setting
        final TextItem languageTitle = new TextItem(null, strings.getString((short) 99), Resources.labelStyle);
        this.form.insert(0, languageTitle);
        
        this.languageChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
    	for (int i = 0; i < AppState.LANGUAGES.length; i++)
    	{
    		this.languageChoice.append(AppState.LANGUAGES[i].name, null, Resources.itemStyle);
    	}
        this.form.insert(0, this.languageChoice);
        
    	tab++;
    	final TextItem localeTitle = new TextItem(null, strings.getString((short) 95), Resources.labelStyle);
    	this.form.insert(1, localeTitle);
        this.localeChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
        this.localeChoice.append(strings.getString((short) 96),		null, Resources.itemStyle);
        this.localeChoice.append(strings.getString((short) 97), null, Resources.itemStyle);
        this.form.insert(1, this.localeChoice);
        
        // Only users with full rights get the vehicle and route groups, all placed in tab 1 after
        // the locale group.
        if (hasExtended)
        {
           	final TextItem vehicleLabel = new TextItem(null, strings.getString((short) 101), Resources.labelStyle);
        	this.form.insert(1, vehicleLabel);
            this.vehicleChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
        	this.vehicleChoice.append(strings.getString((short) 102),    null, Resources.itemStyle);
        	this.vehicleChoice.append(strings.getString((short) 103),    null, Resources.itemStyle);
        	this.vehicleChoice.append(strings.getString((short) 104), null, Resources.itemStyle);
            this.form.insert(1, this.vehicleChoice);
            
           	final TextItem preferLabel = new TextItem(null, strings.getString((short) 105), Resources.labelStyle);
        	this.form.insert(1, preferLabel);
            this.costChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
        	this.costChoice.append(strings.getString((short) 106),   null, Resources.itemStyle);
        	this.costChoice.append(strings.getString((short) 108),  null, Resources.itemStyle);
            this.form.insert(1, this.costChoice);

        	final TextItem tollLabel = new TextItem(null, strings.getString((short) 109), Resources.labelStyle);
        	this.form.insert(1, tollLabel);
        	this.routeTypeChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
        	this.routeTypeChoice.append(strings.getString((short) 110), null, Resources.itemStyle);
        	this.routeTypeChoice.append(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.routeTypeChoice);

        	final TextItem ferryLabel = new TextItem(null, strings.getString((short) 112), Resources.labelStyle);
        	this.form.insert(1, ferryLabel);
        	this.optimizeChoice = new ChoiceGroup(null, Choice.POPUP, Resources.listStyle);
        	this.optimizeChoice.append(strings.getString((short) 110), null, Resources.itemStyle);
        	this.optimizeChoice.append(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.optimizeChoice);
        }

        // apiKeyField and sendItem exist only when hasInfo.
        if (hasInfo)
        {
         	tab++;
    		final TextItem apiLabel = new TextItem(null, strings.getString((short) 179), Resources.labelStyle);
    		apiLabel.alignment = 0;
           	// Starts with the current audio.gpsUrl; createScreen sets it again each time the
           	// screen is shown.
           	this.apiKeyField = new TextItem(null, audio.gpsUrl, Resources.itemStyle);
           	this.apiKeyField.alignment = 0;
         	this.sendItem = new ImageItem(strings.getString((short) 113), null, Resources.itemStyle);
         	this.sendItem.alignment = 2; 
        	// With listener set to this form, activating the item is handled in onItemCommand.
        	this.sendItem.setCommand(cmdPaste);
        	this.sendItem.listener = this;
            // The literal 2 equals tab at this point, since the info category follows the first
            // two.
            this.form.insert(2, apiLabel);
            this.form.insert(2, this.apiKeyField);
            this.form.insert(2, this.sendItem);
    	}
        
        tab++;
        final TextItem accountTitle = new TextItem(null, strings.getString((short) 293), Resources.labelStyle);
    	final TextItem displayNameTitle = new TextItem(null, strings.getString((short) 243), Resources.labelStyle);
    	displayNameTitle.alignment = 0;
    	this.displayNameField = new TextItem(null, null, Resources.itemStyle);
    	this.displayNameField.alignment = 0;
    	final TextItem usernameTitle = new TextItem(null, strings.getString((short) 244), Resources.labelStyle);
    	usernameTitle.alignment = 0;
    	this.usernameField = new InputField(null, null, 25, TextField.PASSWORD, Resources.itemStyle);
        // tab is 2 or 3 here, the index of the account category.
        this.form.insert(tab, accountTitle);
    	this.form.insert(tab, displayNameTitle);
    	this.form.insert(tab, this.displayNameField);     
    	this.form.insert(tab, usernameTitle);
    	this.form.insert(tab, this.usernameField);
        
        // cmdDelete acts as the save command in commandAction, and cmdBack leaves without storing
        // anything.
        this.form.addCommand(cmdDelete);
        this.form.addCommand(cmdBack);
    	this.form.setCommandListener(this);
    }
    
    /**
     * Validates the edited text and submits the changed user data
     */
    private void validateAndSave()
    {
        final UserRights rights = audio.gpsStatus;
        // Without user data there is no stored username to compare with, so nothing is sent.
        if (rights == null)
        {
            return;
        }

        
        // Validate text info
        UserRights changes = null;
        String username = this.usernameField.getText();
        // A null or unchanged username sends nothing; saving without editing the field schedules
        // no request.
        if (username != null && !username.equals(rights.username))
        {
            // Validate text length
        	if (username.length() < 5 || username.length() > 25)
        	{
        		// A 4-character name such as "abcd" lands here; the value 3 replaces a pending
        		// language confirmation, so commandAction stays on the screen.
        		this.pendingAction = 3;
        		navigator.showAlert(strings.getString((short) 245), strings.getString((short) 246), 4);
                return;
        	}
    
        	// changes carries only the new text.
        	changes = new UserRights();
            changes.username = username;
        }

        if (changes != null)
        {
       		// Only a changed username of valid length reaches this point, so at most one request
       		// is scheduled per save.
       		audio.menu.schedule(new RequestTask(5, changes, 50));
        }
    }

    /**
     * Creates the screen for display
     * 
     * @return The Form component
     */
    public final Displayable createScreen()
    {
    	// Reloads every control from the stored state, so edits left unsaved by Back are replaced
    	// the next time this runs.
    	UserRights user = audio.gpsStatus;
    	
    	this.languageChoice.setSelectedIndex(audio.getLanguageIndex(), true);
    	this.localeChoice.setSelectedIndex(audio.localeIndex, true);
  	
		// Set vehicle settings
    	if (this.hasExtended)
        {	
           	this.vehicleChoice.setSelectedIndex(audio.vehicleIndex, true);
           	this.costChoice.setSelectedIndex(audio.costIndex, true);
           	this.routeTypeChoice.setSelectedIndex(audio.routeType, true);
           	this.optimizeChoice.setSelectedIndex(audio.optimizeMode, true);
        }
    	
    	if (this.hasInfo)
    	{
       		this.apiKeyField.setText(audio.gpsUrl);
        }
    	
    	// Without user data the account fields keep whatever they held before.
    	if (user != null)
		{
			String logon = user.userId;
    		this.displayNameField.setText(logon);
    		this.usernameField.setText(user.username);	
		}
        return this.form;
    }
    
    /**
     * Handle the answer to a pending alert
     * 
     * @param level selected answer
     * @return false if handled here, true otherwise
     */   
    public final boolean handleKey(int choice)
    {
    	// Language confirmation: answer 0 applies the new language, 1 keeps the current one; any
    	// other answer falls through.
    	if (this.pendingAction == 2)
    	{
    		if (choice == 0)
    		{
    			audio.setLanguage(this.pendingLanguage);
    			RecordStoreManager.getInstance().deleteTextStrings();
    			navigator.goBack();
    			return false;
    		}
    		else if (choice == 1)
    		{
    			// Puts the selection back on the active language so the list matches the stored
    			// setting.
    			this.languageChoice.setSelectedIndex(audio.getLanguageIndex(), true);
    			this.pendingLanguage = null;
    			navigator.navigate(this.index, false);
    			return false;
    		}
    	}

    	// After the send item's alert, any answer leads to screen 20.
    	if (this.pendingAction == 1)
    	{
    		navigator.navigate(20, true);
    		return false;
     	}
    	// Reached for pendingAction 0 or 3, and for 2 with an answer other than 0 or 1.
    	return true;
    }    

	/**
     * Processes form commands
     * 
     * @param cmd The command that was triggered
     * @param d The Displayable that generated the command
     */
	public final void commandAction(Command cmd, Displayable d)
	{
		if (cmd == cmdBack)
		{   // Cancel and return to previous screen
			// Back stores nothing; createScreen reloads the controls from the stored state next
			// time.
			navigator.navigate(this.index, false);
		}
		else
		if(cmd == cmdDelete)
	    {	
	    	// Locale and route choices are written straight away; only the language waits for
	    	// confirmation.
	    	audio.localeIndex = this.localeChoice.getSelectedIndex();
	    	
	    	if (this.hasExtended)
	    	{
	    		audio.vehicleIndex = this.vehicleChoice.getSelectedIndex();
	    		audio.costIndex = this.costChoice.getSelectedIndex();
	    		audio.routeType = this.routeTypeChoice.getSelectedIndex();
	    		audio.optimizeMode = this.optimizeChoice.getSelectedIndex();
	    	}

	    	// Reset before the checks below so a value left by an earlier alert does not keep the
	    	// form open.
	    	this.pendingAction = 0;
	   		// Check for language change and confirm with user
	    	if (this.languageChoice.getSelectedIndex() != audio.getLanguageIndex())
		    {
	    		// The same index is valid here because languageChoice was filled from LANGUAGES in
	    		// order.
	    		this.pendingLanguage = AppState.LANGUAGES[this.languageChoice.getSelectedIndex()];
	    		this.pendingAction = 2;
			    navigator.showAlert(strings.getString((short) 94), strings.getString((short) 100), 3);			    	
		    }
		    // Save text fields
		    validateAndSave();
		    
	    	// Stays on screen while an alert is open (2 after a language change, 3 after a
	    	// rejected username); with both unchanged it is still 0 and the form closes.
	    	if (this.pendingAction == 0)
	    	{
	    		navigator.navigate(this.index, false);
	    	}
	    }
	}

	public final void onItemCommand(Command cmd, FormItem item) 
	{
	    // Only sendItem is handled, and it exists only with info rights.
	    if (item == this.sendItem) 
	    {
	    	// The GPS connection is dropped before the alert; handleKey then moves to screen 20
	    	// because pendingAction is 1.
	    	GpsReceiver.getInstance().disconnect();
	    	pendingAction = 1;
	    	navigator.showAlert(strings.getString((short) 114), strings.getString((short) 115), 4);
	 	}
	}
	
	/**
     * Refreshes the name field from the current user data
     */
    public final void onHide()
    {
        // Only the display name is refreshed here; the other fields keep their current contents.
        UserRights user = audio.gpsStatus;
    	if (user != null)
    	{
    		String logon = user.userId;
    		this.displayNameField.setText(logon);
    	}
    }
}
