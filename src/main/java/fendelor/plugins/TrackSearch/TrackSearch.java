/*
 * Adds a tour search to the app's search menu. init registers a menu entry; selecting it opens
 * TrackSearchDialog, a form for the location source, filters and online or offline mode. Pressing
 * search copies the form into a new static TrackSearchRequest.mLastSearch and runs it through
 * Executor, first resolving a place name with LocationSearchDialog when needed. The hits are then
 * paged into a RichList DISP_LIST_SIZE at a time. Picking a hit loads the tour, finds a map
 * covering it and opens both, sending non-free tours without map permission through
 * showTourLicenseDialog. mApp and mThis are static and set by init, so init must run before any
 * dialog is built.
 */
package fendelor.plugins.TrackSearch;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.Sprite;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMenu;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.IProvider;
import fendelor.apps.common.Permissions;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.ItemFactory;
import fendelor.gui.doc.Document;
import fendelor.io.InvalidFileVersionException;
import fendelor.io.NetContentLoader;
import fendelor.license.LicenseManager;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.location.LocationSearchDialog;
import fendelor.map.MapAtlas;
import fendelor.map.MapDescriptor;
import fendelor.map.MapDescriptorBase;
import fendelor.map.MapLoader;
import fendelor.track.tour.TrackDB;
import fendelor.track.tour.TrackItem;
import fendelor.track.tour.TrackSearchRequest;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.StringHelper;
import fendelor.util.UITask;
import fendelor.util.VectorNS;

public class TrackSearch implements IMenuCallback{
	/**
	 * Paging modes passed to TrackSearchDialog.append: NEXT moves the window forward, CUR redraws
	 * it in place and PREV moves it back.
	 */
	private static final int NEXT = 3;
	private static final int CUR = 2;
	private static final int PREV = 1;
	/**
	 * Menu contexts handed to addMenuItem and read back in onMenuItemSelected to tell the start
	 * entry from the last-results entry.
	 */
	private static final int MENU_ID_START = 1; 
	private static final int MENU_ID_RES = 2; 

	public final static int MinAllowedFreeZoomLevel = 2;

	/**
	 * Page size of the results list, taken from the phone profile; append shows at most this many
	 * tours per page.
	 */
	private static int DISP_LIST_SIZE = PhoneInfo.getPhone().mMaxListSize;

	public boolean mBusy;
	static TrackSearch mThis;
	static IApplication mApp;

	/*****************************************************************************
	 * P U B L I C
	 ****************************************************************************/

	private TrackSearch() {

	}

	public static String getPluginName() {
		return "TrackSearch";
	}

	/**
	 * Stores the app and the singleton first, because the menu registration, the dialogs and
	 * updateLastSearchItems all read mApp and mThis. The Document callback gets context 2, the
	 * same value as MENU_ID_RES, so it lands in the results branch of onMenuItemSelected.
	 */
	public static void init(IApplication app) throws Exception {
		mApp = app;
		mThis = new TrackSearch();

		IMenu sm = mApp.getSearchMenu();
		sm.addMenuItem("Tourensuche", "tsearch.png", mThis,
				new Integer(MENU_ID_START));
		sm.updateItems();

		Document.setCallback(mThis, new Integer(2));
	}

	/**
	 * Only clears the static references; any dialog still open would then find mApp null.
	 */
	public static void uninit(IApplication app) {
		mApp = null;
		mThis = null;
	}

	/*****************************************************************************
	 * Static
	 ****************************************************************************/

	private static String getAbsolutePathFromUrl(String url) throws Exception {
		String app_folder = mApp.getDirectory("app");

		if (url.startsWith("http://")) {
				throw new RuntimeException("URL based: Not implemented!");
		} else {
			if (url.endsWith(".pk")) {
				throw new RuntimeException("PK based: Not implemented!");

			} else {
				return StringHelper.ensureSlashAtTheEnd(app_folder) + url;
			}
		}
	}

	/**
	 * Picks the dialog's mode from network availability: with a network the loader may connect and
	 * the dialog starts in mode 1 (online); without one, connections are turned off and the dialog
	 * starts in mode 2 (offline).
	 */
	private static void askOnOffline() {
		if (Application.hasNet()) {
			NetContentLoader.getInstance().dontConnect(false);
			GuiMaster.getDefaultDisplay().setCurrent(new TrackSearchDialog(1));
		} else {
			NetContentLoader.getInstance().dontConnect(true);

			GuiMaster.getDefaultDisplay().setCurrent(new TrackSearchDialog(2));
		}
	}

