package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Settings form screen that allows users to configure application preferences.
 * Implements form-based UI with various input and selection controls for settings.
 */
public final class SettingsForm extends BaseScreen implements ActionListener
{
    // Form and UI components
    private IconChoiceItem		form;
    private ChoiceGroup		optionChoice;
    private ChoiceGroup		modeChoice;
    private ChoiceGroup		routeChoice;
    private ChoiceGroup		speedChoice;
    private ChoiceGroup		avoidChoice;
    private ChoiceGroup		unitChoice;
    
    private InputField 		textInput;
    private TextItem 		nameField;
    private TextItem 		infoField;
    private TextItem 		sendItem;

    
    // Settings state tracking
    private Language		pendingUnit;
    private int				pendingAction;
    
    // Available option groups
    private boolean			hasExtended;
    private boolean			hasInfo;

    
    public SettingsForm()
    {
    	// Build list of setting categories based on available features
    	final CommandSet temp = new CommandSet(2);
    	temp.add(strings.getString((short) 116));
   
        // Check user rights to determine which options to display
        final UserRights rights = audio.gpsStatus;
        hasExtended = rights.fullRight;
        hasInfo = rights.extras;
        
        temp.add(strings.getString((short) 117));
    	
        // Info option only available if user has info rights        
        if (hasInfo)
    	{
    		temp.add(strings.getString((short) 179));
    	}
        
        temp.add(strings.getString((short) 224));
        
    	// Create form with main categories
        final String data[] = new String[temp.count];
        temp.copyInto(data);    	
        this.form = new IconChoiceItem(strings.getString((short) 94), data, null, Resources.choiceStyle);
        
        // offset follows the index of the category the next group belongs to. It ends at 2 without
        // info and at 3 with it, which is always the last category.
        int offset = 0;
        
    	// Language setting
        final TextItem unitLabel = new TextItem(null, strings.getString((short) 99), Resources.labelStyle);
        this.form.insert(0, unitLabel);
        
        this.unitChoice = new ChoiceGroup(null, 4, Resources.listStyle);
    	// The list order matches Settings.LANGUAGES, so a selected index maps straight back to a
    	// language in commandAction.
    	for (int i = 0; i < AppState.LANGUAGES.length; i++)
    	{
    		this.unitChoice.append(AppState.LANGUAGES[i].name, null, Resources.itemStyle);
    	}
        this.form.insert(0, this.unitChoice);
        
    	offset++;
    	final TextItem optionLabel = new TextItem(null, strings.getString((short) 95), Resources.labelStyle);
    	this.form.insert(1, optionLabel);
        this.optionChoice = new ChoiceGroup(null, 4, Resources.listStyle);
        this.optionChoice.append(strings.getString((short) 96),		null, Resources.itemStyle);
        this.optionChoice.append(strings.getString((short) 97), null, Resources.itemStyle);
        this.form.insert(1, this.optionChoice);
        
        // These four lists exist only when hasExtended, and every use checks the same flag.
        if (hasExtended)
        {
           	final TextItem vehicleLabel = new TextItem(null, strings.getString((short) 101), Resources.labelStyle);
        	this.form.insert(1, vehicleLabel);
            this.modeChoice = new ChoiceGroup(null, 4, Resources.listStyle);
        	this.modeChoice.append(strings.getString((short) 102),    null, Resources.itemStyle);
        	this.modeChoice.append(strings.getString((short) 103),    null, Resources.itemStyle);
        	this.modeChoice.append(strings.getString((short) 104), null, Resources.itemStyle);
            this.form.insert(1, this.modeChoice);
            
           	final TextItem preferLabel = new TextItem(null, strings.getString((short) 105), Resources.labelStyle);
        	this.form.insert(1, preferLabel);
            this.routeChoice = new ChoiceGroup(null, 4, Resources.listStyle);
        	this.routeChoice.append(strings.getString((short) 106),   null, Resources.itemStyle);
        	this.routeChoice.append(strings.getString((short) 108),  null, Resources.itemStyle);
            this.form.insert(1, this.routeChoice);

        	final TextItem tollLabel = new TextItem(null, strings.getString((short) 109), Resources.labelStyle);
        	this.form.insert(1, tollLabel);
        	this.speedChoice = new ChoiceGroup(null, 4, Resources.listStyle);
        	this.speedChoice.append(strings.getString((short) 110), null, Resources.itemStyle);
        	this.speedChoice.append(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.speedChoice);

        	final TextItem ferryLabel = new TextItem(null, strings.getString((short) 112), Resources.labelStyle);
        	this.form.insert(1, ferryLabel);
        	this.avoidChoice = new ChoiceGroup(null, 4, Resources.listStyle);
        	// Both two-option lists share strings 110 and 111.
        	this.avoidChoice.append(strings.getString((short) 110), null, Resources.itemStyle);
        	this.avoidChoice.append(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.avoidChoice);
        }

        // infoField and sendItem exist only when hasInfo.
        if (hasInfo)
        {
         	offset++;
    		final TextItem apiLabel = new TextItem(null, strings.getString((short) 179), Resources.labelStyle);
    		apiLabel.alignment = 0;
           	this.infoField = new TextItem(null, audio.apiKey, Resources.itemStyle);
           	this.infoField.alignment = 0;
         	this.sendItem = new ImageItem(strings.getString((short) 113), null, Resources.itemStyle);
         	this.sendItem.alignment = 2; 
        	this.sendItem.setCommand(cmdPaste);
        	this.sendItem.listener = this;
            this.form.insert(2, apiLabel);
            this.form.insert(2, this.infoField);
            this.form.insert(2, this.sendItem);
    	}
        
        offset++;
        final TextItem view = new TextItem(null, strings.getString((short) 293), Resources.labelStyle);
    	final TextItem viewLeft = new TextItem(null, strings.getString((short) 243), Resources.labelStyle);
    	viewLeft.alignment = 0;
    	this.nameField = new TextItem(null, null, Resources.itemStyle);
    	this.nameField.alignment = 0;
    	final TextItem viewRight = new TextItem(null, strings.getString((short) 244), Resources.labelStyle);
    	viewRight.alignment = 0;
    	// 25 characters, the same upper limit that validateAndSave checks.
    	this.textInput = new InputField(null, null, 25, 65536, Resources.itemStyle);
        this.form.insert(offset, view);
    	this.form.insert(offset, viewLeft);
    	this.form.insert(offset, this.nameField);     
    	this.form.insert(offset, viewRight);
    	this.form.insert(offset, this.textInput);
        
        this.form.addCommand(cmdDelete);
        this.form.addCommand(cmdBack);
    	this.form.setCommandListener(this);
    }
    
