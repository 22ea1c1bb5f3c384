/*
 * Shows a GPS menu whose entries depend on the connection state, and runs connect, disconnect and
 * device search, supplied by subclasses, as background tasks. While a task runs, the list shows a
 * wait entry and mLockUI blocks both selection and redraws until the task's show() callback clears
 * it. Location updates arrive through an interval adapter and are fed to a watch dialog when it is
 * open. A one-shot hide flag lets a connect or search close the dialog after the first state
 * change or failure. The static This holds only the most recently constructed instance.
 */
package fendelor.gps;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.common.IApplication;
import fendelor.gui.GuiMaster;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.UITask;

public abstract class GpsManagementDialog extends List implements CommandListener, ILocationListener
{
    public static final int AUTO_CONST_7 = 373954879;
    private static Command mBackCommand = GuiMaster.BACK_CMD;
	private static Command mSelCommand = new Command("Auswahl", Command.OK, 2);

	protected ILocationListener mGpsInfoListener = null;
	private static GpsManagementDialog This = null;
	private int mConnectIdx = -1;
	private int mConnectEmuIdx = -1;
	private int mDisconnectIdx = -1;
	private int mSearchIdx = -1;
	private int mWatchIdx = -1;
	private boolean mHideOnce = false;
	private boolean mLockUI = false;
	private GpsWatchDialog mWatchDlg = null;
    @SuppressWarnings("unused")private IApplication mApp;
	public GpsManagementDialog(IApplication app)
	{
        super("Gps Management", 19);
        // A new instance takes over This, and the old instance's listener is unregistered first so
        // it no longer gets updates.
        if (This != null)
        {
            removeLocationListener(This.mGpsInfoListener);
        }
		This = this;
        mApp = app;
        addCommand(mBackCommand);
        this.setSelectCommand(mSelCommand);
        this.setCommandListener(this);
        // Wrapped so available fixes arrive only when more than 1000 ms have passed since the last
        // one delivered, while updates without an available provider pass at once.
        mGpsInfoListener = new GpsInformationListenerIntervallAdapter(this, 1000);
    }

	public static GpsManagementDialog getInstance()
	{
		return This;
	}
	
	public static void initStatic()
	{
        This = null;
	}
	
	public void showProgress()
	{
    	deleteAll();
    	append("Warten...", Icons.getDialogIcon("hourglass.png"));
		// show(false) runs before the lock is set, since show returns early while mLockUI is true;
		// the list then shows only the wait entry until a task unlocks it.
		show(false);
		mLockUI = true;
	}

