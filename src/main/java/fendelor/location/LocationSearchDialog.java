/*
 * Lets the user search a chosen location directory by place name and pick a hit, or enter a
 * coordinate by hand when the name field is empty, then opens a map at that point. The Search
 * command starts search, which builds a FileRecordEnumeration in a background UITask and hands it
 * to appendNext. appendNext and appendPrevious page through that enumeration up to 16 records at a
 * time, filling the results list and keeping the shown records in mResult. commandAction maps a
 * selected row back to its record, and gotoLocation opens a map either directly or through a
 * MapList, finishing with the subclass's openMap and hide. load must run before a search, because
 * the directory list and mDbEntries both come from it.
 */
package fendelor.location;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.apps.common.PhoneInfo;
import fendelor.db.FileRecord;
import fendelor.db.FileRecordEnumeration;
import fendelor.db.FileRecordEnumerationFactory;
import fendelor.gui.GuiMaster;
import fendelor.map.MapAtlas;
import fendelor.map.MapDescriptorBase;
import fendelor.map.MapList;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.StringTokenizer;
import fendelor.util.UITask;
import fendelor.util.VectorNS;

public abstract class LocationSearchDialog extends Form implements CommandListener {

	/** How many items to include in the dialog  */
	private static final int MAXDISPLAY_RECORD_NUM = 16;
	/**
	 * Index of the directory last chosen in mDBList. It is static, so it is kept across instances,
	 * and it is reset to 0 whenever the list has become shorter than it.
	 */
	private static int mLastPos = 0;
	
	public static int FLAG_NO_MAP_SELECTION = 1;
	public static int FLAG_AUTO_CHOOSE_IF_ONE_ENTRY = 2;
	
	/**
	 * Set only by the no-argument constructor; getInstance and getResultsList read it.
	 */
	private static LocationSearchDialog Instance = null;
	
	private static final Command CMD_SEARCH = new Command("Suche", Command.SCREEN, 1);
	private static final Command CMD_NEXT = new Command("Vorblättern", Command.SCREEN, 1);
	private static final Command CMD_PREVIOUS = new Command("Zurückblättern", Command.SCREEN, 1);
	private static final Command CMD_BACK = fendelor.gui.GuiMaster.BACK_CMD;

	private TextField mLocationSearchField;
	private RichList mResultsList;
	/**
	 * Non-null after searchDirect; Back from the results list then hides the dialog instead of
	 * returning to the form.
	 */
	private String mSearchDirectString;
	
	private FileRecordEnumeration currentEnumeration;
	private Vector mResult = new Vector();
	
	private Coordinate mCurCoordinate;
	private LocationSearchDialog This = null;
	
	/**
	 * Full directory paths from load, in the same order as the entries of mDBList.
	 */
	private VectorNS mDbEntries = null;
	/**
	 * While true, commandAction ignores every command except Back. showProgress sets it;
	 * showDisplayable, getResultsList and the Search path clear it.
	 */
	private boolean lockUI = false;
	
	private ChoiceGroup mDBList = null;
	
	/**
	 * 1 when the results list begins with the previous-page row, so list index i maps to mResult
	 * index i - mOffset.
	 */
	private int mOffset = 0;
	private int mFlags;
	private String mResultListTitle;
	
    public static void initStatic() {
    	Instance = null;
    }
    
    /**
     * Clears the name field and reselects the remembered directory before returning the shared
     * instance, which may be null.
     */
    public static LocationSearchDialog getInstance() {
		if (Instance != null) {
			Instance.mLocationSearchField.setString("");
			int size = Instance.mDBList.size();
			if (size <= mLastPos) {
				mLastPos = 0;
			}
			if (size > 0) {
				Instance.mDBList.setSelectedIndex(mLastPos, true);
			}
		}
		return Instance;
    }
    
