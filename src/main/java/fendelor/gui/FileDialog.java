package fendelor.gui;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import fendelor.io.FileIo;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;
import fendelor.util.UITask;
import fendelor.util.WmException;

/**
 * A dialog for selecting a file from the device.
 *
 */
public abstract class FileDialog implements CommandListener  {
	/** If set, its possible to change the directory of the listbox. */
	public static final int MODE_CHANGE_DIRECTORY		= 0x01;

	/** If set, its possible to delete the presented files. */
	public static final int MODE_DELETE					= 0x02;
	
	/** If set, its possible to cut, copy and paste files via clip board */
	public static final int MODE_CLIPBOARD				= 0x04;
	
	/** If set, its possible to create a directory */
	public static final int MODE_CREATE_DIR				= 0x08;

	/** If set, its possible to rename a directory */
	public static final int MODE_RENAME					= 0x10;

	/** If set, roots can be added to the drive list */
	public static final int MODE_ADD_ROOT					= 0x40;
	
	/** If set, directories can be selected */
	public static final int MODE_DIRECTORY_SELECTION	= 0x20;

	/** If set, all modes are active. */
	public static final int MODE_DEFAULT			= 0x1f;
		
	/** Commands. */
	private static final Command mBackCommand = GuiMaster.BACK_CMD;
	private static final Command mSelCommand = new Command("Auswahl", Command.OK, 2);
	private static final Command CMD_DELETE = new Command("L\u00f6schen", Command.ITEM, 10);
	private static final Command CMD_CREATE_DIR	= new Command("Erzeuge", Command.ITEM, 11);
	private static final Command CMD_RENAME	= new Command("Umbenennen", Command.ITEM, 12);
	private static final Command CMD_COPY	= new Command("Kopieren", Command.ITEM, 13);
	private static final Command CMD_CUT	= new Command("Ausschneiden", Command.ITEM, 14);
	private static final Command CMD_PASTE	= new Command("Einf\u00fcgen", Command.ITEM, 15);
	private static final Command CMD_ADD_ROOT	= new Command("Root hinzuf\u00fcgen", Command.SCREEN, 16);
	private static final Command CMD_REMOVE_ROOTS	= new Command("Alle Roots entfernen", Command.SCREEN, 17);

	/** Property management. */
	private static final String PropertyAdditionalRoots = "AdditionalRoots";
		
	/** The title. */
	private String mTitel					= null;
	
	/** The list box for the presentation of the directory content. */
	private ListWithContext mList = null;
	
	/** Viewer of details. */
	FileDetailView mDetailView = null;
	
	/** The currently presented directory. */
	private String mCurrentPath			= null;
	
	/** If set, the directory is loaded in a background thread. */
	private boolean mLoadAsync = true;
	
	/** The background thread used for loading the files. */
	private ThreadLight mThread	= null;

	/** This is a command to the background thread to stop it. */
	private boolean mStopLoad		= false;
	
	/** Sets the current mode. */
	private int mMode							= 0;
	
	/** If set, only the given extention are used. */
	private String[] mExtentions	= null;
	
	/** The result if an file is selected. */
	private String mResult = null;
	
	/** Shortcut to this object. */
	private FileDialog mThis = this;
	
	/** Context of a clip board file. */
	private FileContext mClipboard = null;
	
	/** If set, the file will be deleted after a paste operation. */
	private boolean mClipboardCut = false;
	
	/**
	 * A file context.
	 *
	 */
	class FileContext {
		/** Special directory to change one higher */
		public final static int PARENT			= 1;
		
		/** Normal directory. */
		public final static int DIRECTORY		= 2;
		
		/** Normal file. */
		public final static int FILE						= 3;
		
		/** The current type. */
		public int mType						= 0;
		
		/** The complete file name with paths. */
		public String mFileName				= null;
		
		/** The filename without a path. */
		public String mFileNameNoPath	= null;
		
		/**
		 * Constructor for internal usage.
		 * @param type The type from file context.
		 * @param file_name File name with path.
		 * @param file_name_no_path File name without path.
		 */
		public FileContext(int type, String file_name, String file_name_no_path) {
			// mFileName is the full URL; for PARENT it is the current directory. mFileNameNoPath
			// is null for PARENT and drive entries.
			mType = type;
			mFileName = file_name;
			mFileNameNoPath = file_name_no_path;
		}
	} // FileContext
	
