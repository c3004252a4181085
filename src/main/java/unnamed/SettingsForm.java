package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Settings form screen that allows users to configure application preferences.
 * Implements form-based UI with various input and selection controls for settings.
 */
public final class SettingsForm extends BaseScreen implements FormListener
{
    // Form and UI components
    private IconChoiceItem		form;
    private ListCore		optionChoice;
    private ListCore		modeChoice;
    private ListCore		routeChoice;
    private ListCore		speedChoice;
    private ListCore		avoidChoice;
    private ListCore		unitChoice;
    
    private TextInput 		textInput;
    private ChoiceItem 		nameField;
    private ChoiceItem 		infoField;
    private ChoiceItem 		sendItem;

    
    // Settings state tracking
    private Language		pendingUnit;
    private int				pendingAction;
    
    // Available option groups
    private boolean			hasExtended;
    private boolean			hasInfo;

    
    public SettingsForm()
    {
    	// Build list of setting categories based on available features
    	final IdCollector temp = new IdCollector(2);
    	temp.add(strings.getString((short) 116));
   
        // Check user rights to determine which options to display
        final UserRights rights = audio.guide;
        hasExtended = rights.extended;
        hasInfo = rights.info;
        
        temp.add(strings.getString((short) 117));
    	
        // Info option only available if user has info rights        
        if (hasInfo)
    	{
    		temp.add(strings.getString((short) 179));
    	}
        
        temp.add(strings.getString((short) 224));
        
    	// Create form with main categories
        final String data[] = new String[temp.count];
        temp.fill(data);    	
        this.form = new IconChoiceItem(strings.getString((short) 94), data, null, Resources.choiceStyle);
        
        // offset follows the index of the category the next group belongs to. It ends at 2 without
        // info and at 3 with it, which is always the last category.
        int offset = 0;
        
    	// Language setting
        final ChoiceItem unitLabel = new ChoiceItem(null, strings.getString((short) 99), Resources.labelStyle);
        this.form.insert(0, unitLabel);
        
        this.unitChoice = new ListCore(null, 4, Resources.listStyle);
    	// The list order matches Settings.LANGUAGES, so a selected index maps straight back to a
    	// language in commandAction.
    	for (int i = 0; i < Settings.LANGUAGES.length; i++)
    	{
    		this.unitChoice.add(Settings.LANGUAGES[i].name, null, Resources.itemStyle);
    	}
        this.form.insert(0, this.unitChoice);
        
    	offset++;
    	final ChoiceItem optionLabel = new ChoiceItem(null, strings.getString((short) 95), Resources.labelStyle);
    	this.form.insert(1, optionLabel);
        this.optionChoice = new ListCore(null, 4, Resources.listStyle);
        this.optionChoice.add(strings.getString((short) 96),		null, Resources.itemStyle);
        this.optionChoice.add(strings.getString((short) 97), null, Resources.itemStyle);
        this.form.insert(1, this.optionChoice);
        
        // These four lists exist only when hasExtended, and every use checks the same flag.
        if (hasExtended)
        {
           	final ChoiceItem vehicleLabel = new ChoiceItem(null, strings.getString((short) 101), Resources.labelStyle);
        	this.form.insert(1, vehicleLabel);
            this.modeChoice = new ListCore(null, 4, Resources.listStyle);
        	this.modeChoice.add(strings.getString((short) 102),    null, Resources.itemStyle);
        	this.modeChoice.add(strings.getString((short) 103),    null, Resources.itemStyle);
        	this.modeChoice.add(strings.getString((short) 104), null, Resources.itemStyle);
            this.form.insert(1, this.modeChoice);
            
           	final ChoiceItem preferLabel = new ChoiceItem(null, strings.getString((short) 105), Resources.labelStyle);
        	this.form.insert(1, preferLabel);
            this.routeChoice = new ListCore(null, 4, Resources.listStyle);
        	this.routeChoice.add(strings.getString((short) 106),   null, Resources.itemStyle);
        	this.routeChoice.add(strings.getString((short) 108),  null, Resources.itemStyle);
            this.form.insert(1, this.routeChoice);

        	final ChoiceItem tollLabel = new ChoiceItem(null, strings.getString((short) 109), Resources.labelStyle);
        	this.form.insert(1, tollLabel);
        	this.speedChoice = new ListCore(null, 4, Resources.listStyle);
        	this.speedChoice.add(strings.getString((short) 110), null, Resources.itemStyle);
        	this.speedChoice.add(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.speedChoice);

        	final ChoiceItem ferryLabel = new ChoiceItem(null, strings.getString((short) 112), Resources.labelStyle);
        	this.form.insert(1, ferryLabel);
        	this.avoidChoice = new ListCore(null, 4, Resources.listStyle);
        	// Both two-option lists share strings 110 and 111.
        	this.avoidChoice.add(strings.getString((short) 110), null, Resources.itemStyle);
        	this.avoidChoice.add(strings.getString((short) 111), null, Resources.itemStyle);
            this.form.insert(1, this.avoidChoice);
        }

        // infoField and sendItem exist only when hasInfo.
        if (hasInfo)
        {
         	offset++;
    		final ChoiceItem apiLabel = new ChoiceItem(null, strings.getString((short) 179), Resources.labelStyle);
    		apiLabel.itemState = 0;
           	this.infoField = new ChoiceItem(null, audio.apiKey, Resources.itemStyle);
           	this.infoField.itemState = 0;
         	this.sendItem = new ActionItem(strings.getString((short) 113), null, Resources.itemStyle);
         	this.sendItem.itemState = 2; 
        	this.sendItem.listener = this;
            this.form.insert(2, apiLabel);
            this.form.insert(2, this.infoField);
            this.form.insert(2, this.sendItem);
    	}
        
        offset++;
        final ChoiceItem view = new ChoiceItem(null, strings.getString((short) 293), Resources.labelStyle);
    	final ChoiceItem viewLeft = new ChoiceItem(null, strings.getString((short) 243), Resources.labelStyle);
    	viewLeft.itemState = 0;
    	this.nameField = new ChoiceItem(null, null, Resources.itemStyle);
    	this.nameField.itemState = 0;
    	final ChoiceItem viewRight = new ChoiceItem(null, strings.getString((short) 244), Resources.labelStyle);
    	viewRight.itemState = 0;
    	// 25 characters, the same upper limit that validateAndSave checks.
    	this.textInput = new TextInput(null, null, 25, 65536, Resources.itemStyle);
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
        final UserRights prev = audio.guide;
        if (prev == null)
        {
            return;
        }

        
        // Validate text info
        UserRights next = null;
        String info = this.textInput.getText();
        // Only a non-null text that differs from the stored one is checked and submitted.
        if (info != null && !info.equals(prev.text))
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
            next.text = info;
        }