	/*****************************************************************************
	 * IMenuCallback
	 ****************************************************************************/
	@Override
	public void onMenuItemSelected(Object context) {
		if (context instanceof Integer) {
			int id = ((Integer) context).intValue();

			switch (id) {
			// Without loaded map properties the net maps are fetched first, and an online dialog
			// is handed over to follow.
			case MENU_ID_START:
				if (MapLoader.hasMapProperties()) {
					askOnOffline();
				} else {
					MapLoader
							.loadNetMaps(new TrackSearchDialog(1), null);
				}
				break;
			case MENU_ID_RES:
				// Mode 0 builds a dialog only to host the results list; fillLastSearchResult
				// clears mIsShown, so that list gets "Neue Suche" and its Back closes everything.
				if (TrackSearchDialog.hasLastSearchResult()) {
					TrackSearchDialog dlg = new TrackSearchDialog(0);
					dlg.fillLastSearchResult();

					GuiMaster.getDefaultDisplay().setCurrent(dlg.mResultsList);
				}
				break;
			}

		}
	}

	/**
	 * Asks whether to load the tour description without activation or to activate the tour
	 * license. The task runs only on the "without activation" path.
	 */
	public static void showTourLicenseDialog(final UITask task) {

		CommandListener cl = new CommandListener() {
			// Captured when the listener is built, which is before AlertBox shows the choice, so
			// it is the screen to go back to.
			Displayable prev = GuiMaster.getDefaultDisplay().getCurrent();

			@Override
			public void commandAction(Command c, Displayable d) {
				if (c == AlertBox.CONTINUING) {
					Form f = (Form) d;
					int size = f.size();
					// Stays 0 if the form holds no ChoiceGroup, which is treated as "without
					// activation" and runs the task.
					int selected = 0;
					for (int i = 0; i < size; i++) {
						Item item = f.get(i);
						if (item instanceof ChoiceGroup) {
							selected = ((ChoiceGroup) item).getSelectedIndex();
						}
					}
					if (selected == 1) {
						// With activation the continue command is removed so it cannot be pressed
						// twice, and license handling takes over without running the task.
						d.removeCommand(AlertBox.CONTINUING);
						LicenseManager.me().requestLicenseForContentUi(
								LicenseManager.ContentIdTourenService);
					} else {
						GuiMaster.getDefaultDisplay().setCurrent(prev);
						Executor.exec(task);
					}
				} else {
					GuiMaster.getDefaultDisplay().setCurrent(prev);
				}
			}
		};

		ChoiceGroup ch = new ChoiceGroup("Tourenbeschreibung laden",
				ChoiceGroup.EXCLUSIVE);
		ch.append("ohne Aktivierung(und ohne Track)",
				Icons.getIcon("reload.png"));
		ch.append("mit Aktivierung", Icons.getIcon("reload.png"));
		// Index 1, "mit Aktivierung", is preselected.
		ch.setSelectedIndex(1, true);

		Item[] items = {
				ch,
				new ImageItem(
						"Hinweis: Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.",
						Icons.getIcon("trust.png"), Item.LAYOUT_LEFT, null) };
		AlertBox.showChoice("Tourenservice-Aktivierung", items, null, cl, null,
				new Command[] { GuiMaster.BACK_CMD, AlertBox.CONTINUING });

	}

