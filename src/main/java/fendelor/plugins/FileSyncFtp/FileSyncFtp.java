/*
 * Adds a menu entry that opens a form running an FTP server over the app directory, so a PC on the
 * same wireless network can reach the phone's files. init registers a static instance as the menu
 * callback, and onMenuItemSelected builds a FileSyncFtpDialog and calls showDialog. showDialog
 * adds its text, shows the form, starts the server asynchronously and turns on the backlight. The
 * server's callbacks post their UI work through GuiMaster.callSerially. The back command or the
 * network alert calls hideDialog, which restores the backlight and the main canvas and then stops
 * the server.
 */
package fendelor.plugins.FileSyncFtp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import onyx.ftp.server.FtpConfig;
import onyx.ftp.server.FtpServer;

import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMenuCallback;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.util.Log;
import fendelor.util.StringHelper;

public class FileSyncFtp implements IMenuCallback
{
  /**
   * These are shared with the nested dialog, which reads mApp when it starts the server and when
   * it opens the help page. uninit clears both.
   */
  static IApplication mApp;
  static FileSyncFtp mThis;
  public boolean mBusy;
  //----------------------------------------------------------------------------
  public static String getPluginName()
  {
    return "FileSyncFtp";
  }
  //----------------------------------------------------------------------------
  public static void init(IApplication app) throws Exception
  {
    mApp = app;
    mThis = new FileSyncFtp();

    // The Integer(1) context equals MENU_ID_START, which is the value onMenuItemSelected switches
    // on.
    mApp.getMenu().addMenuItem("Mit PC verbinden", "load.png", fendelor.plugins.FileSyncFtp.FileSyncFtp.mThis, new Integer(1));

    mApp.getMenu().updateItems();
  }
	//-------------------------------------------------------------------
  public static void uninit(IApplication app)
  {
	  mApp = null;
	  mThis = null;
  }
	//-------------------------------------------------------------------
  private FileSyncFtp()
  {
  }

  //-------------------------------------------------------------------
  private static final int MENU_ID_START = 1;
  private static final int MENU_ID_RES = 2;
  private static final int PREV = 1;
  private static final int CUR = 2;
  private static final int NEXT = 3;