    public static List getResultsList() {
    	List ret;
    	
    	// Only a list with more than one row is returned, so one holding just the no-hits message
    	// is not. Returning it also unlocks the UI.
    	if (Instance != null && Instance.mResultsList != null && Instance.mResultsList.size() > 1) {
    		Instance.lockUI = false;
    		ret = Instance.mResultsList;
    	}
    	else {
    		ret = null;
    	}
    	
    	return ret;
    }
    
	public void load(VectorNS dbEntries) {
		mDbEntries = dbEntries;
		mDBList.deleteAll();
    	int size = dbEntries.size();
    	for (int i=0; i<size; i++) {
    		// Shows only the last path segment: for "a/b/orte/" the trailing slash is dropped and
    		// substring(lastIndexOf('/')) yields "/orte", slash included.
    		String fullPath =(String)(dbEntries.elementAt(i));
    		if (fullPath.endsWith("/")) fullPath = fullPath.substring(0, fullPath.length() - 1);
    		int pos = fullPath.lastIndexOf('/');
   			String file = fullPath.substring(pos);
            mDBList.append(file, null);
    	}
		if (mDBList.size() <= mLastPos) mLastPos = 0;
		if (mDBList.size() > 0) mDBList.setSelectedIndex(mLastPos, true);
    }
    
    public LocationSearchDialog () {
    	this(0, "Ortsliste");
    	Instance = this;
    }
    
    public LocationSearchDialog (int flags, String resultListTitel) {
    	super("Ortsuche");
    	// No ticker means idle: commandAction acts only while getTicker() is null, and search sets
    	// a ticker until its results are shown.
    	setTicker(null);
    	
    	mFlags = flags;
    	mResultListTitle = resultListTitel;
    	
    	This = this;
    	// The place name is limited to 32 characters.
    	mLocationSearchField = new TextField("Ortsname", "", 32, TextField.EMAILADDR);
    	addCommand(CMD_SEARCH);
    	append(mLocationSearchField);
    	append(new Spacer(5,5));
    	this.mDBList = new ChoiceGroup("Ortsverzeichnis", Choice.EXCLUSIVE);
    	append(this.mDBList);
    	
    	initResultsList();
    	
    	addCommand(CMD_BACK);

    	setCommandListener(this);
    }
    
    public void searchDirect(String search_text) {
    	if (search_text != null) {
    		mSearchDirectString = search_text;
    		search(search_text);
    	}
    }
    
    
    
    //---------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------

    public void showDisplayable() {
    	GuiMaster.getDefaultDisplay().setCurrent(this);
    	lockUI = false;
    }
    
    /**
     * Setzt den Referenzpunkt für die Entfernungsanzeige
     * @param c
     */
    public void setLocation(Coordinate c) {
    	mCurCoordinate = c;
    }

    private void initResultsList() {
    	if (mResultsList != null) mResultsList.deleteAll();
    	
    	// A fresh list is built for each page, so paging commands added to an earlier page do not
    	// carry over. Vendor 5 gets an exclusive list, others an implicit one.
    	mResultsList = new RichList(mResultListTitle, PhoneInfo.isVendor(5) ? List.EXCLUSIVE : List.IMPLICIT);
    	mResultsList.setCommandListener(this);
    	mResultsList.setFitPolicy(Choice.TEXT_WRAP_ON);
    	mResultsList.addCommand(CMD_BACK);
    }
    