	/**
	 * The search form. It also listens to its own items and commands and to GPS fixes, and as a
	 * Runnable it copies the current coordinate into the location field on the UI thread.
	 */
	static class TrackSearchDialog extends Form implements CommandListener,
			ItemStateListener, ILocationListener, Runnable {
		/**
		 * Values of mOnlineMode. Mode 0 is used only by the results-only dialog from
		 * onMenuItemSelected.
		 */
		private static final int NET_MODE_NOT_SET = 0;
		private static final int NET_MODE_ONLINE = 1;
		private static final int NET_MODE_OFFLINE = 2;

		/**
		 * Handle of the "Suchergebnis" menu entry, static so it is added once across all dialog
		 * instances.
		 */
		private static Object mResItem;

		private final static Command CMD_SEARCH = new Command("Suche",
				Command.OK, 2);
		private final static Command CMD_NEW_SEARCH = new Command(
				"Neue Suche", Command.SCREEN, 3);
		private final static Command CMD_BACK = GuiMaster.BACK_CMD;
		private final static Command CMD_NEXT = new Command("Vorblättern",
				Command.SCREEN, 1);
		private final static Command CMD_PREVIOUS = new Command("Zurückblättern",
				Command.SCREEN, 1);
		private final static Command CMD_BUTTON = new Command("Button",
				Command.ITEM, 1);

		private static String LastSearchMode = "LastSearchMode";
		private static String LastSearchSort = "LastSearchSort";
		private static String LastSearchDuration = "LastSearchDuration";
		private static String LastSearchDifficulty = "LastSearchDifficulty";
		private static String LastSearchDistance = "LastSearchDifficulty";

		private ChoiceGroup mDifficultyChoice;
		private ChoiceGroup mDistanceChoice;
		private ChoiceGroup mDurationChoice;
		private ChoiceGroup mExModeChoice;
		private TextField mLocationSearchField;
		private ChoiceGroup mOfflineChoice;
		public RichList mResultsList;
		private ChoiceGroup mSearchModeChoice;
		private ChoiceGroup mSortChoice;
		private ChoiceGroup mTypeChoice;
		/**
		 * True while a tour is being loaded from the results list; it blocks starting a second
		 * load.
		 */
		private boolean progressIsActive = false;
		private Ticker mTicker = new Ticker("...");
		/**
		 * Alias of this, used from the anonymous UITask and LocationSearchDialog subclasses.
		 */
		private TrackSearchDialog This = this;
		/**
		 * Number of navigation rows (0 or 1) above the first tour in the results list, needed to
		 * map a selected row back to a result index.
		 */
		private int mOffset = 0;
		public boolean mIsShown = true;
		private int mOnlineMode;
        /**
         * Location used for the GPS search modes 0 and 1 and for the km distance in result rows;
         * taken from the map at construction and replaced by GPS fixes.
         */
        private Coordinate mCoordinate;

		public TrackSearchDialog(int mode) {
			super("Tourensuche");

			setTicker(null);

			mOnlineMode = mode;

            if(mApp != null && mApp.getMap() != null) {
                mCoordinate = mApp.getMap().getLocation();
            }

			addCommand(CMD_SEARCH);
			addCommand(CMD_BACK);

			setCommandListener(this);
			setItemStateListener(this);

			setItems(false);
		}

		/**
		 * Adds the results menu entry once a search has hits, and adds it again if the menu no
		 * longer contains the stored handle.
		 */
		private void updateLastSearchItems() {
			IMenu m = mApp.getSearchMenu();
			if (hasLastSearchResult() && (mResItem == null || !m.contains(mResItem))) {
				mResItem = m.addMenuItem("Suchergebnis", "search_res.png",
						mThis, new Integer(MENU_ID_RES));
				m.updateItems();
			}
		}

		/**
		 * Rebuilds the form from scratch. Most choice groups are created once and reused, so their
		 * selections survive toggling extended mode. mTypeChoice is recreated on every call
		 * because normal and extended mode use different sport lists, and the distance choice is
		 * reset to index 3 each time.
		 */
		private void setItems(boolean extMode) {
			this.deleteAll();
            // The search-mode list is picked only on first creation, so a later change of
            // mOnlineMode does not change its entries.
            if(mOnlineMode == NET_MODE_ONLINE) {
                if(mSearchModeChoice == null)
    				mSearchModeChoice = ItemFactory.createChoiceGroupWithLineBreak(
    						"Suchbegriff", Choice.POPUP, TrackDB.SEARCH_MODE_STRINGS, null);
            } else {
                if(mSearchModeChoice == null)
    				mSearchModeChoice = ItemFactory.createChoiceGroupWithLineBreak(
    						"Suchbegriff", Choice.POPUP, TrackDB.SEARCH_MODE_STRINGS_OFFLINE, null);
            }
			append(mSearchModeChoice);

            // With no coordinate, the GPS modes cannot be used, so a text mode is preselected:
            // index 3 online, index 2 otherwise. With a coordinate, mode 0 is selected and the
            // field is recreated holding the coordinate text.
            if(mCoordinate == null) {
                if(mLocationSearchField == null)
                    mLocationSearchField = ItemFactory.createTextFieldWithLineBreak(
                            null, "", 32, TextField.EMAILADDR);
                if(mOnlineMode == NET_MODE_ONLINE)
                    mSearchModeChoice.setSelectedIndex(3, true);
                else
                    mSearchModeChoice.setSelectedIndex(2, true);
            } else {
                mLocationSearchField = ItemFactory.createTextFieldWithLineBreak(
                        null, mCoordinate.toString(), 32, TextField.EMAILADDR);
                mSearchModeChoice.setSelectedIndex(0, true);
            }            
			append(mLocationSearchField);
			append(new Spacer(10, 10));
			if (mDifficultyChoice == null)
				mDifficultyChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Schwierigkeit", Choice.POPUP, TrackDB.DIFFICULTY, null);

			if (mDistanceChoice == null)
				mDistanceChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Umkreis", Choice.POPUP, TrackDB.DISTANCE, null);
			mDistanceChoice.setSelectedIndex(3, true);

			if (mDurationChoice == null)
				mDurationChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Dauer", Choice.POPUP, TrackDB.DURATION, null);

			if (mSortChoice == null)
				mSortChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Sortieren nach", Choice.POPUP, TrackDB.SORT, null);

			if (mExModeChoice == null)
				mExModeChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Optionen", Choice.MULTIPLE,
						new String[] { "Erweiterte Suche" }, null);

			if (mOfflineChoice == null) {
				mOfflineChoice = ItemFactory
						.createChoiceGroupWithLineBreak("Offline",
								ChoiceGroup.MULTIPLE, new String[] { "Lokal suchen (ohne Netz)" }, null);

				// The box starts checked only when the dialog was opened in offline mode; later
				// calls keep whatever the user set.
				mOfflineChoice.setSelectedIndex(0, !(mOnlineMode != NET_MODE_OFFLINE));
		}

			ItemFactory.append(this, mOfflineChoice) ;
			
			if (extMode) {
				mTypeChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Sportart", Choice.MULTIPLE, TrackDB.TYPE_EX[0], null);

				ItemFactory.append(this, mDifficultyChoice);
				ItemFactory.append(this, mDistanceChoice);
				ItemFactory.append(this, mDurationChoice);
				ItemFactory.append(this, mSortChoice);
				ItemFactory.append(this, mTypeChoice);
				ItemFactory.append(this, mExModeChoice);
			} else {
				mTypeChoice = ItemFactory.createChoiceGroupWithLineBreak(
						"Sportart", Choice.MULTIPLE, TrackDB.TYPE[0], null);
				ItemFactory.append(this, mTypeChoice);
				ItemFactory.append(this, mExModeChoice);
			}
		}

