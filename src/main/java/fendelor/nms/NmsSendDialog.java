/*
 * Provides one shared form for composing a navigation message for a location, or for editing a
 * message template when no usable location is given. create resets the shared instance, setNMS can
 * then load an existing message or template into it, and init rebuilds the visible items from
 * mType, mPoint, mNms and mAdrList after each change. The bits in mType follow the type choice and
 * the address search. The Send and Save commands read the form into NMS objects inside Executor
 * tasks, and lockUI blocks further commands while a send is running.
 */
package fendelor.nms;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.Viewable;
import fendelor.location.Coordinate;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.UITask;

public class NmsSendDialog extends Form implements CommandListener
{    
    /**
     * The single shared instance. create builds it once and reuses it afterwards, so every call
     * must reset the per-use state.
     */
    private static NmsSendDialog This;
    
    private static final Command mSendCommand = new Command("Senden", Command.OK, 1);
    private static final Command mExitCommand = new Command("Zurück", Command.BACK, 2);
    
    private static final Command mSaveCommand = new Command("Speichern", Command.ITEM, 4);
    private static final Command mTemplateCommand = new Command("Vorlage verwenden", Command.ITEM, 5); 
    private static final Command mSearchAddressCommand = new Command("Adressen", Command.ITEM, 3);
    
    /**
     * Addresses picked in the search dialog. With more than one entry, the form lists them in
     * mAdrs instead of a single address field. It is cleared after every command.
     */
    private Vector mAdrList;
    
    /**
     * The message loaded by setNMS, which Save overwrites. When null, Save creates a new NMS, and
     * the template command is offered if the location is valid.
     */
    private NMS mNms;
    /**
     * Hidden on Back and when a send or save finishes.
     */
    private Viewable mPreView;
    // type bits: 0x1 = text, 0x2 = HTTP, 0x4 = SMS, 0x100 = template
    private int mType;
    
    /**
     * Set by showProgress while a send runs. Non-Back commands are ignored until the send task's
     * show clears it.
     */
    private boolean lockUI = false;

    
    private StringItem mCoordinateField = new StringItem("Koordinaten:", "");
    private TextField mAddressFieldTel =  null;
    private TextField mAddressFieldUrl =  new TextField("Adresse:", "", 48, 17);
    
    private ItemCommandListener mSearchListener;
    private TextField mMessageField;
    private ChoiceGroup mResponsable;
    private ChoiceGroup mEmergency;
    private ChoiceGroup mAdrs;
    private TextField mChoiceTextField[];
    private ChoiceGroup mChoiceText;
    
    /**
     * Location of the message. If it is null or invalid, the form is in template-editing mode and
     * has no Send command.
     */
    private fendelor.location.Coordinate mPoint;
    