	private void search(final String key) {
		// This ticker blocks commandAction until show clears it.
		setTicker(new Ticker("Suche..."));
		
		Executor.exec(new UITask()  {
			String path;
			
            public void init() throws Exception {
            	
        		String p =  ((String)mDbEntries.elementAt(mDBList.getSelectedIndex()));
				// Directory paths get a trailing slash; paths ending in pk or PK are passed on as
				// they are.
				if (!p.endsWith("/") && !p.endsWith("pk") && !p.endsWith("PK")) p += "/";
				path = p;
            	
	    		// Runs in the background part of the task; show then reads currentEnumeration on
	    		// the UI side.
	    		currentEnumeration = FileRecordEnumerationFactory.create(path, key);
            }

            public void show() {
            	LocationSearchDialog.this.setTicker(null);
            	
            	if(mErr == null) {
            		if (!currentEnumeration.hasNextElement()) {
            			mResultsList.deleteAll();
            			// mResult is emptied so that selecting the message row matches no record.
            			mResult.removeAllElements();
            			mResultsList.append("Keine Treffer'" + key + "'", null);
            			GuiMaster.getDefaultDisplay().setCurrent(mResultsList);
            		}
            		else {
            			appendNext(true);
            		}
            	}
	            else {
            		LocationSearchDialog.this.hide();
		            // A path containing "net" logs the failure as a connection error, otherwise as
		            // a search error.
		            if (path != null && path.indexOf("net") != -1) {
		            	Log.logError("Verbindungsfehler:", mErr);
		            }
		            else {
		            	Log.logError("Suchefehler:", mErr);
		            }
	            }
            }

        });
	}
	
	/**
	 * Builds a page of up to MAXDISPLAY_RECORD_NUM records from the enumeration's current
	 * position. The previous-page row is checked before reading on the first page and after
	 * reading on later pages; in both cases it sits at index 0 with mOffset 1.
	 */
	private void appendNext(boolean first) {
		int i = 0; 
		mOffset = 0;
		initResultsList();
		mResult.removeAllElements();
		
		if (first && currentEnumeration.hasPreviousElement()) {
        	mResultsList.addCommand(CMD_PREVIOUS);
        	mResultsList.insert(0, CMD_PREVIOUS.getLabel(), null);
        	mOffset = 1;
		}

		// Display the search results
		while (currentEnumeration.hasNextElement()) {
			FileRecord r = currentEnumeration.getNextRecord();
			if (mCurCoordinate != null) {
				// Distance in whole kilometres, truncated, so 12,345 m shows as [12km].
				int k = (int)(mCurCoordinate.distance(parsCoord(r.getValue())) / 1000);
    			mResultsList.appendEx(new ListItem(r.getKey(), null, "[" + k + "km]"));
			}
			else {
				mResultsList.append(r.getKey(), null);
			}
			mResult.addElement(r);
			i++;
			if (i == MAXDISPLAY_RECORD_NUM) break;
		}
		if (!first && currentEnumeration.hasPreviousElement()) {
        	mResultsList.addCommand(CMD_PREVIOUS);
        	mResultsList.insert(0, CMD_PREVIOUS.getLabel(), null);
        	if (mOffset == 0) mOffset = 1;
		}
		if (currentEnumeration.hasNextElement()) {
        	mResultsList.addCommand(CMD_NEXT);
			mResultsList.append(CMD_NEXT.getLabel(), null);
		}
		// A lone hit on the first page with FLAG_AUTO_CHOOSE_IF_ONE_ENTRY set skips the list and
		// goes straight to gotoLocation.
		if (first && (mResult.size() == 1) && ((mFlags & FLAG_AUTO_CHOOSE_IF_ONE_ENTRY) > 0)) {
			FileRecord r = (FileRecord)mResult.elementAt(0);
			Coordinate coord = parsCoord(r.getValue());
			gotoLocation(coord);
		}
		else {
			int size = mResultsList.size();
			// The small font and the preselection apply only when there is more than one row.
			if (size > 1) {
				for (i = 0; i < size; i++) {
					mResultsList.setFont(i, GuiMaster.FONT_SMALL);
				}
				mResultsList.setSelectedIndex(0, true);
			}
			GuiMaster.getDefaultDisplay().setCurrent(mResultsList);
		}
	}
	