	/* ---------------------------------------------------------------------
	 * Factory
	 */
	
	/**
	 * Constructor
	 * @param titel The title for the explorer.
	 * @param start_dir The start directory.
	 * @param mode One (or more) of the explorer mode.
	 * @param extentions Extentions that are shown.
	 * @param detail_view can be null.
	 */
	public FileDialog(String titel, String start_dir, int mode, String[] extentions, FileDetailView detail_view) {
		mTitel = titel;
		mCurrentPath = start_dir.endsWith("/") ? start_dir : start_dir + "/";
		mMode = mode;
		mExtentions = extentions;
		mDetailView = detail_view;
	} // FileDialog()
	
	/**
	 * Returns the selected file or null if nothing was selected or the explorer was aborted.
	 * @return The current selected file.
	 */
	public String getResult(){
		return mResult;
	}
	
	/**
	 * Constructor
	 * @param titel The title for the explorer.
	 * @param start_dir The start directory.
	 * @param mode One (or more) of the explorer mode.
	 * @param extentions If not null, an array of extentions files can be filtered.
	 */
	public FileDialog(String titel, String start_dir, int mode, String[] extentions) {
		this(titel, start_dir, mode, extentions, null);
	} // FileDialog()
	
	/**
	 * Constructor
	 * @param titel The title for the explorer.
	 * @param start_dir The start directory.
	 */
	public FileDialog(String titel, String start_dir) {
		this(titel, start_dir, MODE_DEFAULT, null);
	} // FileDialog()
	
	/**
	 * Return yes if the file_name ends with a member of mExtentions.
	 * @param file_name The file name for test.
	 * @return Yes if the file name matches.
	 */
	private boolean doesFileMatch(String file_name) {
		boolean result = true;
		
		if (mExtentions != null) {
			result = false;
			for (int i = 0; i < mExtentions.length; i++) {
				// Only the file name is lowercased, so extensions must be given in lowercase.
				// ".gpx" matches "TRACK.GPX". A null array lets every file pass; an empty array
				// lets none pass.
				if (file_name.toLowerCase().endsWith(mExtentions[i])) {
					result =  true;
					break;
				}
			}
		}
		
		return result;
	} // doesFileMatch()
	
	/**
	 * Presents the filemenu and loads the directories.
	 * @param update If false only the current display was shown. If true a new list is built.
	 */
	private void show(boolean update) {
		if (update) {
			if (mTitel == null) {
				mTitel = "Explorer";
			}
			
			// The list is rebuilt on every update, so the paste command appears only while the
			// clipboard holds a file.
			mList = new ListWithContext(mTitel, List.IMPLICIT);
			mList.addCommand(mBackCommand);
			if ((mMode & MODE_DELETE) != 0) {
				mList.addCommand(CMD_DELETE);
			}
			if ((mMode & MODE_RENAME) != 0) {
				mList.addCommand(CMD_RENAME);
			}			
			if ((mMode & MODE_CREATE_DIR) != 0) {
				mList.addCommand(CMD_CREATE_DIR);
			}
			if ((mMode & MODE_CLIPBOARD) != 0) {
				mList.addCommand(CMD_COPY);
				mList.addCommand(CMD_CUT);
				if (mClipboard != null) {
					mList.addCommand(CMD_PASTE);
				}
			}
			mList.setSelectCommand(mSelCommand);
			mList.setCommandListener(this);
			
			// Load the directory.
			Executor.exec(new UITask() {
				public void init() throws Exception {					
					loadDirSync();
				}
				
				public void show() {
					// The list is shown only if loadDirSync did not throw; otherwise only the
					// error is logged.
					if (mErr == null) {
						GuiMaster.getDefaultDisplay().setCurrent(mList);
					}
					else {
						Log.logError("File Error", mErr);
					}
				}
			});
		}
		else {
			if (mList != null) {
				GuiMaster.getDefaultDisplay().setCurrent(mList);
			}
		}
	} // show()
	
	/**
	 * Initially presents the file dialog.
	 */
	public void showDisplayable() {
		show(true);
	} // showDisplayable()
	