	//-------------------------------------------------------------------
  public void onMenuItemSelected(Object context)
  {
    // Contexts that are not Integers, or that carry any other id, are ignored.
    if (context instanceof Integer)
    {
      int id = ((Integer)context).intValue();
      switch (id)
      {
        case MENU_ID_START:
        {
          try
          {
            FileSyncFtpDialog dlg = new FileSyncFtpDialog();
            dlg.showDialog();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          break;
        }
      }
    }
  }
//-------------------------------------------------------------------
  static class FileSyncFtpDialog extends Form implements CommandListener
  {
	private FileSyncFtpDialog This = this;
	private static final Command CMD_BACK = GuiMaster.BACK_CMD;
	private FtpServer mFtpServer;
	private StringItem mInfoText;
	private TextField mFtpUrl;
  
	public FileSyncFtpDialog() throws Exception
	{
		super("PC Verbindung");
		
		setTicker(null);
	  
		addCommand(CMD_BACK);

		setCommandListener(this);
	}
	  
	public void showDialog()
	{
		mInfoText = new StringItem(null, 
				"Der Datenabgleich funktioniert nur, wenn dein PC und dein Handy über ein Wlan miteinander verbunden sind.\n"+
				"Du kannst nun auf dein Handy über FTP unter folgender Adresse zugreifen:");
		append(mInfoText);
		
		// The field shows "-" until onServerSocketCreated fills in the server address.
		mFtpUrl = new TextField(null, "-", 100, TextField.ANY);
		append(mFtpUrl);
		
		append(new Spacer(10, 10));
	    append("\nHinweis: Die Applikation muss im Vordergrund bleiben, sonst trennt das Telefon die Verbindung. (Automat. Bildschirm Abschalten ist daher deaktiviert)");
	    
	    GuiMaster.getDefaultDisplay().setCurrent(this);
	    
	    try
	    {
	    	// If the start fails, the error is logged but the form stays on screen and the
	    	// backlight is still enabled.
	    	startFtp();
	    }
	    catch (Exception e)
	    {
	        Log.logError("Start FTP-Server fehlgeschlagen!", e);
	    }
	    
	    GuiMaster.This.enableBackLight();
	}

	/**
	 * The backlight and the main canvas are restored before the server is stopped.
	 */
	public void hideDialog()
	{
		setTicker(null);
		GuiMaster.This.backLightDefault();
		GuiMaster.getDefaultDisplay().setCurrent(GuiMaster.getInstance().mLayerCanvas);
		stopFtp(); 
	}

	
	private void startFtp() throws Exception
	{
		setTicker(new Ticker("Starte Server..."));
		
		mFtpServer = new FtpServer()
		{
			@Override
			public void onBeforeRetr(String filename)
			{
				// The log is closed before any file whose name contains "navlog.txt" is sent.
				if (filename.indexOf("navlog.txt") >= 0)
				{
					System.out.println("closing logfile!");
					Log.close();
				}
			}
			
			public void onListenerError(final Exception e)
			{
				// This callback comes from the server side, so the error is logged through a
				// runnable queued on the UI thread.
				GuiMaster.callSerially(new Runnable()
				{
					public void run()
					{
						Log.logError("FTP-Server gestoppt!", e);
					}
				});
			}

			public void onServerSocketCreated()
			{
				try
				{
					// The address is looked up in the callback itself, and only the resulting
					// string is passed into the queued runnable.
					final String ip = getLocalAddress();
						
				    GuiMaster.callSerially(new Runnable()
				    {
						public void run()
						{
							// The sleep runs inside the queued runnable, so the UI thread waits
							// one second before the ticker is cleared.
							try { Thread.sleep(1000); } catch (Exception e) {}
							
							FileSyncFtpDialog.this.setTicker(null);
							
							// The port in this address matches the one passed to FtpConfig below.
							if (mFtpUrl != null) { mFtpUrl.setString("ftp://" + ip + ":1521"); };
							
							// A null or loopback address is treated as having no usable network.
							// HELP hides the dialog and opens the help page, and any other command
							// only hides it.
							if (ip == null || ip.equals("127.0.0.1"))
							{
								AlertBox.showXxx("Kein gültiges Netzwerk", "Es wurde kein gültiges Netzwerk gefunden, wahrscheinlich ist dein Telefon nicht mit einem WLan verbunden.", new Command[] {AlertBox.HELP, AlertBox.CANCEL},
									new CommandListener()
									{
										public void commandAction(Command c, Displayable d)
										{
											if (c == AlertBox.HELP)
											{
												try
												{
													FileSyncFtpDialog.this.hideDialog();
													mApp.getMidlet().platformRequest("http://support.example/mobile_connectwithnetwork.html");
												}
												catch (Exception e)
												{
													 Log.logError("Fehler beim Öffnen der Hilfe!", e);
												}
											}
											else
											{
												FileSyncFtpDialog.this.hideDialog();
											}
										}
									}
								);
							}
						}
				    });
				}
				catch (final Exception e)
				{
				    GuiMaster.callSerially(new Runnable()
				    {
						public void run()
						{
							Log.logError("Finden der ServerIP!", e);
						}
				    });
				}
			}
		};
		
		// The server uses port 1521 and serves the application's "app" directory, with info and
		// debug logging turned on.
		FtpConfig config = new FtpConfig(1521, mApp.getDirectory("app"), "");
		config.mLogInfo = true;
		config.mLogDebug = true;
		
		// startAsync returns without waiting; the result arrives later through
		// onServerSocketCreated or onListenerError.
		mFtpServer.startAsync(config);
	}
	
	private void stopFtp()
	{
		mFtpServer.stop();
	}
	
	private String getPluginDir() throws Exception
	{
		return StringHelper.ensureSlashAtTheEnd(mApp.getDirectory("app")) + getPluginName();
	}
	  

	//-------------------------------------------------------------------
    public void commandAction(Command c, Displayable d)
    {
      try
      {
        // Only the back command is handled; an exception while hiding the dialog or stopping the
        // server is logged.
        if (c == CMD_BACK)
        {
        	hideDialog();
        }
      }
      catch (Exception e)
      {
          Log.logError("Stoppen fehgeschlagen!", e);
      }
    }
  }
}