    /**
     * Validates the edited text and submits the changed user data
     */
    private void validateAndSave()
    {
        // Does nothing when no user data is loaded.
        final UserRights prev = audio.gpsStatus;
        if (prev == null)
        {
            return;
        }

        
        // Validate text info
        UserRights next = null;
        String info = this.textInput.getText();
        // Only a non-null text that differs from the stored one is checked and submitted.
        if (info != null && !info.equals(prev.username))
        {
            // Validate text length
        	if (info.length() < 5 || info.length() > 25)
        	{
        		// Outside 5..25 characters nothing is submitted, and pendingAction 3 stops
        		// commandAction from leaving the screen.
        		this.pendingAction = 3;
        		navigator.showAlert(strings.getString((short) 245), strings.getString((short) 246), 4);
                return;
        	}
    
        	// next carries only the new text.
        	next = new UserRights();
            next.username = info;
        }

        if (next != null)
        {
       		audio.menu.schedule(new RequestTask(5, next, 50));
        }
    }

    /**
     * Creates the screen for display
     * 
     * @return The Form component
     */
    public final Displayable createScreen()
    {
    	// Controls are reset from the stored values each time, so unsaved edits are discarded.
    	UserRights user = audio.gpsStatus;
    	
    	this.unitChoice.setSelectedIndex(audio.getLanguageIndex(), true);
    	this.optionChoice.setSelectedIndex(audio.localeIndex, true);
  	
		// Set vehicle settings
    	if (this.hasExtended)
        {	
           	this.modeChoice.setSelectedIndex(audio.vehicleIndex, true);
           	this.routeChoice.setSelectedIndex(audio.costIndex, true);
           	this.speedChoice.setSelectedIndex(audio.routeType, true);
           	this.avoidChoice.setSelectedIndex(audio.optimizeMode, true);
        }
    	
    	if (this.hasInfo)
    	{
       		this.infoField.setText(audio.apiKey);
        }
    	
    	if (user != null)
		{
			String logon = user.userId;
    		this.nameField.setText(logon);
    		this.textInput.setText(user.username);	
		}
        return this.form;
    }
    