		/**
		 * True only when a request exists and holds at least one hit.
		 */
		public static boolean hasLastSearchResult() {
			return TrackSearchRequest.mLastSearch != null
					&& !TrackSearchRequest.mLastSearch.isEmpty();
		}

		public boolean fillLastSearchResult() {
			boolean found = false;

			if (hasLastSearchResult()) {
				// Marks the dialog as not shown, so the results list gets "Neue Suche" and its
				// Back closes rather than returning to the form.
				this.mIsShown = false;
				append(CUR);
				found = true;
			} 

			return found;
		}

		/**
		 * Changing the search mode first drops any GPS listener and ticker, so a re-selection of
		 * GPS never leaves two registrations. Toggling "Erweiterte Suche" rebuilds the form and
		 * shows it again.
		 */
		public void itemStateChanged(Item item) {
			if (item == mSearchModeChoice) {
				ChoiceGroup cg = (ChoiceGroup) item;
				IProvider pr = mApp.getProvider();
				if (pr != null) {
					pr.removeLocationListener(this);
				}
				setTicker(null);

				switch (cg.getSelectedIndex()) {
				case 0:
					// has already valid cache value
					run();
					break;
				case 1:
					if (pr != null) {
						try {
							// Mode 1 opens GPS and waits for locationUpdated; on failure the
							// listener and ticker are removed again and the error is only logged.
							mApp.openGPS();
							pr.addLocationListener(this);
							setTicker(new Ticker("Suche Satelliten..."));
						} catch (Exception ex) {
							if (pr != null) {
								pr.removeLocationListener(this);
								setTicker(null);
							}

							Log.logErrorNoUi("GPS Connect", ex);
						}
					}
					break;
				case 2:
				case 3:
					// common search -> user input
					mLocationSearchField.setConstraints(TextField.EMAILADDR);
					mLocationSearchField.setString("");
					break;
				}

			} else if (item == mExModeChoice) {
				setItems(mExModeChoice.isSelected(0));

				GuiMaster.getDefaultDisplay().setCurrent(this);
			}

		}

		public int getPriority() {
			return 1;
		}

		/**
		 * Syncs the form with mCoordinate. Without a coordinate it falls back to the text search
		 * mode and empties the field; with one it writes the coordinate into the field. Called
		 * directly from itemStateChanged or queued by locationUpdated.
		 */
		public void run() {
            if (mCoordinate == null) {
                if(mOnlineMode == NET_MODE_ONLINE)
                    mSearchModeChoice.setSelectedIndex(3, true);
                else   // search based on file entries -> user input
                    mSearchModeChoice.setSelectedIndex(2, true);
                mLocationSearchField.setConstraints(TextField.EMAILADDR);
                mLocationSearchField.setString("");                 
            } else {
                mLocationSearchField.setString(mCoordinate.toString());
                mLocationSearchField.setConstraints(TextField.EMAILADDR);
            }
			setTicker(null);
		}

