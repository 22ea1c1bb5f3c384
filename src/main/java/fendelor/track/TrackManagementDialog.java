/*
 * Builds and drives a track menu: a list with rows for opening, appending to, closing, creating
 * and editing tracks, adding a point and showing track properties, followed by rows that MenuItems
 * adds. Every choice goes through commandAction, whether it comes from the list's select command
 * or from a simulate method that injects an index. commandAction maps that index to an action by
 * comparing it with the index fields that fillItems sets. Slow work such as loading a track,
 * building the map list or reading properties runs as a UITask through Executor: init does the
 * work and show handles the result or mErr. The track and map operations themselves are abstract
 * and come from a subclass, while the static methods register the track settings once and add a
 * point without needing a dialog instance.
 */
package fendelor.track;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.MenuItems;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.MyGetValueDialog;
import fendelor.gui.PropertyViewerMe;
import fendelor.lang.StringTable;
import fendelor.location.Coordinate;
import fendelor.location.CoordinateDialog;
import fendelor.map.MapAtlas;
import fendelor.map.MapDescriptorBase;
import fendelor.map.MapList;
import fendelor.util.DirectoryManager;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;
import fendelor.util.PropertyValidatorInteger;
import fendelor.util.UITask;

/**
 * Subclasses supply the track and map operations through the abstract methods; this class owns the
 * menu list and the order in which its dialogs and tasks are chained.
 */
public abstract class TrackManagementDialog
{
	/**
	 * Holds the outer instance so the many anonymous listeners and tasks below can call back into
	 * it, where a bare this would mean the inner object.
	 */
	private final TrackManagementDialog This;
	/**
	 * Optional extra rows; when present it gets the first chance to handle any selected index,
	 * before the built-in rows are checked.
	 */
	private MenuItems mMenuItems;
	private static Command mBackCommand = GuiMaster.BACK_CMD;
	/**
	 * A single shared instance, because commandAction recognises the select action by identity and
	 * the simulate methods pass this same object.
	 */
	private static Command mSelCommand =  new Command("Auswahl", Command.ITEM, 2);

	private IApplication mApp;

	private boolean mHideToplevel;
	/**
	 * Row positions of the built-in actions, compared against the selected index in commandAction;
	 * only valid as row numbers once fillItems has run.
	 */
	private int mStartTrackIdx, mStopTrackIdx, mOpenTrackIdx, mCloseTrackIdx, mAppendTrackIdx, mAddPointIdx, mPropertiesIdx, mNewTrackIdx, mEditTrackIdx;
	/**
	 * Shared by all instances and only advanced by getNextWaypointNr.
	 */
	private static int mPointCount = 0;
	/**
	 * Guards initProperties so the settings are registered once; initStatic clears it so they can
	 * be registered again.
	 */
	private static boolean mPropertiesInitialized = false;
	/**
	 * Leaves the menu by switching the display back to the layer canvas; used after most actions
	 * and on Back.
	 */
	public void hideInternal() { GuiMaster.setLayerCanvasDisplay(); }
	/**
	 * Set by fillItems; the simulate methods and show check it so the list and the real indices
	 * exist before an index is used.
	 */
	private boolean mItemsFilled;
	/**
	 * While true, select commands are ignored; each simulate method clears it before injecting its
	 * index.
	 */
	private boolean mLockUI = false;
	/**
	 * One-shot index consumed by getSelectedIndex; -1 means none, so the list's own selection is
	 * used.
	 */
	private int mManualOverrideIndex = -1;
	/**
	 * Stays null until fillItems; getSelectedIndex then reports -1 unless an override is set.
	 */
	private List mList;