	/**
	 * Shows the previous page of search results
	 */
	private void appendPrevious() {
		int i = 0;
		mOffset = 0;
		initResultsList();
		// the enumeration stands on the last record of the page shown: step back to its first
		for (i = 1; i < mResult.size() && currentEnumeration.hasPreviousElement(); i++) currentEnumeration.getPreviousRecord();
		i = 0;
		mResult.removeAllElements();
		
        // Reading backwards and inserting at index 0 keeps the page in forward order.
        while (currentEnumeration.hasPreviousElement()) {
	    	FileRecord r = currentEnumeration.getPreviousRecord();
			mResult.insertElementAt(r, 0);
			i++;
			if (i == MAXDISPLAY_RECORD_NUM) break;
        }
        int size = mResult.size();
        for (i = 0; i < size; i++) {
        	FileRecord r = (FileRecord) mResult.elementAt(i);
	        if (mCurCoordinate != null) {
				int k = (int)(mCurCoordinate.distance(parsCoord(r.getValue())) / 1000);
				mResultsList.appendEx(new ListItem(r.getKey(), null, "[" + k + "km]"));
	        }
	        else {
	        	mResultsList.append(r.getKey(), null);
			}
        }
        if (currentEnumeration.hasPreviousElement()) {
			mResultsList.addCommand(CMD_PREVIOUS);
			mResultsList.insert(0, CMD_PREVIOUS.getLabel(), null);
			mOffset = 1;
        }
        // on to the page's last record, where appendNext goes on
        for (i = 1; i < size; i++) currentEnumeration.getNextRecord();
        if (currentEnumeration.hasNextElement()) {
        	mResultsList.addCommand(CMD_NEXT);
			mResultsList.append(CMD_NEXT.getLabel(), null);
		}
	    if (mResultsList.size() > 1) mResultsList.setSelectedIndex(0, true);
		GuiMaster.getDefaultDisplay().setCurrent(mResultsList);
	}

	public void showProgress() {
		// Vendor 5 shows progress as a ticker, others as a single hourglass row. Either way the
		// list is shown and stays locked until the dialog is shown again.
		if (PhoneInfo.isVendor(5)) {
			mResultsList.setTicker(new Ticker("Ortsuche"));
		}
		else {
			mResultsList.deleteAll();
			mResultsList.append("Warten...", Icons.getDialogIcon("hourglass.png"));
		}
		GuiMaster.getDefaultDisplay().setCurrent(mResultsList);
		lockUI = true;
		mOffset = 0;
		
	}
	
	/**
	 * Splits on '(', ';' and ')', so "(47.5;8.2;400)" gives latitude 47.5 and longitude 8.2. A
	 * missing or unparsable value stays -1 and is logged, and the altitude is always -1.
	 */
	private Coordinate parsCoord(byte[] data) {
		// Record ist Breitengrad; Längengrad; Höhe
		String s = new String(data);
		StringTokenizer st = new StringTokenizer(s, "(;)");
		double lat = -1;
		double lon = -1;

		try {
			if (st.hasMoreTokens()) 
				lat = (Double.parseDouble(st.nextToken()));
			else lat = -1;
			if (st.hasMoreTokens()) 
				lon = (Double.parseDouble(st.nextToken()));
			else lon = -1;
		}
		catch (Exception ex) {
			Log.logErrorNoUi("Location DB Error " + ex);
		}
		if (lat == -1 || lon == -1) {
			Log.logErrorNoUi("Location DB Error");
		}
        Coordinate coord = new Coordinate(lat, lon, -1.0f);
        return coord;
	}
	