		public void locationUpdated(LocationProvider provider,
				ILocation gps_information) {

			if (provider != null && gps_information != null) {
				// Only provider state 1 with a non-null location is used. The update is queued
				// onto the UI thread, and the listener is removed so only the first fix is taken.
				switch (provider.getState()) {
				case 1:
					mCoordinate = gps_information.getLocation();
					if (mCoordinate != null) {
						GuiMaster.callSerially(this);
						provider.removeLocationListener(this);
					}
				default:
					break;
				}
			}
		}

		/**
		 * Closes the dialog: stops GPS listening, clears the ticker and returns to the map canvas.
		 */
		public void hide() {
			IProvider pr = mApp.getProvider();
			if (pr != null) {
				pr.removeLocationListener(this);
			}

			setTicker(null);

			GuiMaster.getDefaultDisplay().setCurrent(
					GuiMaster.getInstance().mLayerCanvas);
		}

		private String getPluginDir() throws Exception {
			return StringHelper
					.ensureSlashAtTheEnd(mApp.getDirectory("app"))
					+ TrackSearch.getPluginName();
		}

		/**
		 * Prepares the results list for a fresh page. An existing list is emptied and reused, so
		 * its title stays the one set when it was first created. The paging commands are removed
		 * so append can add back only the ones that apply.
		 */
		private void initResultsList() {
			String title;
			if (TrackSearchRequest.mLastSearch.wasLastSearchOnline()) {
				title = "Suchergebnis (mit Netz)";
			} else {
				title = "Suchergebnis (ohne Netz)";
			}

			if (mResultsList != null) {
				mResultsList.deleteAll();
			}

			else {
				mResultsList = new RichList(title, Choice.EXCLUSIVE);
			}

			mResultsList.setCommandListener(this);
			mResultsList.setFitPolicy(Choice.TEXT_WRAP_ON);

			mResultsList.removeCommand(CMD_PREVIOUS);
			mResultsList.removeCommand(CMD_NEXT);
			mResultsList.addCommand(CMD_BACK);
			if (!mIsShown) {
				mResultsList.addCommand(CMD_NEW_SEARCH);
			}
		}
        
		/**
		 * Fills the results list with one page of mLastSearch, moving its mStartIdx/mEndIdx window
		 * per mode, and shows it. Example with page size 10 and 25 hits: NEXT from 10..20 gives
		 * 20..25, one "Zurückblättern" row (mOffset 1), five tours and no "Vorblättern". PREV from
		 * there gives 10..20 again.
		 */
		private void append(final int mode) {
			initResultsList();

			Image im;

			TrackSearchRequest res = TrackSearchRequest.mLastSearch;

			int size = res.size();

			switch (mode) {
			case PREV:
				// PREV moves the end back to the old start and the start back one page, clamped at
				// 0. A start of 0 means no back row.
				res.mEndIdx = res.mStartIdx;
				res.mStartIdx -= DISP_LIST_SIZE;

				if (res.mStartIdx < 0) {
					res.mStartIdx = 0;
				}

				if (res.mStartIdx > 0) {
					mResultsList.addCommand(CMD_PREVIOUS);
					im = Icons.getDialogIcon("move.png");
					im = Image.createImage(im, 0, 0, im.getWidth(),
							im.getHeight(), Sprite.TRANS_ROT180);

					mResultsList.appendEx(new ListItem(CMD_PREVIOUS.getLabel(),
							im));

					mOffset = 1;
				} else {
					mOffset = 0;
				}
				break;
			case NEXT:
				// NEXT shifts the start to the old end and then falls through into CUR, which sets
				// the end one page on, clamped to the hit count.
				res.mStartIdx = res.mEndIdx;
			case CUR:
				res.mEndIdx = res.mStartIdx + DISP_LIST_SIZE;

				if (res.mEndIdx > size) {
					res.mEndIdx = size;
				}

				if (res.mStartIdx > 0) {
					mResultsList.addCommand(CMD_PREVIOUS);
					im = Icons.getDialogIcon("move.png");
					im = Image.createImage(im, 0, 0, im.getWidth(),
							im.getHeight(), Sprite.TRANS_ROT180);

					mResultsList.appendEx(new ListItem(CMD_PREVIOUS.getLabel(),
							im));
					mOffset = 1;
				} else {
					mOffset = 0;
				}

				break;
			default:
				break;
			}
			// A tour is drawn as unlicensed only when it is not free and the map permission check
			// fails.
			boolean lic = Permissions.getPERMISSION_MAP_LIC(MinAllowedFreeZoomLevel);

			for (int i = res.mStartIdx; i < res.mEndIdx; i++) {
				TrackItem it = res.getItem(i);

				if (it != null) {
					boolean nolic = !it.isFreeTour() && !lic;
					im = Icons.getIcon(TrackDB.TYPE_EX[1][it.mTypeIdx], true,
							true, nolic);
					if (im == null)
						im = Icons.getDialogIcon("wp.png");
                    
                    String distanceInfo = "";
                    if(mCoordinate != null && it.mLocation != null) {
                        // The distance is divided by 1000 and truncated before being shown as km,
                        // e.g. 12750 becomes " [12km]".
                        int km = (int) (mCoordinate.distance(it.mLocation) / 1000.0);
                        distanceInfo = " [" + km + "km]";
                    }
                    
					mResultsList.appendEx(new ListItem(it.mName + distanceInfo, im, it
							.toString(), it.mExperience + 1, it.mDifficulty + 1));
				}
			}

			// A "Vorblättern" row and command are added only while hits remain after the page.
			if (res.mEndIdx < size) {
				mResultsList.addCommand(CMD_NEXT);
				mResultsList.appendEx(new ListItem(CMD_NEXT.getLabel(),
						Icons.getDialogIcon("move.png")));
			}

			if (mResultsList.size() > 1)
				mResultsList.setSelectedIndex(0, true);

			GuiMaster.getDefaultDisplay().setCurrent(mResultsList);
		}