    public TrackManagementDialog( MenuItems menu_items, IApplication app)
    {
        // Placeholder indices 1..9 until fillItems replaces them with the row positions returned
        // by List.append and moves start/stop out of the row range.
        mStartTrackIdx = 1;
        mStopTrackIdx = 2;
        mOpenTrackIdx = 3;
        mCloseTrackIdx = 4;
        mAppendTrackIdx = 5;
        mAddPointIdx = 6;
        mPropertiesIdx = 7;
        mNewTrackIdx = 8;
        mEditTrackIdx = 9;

        mMenuItems = menu_items;
		This = this;
		mApp = app;
   }

	/**
	 * Subclass hook; within this class the menu hides itself through hideInternal instead.
	 */
	public abstract void hide();
		
	/**
	 * Paths are built by appending the track name and ".trk" straight to this result; any failure
	 * to resolve the directory is passed on to the caller.
	 */
	public static String getTracksDir() throws Exception
	{
		return Application.getInstance().getDirectory("tracks");
	}
	/**
	 * Allows initProperties to run its registration again on its next call.
	 */
	public static void initStatic()
	{
		mPropertiesInitialized = false;
	}
	
	/**
	 * Called just before the map-load task for an opened track starts; subclasses can override it
	 * to show progress.
	 */
	public void showProgress()
	{
	}

	/**
	 * Runs the Open action as if the user had selected it: the list is built if needed so
	 * mOpenTrackIdx is a real row, the index is injected, and the select command is dispatched.
	 */
	public void simulateOpenTrack()
	{
		mHideToplevel = true;
		mLockUI = false;
		if( !mItemsFilled ) fillItems();
		mManualOverrideIndex = mOpenTrackIdx;
		commandAction(mSelCommand, This);
	}
	
	/**
	 * Same as simulateOpenTrack but injects the append index, so the chosen file is loaded as a
	 * track that keeps recording.
	 */
	public void simulateReOpenTrack()
	{
		mHideToplevel = true;
		mLockUI = false;
		if( !mItemsFilled ) fillItems();
		mManualOverrideIndex = mAppendTrackIdx;
		commandAction(mSelCommand, This);
	}
	
	/**
	 * Injects the new-track index, which leads to the name prompt and then to newTrack.
	 */
	public void simulateDrawTrack()
	{
		mLockUI = false;
		if( !mItemsFilled ) fillItems();
		int newTrackIdx = mNewTrackIdx;
		mManualOverrideIndex = newTrackIdx;
		commandAction(mSelCommand, This);
	}

	/**
	 * Injects mStartTrackIdx; after fillItems this is Integer.MAX_VALUE, so the action happens
	 * only if MenuItems.processItem accepts that index, otherwise the start/stop branch does
	 * nothing.
	 */
	public void simulateStartTrack()
	{
		mLockUI = false;
		if( !mItemsFilled ) fillItems();
		mManualOverrideIndex = mStartTrackIdx;
		commandAction(mSelCommand, This);
	}
	
	
	/**
	 * Returns the injected index once and then clears it, so a later real selection reads from the
	 * list again; for example, an override of 0 returns 0, and the next call returns mList's
	 * selection.
	 */
	public int getSelectedIndex()
	{
		int ret = mList != null ? mList.getSelectedIndex() : -1;
		if( mManualOverrideIndex >= 0 ) {
			ret = mManualOverrideIndex;
			mManualOverrideIndex = -1;
		}
		return ret;
	}
	
