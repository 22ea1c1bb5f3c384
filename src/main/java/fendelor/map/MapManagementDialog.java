/*
 * Lists the available maps in a selectable screen and lets the user open, delete, preload and
 * group them, and reload the list from local storage or the network. The map descriptors are held
 * in mGpsMaps. realoadAsync and the delete task replace that array in background tasks, and
 * show(true) rebuilds the rows from it. The map-to-group table mMapGroups is written back to a
 * property string after every change. A GPS listener takes one valid fix, after which
 * checkValidItems re-marks which maps contain it. Subclasses supply the opened map, opening,
 * closing, hiding and listener registration.
 */
package fendelor.map;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

import onyx.microedition.lcdui.ListEx;
import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.gps.GpsInformationListenerIntervallAdapter;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.io.FileIo;
import fendelor.io.NetContentLoader;
import fendelor.license.LicenseManager;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;
import fendelor.util.StringTokenizer;
import fendelor.util.UITask;
import fendelor.util.VectorNS;

/**
 * Rows map one to one onto mGpsMaps indexes: commandAction and checkValidItems both use the row
 * index directly as the array index.
 */
public abstract class MapManagementDialog extends RichList implements CommandListener {

	public static final String PROPERTY_MAPS_GROUP = "maps_group";
	public static final String PROPERTY_MAPS_HASH = "maps_hash";

	/**
	 * One-shot flag: showDisplayable clears it and does a full offline reload instead of a plain
	 * redraw.
	 */
	public static boolean ForceReload = false;

	/**
	 * Maps a map nickname (with "/Südtirol" appended for Österreich) to its group name, so a map
	 * belongs to at most one group.
	 */
	private Hashtable mMapGroups;
	private MapGroupDialog mMapGroupDialog;
	/**
	 * Per-item command sets handed to ListItem rows in multiline mode: group headers, ordinary
	 * maps, and maps that allow preloading.
	 */
	private Command ItemCommandsForMapGroups[] = { mDelGroupCommand };
	private Command ItemCommandsForMaps[] = { mDelCommand, mAddMapToGroupCommand, mRemoveMapFromGroupCommand };
	private Command ItemCommandsForMapsDownload[] = { mDelCommand, mAddMapToGroupCommand, mRemoveMapFromGroupCommand,
			mDownloadCommand };

	/**
	 * Lower bound for usable selections: with -1, the check in commandAction rejects only idx -1,
	 * meaning no selection.
	 */
	private int mReloadIdx = -1;
	private int mLastMapIdx = -1;
	private boolean mLockUI; // commands are ignored while the progress item is shown

	// ------------------------------------------------------------------------
	// ---------- FIELDS, CONST ---------------------------------------------
	// ------------------------------------------------------------------------

	protected ILocationListener mGpsInfoListener;
	private String mMapDir;
	/**
	 * Source for every map row; replaced whole by the reload and delete tasks, never edited in
	 * place.
	 */
	private MapDescriptorBase mGpsMaps[];
	/**
	 * Set after the first valid fix so later GPS updates are ignored; showDisplayable clears it
	 * again.
	 */
	private boolean mHasGpsLocation;

	private IApplication mApp;
	public Coordinate mCoor;
	/**
	 * Lets anonymous tasks and listeners reach this dialog and lock on it.
	 */
	private MapManagementDialog mThis = this;

	private static final Command mBackCommand = GuiMaster.BACK_CMD;
	private static final Command mSelCommand = new Command("Auswahl", Command.OK, 2);
	private static final Command mReloadCommand = new Command("Karten laden", Command.SCREEN, 3);
	private static final Command mReloadLicCommand = new Command("Netz-Karten laden", Command.SCREEN, 4);

	private static final Command mDelCommand = new Command("Karte l\u00F6schen", Command.ITEM, 5);
	private static final Command mAddMapToGroupCommand = new Command("Zu Gruppe hinzuf\u00fcgen", Command.ITEM, 9);
	private static final Command mRemoveMapFromGroupCommand = new Command("Von Gruppe entfernen", Command.ITEM, 10);
	private static final Command mDelGroupCommand = new Command("Gruppe entfernen", Command.ITEM, 8);
	private static final Command mDownloadCommand = new Command("Karte vorladen", Command.ITEM, 6);
	private static final Command mCloseCommand = new Command("Karte schlie\u00DFen", Command.SCREEN, 7);
	private static final Command mRemoveAllGroupsCommand = new Command("Alle Gruppen entfernen", Command.SCREEN, 11);