		/*-----------------------------------------------------------------------
		 * NON BLOCKING
		 *---------------------------------------------------------------------*/
		private void search() {
			if (this.getTicker() == null) {
				mTicker.setString("Suche gestartet...");
				This.setTicker(mTicker);

				if (mOfflineChoice.isSelected(0)) {
					mOnlineMode = NET_MODE_OFFLINE;
				}

				fillSearchRequest();

				// Online searches by place name (mode 3) first resolve the name to a point through
				// the place search.
				boolean ortssuche_required = (mOnlineMode == NET_MODE_ONLINE
						&& TrackSearchRequest.mLastSearch.mSearchMode == 3);

				if (ortssuche_required) {
					searchInternalViaOrtssuche();
				} else {
					searchInternal();
				}
			}
		}


		/**
		 * Resolves the typed place with a LocationSearchDialog limited to "/net" and auto-picking
		 * a single match. The subclass's openMap does not open a map: it rewrites the request to
		 * mode 0 at the chosen point (toString(3)) and runs searchInternal. hide restores this
		 * form's listener and clears the ticker.
		 */
		private void searchInternalViaOrtssuche() {
			LocationSearchDialog dlg = new LocationSearchDialog(
					LocationSearchDialog.FLAG_NO_MAP_SELECTION
							| LocationSearchDialog.FLAG_AUTO_CHOOSE_IF_ONE_ENTRY,
							"Mehrere Orte gefunden, bitte einen auswählen") {
				public void hide() {
					TrackSearchDialog.this.This.setCommandListener(TrackSearchDialog.this);
					TrackSearchDialog.this.This.setTicker(null) ;

					GuiMaster.getDefaultDisplay().setCurrent(TrackSearchDialog.this);
				}

				public MapDescriptorBase getOpenedMap() {
					return null;
				}

				public boolean openMap(MapDescriptorBase map, Coordinate point) {
					GuiMaster.getDefaultDisplay().setCurrent(TrackSearchDialog.this);

					TrackSearchRequest.mLastSearch.mSearchMode = 0;
					TrackSearchRequest.mLastSearch.mSearchLocation = point
							.toString(3);
					TrackSearchDialog.this.searchInternal();

					return true;
				}
			};

			VectorNS entries = new VectorNS();
			entries.addElement("/net");

			dlg.load(entries);
			dlg.searchDirect(TrackSearchRequest.mLastSearch.mSearchLocation);
		}