    /**
     * Handle the answer to a pending alert
     * 
     * @param level selected answer
     * @return false if handled here, true otherwise
     */   
    public final boolean handleKey(int level)
    {
    	// Answer 0 applies the new language, deletes the stored text strings and leaves the
    	// screen. Answer 1 restores the old selection and shows the screen again. Any other answer
    	// falls through.
    	if (this.pendingAction == 2)
    	{
    		if (level == 0)
    		{
    			audio.setLanguage(this.pendingUnit);
    			RecordStoreManager.getInstance().deleteTextStrings();
    			navigator.goBack();
    			return false;
    		}
    		else if (level == 1)
    		{
    			this.unitChoice.setSelectedIndex(audio.getLanguageIndex(), true);
    			this.pendingUnit = null;
    			navigator.navigate(this.index, false);
    			return false;
    		}
    	}

    	// After the send item, any answer opens screen 20.
    	if (this.pendingAction == 1)
    	{
    		navigator.navigate(20, true);
    		return false;
     	}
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
			navigator.navigate(this.index, false);
		}
		else
		if(cmd == cmdDelete)
	    {	
	    	// This branch copies the selections into audio at once. Only a language change waits
	    	// for confirmation.
	    	audio.localeIndex = this.optionChoice.getSelectedIndex();
	    	
	    	if (this.hasExtended)
	    	{
	    		audio.vehicleIndex = this.modeChoice.getSelectedIndex();
	    		audio.costIndex = this.routeChoice.getSelectedIndex();
	    		audio.routeType = this.speedChoice.getSelectedIndex();
	    		audio.optimizeMode = this.avoidChoice.getSelectedIndex();
	    	}

	    	// Reset first, so the screen closes below only when no alert was raised.
	    	this.pendingAction = 0;
	   		// Check for language change and confirm with user
	    	if (this.unitChoice.getSelectedIndex() != audio.getLanguageIndex())
		    {
	    		// The same index is valid here because unitChoice was filled from LANGUAGES in
	    		// order.
	    		this.pendingUnit = AppState.LANGUAGES[this.unitChoice.getSelectedIndex()];
	    		this.pendingAction = 2;
			    navigator.showAlert(strings.getString((short) 94), strings.getString((short) 100), 3);			    	
		    }
		    // Save text fields
		    validateAndSave();
		    
	    	if (this.pendingAction == 0)
	    	{
	    		navigator.navigate(this.index, false);
	    	}
	    }
	}

	public final void onItemCommand(Command cmd, FormItem item) 
	{
	    if (item == this.sendItem) 
	    {
	    	// The GPS connection is dropped before asking. pendingAction 1 sends any answer to
	    	// screen 20.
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
        UserRights user = audio.gpsStatus;
    	if (user != null)
    	{
    		String logon = user.userId;
    		this.nameField.setText(logon);
    	}
    }
}
