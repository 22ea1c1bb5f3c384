/*
 * Coordinates a group of contacts around an accident location: the user picks an address file for
 * the group and a position file for the heli, and sets the accident spot from the current map
 * position. init builds one instance that holds a GroupControlDialog, adds two menu items and
 * registers for incoming messages. When a message arrives from a group member, its position is
 * stored on that member and the member's extra distance over the direct heli-to-accident path is
 * recomputed. The group is then re-sorted by that distance, and the dialog list is rebuilt and
 * shown. The dialog stores the last group file, heli file and accident location as properties and
 * restores them when it is constructed.
 */
package fendelor.plugins.GroupControl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.SetLocationReason;
import fendelor.gui.FileDialog;
import fendelor.gui.GuiMaster;
import fendelor.gui.MessageBoxMe;
import fendelor.gui.SelectionListMe;
import fendelor.io.BufferedReader;
import fendelor.io.FileIo;
import fendelor.location.Coordinate;
import fendelor.nms.INmsReceiver;
import fendelor.nms.NMS;
import fendelor.track.Track;
import fendelor.util.DirectoryManager;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.PropertyManagerMe;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;

public class GroupControl implements INmsReceiver, IMenuCallback 
{
	/**
	 * Set by init and cleared by uninit; menu callbacks and message notifications all reach this
	 * single instance.
	 */
	private static GroupControl             mInst = null;
	private static final int                MENU_ID_START = 1;
	private static final int                MENU_ID_SET_ACCIDENT = 2;
	private static final String             PROP_LAST_LOC  = "GrpCtrl.LastLoc";
	private static final String             PROP_LAST_GRP  = "GrpCtrl.LastGrp";
	private static final String             PROP_LAST_HELI = "GrpCtrl.LastHeli";
	private GroupControlDialog              mDlg = null;
	/**
	 * Static so the nested dialog can reach the application; getPluginDir reads it, so it must be
	 * set before any dialog is built.
	 */
	private static IApplication             mApp = null;

	private GroupControl()
		throws Exception
	{
		mDlg = new GroupControlDialog();
	}

	public static String getPluginName() { return "GroupControl"; }

	/**
	 * mApp is assigned before the instance is built because the dialog constructor calls
	 * getPluginDir, which reads mApp. The Integer contexts passed to the menu come back to
	 * onMenuItemSelected to tell the two items apart.
	 */
	public static void init(IApplication app)
		throws Exception
	{
		mApp = app;
		mInst = new GroupControl();
		mApp.getMenu().addMenuItem("Gruppen Kontrolle", null, mInst, new Integer(MENU_ID_START));
		mApp.getMenu().addMenuItem("Unfall setzen", null, mInst, new Integer(MENU_ID_SET_ACCIDENT));
		mApp.getNms().registerNmsReceiver(mInst);
	}

	public static void uninit(IApplication app)
	{
		mApp = null;
		mInst = null;
	}

	public void onMenuItemSelected(Object context) 
	{
		// Contexts that are not Integers are ignored.
		if (context instanceof Integer) {
			switch (((Integer)context).intValue()) {
			case MENU_ID_START:
				mInst.mDlg.showDisplayable();
				break;
			case MENU_ID_SET_ACCIDENT:
				// The accident spot is the map's current location; distances are recomputed and
				// re-sorted before the list is rebuilt so the rows reflect the new spot.
				mDlg.mAccidentPos = mApp.getMap().getLocation();
				mDlg.updateDistanceAll();
				try { 
					// Saved as "latitude,longitude" so the dialog constructor can rebuild it with
					// new Coordinate(String); a failed save is ignored and the list is still
					// updated.
					PropertyManagerMe.getInstance().setProperty(PROP_LAST_LOC, 
																mDlg.mAccidentPos.getLatitude()
																+"," +
																mDlg.mAccidentPos.getLongitude());
				} catch (Exception e) { /* todo: show error dialog */ }
				mDlg.updateListAll();
				break;				
			}	
		}
	}

	public boolean notifyMessage(byte[] nms, String adr)
	{
		// Raw byte messages are always reported as not handled.
		return false;
	}

	public boolean notifyMessage(NMS nms)
	{
		boolean handled = false;

		// Returns true only when a group is loaded and the sender matches one of its entries. Only
		// the matched entry's distance is recomputed, but the whole group is re-sorted so that row
		// order stays consistent with the distances.
		if (mDlg.mAddressGroup != null) {
			// todo: use a hashtable here
			AddressElement addr = mDlg.mAddressGroup.findEntry(nms.getAddress());
			if (addr != null) {
				handled = true;
				addr.mNms = nms;
				mDlg.updateDistance(addr);
				mDlg.sortByDistanceAll();
				mDlg.updateListAll();
				mDlg.showDisplayable();
			}
		}
		return handled;
	}