		/**
		 * Runs the request in a UITask: init searches online or offline by mOnlineMode and updates
		 * the results menu entry. show restores the command listener, clears the ticker and shows
		 * either "Keine Treffer" or the first page. Errors are logged with a text matching the
		 * mode, and an InvalidFileVersionException also triggers a reload of the net maps.
		 */
		private void searchInternal() {
			if (This.getTicker() == null) {
				mTicker.setString("Suche gestartet...");
				This.setTicker(mTicker);
			}

			Executor.exec(new UITask() {
				public void init() throws Exception {
					if (mOnlineMode == NET_MODE_ONLINE) {
						TrackSearchRequest.mLastSearch.searchOnline();
					} else {
						TrackSearchRequest.mLastSearch.searchOffline();
					}

					updateLastSearchItems();
				}

				public void show() {
					setCommandListener(This);
					This.setTicker(null);

					if (mErr == null) {
						if (TrackSearchRequest.mLastSearch.size() == 0) {
							initResultsList();
							mResultsList.append("Keine Treffer", null);

							GuiMaster.getDefaultDisplay().setCurrent(
									mResultsList);
						} else {
              // NEXT starts the first page at the request's mEndIdx, so the page begins wherever a
              // new request's index fields start.
              This.append(NEXT);
						}
					} else { // error
						if(mErr instanceof InvalidFileVersionException)
                            Application.getInstance().reloadNetMapsGui(true);
						if (mOnlineMode == NET_MODE_ONLINE) {
							Log.logError("0159 Online Suche nach Touren fehlgeschlagen. Bitte prüfe deine Netzverwbindung(z.B. kein APN aktiv?).", mErr);
						} else
							Log.logError("0160 Lokale Suche nach Touren fehlgeschlagen. Eventuell ist deine Speicherkarte nicht verfügbar. (Handy darf nicht mit PC verbunden sein)", mErr);
					}
				}
			});

		}

		/**
		 * Copies the form into a new request and makes it the shared mLastSearch that the paging,
		 * the results entry and hasLastSearchResult all read. The filter choices are mapped to
		 * values via TrackDB's _VAL tables by selected index. Modes 0 and 1 take the location from
		 * mCoordinate, which must be non-null; commandAction only searches in those modes when it
		 * is.
		 */
		private void fillSearchRequest() {
			TrackSearchRequest request = new TrackSearchRequest();

			request.mSearchMode = mSearchModeChoice.getSelectedIndex();
			request.mSearchSort = mSortChoice.getSelectedIndex();
			request.mSearchDuration = TrackDB.DURATION_VAL[mDurationChoice
					.getSelectedIndex()];
			request.mSearchDifficulty = TrackDB.DIFFICULTY_VAL[mDifficultyChoice
					.getSelectedIndex()];
			request.mSearchDistance = TrackDB.DISTANCE_VAL[mDistanceChoice
					.getSelectedIndex()];
			request.mSearchLocation = (request.mSearchMode == 0 || request.mSearchMode == 1 ?
           mCoordinate.toString(3) : mLocationSearchField.getString());
			request.mHasLicense = LicenseManager.me()
					.isTourenserviceLicense();

			// The sport type is a bitmask: each checked box ORs in its TYPE_VAL, e.g. boxes 0 and
			// 2 give TYPE_VAL[0] | TYPE_VAL[2].
			boolean[] types = new boolean[mTypeChoice
					.size()];
			mTypeChoice.getSelectedFlags(types);
			for (int i = 0; i < types.length; i++) {
				if (types[i]) {
					request.mSearchType |= TrackDB.TYPE_VAL[i];
				}
			}

			TrackSearchRequest.mLastSearch = request;
		}