    private NmsSendDialog() 
    {
    	super("Nav. Message");
    	
    	// The address search command and its listener exist only when NMS.isUsedPIM() is true.
    	// Otherwise the phone field is created without them.
    	if(fendelor.nms.NMS.isUsedPIM()) {
    		mAddressFieldTel = new TextField("Nummer:", "", 16, TextField.PHONENUMBER);
    		mAddressFieldTel.addCommand(mSearchAddressCommand);
    		mAddressFieldUrl.addCommand(mSearchAddressCommand);
    		mSearchListener = new ItemCommandListener() {
    			    		
    			public void commandAction(Command c, Item i) {
        			try {
						// The Viewable passed here receives the result: its hide() reads the
						// selection from the search dialog and then shows this form again.
						NmsAdrSearchDialog.create(
								new Viewable() {
									
				    				public void hide() {
				    					NmsAdrSearchDialog dlg = (NmsAdrSearchDialog)getOwner();
				    					mAdrList = dlg.getSelectedAdr();
				    					if (mAdrList != null) {
				    						// A single address fills the matching field directly.
				    						// In MIDP, a programmatic setSelectedIndex does not
				    						// notify the ItemStateListener, so the type bits are
				    						// set by hand here to match: a URL gives HTTP (2),
				    						// anything else gives text (1).
				    						if (mAdrList.size() == 1) {
							    	        	fendelor.nms.NMS.Adr adr = (fendelor.nms.NMS.Adr)mAdrList.elementAt(0);
							    				if(adr.isUrl()) {
							    					mResponsable.setSelectedIndex(1, true);
							    					mAddressFieldUrl.setString(adr.mAdr);
							    		    		mType&=~5;
							    		    		mType|=2;                                                    
							    		    	}
							    		    	else {
							    		    		mResponsable.setSelectedIndex(0, true);                                                    
							    		    		// An international '+' prefix is rewritten as 00,
							    		    		// e.g. "+49171" becomes "0049171", the same form
							    		    		// that setNMS produces.
							    		    		if(adr.mAdr.startsWith("+")) {
							    		    			mAddressFieldTel.setString("00"+adr.mAdr.substring(1));
							    		    		}
							    		    		else {
							    		    			mAddressFieldTel.setString(adr.mAdr);
							    		    		}
							    		    		mType&=~6;
							    		    		mType|=1;                                                    
							    		    	}				    						
				    						}
				    						else if (mAdrList.size() > 1) {
				    							// Several addresses are listed by name, all ticked.
				    							// The user may untick some, and the send task uses
				    							// the ticked indices, which match positions in
				    							// mAdrList.
				    							mAdrs.deleteAll();
				    							int size = mAdrList.size();
				    							for (int i=0; i<size; i++) {
				    								fendelor.nms.NMS.Adr adr = (fendelor.nms.NMS.Adr)mAdrList.elementAt(i);
				    								mAdrs.append(adr.mName, null);
				                                	mAdrs.setSelectedIndex(i, true);				    								
				    							}
				    						}
				    					}
				    					// showDisplayable calls init, which shows mAdrs instead of
				    					// an address field when more than one address came back.
				    					This.showDisplayable();
				    				}
								}						
				    		).showDisplayable();
    					}
    			        catch (Exception e) { Log.logErrorNoUi("can't cerate NmsAdrSearchDialog", e); }
    				}
    		};
    		mAddressFieldTel.setItemCommandListener(mSearchListener);
    		mAddressFieldUrl.setItemCommandListener(mSearchListener);
    	}
    	else {
    		mAddressFieldTel = new TextField("Nummer:", "", 16, TextField.PHONENUMBER);
    	}
    	mMessageField = new TextField("Nachricht:", "", 120, TextField.EMAILADDR);
    	mResponsable = new ChoiceGroup("NMS Type", ChoiceGroup.POPUP, NMS.NMS_TYPES, null);
    	mEmergency = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] { "Als Hilferuf" }, null); 
    	mAdrs = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
    	
    	// Three text fields edit the template choices. When sending, mChoiceText shows the same
    	// choices as checkboxes; its labels stay empty until setNMS fills them.
    	mChoiceTextField = new TextField[3];
        for(int i=0; i<mChoiceTextField.length; ++i)
        {
            mChoiceTextField[i] = new TextField(i+1+".Textvorlage:", "", 
            		                            32, TextField.EMAILADDR);
        }
    	
        mChoiceText = new ChoiceGroup("Textvorlage:", ChoiceGroup.MULTIPLE, 
                                      new String[] { "", "", "" }, null);

    	setItemStateListener(
    		new ItemStateListener()
            {           
        		public void itemStateChanged(Item item)
                {
        			// Each case replaces the delivery bits and leaves 0x100 untouched, so a
        			// template stays a template. Index 0 gives text (1), 1 gives HTTP (2), and 2
        			// gives text plus SMS (5), clearing only HTTP.
        			if(mResponsable != null && mResponsable ==  item)
                    {
                        switch(mResponsable.getSelectedIndex())
                        {
		                    case 0:
		                    {
		                        mType&=~6;
			                    mType|=1;
		                        break;
		                    }
		                    case 1:
		                    {
		                        mType&=~5;
			                    mType|=2;                                                    
		                        break;
		                    }
		                    case 2:
		                    {
		                    	mType&=~2;
			                    mType|=5;                                                    
		                        break;
		                    }
                        }
                        // Rebuilds the form so the URL or phone field matches the new choice.
                        init();
                    }
                    else if(mEmergency != null && mEmergency ==  item)
                    {                       
                    	// Ticking the emergency box prefills the message with "Hilferuf";
                    	// unticking empties it and discards any typed text. The form is then
                    	// rebuilt to show or hide the template fields.
                    	if(mEmergency.isSelected(0)) mMessageField.setString("Hilferuf");
                    	else mMessageField.setString("");
                        showDisplayable();
                    }
                }                        
          	});
                    	
        addCommand(mExitCommand);
        addCommand(mSaveCommand);
        addCommand(mTemplateCommand);
                	
        setCommandListener(this);    	
    	
    	mPoint = new fendelor.location.Coordinate(0.0, 0.0, -1.0F);
    }

    /**
     * Drops the shared instance so the next create builds a new form.
     */
    public static void initStatic()
    {
        This = null;
    }

    public static NmsSendDialog create(Viewable prev)
    {
    	return  create(prev, null);
    }
    
    /**
     * Resets every per-use field of the shared instance; without this, text, ticks and addresses
     * from the last use would reappear. mNms starts as null, so setNMS must be called after create
     * to edit an existing message.
     */
    public static NmsSendDialog create(Viewable prev, fendelor.location.Coordinate point)
    {                            
        if (This == null) {
        	This = new NmsSendDialog();
        }
    	This.mPreView = prev;
    	
    	This.mNms = null;
    	This.mPoint = point;
    	// Without a point, mType becomes 257, which is template bit 0x100 plus text bit 0x1.
    	if (point == null) {
    		// no location: the dialog edits a template
    		This.mType = 257;
            This.mCoordinateField.setText("NMS-Vorlage");
    	}
    	else {
    		This.mType = 1;
            This.setLocation(point);
    	}
        This.setTitle("Nav. Message");
        // The type choice is reset to text, matching bit 1 of mType in both branches.
        This.mResponsable.setSelectedIndex(0, true);                                                    
    	
    	This.mEmergency.setSelectedIndex(0, false);
    	for (int i=0; i<This.mChoiceTextField.length; ++i) {
            This.mChoiceText.setSelectedIndex(i, false);
    		This.mChoiceTextField[i].setString("");
    	}

    	This.mAddressFieldTel.setString("");
    	This.mAddressFieldUrl.setString("");

    	This.mMessageField.setString("");
    	
        This.init();

        return This;
    }
    
    /**
     * Always returns three entries, one per template field. With a valid location, only ticked
     * checkboxes contribute and unticked slots stay null. Otherwise, while a template is edited,
     * every field's text is returned whether ticked or not.
     */
    public String[] getChoice()
    {
    	String[] choice = new String[mChoiceTextField.length];
    	
    	if (mPoint != null && mPoint.isValid()) {
    		for(int i=0; i<mChoiceTextField.length; ++i) {
    			if(mChoiceText.isSelected(i)) {
    				choice[i] = mChoiceTextField[i].getString();
    			}
    		}
    	}
    	else {
    		for(int i=0; i<mChoiceTextField.length; ++i) {
    			choice[i] = mChoiceTextField[i].getString();
    		}
    	}
    	
    	return choice;
    }

    /**
     * A null point is replaced by a coordinate at 0,0 with -1 as third value, so mPoint is never
     * null after this call.
     */
    public void setLocation(fendelor.location.Coordinate point)
    {
        if(point == null) point = new fendelor.location.Coordinate(0.0, 0.0, -1.0F);                                    
        mCoordinateField.setText(point.toString(1)); 
        mPoint = point;
    }

    /**
     * A template opened without a location is edited in place and keeps its type bits. A template
     * applied to a location drops the template bit and clears mNms, so Save stores a new message
     * instead of overwriting the template. A normal message takes its own stored location.
     */
    public void setNMS(NMS nms)
    {
        mNms = nms;
                        
        if(nms.isTemplate())
        {
            if(mPoint == null)
            {
                mCoordinateField.setText("NMS-Vorlage");
                mType = nms.getType();
            }
            else
            {
                // template used for a real location: clear the template bit
                mType = nms.getType();
                mType&=~0x100;
                setLocation(mPoint);
                mNms = null;
            }
        }
        else
        {                                            
            mType = nms.getType();                    
            setLocation(nms.getLocation());
        }
            
        mMessageField.setString(nms.getMessage());
        
        // SMS is tested first, since the SMS choice also sets text bit 1 in mType.
        if(nms.isSMS())
            mResponsable.setSelectedIndex(2, true);
        else if(nms.isTXT())
            mResponsable.setSelectedIndex(0, true);
        else if(nms.isHTTP())
            mResponsable.setSelectedIndex(1, true);
                      
        if(nms.isHTTP())
            mAddressFieldUrl.setString(nms.getAddress());
        else
        {
        	// Phone numbers are normalised: '+' becomes "00" and '-' is dropped, e.g. "+49-171-5"
        	// gives "00491715".
        	String address = nms.getAddress(); 

        	StringBuffer sb = new StringBuffer();
        	for (int i=0; i<address.length(); i++) {
        		char ch = address.charAt(i); 
        		if (ch == '+') {
        			sb.append("00");
        		}
        		else if (ch != '-') {
        			sb.append(ch);
        		}
        	}
        	mAddressFieldTel.setString(sb.toString());
        }

        if (nms.mName != null) {
        	setTitle("NMS ("+nms.mName+")");
        }
        else {
        	setTitle("Nav. Message");
        }                    
        // Only emergency templates restore their choices: each saved choice becomes both a
        // checkbox label and a field text. With none saved, the ticks and fields are cleared.
        if(nms.isEmergency() && nms.isTemplate())
        {
            if(nms.mChoice != null) 
            {
            	String[] choice = nms.mChoice;
            	for(int i=0; i<choice.length; ++i) {
                    mChoiceText.set(i, choice[i], null);
                    if(i<mChoiceTextField.length) {
                    	mChoiceTextField[i].setString(choice[i]);
                    }
            	}
            }
            else {
            	for (int i=0; i<This.mChoiceTextField.length; ++i) {
                    mChoiceText.setSelectedIndex(i, false);
            		mChoiceTextField[i].setString("");
            	}               	
            }
            mEmergency.setSelectedIndex(0, true);                         
        }
        else
        {
            mEmergency.setSelectedIndex(0, false);
        }                                    
        showDisplayable();
    }
    
    
    /**
     * Back always leaves the form. Send and Save run in Executor tasks, and the template command
     * opens the management dialog for this location.
     */
    public void commandAction(Command c, Displayable d)
    {
    	NmsManagementDialog dlg = NmsManagementDialog.getInstance();
    	
    	if (c.getCommandType() == Command.BACK) {
    		mPreView.hide();
    	} 
    	else {
    		// Reached only by non-Back commands, so Back still works while a send is pending.
    		if (lockUI) {
    			return;
    		}

    		if(c == mSendCommand)
    		{
    			showProgress();

    			dlg.setLocation(null);

    			final StringBuffer msg = new StringBuffer(mMessageField.getString().trim());

    			String[] ch = getChoice();        
    			// For an emergency, the ticked choices are appended in parentheses, e.g.
    			// "Hilferuf" with choices {"Arzt", null, "Feuer"} becomes "Hilferuf(Arzt,Feuer)".
    			if(ch != null && mEmergency.isSelected(0) && ch.length > 0)
    			{
    				msg.append('(');
    				for(int i=0; i<ch.length; ++i)
    				{
    					if(ch[i] != null && ch[i].length() > 0)
    					{
    						msg.append(ch[i]);
    						msg.append(',');
    					}                
    				}
    				// The trailing comma becomes ')'. If nothing was appended, the last character
    				// is the lone '(' and is cut off.
    				int end = msg.length()-1;
    				if (msg.charAt(end) == '(') msg.setLength(end); else msg.setCharAt(end, ')');
    			}

    			final String message = msg.toString(); 
    			final Vector adrList = mAdrList; // mAdrList is cleared below, before the task runs
    			Executor.exec(
    					new UITask() {
    						// Result of the last send. A negative value stops the loop over
    						// several addresses and is reported as a message that is too long.
    						int l = 0;
    						public void init()
    						throws Exception 
    						{
    							// With several addresses, each ticked entry is sent separately,
    							// and the delivery bit is forced to suit the address: phone
    							// numbers go as text, URLs as HTTP.
    							if (adrList != null && adrList.size() > 1) {
    								int size = adrList.size();
    								for (int i=0; i<size && l >= 0; i++) {
    									if (mAdrs.isSelected(i)) {
    										fendelor.nms.NMS.Adr adr = (fendelor.nms.NMS.Adr)adrList.elementAt(i);
    										if (adr.mAdr != null && adr.mAdr.length() > 0) {
    											if (!adr.isUrl()) {
    												NMS nms = new NMS(mType, null, adr.mAdr, message, mPoint);
    												if (nms.isHTTP()) {
    													nms.setHTTP(false);
    													nms.setTXT(true);
    												}
    												l = nms.send();
    											}
    											else {
    												NMS nms = new NMS(mType, null, adr.mAdr, message, mPoint);
    												if (nms.isTXT()) {
    													nms.setTXT(false);
    													nms.setHTTP(true);
    												}
    												l = nms.send();
    											} 
    										}
    									}
    								}
    							}
    							else {
    								// With a single recipient, the address comes from the URL
    								// field for HTTP and from the phone field otherwise.
    								NMS nms = new NMS(mType, null, null, message, mPoint);
    								if (nms.isHTTP()) {
    									nms.setAddress(mAddressFieldUrl.getString().trim());
    								}
    								else {
    									nms.setAddress(mAddressFieldTel.getString().trim());
    								}
    								l = nms.send();
    							}

    							Thread.sleep(100);	
    						}

    						// lockUI is released whatever the outcome. A negative result rebuilds
    						// the form from the unchanged fields so the text can be shortened;
    						// success or an error leaves the form.
    						public void show()
    						{
    							lockUI = false;
    							if(mErr==null) {
    								if (l < 0) {
    									This.init();
    									AlertBox.showInfo("NMS", "Nachricht zu lange! "+l);
    								}
    								else {
    									mPreView.hide();       
    								}
    							}
    							else {
    								mErr.printStackTrace();
    								mPreView.hide();       
    								Log.logError("0079 NMS Send Error", mErr);
    							}    						
    						}
    					}
    			);
    		}	
    		else if(c == mSaveCommand) 
    		{
    			dlg.setLocation(null);
    			Executor.exec(
    					new UITask() 
    					{
    						public void init()
    						throws Exception 
    						{
    							// A loaded message is updated in place; otherwise a new one is
    							// built from the current type and location.
    							NMS nms;
    							if(mNms != null)
    								nms = mNms;
    							else
    								nms = new NMS(mType, null, null, null, mPoint); 
    							nms.setType((short)mType);
    							if(nms.isHTTP())
    								nms.setAddress(mAddressFieldUrl.getString());
    							else
    								nms.setAddress(mAddressFieldTel.getString());
    							nms.setEmergency(mEmergency.isSelected(0));
    							StringBuffer msg = new StringBuffer(mMessageField.getString());
    							// Templates keep their choices separately in mChoice and store the
    							// message text unchanged. A concrete message gets the choices
    							// appended in parentheses, as in Send.
    							if(nms.isEmergency())
    							{
    								String[] ch = getChoice();
    								if(nms.isTemplate()) {
    									nms.mChoice = ch;
    								}
    								else if(ch != null && ch.length > 0)
    								{
    									msg.append('(');
    									for(int i=0; i<ch.length; ++i)
    									{
    										if(ch[i] != null && ch[i].length() > 0)
    										{
    											msg.append(ch[i]);
    											msg.append(',');
    										}                
    									}
    									int end = msg.length()-1;
    									if (msg.charAt(end) == '(') msg.setLength(end); else msg.setCharAt(end, ')');
    								}
    							}
    							nms.setMessage(msg.toString());
    							nms.save();
    						}

    						public void show()
    						{
    							mPreView.hide();
    							if(mErr!=null) {
    								Log.logError("0080 NMS Save Error", mErr);
    							}
    						}
    					}
    			);
    		}
    		else if(c == mTemplateCommand)
    		{
    			// Passes this location, the template bit 256 and this form to the management
    			// dialog.
    			dlg.setLocation(mPoint);
    			dlg.show(256, true, this);
    		}
    		else {
    			mPreView.hide();
    		}
    	}	
        // Cleared after every command, so a new search is needed before another multi-address
        // send. The send task keeps its own reference.
        mAdrList = null;
    }
    
    /**
     * Replaces the form contents with a wait indicator. If the send fails, the task's show
     * rebuilds the form with init.
     */
    public	void showProgress()
    {
    	deleteAll();
        append(Icons.getDialogIcon("hourglass.png"));
        append("Warten...");
        GuiMaster.getDefaultDisplay().setCurrent(this);
        lockUI = true;
    }
    
    /**
     * Rebuilds every item from the current state, because the form shows only the items that fit
     * the current mode and address choice.
     */
    public void init()
    {
    	deleteAll();
        append(mMessageField);
        if (mAdrList!= null && mAdrList.size() > 1) {
            append(mAdrs);
        }
        else {
        if (mResponsable.isSelected(1)) {
        	mAddressFieldUrl.setLabel("Adresse:");
            append(mAddressFieldUrl);
        }
        else {
        	mAddressFieldTel.setLabel("Nummer:");
            append(mAddressFieldTel);
        }
        }
        append(mResponsable);
        final boolean em = mEmergency.isSelected(0);
        // With a valid location, the form sends. The emergency box is not on the form, so its tick
        // comes from setNMS, and the template choices then appear as checkboxes. Without one, a
        // template is edited: the emergency box is shown, the three choice fields appear when it
        // is ticked, and Send is removed.
        if (mPoint != null && mPoint.isValid()) {
			if (em) {
				append(mChoiceText);
				addCommand(mSendCommand);                							 
			} else {
				addCommand(mSendCommand);                							
			}
			
		} else {
			append(mEmergency);
			if (em) {
				for (int i=0; i<mChoiceTextField.length; ++i) {
					append(mChoiceTextField[i]);
				}
			}
			removeCommand(mSendCommand);			
		}
        // Using a template is offered only for a new message at a valid location.
        if (mPoint != null && mPoint.isValid() && mNms == null) {
        	addCommand(mTemplateCommand);
		}
		else {
			removeCommand(mTemplateCommand);
		}
        append(mCoordinateField);
    }

    public void showDisplayable()
    { 
        init();                                
        GuiMaster.getDefaultDisplay().setCurrent(this);
    }
}