	/**
	 * Implements the interface for an command.
	 * @param c The command.
	 * @param d The corresponding displayable.
	 */
	public void commandAction(Command c, Displayable d) {
		int elementNum = mList.getSelectedIndex();
		
		// This code is only executed for the normal list.
		if (c == mBackCommand) {
			hide();
		}
		else if (c == CMD_REMOVE_ROOTS) {
			cleanAdditionalRoots();
			mList.deleteAll();
			loadDirAsync();
		}
		else if (c == CMD_ADD_ROOT) {
			MyGetValueDialog dlg = new MyGetValueDialog("Root hinzuf\u00fcgen", "Pfad", "", 255, 0) {
				public void commandAction(Command c, Displayable d) {
					MyGetValueDialog v = (MyGetValueDialog) d;
					String new_value = v.getResult();

					hideDisplayable();
					if (c != GuiMaster.BACK_CMD) {
						if (new_value.startsWith("file:") == false) {
							new_value = "file:///" + new_value;
						}
						addAdditionalRoot(new_value);
						mList.deleteAll();
						loadDirAsync();
					}
				}
			};
			dlg.showDisplayable();
		}
		else {
			// The command is sent to an entry from the list. The index is used to find the context.
			Object item_context = mList.getContext(elementNum);
			if (item_context instanceof FileContext) {
				final FileContext fc = (FileContext) item_context;
				if (c == mSelCommand) {
					selectItem(fc);
				}
				else if (c == CMD_DELETE) {
					String name;
					if (mDetailView != null) {
						name = mDetailView.getName(fc.mFileNameNoPath);
					}
					else {
						name = fc.mFileNameNoPath;
					}
				
					// The parent entry ".." cannot be deleted.
					if (fc.mType == FileContext.DIRECTORY || fc.mType == FileContext.FILE) {

						AlertBox.showYesNo(
							"Frage", 
							StringHelper.replaceVariables("Willst du \"@\" wirklich l\u00f6schen?", new String [] {name}),
							new CommandListener() {
							public void commandAction(Command c, Displayable d) {
								if (c==AlertBox.YES) {
									Executor.exec(new UITask() {
										public void init() throws Exception {
											FileIo.delete(fc.mFileName);
										}
									
										public void show() {
											if (mErr == null) {
												mThis.show(true);
											}
											else {
												Log.logError("0034 Delete file failed!", mErr);
											}
										}
									});
								}
								else {
									mThis.show(true);
								}
							}
						});

					}
				}
				else if (c == CMD_CREATE_DIR) {
					MyGetValueDialog dlg = new MyGetValueDialog("Erzuge Directory", "Name", "") {
						public void commandAction(Command c, Displayable d) {
							final MyGetValueDialog dlg = (MyGetValueDialog) d;
							if (c == GuiMaster.BACK_CMD) {
								mThis.show(false);
							}
							else {
								Executor.exec(new UITask() {
									public void init() throws Exception {
										String dir_name = dlg.getResult();
										if (dir_name != null) {
											// A trailing '/' marks a directory URL for
											// FileConnection. A null name creates nothing, but the
											// list is still rebuilt.
											FileIo.createDirectory(mCurrentPath + dir_name + "/");
										}
									}
									public void show() {
										if (mErr == null) {
											mThis.show(true);
										}
										else {
											Log.logError("0035 Creating directory failed!", mErr);
										}
									}
								});
							}
						}
					};
					dlg.showDisplayable();
				}
				else if (c == CMD_COPY || c == CMD_CUT) {
					boolean was_cut;
					if (c == CMD_CUT) {
						was_cut = true;
					}
					else {
						was_cut = false;
					}
					
					if (fc.mType == FileContext.DIRECTORY) {
						Log.logError("0037 This operation is currently not supported for directories!");
					}
					else if (fc.mType == FileContext.FILE) {
						// Only plain files go to the clipboard; directories are rejected with a
						// log message.
						mClipboard = fc;
						mClipboardCut = was_cut;
						show(true);
					}
				}
				else if (c == CMD_PASTE) {
					final String dst_file = mCurrentPath + mClipboard.mFileNameNoPath;
					
					CommandListener paste =
						new CommandListener() {
							public void commandAction(Command c, Displayable d) {
								if (c == AlertBox.YES) {
									Executor.exec(new UITask() {
										public void init() throws Exception {
											FileIo.copyFile(mClipboard.mFileName, dst_file);
											// For a cut, the source is deleted only after copyFile
											// returned without throwing. The clipboard is then
											// emptied, so the paste command is gone after the
											// rebuild. After a copy the clipboard keeps the file,
											// so it can be pasted again. A file pasted onto itself is
											// kept.
											if (mClipboardCut && !dst_file.equals(mClipboard.mFileName)) {
												FileIo.delete(mClipboard.mFileName);
												mClipboard = null;
												mClipboardCut = false;
											}
										}
										public void show() {
											if (mErr == null) {
												mThis.show(true);
											}
											else {
												Log.logError("0038 Paste failed!", mErr);
											}
										}
									});
								}
								else {
									mThis.show(true);
								}
							}
						};
					// Only an existing file is asked about before it is overwritten.
					if (FileIo.exists(dst_file)) {
						AlertBox.showYesNo("Frage",
							StringHelper.replaceVariables("Datei \"@\" existiert bereits!\n\n\u00dcberschreiben?", new String [] {dst_file}),
							paste);
					}
					else {
						paste.commandAction(AlertBox.YES, null);
					}
				}
				else if (c == CMD_RENAME) {
					String s;
					if (mDetailView != null) {
						s = mDetailView.getName(fc.mFileNameNoPath);
					}
					else {
						s = fc.mFileNameNoPath;
					}
					MyGetValueDialog dlg = new MyGetValueDialog("Umbenennen", "Neuer Name", s) {
						public void commandAction(Command c, Displayable d) {
							final MyGetValueDialog dlg = (MyGetValueDialog) d;
							
							if (c == GuiMaster.BACK_CMD) {
								mThis.show(false);
							}
							else {
								Executor.exec(new UITask() {
									public void init() throws Exception {
										String new_name = dlg.getResult();
										if (new_name != null) {
											if (mDetailView != null) {
												// The detail view turns the edited display name back
												// into a file name, using the old bare name.
												new_name = mDetailView.getDetailTail(new_name, fc.mFileNameNoPath);
											}
											FileIo.rename(fc.mFileName, new_name);
										}
									}
									public void show() {
										if (mErr == null) {
											mThis.show(true);
										}
										else {
											Log.logError("0039 Rename failed!", mErr);
										}
									}
								});
							}
						}
					};
					dlg.showDisplayable();
				}
			}
		}
	} // commandAction()

