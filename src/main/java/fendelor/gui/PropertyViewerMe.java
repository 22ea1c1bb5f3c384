/*
 * Shows settings on a MIDP device as a list of setting groups plus one shared form that holds the
 * editable properties of a single group. Choosing a list entry looks up its group id in
 * mIdMapping, and fill then adds one form item per visible property, picking the item kind by
 * validator, type and flags. Each edit is validated and written back through PropertyManagerMe,
 * after onPropertyChanged has noted any change that needs a restart; hide reports that change.
 * Plugins add groups or commands through addMenuItem into static arrays, and initPropertyType
 * rebuilds the list and commands from them.
 */
package fendelor.gui;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.apps.common.Application;
import fendelor.apps.common.IMenu;
import fendelor.apps.common.IMenuCallback;
import fendelor.lang.StringTable;
import fendelor.license.LicenseManager;
import fendelor.util.BuildInfo;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.ProfileStorage;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;
import fendelor.util.UITask;

/**
 * Show all properties in list-view and allow to edit values.
 */
public class PropertyViewerMe extends RichList implements ItemStateListener, IMenu, CommandListener
{
	public static final int AUTO_CONST_8 = 1561385162;

	private static final Command CMD_BACK = GuiMaster.BACK_CMD;
	private static final Command CMD_RESET = new Command("Reset", Command.ITEM, 2);
	private static final Command CMD_INFO = new Command("Information", Command.ITEM, 3);
	private static final Command CMD_EDIT = new Command("Edit", Command.ITEM, 4);
	private static final Command CMD_OK = new Command("Ok", Command.OK, 14);
	private static final Command CMD_PROFIL_SAVE = new Command("Profil speichern", Command.SCREEN, 15);
	private static final Command CMD_PROFIL_LOAD = new Command("Profil laden", Command.SCREEN, 16);
	private static final Command CMD_SEL = new Command("Auswahl", Command.OK, 17);
	private static final Command CMD_ABOUT = new Command("Über ape@map", Command.SCREEN, 999);
	private static final Command CMD_SEND_LOG = new Command("Fehlerdatei senden", Command.SCREEN, 1000);

	/**
	 * Plugin commands that carry callbacks, shared by every instance; null until the first is
	 * added, then grown by copying into an array one longer.
	 */
	static private Command[] mExCommads = null;  // command for plugins
	/**
	 * Number of plugin commands already added to this screen; initPropertyType adds them again
	 * only when this differs from the static array's length.
	 */
	private int mExCommadsSize;

	/**
	 * Screen command that carries a plugin callback and its context, so commandAction can hide the
	 * settings and then invoke the callback.
	 */
	static class CommandForCallback extends Command
	{
		public IMenuCallback mCallback;
		public Object mCallbackContext;

		public CommandForCallback( String label, int type, int priority, IMenuCallback cb, Object ctx )
		{
			super( label, type, priority );
			mCallback = cb;
			mCallbackContext = ctx;
		}
	}

	/**
	 * One-shot listener: hide invokes it once and then clears it, so each opening of the dialog
	 * must set it again.
	 */
	private IMenuCallback mHideCallback;               // called on close of this dialog
	private Object mHideCallbackContext;

	private PropertyViewerMe mThis;
	/**
	 * Set by onPropertyChanged when a property with flag 8 gets a new value; hide shows the
	 * restart prompt and clears it.
	 */
	private boolean mPropertyRequiringRestatChanged = false;
	/**
	 * Stays null until initPropertyManager runs, so show and fill must not be called before that.
	 */
	private PropertyManagerMe mPropertyManager = null;
	/**
	 * Group shown by the last fill; a confirmed reset fills this group again so the form shows the
	 * new value.
	 */
	private int mLastGroupId = -1;
	/**
	 * Pairs of (list index, group id) at even and odd positions; 16 pairs fit, and the 11 fixed
	 * entries use 22 slots, which leaves room for 5 plugin groups.
	 */
	private int[] mIdMapping = new int[32];

	private Form mPropertyForm = null;
	/**
	 * False when a group form was opened without the list behind it; Back on the form then closes
	 * the whole dialog instead of going back to the list.
	 */
	private boolean mShowList = true;