	/**
	 * One line of an address file. mUmwegM keeps DIST_NOT_SET until updateDistance has a heli
	 * position, an accident position and a message for this entry.
	 */
	static class AddressElement
	{
		/**
		 * Large sentinel so unset entries sort behind every computed value; updateListAll stops
		 * listing at the first entry holding it.
		 */
		public static final int DIST_NOT_SET = 2000000000;
		public String mPhoneNr;
		public String mName;
		public int mUmwegM = DIST_NOT_SET;
		public NMS mNms;

		/**
		 * The second argument is stored as the display name.
		 */
		public AddressElement(String phone_nr, String nms)
		{
			mPhoneNr = phone_nr;
			mName = nms;
		}
	}
	
	static class AddressList
	{
		String  mName = null;
		Vector  mAddresses = new Vector();

		/**
		 * The list name is the file name after the last slash, e.g. "/a/adr/team.adr" gives
		 * "team.adr". Because parts[1] is read, each non-blank line is expected to hold a phone
		 * number and a name separated by ';'.
		 */
		public AddressList(String address_file)
			throws Exception
		{
			int last_slash = address_file.lastIndexOf('/');
			mName = address_file.substring(last_slash+1);

			new FileIo(address_file) {
				protected void process(InputStream istream, OutputStream ostream, Object context)
					throws Exception
				{
					BufferedReader rd = new BufferedReader(istream);
					while (true) {
						String line = rd.readLine();
						if (line==null) {
							break;
						}
						// Blank or whitespace-only lines are skipped, not treated as entries.
						if (line.trim().length() == 0) {
							continue;
						}
						String[] parts = StringHelper.split(line, ';', 0);
						mAddresses.addElement(new AddressElement(parts[0], parts[1]));
					}
				}
			}.process();
		}

		public int getCount()
		{
			return mAddresses.size();
		}

		public AddressElement getAddress(int i)
		{
			return (AddressElement)mAddresses.elementAt(i);
		}

		/**
		 * "0049171..." becomes "49171...", "+49171..." becomes "49171..." and "0171..." becomes
		 * "171...". The "00" test must come first, or only one zero would be removed.
		 */
		private String normalizeNr(String phone_nr)
		{
			if (phone_nr.startsWith("00")) {
				phone_nr = phone_nr.substring(2);
			} 
			else if (phone_nr.startsWith("0") || phone_nr.startsWith("+")) {
				phone_nr = phone_nr.substring(1);
			}
			return phone_nr;
		}

		/**
		 * Repeated adjacent-swap passes in ascending mUmwegM order, ending after a pass with no
		 * swap. Equal values are never swapped, so ties keep their order, and DIST_NOT_SET entries
		 * collect at the end.
		 */
		public void sort()
		{
			int cnt = getCount();
			boolean values_changed = false;
			do {
				values_changed = false;
				for (int i = 1; i < cnt; i++) {
					AddressElement prev_elem = getAddress(i-1);
					AddressElement cur_elem  = getAddress(i);
					if (prev_elem.mUmwegM > cur_elem.mUmwegM) {
						mAddresses.setElementAt(cur_elem, i-1);
						mAddresses.setElementAt(prev_elem, i);
						values_changed = true;
					}
				}
			} while (values_changed);
		}

		/**
		 * Compares the tail of the incoming number with the whole stored number. Example: incoming
		 * "491711234" and stored "1711234" compare the last 7 characters and match. A stored
		 * number longer than the incoming one never matches.
		 */
		private static boolean comparePhoneNr(String incoming_nr, String exp_nr)
		{
			boolean equal = false;
			int exp_nr_length = exp_nr.length();
			int incoming_nr_length = incoming_nr.length();

			if (exp_nr_length > incoming_nr_length) {
				// phone nr of addr book is longer than the incoming one
				// this means the nr. cannot be in the list since all numbers are in international format
			}
			else {
				String incoming_nr_reduced = incoming_nr.substring(incoming_nr_length-exp_nr_length);
				equal = (incoming_nr_reduced.equals(exp_nr));
			}
			return equal;
		}