	public void commandAction(Command c, Displayable d) {
    	try {
    		// Commands are ignored while the search ticker is shown.
    		if (getTicker() == null) {
    			if (c == CMD_BACK) {
    		    	// Back from the results list returns to the form unless the search came from
    		    	// searchDirect; otherwise the directory choice is saved and the dialog hidden.
    		    	if (d == mResultsList && mSearchDirectString == null) {
    		    		showDisplayable();
    		    	}
    		    	else {
    		    		mLastPos = mDBList.getSelectedIndex();
	    		    	hide();
    		    	}
	    		}
	    		else if (lockUI) {
	    			return;
	    		}
	    		else if (c == CMD_SEARCH) {
	    			// An empty name opens a CoordinateDialog for entering a point by hand. Its OK
	    			// with a coordinate goes to gotoLocation; otherwise it returns to this form.
	    			if (mLocationSearchField.getString().trim().equals("")) {
	    				CoordinateDialog dlg = new CoordinateDialog("Punkt hinzufügen", null, 0) {
							public void commandAction(Command c, Displayable d) {
								CoordinateDialog dlg = (CoordinateDialog)d;
								if (c == CoordinateDialog.CMD_BACK) {
									This.showDisplayable();
								}
								else if (c == CoordinateDialog.CMD_OK) {
									if (dlg.onValueEnteredInt()) {	
										if (dlg.getCoordinate() != null) {
											This.gotoLocation(dlg.getCoordinate());
										}
										else {
											This.showDisplayable();
										}
									}
								}
							}
						};
						dlg.showDisplayable();
	    			}
	    			else {
	                    search(mLocationSearchField.getString());
	    			}
	    			lockUI = false;
	    		}

	    		else if (c == CMD_NEXT) {
	    			appendNext(false);
	    		}
	    		else if (c == CMD_PREVIOUS) {
                    appendPrevious();
	    		}
	    		else if (d == mResultsList) {
	    			// Selecting a row of an implicit list arrives here with d == mResultsList, and
	    			// the paging rows are recognised by their label text.
	    			int i = mResultsList.getSelectedIndex();
	    			
	    			if (mResultsList.getString(i).equals(CMD_NEXT.getLabel())) {
		    			appendNext(false);
		    		}
		    		else if (mResultsList.getString(i).equals(CMD_PREVIOUS.getLabel())) {
	                    appendPrevious();
		    		}
	    			else if (i - mOffset >= 0 && i - mOffset < mResult.size()) {
		                FileRecord r = (FileRecord)mResult.elementAt(i - mOffset);
		                Coordinate coord = parsCoord(r.getValue());
		                gotoLocation(coord);
	    			}
				}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		Log.logError("0078 Positionieren fehlgeschlagen!", e);
    	}
	}

	private void gotoLocation(final Coordinate coord) {
		// FLAG_NO_MAP_SELECTION opens the point with a null map; otherwise the user first picks a
		// map from a MapList.
		if ((mFlags & FLAG_NO_MAP_SELECTION) != 0) {
			This.openMap(null, coord);
		}
		else {
				final MapList list = new MapList()
				{
					public void selected(int idx, final MapDescriptorBase map) {
			    		// A null map selection goes back to the search form through hide.
			    		if (map != null) {
			    			This.showProgress();
				    		Executor.exec(new UITask()
					        {
					            public void init() throws Exception{
					    		    // An atlas is first switched to the map covering coord, then
					    		    // opened in the background. Success hides this dialog, and
					    		    // failure is logged.
					    		    if (map instanceof MapAtlas) ((MapAtlas)map).setMapIndex(coord);
					    		    This.openMap(map, coord);
					            }

							    public void show() {
					    			mResultsList.setTicker(null);
					    			if(mErr == null) {
					    				This.hide();
					    			}
					    			else {
			    						Log.logError("ERR:", mErr);
					    			}
					    		}
					        });
			    		}
			    		else {
			    			hide();
			    		}
					}

					public void hide() {
			    		This.showDisplayable();
					}

				};
	
				Executor.exec(new UITask()
		        {
		            public void init() throws Exception{
		            	// The map list is filled in the background from coord and the currently
		            	// opened map, then shown on the UI side.
		            	list.initMaps(coord, getOpenedMap());
		            }

				    public void show() {
		    			if(mErr == null) {
		    				list.showDisplayable();
		    			}
		    			else {
		    				Log.logError("0096 Open track failed!", mErr);
		    			}
		    		}
		        });
		}	
	}

	
	/**
	 * Subclasses supply the current map, open a map at a coordinate (with a null map when
	 * FLAG_NO_MAP_SELECTION is set) and remove the dialog from view.
	 */
	public abstract MapDescriptorBase getOpenedMap();
	public abstract boolean openMap(MapDescriptorBase map, Coordinate coord);
	public abstract void hide();

}