        if (next != null)
        {
       		audio.items.submit(new RecordTask(5, next, 50));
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
    	UserRights user = audio.guide;
    	
    	this.unitChoice.setSelected(audio.getLanguageIndex(), true);
    	this.optionChoice.setSelected(audio.regionCode, true);
  	
		// Set vehicle settings
    	if (this.hasExtended)
        {	
           	this.modeChoice.setSelected(audio.vehicleType, true);
           	this.routeChoice.setSelected(audio.costModel, true);
           	this.speedChoice.setSelected(audio.tollMode, true);
           	this.avoidChoice.setSelected(audio.ferryMode, true);
        }
    	
    	if (this.hasInfo)
    	{
       		this.infoField.setValue(audio.apiKey);
        }
    	
    	if (user != null)
		{
			String logon = user.name;
    		this.nameField.setValue(logon);
    		this.textInput.setText(user.text);	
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
    			this.unitChoice.setSelected(audio.getLanguageIndex(), true);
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
	    	audio.regionCode = this.optionChoice.getSelected();
	    	
	    	if (this.hasExtended)
	    	{
	    		audio.vehicleType = this.modeChoice.getSelected();
	    		audio.costModel = this.routeChoice.getSelected();
	    		audio.tollMode = this.speedChoice.getSelected();
	    		audio.ferryMode = this.avoidChoice.getSelected();
	    	}

	    	// Reset first, so the screen closes below only when no alert was raised.
	    	this.pendingAction = 0;
	   		// Check for language change and confirm with user
	    	if (this.unitChoice.getSelected() != audio.getLanguageIndex())
		    {
	    		// The same index is valid here because unitChoice was filled from LANGUAGES in
	    		// order.
	    		this.pendingUnit = Settings.LANGUAGES[this.unitChoice.getSelected()];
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
        UserRights user = audio.guide;
    	if (user != null)
    	{
    		String logon = user.name;
    		this.nameField.setValue(logon);
    	}
    }
}