		/**
		 * Linear scan that returns the first match or null; each stored number is normalized again
		 * on every call.
		 */
		AddressElement findEntry(String incoming_phone_nr)
		{
			AddressElement found = null;
			int size = mAddresses.size();
			for (int i = 0; i < size; i++) {
				AddressElement element = (AddressElement)mAddresses.elementAt(i);
				// strip away possible leading 0, 00 or + of the cached phone nr.
				String phone_nr1 = normalizeNr(element.mPhoneNr);
				if (comparePhoneNr(incoming_phone_nr, phone_nr1)) {
					found = element;
					break;
				}
			}
			return found;
		}

		/**
		 * Prints each entry's name to standard output, one per line.
		 */
		void dbgShow()
		{
			int size = mAddresses.size();
			for (int i = 0; i < size; i++) {
				AddressElement addr = getAddress(i);
				System.out.println(addr.mName);
			}
		}
	}

	/**
	 * Rows are fixed by position: 0 is the group, 1 the heli, 2 the accident location, and 3
	 * onward are members with a computed distance. The commands rely on this, mapping a row to
	 * member index idx-3.
	 */
	static class GroupControlDialog 
		extends SelectionListMe
		implements CommandListener
	{
		private Displayable         mPrevDisplayable = null;
		private static Command      mSelectCommand   = new Command("Select", Command.OK, 2);
		private static Command      mGotoCommand     = new Command("Gehe zu", Command.OK, 3);
		private static Command      mSendToHeli      = new Command("An Heli senden", Command.OK, 4);
		private static Command      mCallCommand     = new Command("Anrufen", Command.OK, 5);
		private static Command      mStopCommand     = new Command("Stop", Command.ITEM, 6);
		private static Command      mSendCommand     = new Command("Alle benachichtigen", Command.ITEM, 7);
		private static Command      mBackCommand     = GuiMaster.BACK_CMD;
		AddressList                 mAddressGroup = null;
		Coordinate                  mAccidentPos = null;
		/**
		 * Guards showDisplayable so repeated message notifications do not show the dialog again
		 * while it is already visible.
		 */
		boolean                     mIsShown = false;
		String                      mHeliName = null;
		Coordinate                  mHeliPos = null;
		String                      mHeliPhoneNr = null;
		/**
		 * Holds defaults for the send-to-all subject and message; values loaded from
		 * properties.ini replace them.
		 */
		MyHashtable                 mProperties = new MyHashtable();// plugin settings from properties.ini
		
		/**
		 * Each restore step runs in its own try, so a missing or unreadable file skips only that
		 * step. The list is built before the plugin directories are ensured. If properties.ini is
		 * absent, the defaults are written to it; otherwise the file is loaded over them.
		 */
		public GroupControlDialog()
			throws Exception
		{
			super("Gruppen Kontrolle", new String[0], new Image[0], false);
			setSelectCommand(mSelectCommand);
			addCommand(mGotoCommand);
			addCommand(mSendToHeli);
			addCommand(mCallCommand);
			addCommand(mStopCommand);
			addCommand(mSendCommand);
			addCommand(mBackCommand);
			setCommandListener(this);

			// load last setup of the group control
			try { mAddressGroup = new AddressList(PropertyManagerMe.getInstance().getProperty(PROP_LAST_GRP)); } catch (Exception e) {}
			try { getHeliDataFromFile(PropertyManagerMe.getInstance().getProperty(PROP_LAST_HELI)); } catch (Exception e) {}
			try { mAccidentPos = new Coordinate(PropertyManagerMe.getInstance().getProperty(PROP_LAST_LOC)); } catch(Exception e) {}

			updateListAll();

			DirectoryManager.doesDirectoryExist(getPluginDir()+"/", true);
			DirectoryManager.doesDirectoryExist(getPluginDir()+"/helis/", true);
			DirectoryManager.doesDirectoryExist(getPluginDir()+"/adr/", true);
			String properties_file = getPluginDir()+"/properties.ini";
			mProperties.put("send_to_all_subject", "Einsatz");
			mProperties.put("send_to_all_message", "Einsatz");
			if (!DirectoryManager.doesFileExist(properties_file)) {
				new FileIo(properties_file, 3) {
					protected void process(InputStream istream, OutputStream ostream, Object context) 
						throws Exception 
					{
						PrintStream ps = new PrintStream(ostream);
						mProperties.save(ps);
					}
				}.process();
			}
			else {
				new FileIo(properties_file) {
					protected void process(InputStream istream, OutputStream ostream, Object context) 
						throws Exception 
					{
						mProperties.load(istream);
					}
				}.process();
			}
		}

		public void showDisplayable()
		{
			if (mIsShown == false) {
				mIsShown = true;
				mModalHelper.showDisplayable();
			}
		}

		/**
		 * Clears the flag so that the next showDisplayable call displays the dialog again.
		 */
		public void hide()
		{
			mModalHelper.hide();
			mIsShown = false;
		}

		/**
		 * The application directory with a trailing slash, followed by the plugin name; the helis,
		 * adr and properties.ini paths are built from it.
		 */
		private String getPluginDir() 
			throws Exception
		{
			return StringHelper.ensureSlashAtTheEnd(mApp.getDirectory("app")) +
				getPluginName();
		}

		/**
		 * Clears all state in memory, blanks the three stored properties and closes the track
		 * display. It then tries to reload the group from the blanked property; any failure leaves
		 * the group null. The rebuilt list shows only the three empty header rows.
		 */
		private void stop()
		{
			// forget old data
			mHeliName = null;
			mHeliPos = null;
			mHeliPhoneNr = null;
			mAccidentPos = null;
			mAddressGroup = null;
			try { 
				PropertyManagerMe.getInstance().setProperty(PROP_LAST_HELI, ""); 
				PropertyManagerMe.getInstance().setProperty(PROP_LAST_LOC, ""); 
				PropertyManagerMe.getInstance().setProperty(PROP_LAST_GRP, ""); 
				mApp.getTrack().closeTrackApp();
			} catch (Exception e) { /* todo: show error dialog */ }
			try { mAddressGroup = new AddressList(PropertyManagerMe.getInstance().getProperty(PROP_LAST_GRP)); }
			catch (Exception e) {}
			updateListAll();
		}

		/**
		 * Reads only the first line as "coordinate;phone"; the phone part is optional, and when it
		 * is absent mHeliPhoneNr is left unchanged. The heli name is the file name after the last
		 * slash.
		 */
		private void getHeliDataFromFile(final String file_name)
			throws Exception
		{
			new FileIo(file_name) {
				protected void process(InputStream istream, OutputStream ostream, Object context) 
					throws Exception 
				{
					BufferedReader rd = new BufferedReader(istream);
					String[] parts = StringHelper.split(rd.readLine(), ';', 2);
					mHeliPos = new Coordinate(parts[0]);
					if (parts.length > 1) {
						mHeliPhoneNr = parts[1];
					}
					mHeliName = file_name.substring(file_name.lastIndexOf('/')+1);
				}
			}.process();
		}

		/**
		 * Lists .pt files in the helis directory. hide is overridden to return to this dialog. A
		 * chosen file is loaded on a background thread, its path is stored, and distances and rows
		 * are refreshed.
		 */
		private void selectHeli()
		{
			try {
				final String heli_dir = getPluginDir() + "/helis";
				final GroupControlDialog dialog = this;
				final FileDialog file_dlg = new FileDialog("Helis", heli_dir, 0, new String[] {".pt"}) {
					public void hide()
					{
						dialog.showDirect();
					}
					public void onFileSelected(final String file_name)
					{
						ThreadLight loader = new ThreadLight("Heli laden") {
							public void runProtected()
								throws Exception
							{
								getHeliDataFromFile(file_name);
								PropertyManagerMe.getInstance().setProperty(PROP_LAST_HELI, file_name);
								updateDistanceAll();
								updateListAll();
							}
						};
						loader.start();
					}
				};
				file_dlg.showDisplayable();
			} catch (Exception e) {
				Log.logError("Heli laden", e);
			}
		}

		/**
		 * Same flow as selectHeli for .adr files. A freshly loaded list has every entry at
		 * DIST_NOT_SET, so no member rows appear until messages arrive and distances are computed.
		 */
		void selectGroup()
		{
			try {
				final String address_dir = getPluginDir() + "/adr";
				final GroupControlDialog dialog = this;
				final FileDialog file_dlg = new FileDialog("Address-Listen", address_dir, 0, new String[] {".adr"}) {
					public void hide()
					{
						dialog.showDirect();
					}
					public void onFileSelected(final String file_name)
					{
						ThreadLight loader = new ThreadLight("Adressen laden") {
							public void runProtected()
								throws Exception
							{
								mAddressGroup = new AddressList(file_name);
								PropertyManagerMe.getInstance().setProperty(PROP_LAST_GRP, file_name);
								updateListAll();
							}
						};
						loader.start();
					}
				};
				file_dlg.showDisplayable();
			} catch (Exception e) {
				Log.logError("Adressen laden", e);
			}
		}

		public void commandAction(Command c, Displayable d)
		{
			if (c == mSelectCommand) {
				final int idx = getSelectedIndex();
				// Row 0 opens the group picker, row 1 the heli picker, and row 2 moves the map to
				// the accident spot on a background thread when one is set.
				if (idx == 0) {
					selectGroup();
				}
				else if (idx == 1) {
					selectHeli();
				}
				else if (idx == 2) {
					if (mAccidentPos != null) {
						ThreadLight lt = new ThreadLight("Gehe zu Unfallort") {
								public void runProtected() throws Exception {
									mApp.getMap().setLocationWithReason(SetLocationReason.PluginCall, mAccidentPos);
									hide();
								}
							};
						lt.start();
					}
				}
				else if (idx >= 3) {
					if (mAddressGroup != null) {
						// Member rows exist only for entries with a computed distance, which
						// requires a stored message. Sorting keeps those entries first, so idx-3
						// points to an entry whose mNms is set.
						mApp.getMap().setLocationWithReason(SetLocationReason.PluginCall, mAddressGroup.getAddress(idx-3).mNms.getLocation());
						hide();
					}
				}
			}
			else if (c == mGotoCommand) {
				// Row 0 has no position, so pos stays null and the map is not moved.
				ThreadLight lt = new ThreadLight("0140 Start Gruppen Kontrolle fehlgeschlagen!") {
						public void runProtected() throws Exception {
							int idx = getSelectedIndex();
							Coordinate pos = null;
							if (idx == 1) {
								pos = mHeliPos;
							}
							else if (idx == 2) {
								pos = mAccidentPos;
							}
							else if (idx >= 3) {
								if (mAddressGroup != null) {
									pos = mAddressGroup.getAddress(idx-3).mNms.getLocation();
								}
							} 
							if (pos != null) {
								mApp.getMap().setLocationWithReason(SetLocationReason.PluginCall, pos);
								hide();
							}
						}
					};
				lt.start();
			}
			else if (c == mStopCommand) {
				stop();
			}
			else if (c == mSendCommand) {
				ThreadLight lt = new ThreadLight("Nachrichten versenden!") {
						public void runProtected() throws Exception {
							sendToAll();
						}
					};
				lt.start();
			}
			else if (c == mSendToHeli) {
				ThreadLight lt = new ThreadLight("0144 Senden an Heli fehlgeschlagen!") {
						public void runProtected() throws Exception {
							// get selected entry
							int idx = getSelectedIndex();
							if (idx <= 2) {
								Log.logError("0145 Nur die Position von eingegangenen Nachrichten kann an den Heli gesandt werden!");
							}
							else if (mHeliPhoneNr == null) {
								Log.logError("0146 Keine Heli TelefonNr zum Versenden vorhanden!");
							}
							else {
								// The member's stored message object is re-addressed to the heli
								// number and sent; the entry keeps that same object, which now
								// carries the heli address.
								AddressElement addr = mAddressGroup.getAddress(idx-3);
								NMS nms = addr.mNms;
								nms.setAddress(mHeliPhoneNr);
								mApp.getNms().sendMessage(nms);
								MessageBoxMe.showInfoBox("Position von " + addr.mName + " an Heli " + mHeliName + " weitergeleitet!");
							}
						}
					};
				lt.start();
			}
			else if (c == mCallCommand) {
				ThreadLight lt = new ThreadLight("Anrufen") {
						public void runProtected() throws Exception {
							int idx = getSelectedIndex();
							String phone_nr = null;
							// Rows 0 and 2 are rejected and row 1 needs a heli number. Member rows
							// use the number exactly as written in the address file, without
							// normalizeNr.
							if (idx == 0 || idx == 2) {
								Log.logError("Unfallort oder Gruppe kann nicht angerufen werden!");
								return;
							}
							else if (idx == 1) {
								if (mHeliPhoneNr == null) {
									Log.logError("0146 Keine Heli TelefonNr zum Versenden vorhanden!");
									return;
								}
								phone_nr = mHeliPhoneNr;
							}
							if (idx >= 3) {
								AddressElement addr = mAddressGroup.getAddress(idx-3);
								phone_nr = addr.mPhoneNr;
							}
							if (phone_nr == null) {
								throw new Exception("Keine TelefonNr.!");
							}
							mApp.getMidlet().platformRequest("tel:"+phone_nr);
						}
					};
				lt.start();
			}
			else if (c == mBackCommand) {
				hide();
			}
		}
 
		/**
		 * Example: a member 3000 m from the accident and 4000 m from the heli, with the heli 5000
		 * m from the accident, gives 3000+4000-5000 = 2000 m. Each distance is truncated to int
		 * before summing. If any input is missing, the entry is left unchanged and false is
		 * returned.
		 */
		boolean updateDistance(AddressElement addr)
		{
			boolean result = false;
			if (mAccidentPos != null && mHeliPos != null && addr.mNms != null) {
				Coordinate pos = addr.mNms.getLocation();
				addr.mUmwegM =(int)pos.distance(mAccidentPos) + (int)pos.distance(mHeliPos) - (int)mHeliPos.distance(mAccidentPos);
				result = true;
			}
			return result;
		}

		/**
		 * Recomputes every entry and then sorts once, so the row order matches the new values.
		 */
		void updateDistanceAll()
		{
			if (mAddressGroup != null) {
				int cnt = mAddressGroup.getCount();
				for (int i = 0; i < cnt; i++) {
					AddressElement addr = mAddressGroup.getAddress(i);
					updateDistance(addr);
				}
				sortByDistanceAll();
			}
		}

		/**
		 * Sorts the group read once into a local, so that a group cleared by stop() meanwhile is
		 * skipped.
		 */
		void sortByDistanceAll()
		{
			AddressList group = mAddressGroup;
			if (group != null) {
				group.sort();
			}
		}

		/**
		 * Rebuilds every row from scratch. When both heli and accident positions are known, a
		 * track with those two points is opened.
		 */
		void updateListAll()
		{
			deleteAll();
			// update track to show heli and accident point
			if (mAccidentPos != null && mHeliPos != null) {
				try {
					Track track = new Track(false, null);
					track.addTrackPoint(mHeliPos, mHeliName);
					track.addTrackPoint(mAccidentPos, "Unfall");
					mApp.getTrack().openTrackApp(track);
				}
				catch (Exception ex) {
					// todo: handle error
				}
			}

			// update text & icons
			append((mAddressGroup != null && mAddressGroup.mName != null) ? "Grp.: " + mAddressGroup.mName : "Grp.: <<leer>>", Icons.getDialogIcon("file.png"));
			append((mHeliName != null) ? "Heli: " + mHeliName : "Heli: <<leer>>", Icons.getDialogIcon("file.png"));
			append((mAccidentPos != null) ? "Ort: " + mAccidentPos : "Ort: <<leer>>", Icons.getDialogIcon("file.png"));
			// Member rows stop at the first unset distance. Values under 1000 show in metres, e.g.
			// "(740m)"; larger ones are rounded to kilometres, so 2499 gives (2499+500)/1000 = 2
			// and 2500 gives 3.
			if (mAddressGroup != null) {
				int cnt = mAddressGroup.getCount();
				for (int i = 0; i < cnt; i++) {
					AddressElement addr = mAddressGroup.getAddress(i);
					if (addr.mUmwegM == AddressElement.DIST_NOT_SET) {
						break;
					}
					String umweg_info;
					if (addr.mUmwegM < 1000) {
						umweg_info = "(" + addr.mUmwegM + "m)";
					}
					else {
						umweg_info = "(" +  ((addr.mUmwegM+500)/1000) + "km)";
					}
					append(addr.mName + " " + umweg_info, Icons.getDialogIcon("a_nms.png"));
				}
			}
		}

		/**
		 * Requires a group and an accident spot. Each member is sent "subject: message" with the
		 * accident position. A failed send is logged and the loop continues, but a missing
		 * property throws from getThrow and stops the loop.
		 */
		void sendToAll()
			throws Exception
		{
			if (mAddressGroup == null) {
				throw new Exception("Keine Gruppe geöffnet!");
			}
			if (mAccidentPos == null) {
				throw new Exception("Bitte legen Sie vorher den Zielpunkt fest!");
			}
			int cnt = mAddressGroup.getCount();
			for (int i = 0; i < cnt; i++) {
				AddressElement addr = mAddressGroup.getAddress(i);
				String subject = mProperties.getThrow("send_to_all_subject");
				String message = mProperties.getThrow("send_to_all_message");
				NMS nms = new NMS(1, null, addr.mPhoneNr, subject + ": " + message, mAccidentPos);
				try {
					mApp.getNms().sendMessage(nms);
				} catch (Exception e) {
					Log.logError("Senden der Nachricht an " + addr.mName + " / " + addr.mPhoneNr + " fehlgeschlagen!", e);
				}
			}
		}
	}
}