	/**
	 * This item was selected by menu command.
	 * @param fc The associated file context.
	 */
	private void selectItem(FileContext fc) {
		try {
			switch(fc.mType) {
				case FileContext.PARENT: {
					if((mMode & MODE_CHANGE_DIRECTORY) != 0) {
						// Find the last "/" before the trailing one.
						String file = fc.mFileName;
						int i = file.lastIndexOf('/', file.length()-2);
						if(i != -1) {
							mCurrentPath = file.substring(0, i+1);
							show(true);
						} else {
							Log.logErrorNoUi("Parent: load null!");
						}
					}
					break;
				}
				case FileContext.DIRECTORY: {
					if((mMode & MODE_CHANGE_DIRECTORY) != 0) {
						mCurrentPath = fc.mFileName;
						show(true);
					}
					break;
				}
				case FileContext.FILE:
					// mResult is set before the callback, so getResult already returns the file
					// inside onFileSelected.
					mResult = fc.mFileName;
					
					onFileSelected(mResult);
					break;
			}		
		}
		catch (Exception e) {
			Log.logErrorNoUi("onItemSelected", e);
		}
	} // selectItem()
	
	/**
	 * This function should be overwriten in your task.
	 * @param fileName The complete path to the file that was selected.
	 */
	public abstract void onFileSelected(String fileName);
	
	/**
	 * This function should be overwriten in your task.
	 * Called when the dialog is left with the back command.
	 */
	public abstract void hide();
	
	/**
	 * Load the actual directory.
	 * @throws Exception Loading failed.
	 */
	private void loadDir() throws Exception {
		if (mLoadAsync == true) {
			loadDirAsync();
		} else {			
			loadDirSync();
		}
	} // loadDir()
	