    /**
     * Dispatches the select and back commands; d can be this dialog itself (from the simulate
     * methods) or the List, and it is not used for dispatching.
     */
    public void commandAction(Command c, Object d)
    {
		if ( c == mSelCommand )
		{
			// The index is read only inside this check, so an injected override stays pending
			// while the UI is locked.
			if( !mLockUI )
			{
				int idx = getSelectedIndex();
				// Plugin rows come first: if processItem returns true, none of the built-in
				// branches run for that index.
				if( mMenuItems != null && mMenuItems.processItem(idx) ) {
					// already handled by the menu items
				}
				else if (idx == mNewTrackIdx)
				{
					// Asks for a name prefilled with the default track name; an empty or null
					// result ends with the menu hidden and no track created.
					final MyGetValueDialog dlg = new MyGetValueDialog("Start Track", "Name", Track.getDefaultTrackName() )
					{
						public void commandAction(Command c, Displayable d)
					    {
					    	if (c == GuiMaster.BACK_CMD)
					    		TrackManagementDialog.this.hideInternal();
					    	else
					    	{
					    		// The menu is hidden before the file check, so the overwrite
					    		// question appears over the map view rather than over this list.
					    		This.hideInternal();
						        try
								{
						        	String track_name=((MyGetValueDialog)d).getResult();
							        if (track_name != null && track_name.length()>0)
						        	{
										// For example, the name "Hike" becomes the tracks
										// directory followed by "Hike.trk".
										final String track_path = getTracksDir() + track_name + ".trk";
										if (DirectoryManager.doesFileExist(track_path))
											AlertBox.showYesNo("Track \"@\" bereits vorhanden!\n\nÜberschreiben?", track_name, new CommandListener()
												{
													public void commandAction(Command c, Displayable d)
												    {
														// Any answer other than YES just hides; YES replaces
														// the existing file by creating a new track at the
														// same path.
														if (c != AlertBox.YES)
															This.hideInternal();
														else
															This.newTrack(track_path);
											    	}
											    } );
										else
											This.newTrack(track_path);
						        	}
								}
								catch (Exception e)
								{
									Log.logError("0094 Open track failed!", e);
							    	e.printStackTrace();
								}
					    	}
					     }
					};
					dlg.showDisplayable();				
				}
				else if( idx == mStartTrackIdx || idx == mStopTrackIdx)
				{
					// no action for start/stop here
				}
				else if (idx == mOpenTrackIdx || idx == mAppendTrackIdx)
				{
					String trackDir;
					try {
						// If the tracks directory cannot be resolved, the error is logged and no
						// file dialog appears.
						trackDir = TrackManagementDialog.getTracksDir();
					} catch (Exception ex) {
						Log.logError("getTracksDir failed! "+ex);
						return;
					}
					final TrackSelectDialog dlg = new TrackSelectDialog(trackDir)
					{
						public void onFileSelected(String file_name)
						{
							// Appending and opening share this file dialog; the selected index
							// decides whether the loaded track keeps recording.
							final boolean dynamic = (idx == mAppendTrackIdx);
                            Executor.exec(new UITask()
                            {
                                Track track;
                                public void init() throws Exception
                                {
                                    // packaged tours (.pk) keep their track in tour.trk
                                    boolean pk = false;
                                    // A selected name ending in ".pk" is a directory, so "Tour.pk"
                                    // is read from "Tour.pk/tour.trk" and the track is marked as
                                    // needing network maps.
                                    String fn = file_name;
                                    if(fn.endsWith(".pk")){
                                    	fn = fn+"/tour.trk";
                                    	pk = true;
                                    }
                                    // The two actions construct the track with different flag
                                    // combinations: append passes (true, fn, false), open passes
                                    // (false, fn, true).
                                    track = (dynamic ? new Track(dynamic, fn, false) : new Track(false, fn, true));
                                    track.mNeedLic=pk;
                                }
                                public void show()
                                {
                                    // mErr is the task's error; on success the track is handed on,
                                    // otherwise the load failure is only logged.
                                    if (mErr == null)
                                    {
                                        if (idx == mAppendTrackIdx)
                                        {
                                            This.hideInternal();
                                            // Begins a new segment before recording resumes, so
                                            // the new points are stored apart from the loaded
                                            // ones.
                                            track.startSegment();
                                            This.startTrack(null, track);
                                        }
                                        else if ( idx == mOpenTrackIdx )
                                        {
                                            This.hideInternal();
                                            // After an opened track loads, the user picks a map;
                                            // that choice opens the map and the track in a second
                                            // task, while a null map just hides the map list.
                                            final MapList list = new MapList()
                                            {
                                                public void selected(int idx, MapDescriptorBase map)
                                                {
                                                    try
                                                    {
                                                        if (map != null)
                                                        {
                                                            TrackManagementDialog.this.showProgress();
                                                            Executor.exec(new UITask()
                                                            {
                                                                public void init() throws Exception
                                                                {
                                                                    GuiMaster.startProgressAnimation(true);
                                                                    GuiMaster.setProgressAnimationText("Lade Track");
                                                                    Coordinate trackPoint;
                                                                    // The view centres on the position where the map
                                                                    // matched the track, or on the first track point
                                                                    // when there is none.
                                                                    if (map.mMatchedPosition == null)
                                                                        trackPoint = track.getTrackPoint(0);
                                                                    else
                                                                        trackPoint = map.mMatchedPosition;
                                                                    // Only a real TrackPoint can be stored as the
                                                                    // current view point; a plain Coordinate leaves
                                                                    // mCurrentViewTrackPoint unchanged.
                                                                    if ( trackPoint instanceof TrackPoint )
                                                                        track.mCurrentViewTrackPoint = (TrackPoint)trackPoint;
                                                                    if (map instanceof MapAtlas)
                                                                        ((MapAtlas)map).setMapIndex(trackPoint);
                                                                    // Compares references, so the map is reopened only
                                                                    // when a different map object was chosen; openTrack
                                                                    // then runs either way, followed by the rename.
                                                                    if (TrackManagementDialog.this.getOpenedMap()!=map) This.openMap(map, trackPoint);
                                                                    This.openTrack(track);
                                                                    Track.renameTrackWithDetail(track, false);
                                                                }
                                                                public void show()
                                                                {
                                                                    // Stops the animation that init started, on success
                                                                    // as well as on failure.
                                                                    GuiMaster.startProgressAnimation(false);
                                                                    if (mErr != null)
                                                                    {
                                                                        mErr.printStackTrace();
                                                                        Log.logError("0096 Open track failed!", mErr);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        else
                                                            hide();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        Log.logError("0096 Open track failed!", e);
                                                    }
                                                }
                                                public void hide()
                                                {
                                                    GuiMaster.setLayerCanvasDisplay();
                                                }
                                            };
                                            // Fills the map list in a task; packaged tours look up
                                            // network maps and other tracks look up local maps,
                                            // both matched against the track points and the
                                            // currently opened map.
                                            Executor.exec(new UITask()
                                            {
                                                public void init() throws Exception
                                                {
                                                    if(track.mNeedLic)
                                                        list.initNetMaps(track.getTrackPoints(), TrackManagementDialog.this.getOpenedMap());
                                                    else
                                                        list.initMaps(track.getTrackPoints(), TrackManagementDialog.this.getOpenedMap());
                                                }
                                                public void show()
                                                {
                                                    if (mErr == null)
                                                        list.showDisplayable();
                                                    else
                                                    {
                                                        mErr.printStackTrace();
                                                        Log.logError("0096 Open track failed!", mErr);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    else
                                        Log.logError("0094 Open track failed!", mErr);
                                }
                            });
                        }
					    public void hide()
						{
                            GuiMaster.setLayerCanvasDisplay();
						}
					};
					dlg.showDisplayable();
				}
				else if( idx == mCloseTrackIdx )
				{
					// Closes the track first, then leaves the menu.
					closeTrack();
					This.hideInternal();
				}
				else if( idx == mAddPointIdx )
				{
					// Passing this instance makes the point dialog hide the menu when it finishes;
					// no callback is needed afterwards.
					addTrackPoint(This, null);
				}
				else if( idx == mPropertiesIdx )
				{
					// The property manager is prepared in init; show opens the viewer only when
					// that succeeded.
					Executor.exec(new UITask()
					{
						PropertyViewerMe dlg = new PropertyViewerMe();
						
						public void init() throws Exception
						{
							dlg.initPropertyManager();
						}
						public void show()
						{
							if (mErr == null)
								dlg.show( 2, false, "Track");
							else
								Log.logError("0099 Open PropertiesDialog failed!", mErr);
					    }        
					} );
				}
				else if( idx == mEditTrackIdx )
				{
					// Hands editing to the subclass, then leaves the menu.
					editTrack();
					This.hideInternal();
				}
			}
		}
		else if (c == mBackCommand)
		{
			hideInternal();
		}
    }

	/**
	 * Adds a point without a dialog instance, so the point dialog closes by restoring whatever
	 * screen was current.
	 */
	public static void addTrackPoint()
    {
		addTrackPoint(null, null);
    }
	/**
	 * Opens a coordinate dialog prefilled with the map's current location and a description entry;
	 * on OK the point is stored as a POI and afterFinished is passed along to storePoi.
	 */
	public static void addTrackPoint(final TrackManagementDialog my_this, final Runnable afterFinished)
    {
		Coordinate pos = Application.getInstance().getMap().getLocation();
    	// Remembered so the screen before the dialog can be restored when my_this is null.
    	final Displayable curDisp = GuiMaster.getDefaultDisplay().getCurrent();
		CoordinateDialog dlg = new CoordinateDialog("Punkt hinzufügen", pos, 1){
			public void commandAction(Command c, Displayable d)
            {
		    	if (c == CMD_BACK)
		    	{
		    		if (my_this != null)
		    			my_this.hideInternal();
		    		else
		    			GuiMaster.getDefaultDisplay().setCurrent(curDisp);
		    	}
		    	else if (c == CMD_OK)
		    	{
		    		// Nothing is stored unless the entered value validates and yields a
		    		// coordinate; otherwise the dialog stays open.
		    		if ( onValueEnteredInt() && getCoordinate() != null )
          			{
 						String meta_info_str=null;
          				String[] Values=getValues();
          				// Values[0] is the description entry added below; an empty description is
          				// stored as null, not as "".
          				if (Values.length>0 && Values[0].length()>0)
          					meta_info_str=Values[0];
          				else
          					meta_info_str=null;

			    		// The screen is restored before storePoi is called, so that call runs with
			    		// the dialog already gone.
			    		Coordinate pos = getCoordinate();
						if (my_this != null)
			    			my_this.hideInternal();
						else
		    				GuiMaster.getDefaultDisplay().setCurrent(curDisp);
						Application.getInstance().getPois().storePoi(new TrackPoint(pos, meta_info_str, null), afterFinished);
                    }
            	}
			}
		};
		// This entry supplies Values[0], which becomes the point's description.
		dlg.addEntry("Beschreibung", null, 99, 1);
		dlg.showDisplayable();
   }

	/**
	 * One row per entry; each entry's index is its row, and the plugin rows of the menu items
	 * follow. Start and stop have no action here (the track menu starts and stops), so they get
	 * indices that no row has.
	 */
	public void fillItems()
	{
		// A new List is created on every call, so any earlier selection and plugin rows are
		// replaced by the rebuilt ones.
		mList = new List(StringTable.mTrackDlg_Title, List.IMPLICIT);
		// These two values lie beyond any row position, so a list selection can never match them;
		// MenuItems.processItem still sees them first.
		mStartTrackIdx = Integer.MAX_VALUE;
		mStopTrackIdx = Integer.MAX_VALUE - 1;
		// append returns the new row's position, so without plugin rows the values are open 0,
		// close 1, append 2, add point 3, properties 4, new 5, edit 6.
		mOpenTrackIdx = mList.append(StringTable.mTrackDlg_OpenTrack, Icons.getDialogIcon("track.png"));
		mCloseTrackIdx = mList.append(StringTable.mTrackDlg_CloseTrack, Icons.getDialogIcon("close_track.png"));
		mAppendTrackIdx = mList.append(StringTable.mTrackDlg_AppendTrack, Icons.getDialogIcon("open_track.png"));
		mAddPointIdx = mList.append(StringTable.mTrackDlg_AddPoint, Icons.getDialogIcon("add.png"));
		mPropertiesIdx = mList.append("Eigenschaften", Icons.getDialogIcon("prop.png"));
		mNewTrackIdx = mList.append(StringTable.mTrackDlg_NewTrack, Icons.getDialogIcon("pen.png"));
		mEditTrackIdx = mList.append(StringTable.mCmdEditTrack, Icons.getDialogIcon("edit_track.png"));
		if (mMenuItems != null)
			mMenuItems.apply(mList);
		mList.setSelectCommand(mSelCommand);
		mList.addCommand(mBackCommand);
		// Forwards list commands to the outer commandAction, where idx is taken from the list or
		// from a pending override.
		mList.setCommandListener(new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				This.commandAction(c, d);
			}
		});
		mItemsFilled = true;
	}
	private void show(boolean update)
	{
		// Rebuilds the list when asked, or when it has never been built, so the list and index
		// fields exist before it is shown.
		if (update || !mItemsFilled)
			fillItems();
		mHideToplevel = false;
		GuiMaster.getDefaultDisplay().setCurrent(mList);
	}

	
	/**
	 * Rebuilds on every call, so each time the menu opens its labels and plugin rows are fresh.
	 */
	public void showDisplayable()
	{
		show(true);
	}

	/**
	 * Registers the track settings with their defaults, types, flags and texts; the flag is set
	 * only after all five succeed, so an exception leaves it false and the next call tries again.
	 */
	public static void initProperties()
    {
		if( !mPropertiesInitialized )
		{
			try
			{
				// One validator instance, allowing 10 to 100000, is shared by the four integer
				// settings.
				PropertyValidatorInteger validator = new PropertyValidatorInteger(10, 100000, false);
		        PropertyManagerMe.getInstance().setPropertyTypeInfo("use filter", "true", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART, 
		        		"Track filtern", "Der Filter eliminiert fehlerhafte Punkte beim Aufzeichnen eines Tracks. Bei Geräten mit schlechtem GPS kann das auch dazu führen, dass zu viele Punkt verworfen werden, so dass es sinnvoll sein kann den Filter zu deaktivieren."));
				// Default 600 seconds; as the description states, a point is also recorded earlier
				// if the distance setting is reached first.
				PropertyManagerMe.getInstance().setPropertyTypeInfo("record intervall seconds", "600", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, 
						"Trackpunkt alle XX Sekunden", "Der nächste Track-Punkt wird mindestens in diesem Zeitintervall aufgezeichnet, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Meter\" eingestellt Distanzwert übeschritten wurde.",
						validator ));
                // Default 30 meters, the distance counterpart of the time interval above.
                PropertyManagerMe.getInstance().setPropertyTypeInfo("record intervall meters", "30", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, 
                		"Trackpunkt alle XX Meter", "Der nächste Track-Punkt wird spätestens aufgezeichnet, wenn dieser Distanzunterschied erreicht wird, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Sekunden\" eingestellte Zeitwert überschritten wurde.",
                		validator ));
                // Default 20: the track is saved each time this many new points have been added.
                PropertyManagerMe.getInstance().setPropertyTypeInfo("auto save points", "20", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, 
                		"Auto Speicher Intervall", "Der Track wird automatisch gespeichert sobald wieder die hier eingestellte Zahl von neuen Trackpunkten erreicht wurde.",
                		validator ));
                // Default 50 points; it limits the trail that is recorded when no track is being
                // recorded, and changing it is marked as requiring a restart.
                PropertyManagerMe.getInstance().setPropertyTypeInfo("auto track length", "50", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART, 
                		"Spurlänge in Punkten", "Zur besseren Orientierung wird auch, wenn du keinen Track aufzeichnest das letzte Stück deiner Bewegung aufgezeichent. In apemap wird das als Spurz bezeichnet. Die Spur enthält maximal diese Anzahl von aufgezeichneten Punkten. Bei der Aufzeuchnung der Punkte für die Spur gelten die selben Kriterien/Parameter, wie bei der Trackaufzeichnung.",
                		validator ));
                // Default "1", limited to the choices in StringTable.mPropAutoTrackMode_Modes,
                // rather than to the integer range used above.
                PropertyManagerMe.getInstance().setPropertyTypeInfo("auto track mode", "1", new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART, 
                		"Spur anzeigen", "Legt fest, unter welchen Bedingungen die \"Spur\" angezeigt werden soll.",
                		new PropertyValidatorChoice( StringTable.mPropAutoTrackMode_Modes ) ));
				mPropertiesInitialized = true;
			}
			catch (Exception e)
			{
				Log.logError("0100 Track - Creating properties failed! " + e);
			}
		}
    }
    /**
     * Wraps Object.toString, so the output carries the class name and identity hash.
     */
    public String toString()
	{
		return "TrackManagementDialog(" + super.toString()+")";
	}
	abstract public  boolean isTrackOpened();
	abstract public  void stopTrack();
	abstract public  void closeTrack();
	abstract public  void openTrack(Track track) throws Exception;
	abstract public  void startTrack(final String statusFileName, final Track track);
	abstract public  void startTrack(final String statusFileName, final Track track, final boolean appendToTrack);
	abstract public  void newTrack(final String statusFileName);
	abstract public  void editTrack();
	abstract public  Track getRecordingTrack();
	abstract public  Coordinate getLocation();
	/**
	 * Each call increases the shared counter and returns the new value, so the first call returns
	 * 1.
	 */
	private static int getNextWaypointNr()
	{
		mPointCount++;
        return mPointCount;
	}

	abstract public MapDescriptorBase getOpenedMap();
	abstract public boolean openMap(final MapDescriptorBase map, final Coordinate position);

    /**
     * Asks for a track name and starts recording to tracks directory + name + ".trk"; any answer
     * first puts back the screen that was current before the prompt.
     */
    public void startRecordTrack()
	{
    	final Displayable prevDisplayable=GuiMaster.getDefaultDisplay().getCurrent();
		final MyGetValueDialog dlg = new MyGetValueDialog("Start Track", "Name", Track.getDefaultTrackName() )
		{
			// A field, not a local, so fetchResult can still read the path when it is called later
			// from the overwrite question's listener.
			String track_path;
		    public void commandAction(Command c, Displayable d)
		    {
    			// Restored before any checks, so Back, an empty name and errors all return to the
    			// earlier screen.
    			GuiMaster.getDefaultDisplay().setCurrent(prevDisplayable);
		    	if (c != GuiMaster.BACK_CMD)
		    	{
			        try
					{
					    String track_name=((MyGetValueDialog)d).getResult();
				        if (track_name != null && track_name.length()>0)
			        	{
				        	track_path = Application.getInstance().getDirectory("tracks") + track_name + ".trk";
							if (DirectoryManager.doesFileExist(track_path))
								AlertBox.showYesNo("Track \"@\" bereits vorhanden!\n\nÜberschreiben?", track_name, new CommandListener()
									{
									    public void commandAction(Command c, Displayable d)
									    {
									    	// A NO answer restores the earlier screen; YES starts
									    	// recording into the existing path.
									    	if (c != AlertBox.YES)
										    	GuiMaster.getDefaultDisplay().setCurrent(prevDisplayable);
									    	else
			        							fetchResult();
							    	}
							    } );
							else
							{
								fetchResult();
							}
			        	}
					}
					catch (Exception e)
					{
						Log.logError("0092 Start track failed!", e);
					}
		    	}
		    }
		    public void fetchResult()
		    {
		    	// Null until a name was accepted; the track itself is passed as null, so the
		    	// subclass creates it from the path.
		    	if (track_path != null) startTrack(track_path, null);
		    }
		};
		dlg.showDisplayable();
	}
}