		/**
		 * Handles both the form and the results list, as both use this listener. Any exception is
		 * printed and swallowed.
		 */
		public void commandAction(Command c, Displayable d) {
			try {
				TrackSearchRequest res = TrackSearchRequest.mLastSearch;

				if (c == CMD_BACK) {
					// Back from the results returns to the form only when it was shown; otherwise
					// the whole dialog closes and the list is dropped.
					if (d == mResultsList && mIsShown) {
						GuiMaster.getDefaultDisplay().setCurrent(
								This);
					} else { // the search dialog is closing
						this.hide();
						mResultsList = null;
					}

					IProvider pr = mApp.getProvider();
					if (pr != null) {
						pr.removeLocationListener(this);
					}

					setTicker(null);
				} else if (c == CMD_SEARCH) {
					int m = mSearchModeChoice
							.getSelectedIndex();

					// GPS
					if (m == 0 || m == 1) {
						if (mCoordinate != null) {
							IProvider pr = mApp
									.getProvider();
							if (pr != null) {
								pr.removeLocationListener(this);
							}
							setTicker(null);

							search();
						}
					} else {
						search();
					}
				} else if (c == CMD_NEW_SEARCH) {
					askOnOffline();
				} else if (c == CMD_NEXT) {
					append(NEXT);
				} else if (c == CMD_PREVIOUS) {
					append(PREV);
				} else if (d == mResultsList) {
					int i = mResultsList.getSelectedIndex();

					if (mResultsList.getString(i).equals(CMD_NEXT.getLabel())) {
						append(NEXT);
					} else if (mResultsList.getString(i).equals(
							CMD_PREVIOUS.getLabel())) {
						append(PREV);
					} else if (!progressIsActive) {
						// its possible that the trackItem (selected index)
						// is above res.mStartIdx based on list content (img, next, prev)
						// so we need a mOffset
						int idx = mResultsList.getSelectedIndex() - mOffset
              + res.mStartIdx;
						final TrackItem it = res.getItem(idx);
						if (it != null) {
							UITask task = new UITask() {
								private void setProgress(Displayable disp,
										String title) {
									// A non-null title means a load is running, which sets the
									// progressIsActive guard. Phones with flag 512 get a ticker
									// instead of the progress animation.
									progressIsActive = title != null;
									boolean nocanvas = PhoneInfo.getPhone()
											.IsFlagSet(512);

									if (nocanvas) {
										if (title != null)
											disp.setTicker(new Ticker(title));
										else
											disp.setTicker(null);
									} else {
										if (title != null) {
											GuiMaster
													.startProgressAnimation(true);
											GuiMaster
													.setProgressAnimationText(title);
										} else
											GuiMaster
													.startProgressAnimation(false);
									}
								}

								public void create() {
									setProgress(mResultsList, "Lade Tour...");
								}

								// Loads the tour and, unless the progress was canceled, finds a
								// map for it. The opened map is used if it contains the first
								// track point. Otherwise a net map is sought through findMap over
								// the track's bounding box, then the first atlas map whose area
								// holds the first point is used. With no match it throws, which
								// show reports.
								public void init() throws Exception {
									TrackSearchContent trackContent = new TrackSearchContent(
											it);
									if (trackContent.loadTrack()) {
										Coordinate track_location = trackContent.mTrack
												.getTrackPoint(0);
										boolean foundMap = false;
										MapDescriptorBase map = null;
										trackContent.mTrack.mTypeIdx = it.mTypeIdx;

										if (!GuiMaster
												.isProgressAnimationCanceled()) {
											MapDescriptor openedMap = mApp
													.getMap()
													.getOpenedMapZoom();
											if (openedMap != null) {
												if (openedMap
														.containsLocation(track_location)) {
													foundMap = true;
												}
											}

											if (!foundMap) {
												MapLoader.MapEntry mapname_and_file = MapLoader
														.findMap(
																trackContent.mTrack
																		.getTopLeft(),
																trackContent.mTrack
																		.getBottomRight());
												if (mapname_and_file != null) {
													map = MapLoader
															.getAtlasNet(mapname_and_file);
													if (map != null) {
														foundMap = true;
													}
												}
												if (!foundMap) {
													MapDescriptorBase[] maps = MapAtlas
															.filterMaps(
																	MapAtlas.getMaps(3),
																	track_location);
													if (maps != null) {
														if (maps.length > 0) {
															map = maps[0];
															if (map != null) {
																foundMap = true;
															}
														}
													}
												}

											}

											if (!foundMap) {
												throw new Exception(
														"Keine passende Karte gefunden");
											}

											Application.getInstance().getTrack()
													.closeTrackApp();

											// map stays null when the already opened map fits, so
											// only a newly found map is opened.
											if (map != null) {
												((MapAtlas) map)
														.setCurrentMapIdx(2);
												Application.getInstance().openMap(
														map, track_location,
														false);
											}

											// Brief pause between opening the map and opening the
											// track.
											try {
												Thread.sleep(50);
											} catch (Exception e) {
											}

											mApp.getTrack().openTrackApp(
													trackContent.mTrack);

											GuiMaster
													.startProgressAnimation(false);
											GuiMaster
													.This.mLayerCanvas
													.repaint();
										}
									}
								}

								public void show() {
									setProgress(mResultsList, null);

									// Errors are logged; an IOException offers a retry that
									// re-executes this same task after closing the dialog. Every
									// other outcome closes the dialog.
									if (mErr != null) {
                    Log.logErrorNoUi("0162 Entweder ein Fehler mit deiner Netzwerkverbindung, oder nicht genügend Speicherplatz auf der Speicherkarte verfügbar.", mErr);
                    
										mErr.printStackTrace();

										// try again
										if (mErr instanceof IOException) {
											final UITask retry = this;

											AlertBox
													.showYesNo(
															"Verbindundsfehler",
															"Neuen Versuch starten?",
															new CommandListener() {
																@Override
																public void commandAction(
																		Command c,
																		Displayable d) {
																	TrackSearchDialog.this.hide();

																	if (c == AlertBox.YES) {
																		Executor
																				.exec(retry);
																	}
																}
															});
											return;
										}
									}

									TrackSearchDialog.this.hide();
								}
							};

							// Free tours and users with map permission load at once; everyone else
							// goes through the license choice, whose "without activation" path
							// runs the same task.
							if (it.isFreeTour() || Permissions.getPERMISSION_MAP_LIC(MinAllowedFreeZoomLevel)) {
								Executor.exec(task);
							} else {
								showTourLicenseDialog(task);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