	public abstract void GpsConnect() throws Exception;
	public abstract void GpsConnectEmu() throws Exception;
	public abstract void GpsDisconnect() throws Exception;
	public abstract void GpsSearchDevices() throws Exception;
	public abstract boolean isGpsConnected();
	public abstract void addGpsInformationListener(ILocationListener l);
	public abstract void removeLocationListener(ILocationListener l);
	
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == mSelCommand)
		{
			// Selections made while a task runs are ignored.
			if (mLockUI)
				return;
			int idx = getSelectedIndex();
			if (idx == mConnectIdx)
			{
				showProgress();
				// Arming hideOnce makes the dialog close on the first later location state change,
				// or on a failure reported in show().
				enableHideOnce(true);
				Executor.exec(new UITask(){

					public void init() throws Exception
					{
						try
						{
							GpsConnect();
						}
						catch (Exception ex)
						{
							throw ex;
						}
					}

					// Runs when the task is done, with mErr holding the failure if there is one.
					// On failure the dialog closes once and the error is logged; on success it
					// stays open until a location update calls hideOnce.
					public void show()
					{
						mLockUI = false;
						if (mErr != null)
						{
							hideOnce();
							Log.logError("0017 Verbinden mit GPS fehlgeschlagen!", mErr);
						}
					}
					
				});
			}
			else if (idx == mConnectEmuIdx)
			{
				// Emulator connection has no action.
			}
			else if (idx == mDisconnectIdx)
			{
				showProgress();
				Executor.exec(new UITask(){

					public void init() throws Exception
					{
						GpsDisconnect();
					}

					public void show()
					{
						mLockUI = false;
						// Disconnect does not use hideOnce: success closes the dialog directly,
						// and failure keeps it open and only logs.
						if (mErr == null)
						{
							GpsManagementDialog.this.hide();
						}
						else
						{
							Log.logError("0019 Trennen vom GPS Gerät fehlgeschlagen!", mErr);
						}
					}
					
				}, LocationProvider.EXE_ID);
			}
			else if (idx == mSearchIdx)
			{
				showProgress();
				enableHideOnce(true);
				Executor.exec(new UITask(){

					public void init() throws Exception
					{
						GpsSearchDevices();
					}

					public void show()
					{
						mLockUI = false;
						if (mErr == null)
						{
							GpsManagementDialog.this.hide();
						}
						else
						{
							hideOnce();
							mErr.printStackTrace();
							Log.logError("0020 Suche nach GPS Geräten fehlgeschlagen!", mErr);
						}
					}
					
				}, LocationProvider.EXE_ID);
			}
			else if (idx == mWatchIdx)
			{
				// The watch dialog is created once and reused. Its hide returns to this menu
				// without rebuilding it, and its enabled flag decides whether locationUpdated
				// feeds it fixes.
				if (mWatchDlg == null)
				{
					mWatchDlg = new GpsWatchDialog()
					{
						public void hide()
						{
							setEnabled(false);
							This.show(false);
						}

						public void showDisplayable()
						{
							setEnabled(true);
							GuiMaster.getDefaultDisplay().setCurrent(this);
						}
					};
				}
				mWatchDlg.showDisplayable();
			}
		}
		else
		{
			// Any command other than selection, such as back, hides the dialog.
			hide();
		}
	}

	public abstract void hide();
	
	private void show(boolean update)
	{
		if (mLockUI)
			return;
		// Rebuilding resets the connect, disconnect and search indices to -1 before re-adding
		// entries. Connect appears only while disconnected, Disconnect and the watch entry only
		// while connected, and Search always.
		if (update)
		{
			deleteAll();
			mConnectIdx = -1;
			mConnectEmuIdx = -1;
			mDisconnectIdx = -1;
			mSearchIdx = -1;
			if (!isGpsConnected())
			{
				mConnectIdx = append("Verbinden", Icons.getDialogIcon("open_gps.png"));
			}
			else 
			{
				mDisconnectIdx = append("Trennen", Icons.getDialogIcon("close_gps.png"));
				mWatchIdx = append("Zeige GPS Daten", Icons.getDialogIcon("gps.png"));
			}
			mSearchIdx = append("Suche Geräte", Icons.getDialogIcon("search_gps.png"));
            
		}
		GuiMaster.getDefaultDisplay().setCurrent(this);
	}

	public void showDisplayable()
	{
        // Opening the dialog disarms hideOnce, rebuilds the menu from the current connection state
        // and starts listening for updates.
        enableHideOnce(false);
        show(true);
        addGpsInformationListener(mGpsInfoListener);
	}


	private void hideOnce()
	{
		// Hides at most once per arming, so later updates after the first do nothing.
		if (mHideOnce)
		{
			mHideOnce = false;
			hide();
		}
	}

	private void enableHideOnce(boolean f)
	{
		mHideOnce = f;
	}
	
    public void locationUpdated(LocationProvider provider, ILocation gps_information)
    {
    	if (provider != null)
    	{
	    	switch (provider.getState())
	    	{
		    	case LocationProvider.AVAILABLE:
		    		// Fixes go to the watch dialog only while it is enabled. Otherwise an
		    		// available provider counts as a finished connect or search and closes the
		    		// dialog if hideOnce is armed.
		    		if (mWatchDlg != null && mWatchDlg.isEnabled() && gps_information != null)
		    		{
		    			mWatchDlg.setLocation(gps_information);
		    		}
		    		else
		    		{
		    			hideOnce();
		    		}
		    		break;
		    	case LocationProvider.TEMPORARILY_UNAVAILABLE:
		    		hideOnce();
		    		break;
		    	// Out of service stops the provider and rebuilds the menu, but the rebuild is
		    	// skipped while a task holds mLockUI.
		    	case LocationProvider.OUT_OF_SERVICE:
		    		provider.stop();
		    		show(true);
		    		break;
		    	default:
		    		hideOnce();
		    		break;
		    }
    	}
    }

    public int getPriority()
    {
    	return 1;
    }

}