	/**
	 * Start loading asynchronous if not already loaded.
	 */
	private void loadDirAsync() {
		// Stops the loading thread if it is already running.
		if (mThread != null) {
			// Ask any running loader to stop and wait for it, so two threads never append to mList
			// at the same time. The flag must be cleared again before the new thread starts, or
			// the new loader would stop after its first entry. An exception from join is ignored.
			mStopLoad = true;
			if (mThread.isAlive() == true) {
				try {					
					mThread.join();
				} catch (Exception e) {					
				}
			}
			mStopLoad = false;
		}
		
		// Start the loading thread.
		mThread = new ThreadLight("loadDirAsync: " + mCurrentPath, true) {
			public void runProtected() throws Exception {
				loadDirSync();
			}
		};
		mThread.start();
	} // loadDirAsync()
	
	/**
	 * Returns the icon for the corresponding file name.
	 * @param filename The name of the file.
	 * @return The corresponding icon.
	 */
	private Image getFileIcon(String filename) {
		Image result = null;
		String lowercase_filename = filename.toLowerCase();
		
		if(lowercase_filename.endsWith(".trk")) {
			result = Icons.getDialogIcon("track.png");	
		} else {
			result = Icons.getDialogIcon("file.png");
		}
		
		return result;
	} // getFileIcon()
	