	private Ticker LoadMapsTicker = new Ticker("Lade Karten");

	public boolean mCanceled = false;

	/**
	 * Bit 4 of the plugin support mask enables the network reload command. Delete is added
	 * screen-wide only when isListEx() is false; in multiline mode it also comes with each map
	 * row's item commands. The GPS listener is wrapped in an interval adapter with 2000 as its
	 * interval.
	 */
	public MapManagementDialog(IApplication app_p, Coordinate coor_p) {
		super("Karten", 5, true);
		mApp = app_p;
		mCoor = coor_p;

		addCommand(mBackCommand);
		addCommand(mReloadCommand);
		if ((app_p.getPluginSupport() & 4) != 0)
			addCommand(mReloadLicCommand);
		if (!isListEx())
			addCommand(mDelCommand);
		addCommand(mSelCommand);
		if (isListEx())
			addCommand(mRemoveAllGroupsCommand);
		addCommand(mCloseCommand);
		setSelectCommand(mSelCommand);

		setCommandListener(this);

		mGpsInfoListener = new GpsInformationListenerIntervallAdapter(new MyGpsInformationListener(), 2000);
	}

	/* inner classes */
	class MyGpsInformationListener implements ILocationListener {
		/**
		 * Accepts a fix only in provider states 1 and 4, and only while no valid coordinate is
		 * known, so a coordinate passed in by the caller is never overwritten. The first valid fix
		 * triggers one refresh of the validity icons.
		 */
		public void locationUpdated(LocationProvider provider_p, ILocation gps_information_p) {
			if (provider_p == null || mHasGpsLocation)
				return;

			switch (provider_p.getState()) {
			case 1:
			case 4:
				if (gps_information_p != null && (mCoor == null || !mCoor.isValid())) {
					mCoor = gps_information_p.getLocation();
					if (mCoor != null && mCoor.isValid()) {
						mHasGpsLocation = true;
						checkValidItems();
					}
				}
				break;
			default:
				break;
			}
		}

		public int getPriority() {
			return 1;
		}
	}

	public void setLocation(Coordinate coor_p) {
		mCoor = coor_p;
	}

	// ------------------------------------------------------------------------
	// ---------- MAPS ---------------------------------------------------------
	// ------------------------------------------------------------------------

	public void initMaps(boolean reload_online_p, boolean show_p) throws Exception {
		// Registers the groups property with an empty default before reading it, then parses the
		// stored string into mMapGroups.
		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_MAPS_GROUP, "", PropertyTypeInfo.NoGrp);
		getMapGroups(PropertyManagerMe.getInstance().getProperty(PROPERTY_MAPS_GROUP));

		PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_MAPS_HASH, "0", PropertyTypeInfo.NoGrp);

		// The stored hash is compared with the current map hash. If they differ, the maps changed
		// since the last run: the new hash is saved, and unless an online reload follows, the list
		// is reloaded offline.
		int h1 = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_MAPS_HASH);
		int h2 = MapAtlas.getMapsHash();
		if (h1 != h2) {
			// check for map update
			PropertyManagerMe.getInstance().setProperty(PROPERTY_MAPS_HASH, "" + h2);
			if (!reload_online_p)
				realoadAsync(false, show_p, show_p, false);
		}
		if (reload_online_p)
			realoadAsync(true, false, show_p, false);
		else
			mGpsMaps = MapAtlas.getMaps(3);
	}

	/**
	 * Persists the current groups; a failure is swallowed, so the in-memory table may then differ
	 * from the stored property.
	 */
	private void setMapGroupsStr() {
		try {
			String str = getMapGroupsStr();
			PropertyManagerMe.getInstance().setProperty(PROPERTY_MAPS_GROUP, str);
		} catch (Exception e) {
		}
	}

	private String getMapGroupsStr(String map) {
		return (String) mMapGroups.get(map);
	}

	/**
	 * Inverts mMapGroups into group -> "map1,map2," buffers, then writes each group as
	 * "group,maps" with the trailing comma turned into ';'. Example: {A->G1, B->G1, C->G2} gives
	 * "G1,A,B;G2,C;" (group order follows the Hashtable).
	 */
	private String getMapGroupsStr() {
		Hashtable groups = new Hashtable();
		Enumeration en = mMapGroups.keys();

		Object k, g, v;
		while (en.hasMoreElements()) {
			k = en.nextElement();
			g = mMapGroups.get(k);
			v = groups.get(g);
			if (v == null) {
				StringBuffer b = new StringBuffer(k.toString());
				b.append(',');
				groups.put(g, b);
			} else {
				StringBuffer b = (StringBuffer) v;

				b.append(k.toString());
				b.append(',');
			}
		}
		en = groups.keys();

		StringBuffer val = new StringBuffer();
		while (en.hasMoreElements()) {
			k = en.nextElement();
			v = groups.get(k);
			val.append(k.toString());
			val.append(',');
			val.append(v.toString());
			val.setCharAt(val.length() - 1, ';');
		}
		return val.toString();
	}

	/**
	 * Parses the format from getMapGroupsStr: ';' separates groups, and within one the first ','
	 * token is the group name and the rest are maps. Existing entries are kept, so server groups
	 * merged in later never override local assignments. The result is written straight back to the
	 * property.
	 */
	private Hashtable getMapGroups(String str) {
		if (mMapGroups == null)
			mMapGroups = new Hashtable();
		StringTokenizer tg = new StringTokenizer(str, ";");
		String maps, g, k;
		StringTokenizer tm;
		while (tg.hasMoreTokens()) {
			maps = tg.nextToken();
			tm = new StringTokenizer(maps, ",");
			g = null;
			while (tm.hasMoreTokens()) {
				k = tm.nextToken();
				if (g == null) {
					g = k;
				} else {
					// Stored nicknames are renamed here to match the row name addMaps builds for
					// this map.
					if (k.equalsIgnoreCase("Österreich"))
						k = k + "/Südtirol";
					if (!mMapGroups.containsKey(k))
						mMapGroups.put(k, g);
				}
			}
		}
		setMapGroupsStr();
		return mMapGroups;
	}

	/**
	 * Distinct group names, in the order the Hashtable enumerates them.
	 */
	private VectorNS getMapGroups() {
		VectorNS groups = new VectorNS();
		Enumeration en = mMapGroups.elements();
		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (!groups.contains(obj))
				groups.addElement(obj);
		}
		return groups;
	}

	/**
	 * After each removal the enumeration is restarted from the beginning rather than continued
	 * over the changed table; entries already checked are simply seen again and skipped.
	 */
	private void delGroup(String name) {
		Enumeration en = mMapGroups.keys();
		Object k;
		String n;
		while (en.hasMoreElements()) {
			k = en.nextElement();
			n = (String) mMapGroups.get(k);
			if (n.equals(name)) {
				mMapGroups.remove(k);
				en = mMapGroups.keys();
			}
		}
		setMapGroupsStr();
	}

	private void addGroup(String group, String map) {
		mMapGroups.put(map, group);
		setMapGroupsStr();
	}

	private void removeGroup(String map) {
		mMapGroups.remove(map);
		setMapGroupsStr();
	}

	private void removeAllGroups() {
		mMapGroups.clear();
		setMapGroupsStr();
	}

	public void commandAction(Command c_p, Displayable d_p) {
		// The selection is read before the lock check so the group dialog callback can capture it.
		// Every command is ignored while mLockUI is set.
		int idx = getSelectedIndex();

		if (!mLockUI) {
			if (c_p == mDelGroupCommand) {
				delGroup(getString(idx));
				show(true);
				return;
			}

			if (c_p == mAddMapToGroupCommand) {
				// The group picker returns to this list; choosing a group assigns the map named by
				// the captured row and rebuilds the list.
				mMapGroupDialog = new MapGroupDialog(getMapGroups()) {
					public void hide() {
						GuiMaster.getDefaultDisplay().setCurrent(mThis);
					}

					public void setGroup(String group) {
						addGroup(group, getString(idx));
						mThis.show(true);
					}
				};
				GuiMaster.getDefaultDisplay().setCurrent(mMapGroupDialog);
				return;
			}

			if (c_p == mRemoveMapFromGroupCommand) {
				removeGroup(getString(idx));
				show(true);
				return;
			}

			if (c_p == mBackCommand) {
				hide();
				return;
			}

			if (c_p == mReloadLicCommand) {
				// Deleting unused online maps is offered only when MapLoader reports a path for
				// them; otherwise the reload runs at once as if the user answered no.
				boolean ask = MapLoader.getUnusedMapsPath() != null;
				CommandListener cl = new CommandListener() {
					public void commandAction(Command c2_p, Displayable d2_p) {
						GuiMaster.getDefaultDisplay().setCurrent(mThis);
						if (c2_p == AlertBox.YES) {
							realoadAsync(true, true, true, true);
						} else {
							realoadAsync(true, true, true, false);
						}
					}
				};

				if (ask) {
					AlertBox.showYesNo("Frage", "Nicht verwendete online Karten jetzt l\u00f6schen, (Hinweis: das kann etwas dauern)?", cl);
				} else {
					cl.commandAction(AlertBox.NO, null);
				}
				return;
			}

			if (c_p == mReloadCommand) {
				realoadAsync(false, true, true, false);
				return;
			}

			if (c_p == mRemoveAllGroupsCommand) {
				removeAllGroups();
				show(true);
				return;
			}

			// Shows the wait row first, then lastMap runs in the task's init and the dialog hides
			// in its show.
			if (c_p == mCloseCommand) {
				showProgress();

				Executor.exec(new UITask() {
					public void init() throws Exception {
						lastMap();
					}

					public void show() {
						hide();
					}
				});
				return;
			}

			// Only map rows in range reach the commands below; group commands were handled above.
			if (mGpsMaps.length <= idx || idx <= mReloadIdx)
				return;

			final MapDescriptorBase map = mGpsMaps[idx];

			if (c_p == mDelCommand) {
				// The open map may be deleted only once the subclass reports it closed.
				if (map.equals(getOpenedMap()) && !isClosed()) {
					AlertBox.showInfo2("Info", "Die aktuell verwendete Karte kann nicht gelöscht werden!");
					return;
				}
				hide();
				Executor.exec(new UITask() {
					public void init() throws Exception {
						// Deletes the whole directory holding the map file, e.g.
						// "/maps/alps/map.xml" removes "/maps/alps/". A path without '/' deletes
						// nothing.
						String map_path = map.mMapPath;
						int i = map_path.lastIndexOf('/');
						if (i != -1) {
							StringBuffer error_string = new StringBuffer();
							// Holds the same lock as show(), so the list is not rebuilt while the
							// files and mGpsMaps change. Saving the new hash keeps initMaps from
							// treating the deletion as an outside update.
							synchronized (mThis) {
								// remove map from disk
								FileIo.delete(map_path.substring(0, i + 1), true);
								mGpsMaps = MapAtlas.getMaps(7, error_string);
								PropertyManagerMe.getInstance().setProperty(PROPERTY_MAPS_HASH, "" + MapAtlas.getMapsHash());
							}
							if (error_string.length() > 0) {
								mErr = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! " + error_string.toString());
							}
						}
					}

					public void show() {
						if (mErr != null) {
							Log.logError("0034 Delete file failed!", mErr);
						}
					}
				});
			} else if (c_p == mDownloadCommand) {
				// One-pass loop used as a breakable block: each refusal shows a message and leaves
				// before the preload task is started.
				do {
					if (!(map instanceof MapAtlas)) {
						break;
					}
					final MapAtlas atlas = (MapAtlas) map;
					String name = atlas.getName();
					if ("Deutschland".equals(name)) {
						AlertBox.showInfo2("Info", "Top50 Karten unterstützten das Vorladen nicht.");
						break;
					} else if ((atlas.mType & 0x10) != 0) {
						AlertBox.showInfo2("Info", "3D Karten unterstützten das Vorladen nicht.");
						break;
					}
					// Maps whose name starts with "Open" can be preloaded without a commercial
					// license.
					if (!name.startsWith("Open") && !Application.mHasCommercialLicenses) {
						AlertBox.showInfo2("Info",
								"Diese Funktion benötigt die ape@map Offline- bzw. Vollversion (mehr dazu unter www.kartenapp.example).");
						break;
					}

					// The map is opened in the task's init; download() runs in its show only if
					// opening threw nothing.
					Executor.exec(new UITask() {
						public void init() throws Exception {
							openMap(map);
						}

						public void show() {
							if (mErr == null) {
								download();
							} else {
								hide();
								Log.logError("Karten konnte nicht geöffnet werden", mErr);
							}
						}
					});
				} while (false);
			} else {
				Executor.exec(new UITask() {
					int licence_number;
					CommandListener mCl;

					public void init() throws Exception {

						StringBuffer info = new StringBuffer();
						// Open result codes: 2 does nothing, 3 reports an expired license, any
						// other non-zero reports the failure with canOpen's info text, and 0 opens
						// the map. 3D maps are refused before the code is looked at.
						int open_ret = map.canOpen(info);
						mCl = null;

						if (map instanceof MapAtlas && (((MapAtlas) map).mType & 0x10) != 0) {
							AlertBox.showInfo2("Info", "3D Karten bitte unter den 3D mit dem Hot-Menu öffen.");
						} else if (open_ret == 2) {
						} else {
							if (open_ret == 3) {
								mErr = new Exception(
										"0125 Deine Lizenz für ape@map ist abgelaufen, bitte hole dir eine neue version von www.kartenapp.example!");
							} else if (open_ret != 0) {
								mErr = new Exception("0002 Öffnen der Karte \"@\" fehlgeschlagen!\n" + info.toString() + ","
										+ map.mMapNickName);
							} else {
								// Mapindex anpassen
								if (map instanceof MapAtlas) {
									MapAtlas atlas = (MapAtlas) map;
									// The current coordinate picks the sub-map index before
									// opening, and type bit 4 re-enables network access for the
									// map.
									atlas.setMapIndex(mCoor);
									if ((atlas.mType & 4) != 0) {
										NetContentLoader.getInstance().dontConnect(false);
									}
								}
								openMap(map);
							}
						}
					}

					public void show() {
						if (mErr == null) {
							// The license request prompt appears only when mCl is set; otherwise
							// the icons are refreshed and the dialog hides.
							if (mCl != null) {
								AlertBox.showYesNo("Info",
										StringHelper.replaceVariables(
												"0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\nUm eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\nLizenz jetzt anfordern?",
												new String[] { map.mMapNickName, licence_number + "" }), mCl);
							} else {
								checkValidItems();
								hide();
							}
						} else {
							hide();
							Log.logError("Karten konnte nicht geöffnet werden", mErr);
						}
					}
				});
			}

		}
	}

	/**
	 * show(false) clears mLockUI, so the lock must be set after it; the wait row stays until a
	 * later show() unlocks.
	 */
	public void showProgress() {
		deleteAll();
		append("Warten...", Icons.getDialogIcon("hourglass.png"));
		show(false);
		mLockUI = true;
	}

	private void addMaps(MapDescriptorBase[] maps_p) {

		if (maps_p != null) {
			// Multiline mode builds ListItem rows with a description, group header and item
			// commands; otherwise only an icon and text with a "net." prefix for online maps.
			boolean use_multiline = (mThis instanceof ListEx);
			String ex_name;
			ListItem item, groupItem = null;
			MapDescriptorBase map;
			for (int id, i = 0; i < maps_p.length; i++) {
				map = maps_p[i];
				if (map == null)
					continue;

				map.equals(getOpenedMap());

				String name = map.mMapNickName;
				ex_name = "";
				if ((map.mType & 8) != 0) {
					if (map.mMapNickName.equalsIgnoreCase("Österreich"))
						name = map.mMapNickName + "/Südtirol";
					if (use_multiline)
						ex_name = " / Online Karte";
					else
						ex_name = "net.";
				} else if ((map.mType & 0x10) != 0) {
					if (use_multiline)
						ex_name = " / Online 3D Karte";
					else
						ex_name = "net.";
				}

				boolean allowMapPreload;
				// Preload commands are attached only on touch devices, and only with a full
				// license, an "Open" map, or type bit 4.
				if (GuiMaster.TOUCH_SUPPORT
						&& (LicenseManager.me().isApemapLicense() || map.getName().startsWith("Open") || (map.mType & 4) != 0))
					allowMapPreload = true;
				else
					allowMapPreload = false;

				if (use_multiline) {

					String s = map.getSizeKm();
					s = (s != null ? "Größe " + s : "Größe weltweit") + ex_name;
					id = i;
					if (mMapGroups != null) {
						Object g = mMapGroups.get(name);
						if (g != null) {
							String gr = g.toString();
							groupItem = new ListItem(gr, Icons.getMapDialogIcon(true, false, false));
							groupItem.mDescriptionText = "Karten Gruppe";
							// Header ids start after the map ids, so they never collide. Example:
							// with 5 maps, the header for map 2 gets id 7.
							groupItem.mId = maps_p.length + id;
							groupItem.mOptions = true;
							groupItem.mCommands = ItemCommandsForMapGroups;
							appendEx(groupItem);
						} else {
							groupItem = null;
						}
					}
					item = new ListItem(name, Icons.getMapDialogIcon(false, false, false), s);
					item.mParent = groupItem;
					item.mId = id;
					item.mCommands = allowMapPreload ? ItemCommandsForMapsDownload : ItemCommandsForMaps;
					appendEx(item);
				} else {
					append(ex_name + name, Icons.getMapDialogIcon(false, false, false));
				}
			}
		}
	}

	/**
	 * Synchronized with the delete task's block, so rows are never built from an array that is
	 * being replaced. With update_p false only the screen is shown, keeping the current rows.
	 */
	private synchronized void show(boolean update_p) {
		mLockUI = false;
		if (update_p) {
			deleteAll();

			addMaps(mGpsMaps);

			// The first row is preselected only when the list has more than two rows.
			if (size() > 2)
				setSelectedIndex(0, true);
		}

		GuiMaster.getDefaultDisplay().setCurrent(this);
	}

	/**
	 * Progress appears either as the wait row plus ticker inside this list or as the global
	 * progress animation, and is removed the same way in the task's show. The online path enables
	 * network access, takes the map groups from the server properties, optionally deletes unused
	 * maps, and reopens the current map from the new array.
	 */
	private void realoadAsync(final boolean online_p, final boolean show_progress_in_form_p, final boolean show_dialog_p,
			final boolean clean_unused_p) {

		if (show_progress_in_form_p) {
			showProgress();
			setTicker(LoadMapsTicker);
		} else {
			GuiMaster.startProgressAnimation(true);
			GuiMaster.setProgressAnimationText("Lade Karten");
		}

		Executor.exec(new UITask() {
			public void init() throws Exception {
				StringBuffer error_string = new StringBuffer();

				if (online_p) {

					NetContentLoader.getInstance().dontConnect(false);
					mGpsMaps = MapAtlas.getMaps(39, error_string);

					String gr = NetContentLoader.getInstance().getProperties().getString("map_groups");
					getMapGroups(gr);

					if (clean_unused_p) {
						MapLoader.deleteUnusedMaps();
					}
					requestReOpenMapsToEnsureThatNewInstanceIsOpened(mGpsMaps);
				} else {
					mGpsMaps = MapAtlas.getMaps(7, error_string);
					// Offline, server groups are read only when no group is known at all (and the
					// server's properties were ever loaded).
					if ((mMapGroups == null || mMapGroups.size() == 0) && NetContentLoader.getInstance().getProperties() != null) {
						String gr = NetContentLoader.getInstance().getProperties().getString("map_groups");
						getMapGroups(gr);
					}
				}

				if (error_string.length() > 0) {
					mErr = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! " + error_string.toString());
				}
			}

			public void show() {
				// The cancel state is read before the animation is stopped. A failure hides the
				// dialog, and it is logged only if the user did not cancel and progress was shown
				// in the list.
				mCanceled = GuiMaster.isProgressAnimationCanceled();
				if (!show_progress_in_form_p) {
					GuiMaster.startProgressAnimation(false);
				} else {
					mThis.setTicker(null);
				}

				if (mErr == null) {
					if (show_dialog_p) {
						mThis.show(true);
					}
				} else {
					hide();
				}

				if (mErr != null && !mCanceled && show_progress_in_form_p) {
					Log.logError("Karten konnte nicht geladen werden", mErr);
				}
			}
		});
	}

	public void showDisplayable() {
		if (ForceReload) {
			ForceReload = false;
			realoadAsync(false, true, true, false);
		} else {
			show(true);
		}

		// Allows the listener to take one new fix for this showing.
		mHasGpsLocation = false;
		addLocationListener(mGpsInfoListener);
	}

	/**
	 * The open map is looked up by nickname in the new array. If found, the app's map is closed
	 * and the new descriptor opened; failures are logged without UI.
	 */
	private void requestReOpenMapsToEnsureThatNewInstanceIsOpened(MapDescriptorBase[] newMaps_p) {
		MapDescriptorBase openedMap = getOpenedMap();
		if (openedMap != null) {
			openedMap = MapAtlas.findMapByNickname(newMaps_p, openedMap.mMapNickName);
			if (openedMap != null) {
				if (mApp != null) {
					mApp.closeMap();
				}
				try {
					openMap(openedMap);
				} catch (Exception e) {
					Log.logErrorNoUi("requestReOpenMapsToEnsureThatNewInstanceIsOpened - " + e);
				}
			}
		}
	}

	/**
	 * Runs as a Runnable on the Executor. Each row's icon is set from whether mCoor lies in the
	 * map and whether the map is open. In multiline mode, group headers are then re-iconed: a
	 * group counts as valid if any member is valid.
	 */
	public void checkValidItems() {
		final boolean use_multiline = (mThis instanceof ListEx);

		Executor.exec(new Runnable() {
			public void run() {
				if (mGpsMaps != null) {
					MapDescriptorBase map;
					MapManagementDialog dialog = mThis;
					boolean is_valid = false;
					boolean is_opened;
					Hashtable groups = use_multiline ? new Hashtable() : null;
					int s = getSelectedIndex();

					for (int i = 0; i < mGpsMaps.length; i++) {
						is_valid = false;
						map = mGpsMaps[i];
						is_opened = map.equals(getOpenedMap());

						if (mCoor != null) {
							if ((map.mType & 8) != 0)
								is_valid = map.containsLocation(mCoor);
							else if ((map.mType & 0x10) != 0)
								is_valid = map.containsLocation(mCoor);
							else
								is_valid = map.containsLocation(mCoor);
						}

						String name = map.mMapNickName;

						if ((map.mType & 8) != 0) {
							if (map.mMapNickName.equalsIgnoreCase("Österreich"))
								name = map.mMapNickName + "/Südtirol";
							if (!use_multiline)
								name = "net." + name;
						} else if ((map.mType & 0x10) != 0) { // Online 3D Karte
							if (!use_multiline)
								name = "net." + name;
							map.containsLocation(mCoor);
						}

						set(i, name, Icons.getMapDialogIcon(false, is_valid, is_opened));
						if (groups != null) {
							String gr = getMapGroupsStr(name);
							// The first member sets the group's entry, and later members overwrite
							// it only when valid. Example: members invalid, valid, invalid leave
							// true.
							if (gr != null && (is_valid || !groups.containsKey(gr)))
								groups.put(gr, new Boolean(is_valid));
						}
					}
					if (use_multiline) {
						Enumeration e = groups.keys();
						String name;
						Boolean valid;
						int i;
						while (e.hasMoreElements()) {
							name = (String) e.nextElement();
							valid = (Boolean) groups.get(name);
							i = mThis.getItemIdByItemNameExt(name);
							if (i >= 0) {
								dialog.set(i, name, Icons.getMapDialogIcon(true, valid.booleanValue(), false));
							}
						}
					}

					// set() calls may move the selection, so the index read before the loop is
					// restored.
					if (s != -1)
						setSelectedIndex(s, true);
				}
			}
		});
	}

	public abstract boolean isClosed();

	public abstract MapDescriptorBase getOpenedMap();

	public abstract void hide();

	public abstract void lastMap();

	public abstract void download();

	public abstract void removeLocationListener(ILocationListener listener_p);

	public abstract void addLocationListener(ILocationListener listener_p);

	/**
	 * Called from background tasks; a thrown exception becomes the task's mErr, or is logged in
	 * the reopen path.
	 */
	public abstract void openMap(MapDescriptorBase map) throws Exception;

}