	/**
	 * The list and the form both report commands to this object, so commandAction uses the
	 * Displayable argument to tell which screen sent Back.
	 */
	public PropertyViewerMe()
	{
		super("Einstellungen", 3);
		addCommand( CMD_BACK );
		addCommand( CMD_PROFIL_SAVE );
		addCommand( CMD_PROFIL_LOAD );
		addCommand( CMD_ABOUT );
		addCommand( CMD_SEND_LOG );
		this.setSelectCommand( CMD_SEL );
		setCommandListener( this );
		// Builds the list from whatever plugin groups and commands are already in the static
		// arrays when the screen is created.
		initPropertyType();
		mPropertyForm = new Form("Allgemein");
		mPropertyForm.addCommand(CMD_BACK);
		mPropertyForm.setItemStateListener(this);
		mPropertyForm.setCommandListener(this);
	}

	public void setHideCallback( IMenuCallback cb, Object ctx )
	{
		mHideCallback = cb;
		mHideCallbackContext = ctx;
	}

	public void invokeMenuItem( Object item )
	{
	}

	/**
	 * Must run before setProperty, because it compares the new value with the one still stored; a
	 * reset to "" counts as a change unless the stored value was already empty. Lookup errors are
	 * ignored so the edit itself is not blocked.
	 */
	private void onPropertyChanged( String prop_name, String new_value )
	{
		try
		{
			PropertyTypeInfo type_info = PropertyManagerMe.getInstance().getPropertyTypeInfo( prop_name );
			// flag 8: changing the property requires a restart
			if (new_value != null && type_info != null && (type_info.mFlags & 8) != 0)
			{
				String prevValue = mPropertyManager.getProperty( prop_name );
				if (!new_value.equals(prevValue))
					mPropertyRequiringRestatChanged = true;
			}
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Clears the static plugin command array, which otherwise stays alive across instances of this
	 * screen.
	 */
	public static void initStatic()
	{
		PropertyViewerMe.mExCommads = null;
	}

	public void addMenuItem( Object item )
	{
	}

	public boolean contains( Object item )
	{
		return false;
	}

	/**
	 * Without a callback this adds a setting group and returns its group id as an Integer. With a
	 * callback it adds a screen command with priority 99 plus the number of commands already
	 * present, for example 101 for the third command, and returns that command.
	 */
	public Object addMenuItem( String name, String icon_name, IMenuCallback callback, Object context )
	{
		Object o;
		if (callback == null)
			o = new Integer(addGrpItem( name, icon_name ));
		else
		{
			CommandForCallback callback1;
			if (PropertyViewerMe.mExCommads == null)
			{
				callback1 = new CommandForCallback( name, Command.SCREEN, 99, callback, context );
				o = callback1;
				PropertyViewerMe.mExCommads = new Command[]
				{
					callback1
				};
			}
			else
			{
				callback1 = new CommandForCallback( name, Command.SCREEN, 99 + PropertyViewerMe.mExCommads.length, callback, context );
				o = callback1;
				Command[] ex = new Command[PropertyViewerMe.mExCommads.length + 1];
				for (int i = 0; i < PropertyViewerMe.mExCommads.length; i++)
				{
					ex[i] = PropertyViewerMe.mExCommads[i];
				}
				ex[PropertyViewerMe.mExCommads.length] = callback1;
				PropertyViewerMe.mExCommads = ex;
			}
			initPropertyType();
		}
		return o;
	}

	public boolean removeMenuItem( Object o )
	{
		throw new IllegalArgumentException( "Not implemented!" );
	}

	public void updateItems()
	{
	}

	/**
	 * Plugin group ids are powers of two starting at 0x4000; each new id doubles the last one, so
	 * the ids run 0x4000, 0x8000, 0x10000 and so on. The icon name is stored as the command's long
	 * label and read back in initPropertyType.
	 */
	private int addGrpItem( String name, String icon_name )
	{
		int id;
		if (PropertyTypeInfo.GRP_EX.length == 0)
		{
			PropertyTypeInfo.GRP_EX = new int[]
			{
				0x00004000
			};
			PropertyTypeInfo.GRP_EX_CMD = new Command[]
			{
				new Command( name, icon_name, Command.SCREEN, 199 )
			};
			id = PropertyTypeInfo.GRP_EX[0];
			initPropertyType(); // hier? oder erst nach Entfernen aller exCommands?
		}
		else
		{
			id = PropertyTypeInfo.GRP_EX[PropertyTypeInfo.GRP_EX.length - 1] * 2;
			int[] gex = new int[PropertyTypeInfo.GRP_EX.length + 1];
			gex[PropertyTypeInfo.GRP_EX.length] = id;
			for (int i = 0; i < PropertyTypeInfo.GRP_EX.length; i++)
			{
				gex[i] = PropertyTypeInfo.GRP_EX[i];
			}
			PropertyTypeInfo.GRP_EX = gex;

			Command[] cex = new Command[gex.length];
			// The new command gets priority 199 plus the new array length, so the second plugin
			// group gets 201.
			cex[PropertyTypeInfo.GRP_EX_CMD.length] = new Command( name, icon_name, Command.SCREEN, 199 + cex.length );
			for (int i = 0; i < PropertyTypeInfo.GRP_EX_CMD.length; i++)
			{
				cex[i] = PropertyTypeInfo.GRP_EX_CMD[i];
			}
			PropertyTypeInfo.GRP_EX_CMD = cex;
			this.initPropertyType();
		}
		return id;
	}

	/**
	 * Must be called before any group is shown, because fill and the edit handlers read
	 * mPropertyManager.
	 */
	public void initPropertyManager() throws Exception
	{
		mPropertyManager = PropertyManagerMe.getInstance();
		initPropertyType();
	}

	/**
	 * Expected list size is 11 fixed entries plus one per non-null plugin group command. The list
	 * is rebuilt only when it has fewer entries than that, so repeated calls leave an up-to-date
	 * list alone.
	 */
	public void initPropertyType()
	{
		int cmdSize = 10;
		int isize = 11;
		if (PropertyViewerMe.mExCommads != null)
		{
			cmdSize += PropertyViewerMe.mExCommads.length;
		}
		for (int i = 0; i < PropertyTypeInfo.GRP_EX_CMD.length; i++)
		{
			if (PropertyTypeInfo.GRP_EX_CMD[i] != null)
			{
				cmdSize++;
				isize++;
			}
		}
		if (size() < isize)
		{
			deleteAll();
			int p = 0;
			// Each entry writes its list index and then its group id, and p moves on by 2, which
			// keeps the pairs in step with commandAction's lookup.
			mIdMapping[p] = appendEx( new ListItem( "Lizenzen", Icons.getIcon( "lic.png" ), "Informationen welche Lizenzen sind aktiv und Eingabe von Lizenzen", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000400;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Karten", Icons.getDialogIcon( "l_map.png" ), "Darstellung, Richtungszeiger, Kartenwechsel, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000010;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Track", Icons.getDialogIcon( "track.png" ), "Darstellung, Abstand, Spur, Speicherung, Navigationzeiger, Signalisierung, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000002;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Wegpunkte", Icons.getDialogIcon( "wp.png" ), "Suchumkreis, Wegpunktdistanz", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000004;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "GPS", Icons.getDialogIcon( "gps.png" ), "GPS Quelle(Intern, Bluetooth), Höhenkorrektur, A-GPS, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000008;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Apemap Verzeichnis", Icons.getDialogIcon( "directory.png" ), "Pfad des Arbeitsverzeichnis", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000800;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Kommunikation", Icons.getDialogIcon( "ae_nms.png" ), "Navigationsnachrichten, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000020;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Anzeige", Icons.getDialogIcon( "display.png" ), "Displayausrichtung, Beleuchtung, Farbe, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000100;
			p += 2;
			mIdMapping[p] = appendEx( new ListItem( "Statistik", Icons.getDialogIcon( "e_stat.png" ), "Größe, Geschlecht, Alter, Gewicht, ...", -1, false, true ) );
			mIdMapping[p + 1] = 0x00000200;
			p += 2;
			// The "Alle Einstellungen" entry maps to group id -1, and that value is passed
			// unchanged to getProperties.
			mIdMapping[p] = append( "Alle Einstellungen", Icons.getDialogIcon( "file.png" ) );
			mIdMapping[p + 1] = -1;
			p += 2;
			mIdMapping[p] = append( "Plugins", Icons.getDialogIcon( "up.png" ) );
			mIdMapping[p + 1] = 0x00000080;
			p += 2;
			// Plugin groups follow the 11 fixed pairs, in array order. A null long label falls
			// back to the up.png icon.
			int j = p;
			for (int i = 0; i < PropertyTypeInfo.GRP_EX.length; i++)
			{
				if (PropertyTypeInfo.GRP_EX_CMD[i] != null)
				{
					String name = PropertyTypeInfo.GRP_EX_CMD[i].getLabel();
					String iconName = PropertyTypeInfo.GRP_EX_CMD[i].getLongLabel();
					if (iconName == null)
					{
						iconName = "up.png";
					}
					mIdMapping[j] = append( name, Icons.getDialogIcon( iconName ) );
					mIdMapping[j + 1] = PropertyTypeInfo.GRP_EX[i];
					j += 2;
				}
			}
		}
		// When the command count has changed, the loop adds every plugin command again;
		// Displayable.addCommand does nothing for a command that is already on the screen, so only
		// the new ones appear.
		if (PropertyViewerMe.mExCommads != null)
			if (mExCommadsSize != PropertyViewerMe.mExCommads.length)
			{
				mExCommadsSize = 0;
				for (int i = 0; i < PropertyViewerMe.mExCommads.length; i++)
				{
					addCommand( PropertyViewerMe.mExCommads[i] );
					mExCommadsSize++;
				}
			}
	}

	/**
	 * Handles commands from both the list and the form. mShowList is set back to true after every
	 * command, so the no-list state only lasts while one form is open.
	 */
	public void commandAction( Command c, Displayable dis )
	{
		if (c == CMD_SEL)
		{
			int idx = getSelectedIndex();
			// Scans the even slots for the selected list index. The first matching pair wins, and
			// the loop breaks once it has acted.
			for (int i = 0; i < mIdMapping.length; i += 2)
			{
				if (mIdMapping[i] == idx)
				{
					// The license group opens the license dialog instead of a property form.
					if (mIdMapping[i + 1] == 0x00000400)
					{
						LicenseManager.me().showLicDialog();
						break;
					}
					show( mIdMapping[i + 1], true, getString( idx ) );
					break;
				}
			}
		}
		else if (c == CMD_BACK)
		{
			// Back on the list, or on a form opened without the list, closes the dialog; on any
			// other form it returns to the list.
			if (dis == this || !mShowList)
				hide();
			else
				showDisplayable();
		}
		else if (c == CMD_ABOUT)
		{
			BuildInfo.about();
		}
		else if (c == CMD_SEND_LOG)
		{
			Log.sendLogContentViaMail();
		}
		else if (c == CMD_PROFIL_SAVE)
		{
			// Saves a profile to profile.txt in the "app" directory, adding a trailing slash to
			// the directory first. init does the work and show reports it, using mErr to choose
			// between an info box and an error log.
			Executor.exec( new UITask()
			{
				String file_name ;

				public void init() throws Exception
				{
					file_name = StringHelper.ensureSlashAtTheEnd( Application.getInstance().getDirectory( "app" ) ) + "profile.txt";
					ProfileStorage.store( file_name, 3 );
				}

				public void show()
				{
					if (mErr == null)
						AlertBox.showInfo( "Profil erfolgreich gespeichert unter:", file_name );
					else
						Log.logError( "0143 Profil speichern fehlgeschlagen!", mErr );
				}
			} );
		}
		else if (c == CMD_PROFIL_LOAD)
		{
			// Loads profile.txt from the same path that the save command writes to.
			Executor.exec( new UITask()
			{
				String file_name ;

				public void init() throws Exception
				{
					file_name = StringHelper.ensureSlashAtTheEnd( Application.getInstance().getDirectory( "app" ) ) + "profile.txt";
					ProfileStorage.load( file_name );
				}

				public void show()
				{
					if (mErr == null)
						AlertBox.showInfo( "Profil erfolgreich geladen von:", file_name );
					else
						Log.logError( "0143 Profil laden fehlgeschlagen!", mErr );
				}
			} );
		}
		else if (c instanceof CommandForCallback)
		{
			// The settings are hidden before the plugin callback runs, so any screen the callback
			// shows is not covered by the return to the canvas in hide.
			CommandForCallback cmd = (CommandForCallback) c;
			hide();
			cmd.mCallback.onMenuItemSelected( cmd.mCallbackContext );
		}
		mShowList = true;
	}

	public void showDisplayable()
	{
		GuiMaster.getDefaultDisplay().setCurrent( this );
	}

	public void show( int group_id )
	{
		show( group_id, true, null );
	}

	/**
	 * Refills the shared form for group_id and then makes the form current. A null title keeps the
	 * form's current title.
	 */
	public void show( int group_id, boolean showList, String title )
	{
		mShowList = showList;
		if (title != null)
			mPropertyForm.setTitle( title );
		fill( mPropertyManager, group_id );
		GuiMaster.getDefaultDisplay().setCurrent( this.mPropertyForm );
	}

	/**
	 * When a restart-required change was made, the restart prompt replaces the usual switch back
	 * to the canvas. The hide callback runs in both cases.
	 */
	public void hide()
	{
		if (mPropertyRequiringRestatChanged)
		{
			AlertBox.showInfoExit("Diese Änderung erfordert einen Neustart!",
					"Die von dir geänderten Einstellungen werden erst wirksam, wenn ape@map neu gestartet wird.\n\nape@map jetzt beenden?", GuiMaster.getLayerCanvasDisplay(), true, true);
			mPropertyRequiringRestatChanged = false;
		}
		else
			GuiMaster.setLayerCanvasDisplay();

		if (mHideCallback != null)
		{
			mHideCallback.onMenuItemSelected( mHideCallbackContext );
			setHideCallback( null, null ); // after hide callback it becomes invalid
		}
	}

	/**
	 * Records the group, makes sure the list is current, clears the form and adds one item per
	 * property. Properties with flag 1, and properties whose type info is the manager's default
	 * one, are left out.
	 */
	private void fill( PropertyManagerMe property_manager, int group_id )
	{
		mLastGroupId = group_id;
		initPropertyType();
		mPropertyForm.deleteAll();
		Enumeration property_names = property_manager.getProperties( group_id );
		while (property_names.hasMoreElements())
		{
			String property_name = (String) property_names.nextElement();
			// A failure on one property is logged without UI, and the loop moves on to the next
			// property.
			try
			{
				PropertyTypeInfo type_info = property_manager.getPropertyTypeInfo( property_name );
				String value = property_manager.getProperty( property_name );
				// flag 1: hidden property
				boolean i = (type_info.mFlags & 1) != 0;
				if (type_info == property_manager.mDefaultTypeInfo)
					i = true;// unbekannte Eigenschaften nicht anzeigen
				if (!i)
					addProperty( type_info, property_name, value );
			}
			catch( Exception e )
			{
				Log.logErrorNoUi( "Loading property \"" + property_name + "\" failed!", e );
			}
		}
	}

	/**
	 * Show dialog whether to remove property.
	 */
	void removeProperty( final PropertyManagerMe prop_mgr, final String prop_name )
	{
		// Resetting stores an empty string for the property. YES runs the reset and refills the
		// last group. Any other answer makes the form current again, because the alert replaced it
		// on screen.
		final PropertyViewerMe me = this;
		AlertBox.showYesNo( prop_name, "Willst du diese Eigenschaft wirklich zurücksetzen??", new CommandListener() {
			public void commandAction( Command c, Displayable d )
			{
				if (c == AlertBox.YES) {
					Executor.exec(new UITask() {
						public void init () throws Exception
						{
							// onPropertyChanged runs first so it can still see the old value
							// before setProperty replaces it.
							onPropertyChanged( prop_name, "" );
							prop_mgr.setProperty( prop_name, "" );
						}
						public void show ()
						{
							if (mErr == null)
								me.show( mLastGroupId );
							else
								Log.logError("0046 Removing property @ failed!", mErr );
						}
					});
				} else {
					// restore view
					GuiMaster.getDefaultDisplay().setCurrent( mPropertyForm );
				}
			}
		} );
	}

	/**
	 * Form items that write their own value back when edited; itemStateChanged passes each change
	 * on through this interface.
	 */
	public interface IItemChanged
	{
		void changed();
	};

	/**
	 * Called when Item has been altered.
	 */
	public void itemStateChanged(Item item)
	{
		// The form's state listener passes each change to the item itself; items that do not
		// implement IItemChanged are ignored.
		if (item instanceof IItemChanged)
			((IItemChanged)item).changed();
	}

	/**
	 * A null value adds nothing. The property's title replaces its name as the label when one is
	 * set.
	 */
	private void addProperty( PropertyTypeInfo type_info, String property_name, String value )
	{

		if (value != null)
		{
			String name = property_name;
			if (type_info != null && type_info.mTitle != null)
				name = type_info.mTitle;
			// A choice validator takes precedence over mType, so such properties always get a
			// popup of the allowed values.
			if (type_info.getValidator() != null && (type_info.getValidator() instanceof PropertyValidatorChoice))
			{
				mPropertyForm.append( new myChoiceValue( type_info, property_name, name, value ) );
			}
			else
			{
				switch (type_info.mType)
				{
					case 1:
					{
						mPropertyForm.append( new myStringValue( type_info, property_name, name, value ) );
						break;
					}
					case 2:
					{
						// Type 2 with flag 4 clear gets a true/false popup. With flag 4 set it
						// gets a text field that shows the first or second boolean choice string
						// instead.
						if ((type_info.mFlags & 4) == 0)
						{
							mPropertyForm.append( new myBooleanValue( type_info, property_name, name, value ) );
						}
						else
						{
							if (value.equals( "true" ))
								mPropertyForm.append( new myStringValue( type_info, property_name, name, StringTable.mBooleanChoices[0] ) );
							else
								mPropertyForm.append( new myStringValue( type_info, property_name, name, StringTable.mBooleanChoices[1] ) );
						}
						break;
					}
					case 3:
					{
						mPropertyForm.append( new myStringValue( type_info, property_name, name, value ) ); // Should be set by validator!
						break;
					}
					default:
						mPropertyForm.append( new myStringValue( type_info, property_name, name, value ) ); // default values are string
						break;
				}
			}
		}
	};

	/**
	 * Shared part of every form item: it stores the property's identity and handles the Reset and
	 * Information commands.
	 */
	class myPropertyBase
	{
		PropertyTypeInfo mTypeInfo;
		String mPropertyName;
		String mInitialValue;

		myPropertyBase( PropertyTypeInfo type_info, String property_name, String name, String value )
		{
			mTypeInfo = type_info;
			mPropertyName = property_name;
			mInitialValue = value;
		}

		/**
		 * Information is always added. Reset is added only when no_reset is false and flag 2 is
		 * clear; the choice and boolean items pass true, so only text fields can get Reset.
		 */
		void addCommands(Item item, boolean no_reset)
		{
			if ( !no_reset && (mTypeInfo.mFlags & 2) == 0)
				item.addCommand(PropertyViewerMe.CMD_RESET);
			item.addCommand(PropertyViewerMe.CMD_INFO);
		}

		/**
		 * Process "reset" or "info" event.
		 * @return true if event was processed.
		 */
		boolean processCommand(Command c, Item item)
		{
			// Reset asks for confirmation through removeProperty, and Information shows the type's
			// mInfo text. Any other command returns false so the caller can handle it.
			if (c == CMD_RESET)
			{
				removeProperty(mPropertyManager, mPropertyName);
			}
			else if (c == CMD_INFO)
			{
				AlertBox.showInfo("Information \""+mPropertyName+"\"", mTypeInfo.mInfo);
			}
			else
				return false;
			return true;
		}
	}

	/**
	 * Text field for a property. Typed edits are saved through changed; with flags 0x10 and 0x4
	 * both set, an Edit command opens a separate input dialog.
	 */
	class myStringValue extends TextField implements ItemCommandListener, IItemChanged
	{
		myPropertyBase mBase;

		myStringValue(PropertyTypeInfo type_info, String property_name, String name, String value)
		{
			// Field length is capped at 999; flag 4 picks constraint value 0 over 1.
			super(name, value, 999, (type_info.mFlags & 4) != 0 ? 0 : 1);
			mBase = new myPropertyBase(type_info, property_name, name, value);
			setItemCommandListener(this);
			if (type_info != null && type_info.mType == 3)
				setConstraints(12290);
			mBase.addCommands(this, false);
			if ((type_info.mFlags & 0x14) == 0x14)
			{
				addCommand(CMD_EDIT);
			}
		}

		public void commandAction( Command c, Item item )
		{
			if (!mBase.processCommand(c, item))
			{
				if (c == CMD_EDIT)
				{
					int max_len = 128;
					int constraints = 1;
					if (mBase.mTypeInfo != null && mBase.mTypeInfo.mType == 3)
						constraints = 4098;
					MyGetValueDialog dlg = new MyGetValueDialog("Neuer Wert", "Name", getString(),
						max_len, constraints)
					{
						public void commandAction(Command c, Displayable d)
						{
							MyGetValueDialog v = (MyGetValueDialog)d;
							String new_value = v.getResult();
							hideDisplayable();
							// Back, or a missing type info, discards the input. A value that fails
							// validation is dropped without any message.
							if (c != GuiMaster.BACK_CMD && mBase.mTypeInfo != null)
							{
								try
								{
									if (mBase.mTypeInfo.validate( new_value ))
									{
										onPropertyChanged( mBase.mPropertyName, new_value );
										mPropertyManager.setProperty( mBase.mPropertyName, new_value );
										// Reads the value back from the manager, so the field
										// shows what was actually stored.
										myStringValue.this.setString( mPropertyManager.getProperty( mBase.mPropertyName ) );
									}
								}
								catch( Exception e )
								{
									Log.logError( "Ändern fehlgeschlagen!", e );
								}
							}
						}
					};
					dlg.showDisplayable();
				}
			}
		}

		/**
		 * Validation and saving run on a ThreadLight started with a name built from the property
		 * name.
		 */
		public void changed()
		{
			new ThreadLight(StringHelper.replaceVariables("0047 Edit Property \"@\" failed!", new String[] { mBase.mPropertyName }))
			{
				public void runProtected() throws Exception
				{
					final String new_value = myStringValue.this.getString();
					// An empty text is never written, so clearing the field does not reset the
					// property; the Reset command does that.
					if (mBase.mTypeInfo != null && new_value.length() > 0)
					{
						if (mBase.mTypeInfo.validate( new_value ))
						{
							onPropertyChanged( mBase.mPropertyName, new_value );
							mPropertyManager.setProperty( mBase.mPropertyName, new_value );
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Popup of a choice validator's allowed values. The initial selection comes from the
	 * validator's value2idx.
	 */
	class myChoiceValue extends ChoiceGroup implements ItemCommandListener, IItemChanged
	{
		PropertyValidatorChoice mValidator;
		myPropertyBase mBase;

		myChoiceValue( PropertyTypeInfo type_info, String property_name, String name,
			String value )
		{
			super( name, Choice.POPUP, ((PropertyValidatorChoice) type_info.getValidator()).getAllowedValues(), null );
			mValidator = (PropertyValidatorChoice) type_info.getValidator();
			mBase = new myPropertyBase(type_info, property_name, name, value);
			int selected_idx = mValidator.value2idx( value );
			setSelectedIndex( selected_idx, true );
			setItemCommandListener(this);
			mBase.addCommands(this, true);
		}

		public void commandAction( Command c, Item item )
		{
			mBase.processCommand(c, item);
		}

		public void changed()
		{
			int selected_idx = getSelectedIndex();
			String value;
			// For type 3 the stored value is the selected index as a decimal string, such as "2";
			// for other types it is the allowed-value string at that index.
			if (mBase.mTypeInfo.mType == 3)
				value = selected_idx+"";
			else
				value = mValidator.getAllowedValues()[selected_idx];
			try
			{
				onPropertyChanged( mBase.mPropertyName, value );
				mPropertyManager.setProperty( mBase.mPropertyName, value );
			}
			catch( Exception e )
			{
				Log.logError("0048 Setting property \"@\" to value \"@\" failed!\nError: @",
					new String[] { mBase.mPropertyName, value }, e);
			}
		}
	};

	/**
	 * True/false popup where index 0 stands for "true" and index 1 for "false".
	 */
	class myBooleanValue extends ChoiceGroup implements ItemCommandListener, IItemChanged
	{
		myPropertyBase mBase;

		myBooleanValue( PropertyTypeInfo type_info, String property_name, String name,
			String value )
		{
			super( name, Choice.POPUP, StringTable.mBooleanChoices, null );
			mBase = new myPropertyBase(type_info, property_name, name, value);
			// Any stored value other than exactly "true" selects the false entry.
			boolean is_true = value.equals( "true" );
			if (is_true)
				setSelectedIndex( 0, true );
			else
				setSelectedIndex( 1, true );
			setItemCommandListener(this);
			mBase.addCommands(this, true);
		}

		public void commandAction( Command c, Item item )
		{
			mBase.processCommand(c, item);
		}

		public void changed()
		{
			String value;
			if (getSelectedIndex() == 0)
				value = "true";
			else
				value = "false";
			try
			{
				onPropertyChanged( mBase.mPropertyName, value );
				mPropertyManager.setProperty( mBase.mPropertyName, value );
			}
			catch( Exception e )
			{
				Log.logError("0048 Setting property \"@\" to value \"@\" failed!\nError: @",
					new String[] { mBase.mPropertyName, value }, e);
			}
		}
	};
};