	/**
	 * Loads all subdirectories and files from the current path.
	 * @throws Exception Loading failed.
	 */
	private void loadDirSync() throws Exception {
		String dir = mCurrentPath;
			
		FileConnection fc = null;
		try {
			mList.removeCommand(CMD_ADD_ROOT);
			mList.removeCommand(CMD_REMOVE_ROOTS);
		
			if (dir == null || 
				dir.equals("file:///") == true || 
				dir.equals("file://") == true ||
				dir.length() == 0) 
			{
				// No current path, use the drives list.
				mList.addCommand(CMD_ADD_ROOT);
				mList.addCommand(CMD_REMOVE_ROOTS);
				loadDrives();
			} else { 
						
				fc = (FileConnection)Connector.open(dir, Connector.READ);
				
				if (fc.isDirectory() == false) 
				{
					throw new WmException("0040 \"@\" is not a directory!", dir);
				}
				
				if (fc.exists() == false) 
				{
					throw new WmException("0041 \"@\" does not exist!", dir);
				}
									
				// Only add the parent directory if wanted.
				if ((mMode & MODE_CHANGE_DIRECTORY) != 0) {
					
					// Only add the parent directory if we are not in the drives listing.
					mList.append("..", Icons.getDialogIcon("up.png"), new FileContext(FileContext.PARENT, dir, null), false, null);
				}
								
				// List all the files from the current directory sorted by name.
				boolean no_files = false;
				
				// In directory selection mode, no_files hides all plain files. Only subdirectories
				// and this entry appear. The entry is a FILE context holding the directory URL, so
				// selecting it returns the directory through onFileSelected.
				if ((mMode & MODE_DIRECTORY_SELECTION) != 0) {
					mList.append("Verzeichnis w\u00e4hlen \"" + dir + "\"", 
						Icons.getDialogIcon("dot.png"), 
						new FileContext(FileContext.FILE, dir, dir), true, mDetailView);

					no_files = true;
				}

				Object[] fileEntries = FileIo.listFilesSorted(fc, "*", true, FileIo.OrderDescending);
				for (int i = 0; i < fileEntries.length; i++) {
					String file_name = fileEntries[i].toString();

					FileConnection file = (FileConnection) Connector.open(dir + file_name, Connector.READ);

					// Each entry is opened on its own to test for a directory, and it is closed on
					// every path, including the skip branches.
					if (file.isDirectory() == true) {
						// Only add directories if wanted.
						if ((mMode & MODE_CHANGE_DIRECTORY) != 0) {							
							mList.append(file.getName(), Icons.getDialogIcon("directory.png"),
									new FileContext(FileContext.DIRECTORY, file.getURL(), file_name), true, null);
						} else {
							file.close();
							continue;
						}
					} else {
						// If extensions are given skip mismatches.
						if(no_files == false && doesFileMatch(file_name)) {
							mList.append(file.getName(), getFileIcon(file.getName()),
									new FileContext(FileContext.FILE, file.getURL(), file_name), true, mDetailView);
						} else {
							file.close();
							continue;
						}
					}
					
					file.close();

					// The stop request is checked only after an entry was appended; skipped
					// entries continue before reaching this check.
					if (mStopLoad) {
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.logErrorNoUi("loadDirSync() ", e);
			e.printStackTrace();
			// Rethrown with the directory, so the UITask or loader thread sees the failure.
			throw new WmException("0042 Opening directory \"@\" failed!" + e.toString(), dir);
		}
		finally {
			// This runs on failure too, so a partly filled list still gets its first entry
			// selected when it has more than one.
			if (mList.size() > 1) {
				mList.setSelectedIndex(0, true);
			}
			if (fc != null) {
				fc.close();
			}
		}
	} // loadDirSync()
	
	/**
	 * Loads the drives from the API and a list which is manually added to the device.
	 * @throws Exception Loading failed.
	 */
	private void loadDrives() throws Exception {
		// Get all files from the system root directory.
		Enumeration e = FileSystemRegistry.listRoots();
		while (e.hasMoreElements()) {
			String drive = e.nextElement().toString();
			mList.append(drive, Icons.getDialogIcon("drive.png"), new FileContext(FileContext.DIRECTORY, "file:///" + drive, null), false, null);
		}
		
		// Add additional user specific roots.
		String [] additionalRoots = getAdditionalRoots();
		for (int i = 0; i < additionalRoots.length; i++) {
			String root = additionalRoots[i];
			
			if (root.trim().length() > "file:///".length()) {
				if (!root.endsWith("/")) {
					root = root + "/";
				}
				mList.append(root.substring("file:///".length()), Icons.getDialogIcon("drive.png"), new FileContext(FileContext.DIRECTORY, root, null), false, null);
			}
		}
	} // loadDrives()
	
	/**
	 * Clears the list of the additional roots.
	 */
	private static void cleanAdditionalRoots() {
		try {
			// Clearing stores an empty string, which getAdditionalRoots splits into no usable
			// roots.
			PropertyManagerMe.getInstance().setProperty(PropertyAdditionalRoots, "");
		} catch (Exception e) {
			Log.logErrorNoUi("cleanAdditionalRoots", e);
		}
	} // cleanAdditionalRoots()
	
	/**
	 * Adds a new root to the list of the additional roots.
	 * @param newRoot The root which will be added.
	 */
	private static void addAdditionalRoot(String newRoot) {
		try {
			// Test if the new root is writable.			
			String testDir = StringHelper.combinePath(newRoot, "testdir");
			// Writability probe: a "testdir" directory is created and deleted under the root. If
			// this fails the error is shown and the root is not stored.
			FileIo.createDirectory(testDir);
			FileIo.delete(testDir);
		}
		catch (Exception e) {
			try {
				Log.logError("Auf \"" + newRoot + "\" kann nicht geschrieben werden!", e);
			} catch (Exception e2) {
				Log.logErrorNoUi("cleanAdditionalRoots", e2);
			}
			return;
		}
		try {
			String rootsStr = PropertyManagerMe.getInstance().getProperty(PropertyAdditionalRoots);
			if (rootsStr != null) {
				// Test if the root is already in list.
				if (("@" + rootsStr).indexOf("@" + newRoot + "@") >= 0) {
					return;
				}
			}
			else {
				rootsStr = "";
			}
			rootsStr += newRoot + "@";
			PropertyManagerMe.getInstance().setProperty(PropertyAdditionalRoots, rootsStr);
		} catch (Exception e) {
			Log.logErrorNoUi("cleanAdditionalRoots", e);
		}
	} // addAdditionalRoot()
	
	/**
	 * Returns the list of the additional roots.
	 * @return The list of the additional roots.
	 */
	private static String [] getAdditionalRoots() {
		String[] result;

		try {
			String rootsStr = PropertyManagerMe.getInstance().getProperty(PropertyAdditionalRoots);
			System.out.println("rootsStr: " + rootsStr);
			if (rootsStr != null) {
				// Splits the stored string at each '@'.
				result = StringHelper.split(rootsStr, '@', 'c');
			}
			else {
				result = new String[0];
			}
		} catch (Exception e) {
			Log.logErrorNoUi("getAdditionalRoots", e);
			result = new String[0];
		}
			
		return result;
	} // getAdditionalRoots()
} // class FileDialog
