/*
 * A form that shows a hint screen and, during a sync, one status line per transferred item above
 * it. It also handles the back command for a running sync. The sync client is built as an
 * anonymous subclass whose progress hooks post their work to the UI with GuiMaster.callSerially.
 * Each new status line is inserted at index 0, so the newest entry is always on top.
 * mCurrentFileSync is non-null while a sync counts as running, and the back command checks it to
 * decide between asking for confirmation and closing.
 */
package fendelor.plugins.FileSync;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.util.Executor;
import fendelor.util.StringHelper;

class FileSyncDialog extends Form implements CommandListener, ItemStateListener, Runnable {
	private static final Command CMD_BACK = GuiMaster.BACK_CMD;
	private String mServerIp = null;
	private static Object mResItem;	
	private FileSyncClient mCurrentFileSync = null;
	private StringItem mText;
	private StringItem mTextCurrent;
	private String mLastText;
	private String mLastPercent;
	/**
	 * Self reference so the anonymous Runnable and client classes can reach this dialog's fields
	 * and methods by name.
	 */
	private FileSyncDialog mThis;
	private StringItem mInfoText;
	private static final int LEVEL_PERCENT = 5;
	private String mLastTextOk;
	private int mLastPercentInt;		
	private int mOffset = 0;
	
	public FileSyncDialog() throws Exception{
		super("Synchronisieren");
		setTicker(null);
		addCommand(CMD_BACK);
		setCommandListener(this);
		setItemStateListener(this);	
		mThis = this;
	}	
	

	public void show(){
		// Removes the items left from an earlier show, so repeated calls don't stack several hint
		// texts.
		deleteAll();
		
    	mInfoText = new StringItem("", "Bitte starte den apemap Desktop auf deinem PC.\r\n" +
    			"Der Datenabgleich funktioniert nur, wenn " +
    			"dein PC und dein Handy \u00fcber ein WLan miteinander verbunden sind.");
    	append(mInfoText);
		
		GuiMaster.getDefaultDisplay().setCurrent(this);
	}
	
	public void hide(){
		setTicker(null);
		// Gives the display back to the main layer canvas; the ticker is dropped first so it
		// doesn't scroll on after the dialog is gone.
		GuiMaster.getDefaultDisplay().setCurrent(GuiMaster.getInstance().mLayerCanvas);
	}
	
	public void itemStateChanged(Item item){
	}
	
	public int getPriority(){
		return 1;
	}
	
	private String getPluginDir() throws Exception{
		return StringHelper.ensureSlashAtTheEnd(
				FileSync.mApp.getDirectory("app")) + FileSync.getPluginName();
	}
	
	/**
	 * Copies mLastText to the label and mLastPercent to the text of the current status line,
	 * creating that line at index 0 on first use. With no pending text it only removes the ticker.
	 */
	public void run(){
		if (mLastText != null){
			if (mText == null){
				mText = new StringItem("", "");
				insert(0, mText);
				mTextCurrent = mText;
			}
					
			System.out.println("Change: " + mLastText + " " + mLastPercent +
					" inst: " + mTextCurrent.hashCode());
			
			mTextCurrent.setLabel(mLastText);
			mTextCurrent.setText(mLastPercent);
		} else {
			setTicker(null);
		}
	}
		
	private void startSync(String ipandport) throws Exception
	{	
		// The scrolling ticker marks a sync in progress; it is removed again on LEVEL_FINISHED or
		// when the dialog is closed.
		setTicker(new Ticker("Synchronisiere"));
			
		String user = null, password = null;
		if (user == null){
			throw new Exception("Todo: User und Password eingebbar!");
		}
		
		// Progress hook levels: LEVEL_TEXT sets the label of the current status line and 1 sets
		// its text. Level 2 writes "OK" and drops mText, so the next item gets a fresh line.
		// LEVEL_FINISHED ends the run.
		mCurrentFileSync = new FileSyncClient(ipandport, FileSync.mApp.getDirectory("app"), user, password){
			 protected void progressCurrentItem(final int level, final String item){
				// Captured so the posted Runnable can read this client's mLastAsyncResult after
				// the run.
				final FileSyncClient o = this;
				GuiMaster.callSerially(new Runnable(){
					public void run(){
						if (level == 2 && mThis.mText != null){
							mThis.mText.setText("OK");
							mThis.mText = null;
						}else if(level == FileSyncLogic.LEVEL_FINISHED){
							mThis.setTicker(null);
							String resultInfo = "Erfolgreich abgeschlossen.";
							// A non-null mLastAsyncResult means the background run ended with an
							// error; an alert shows its message and the summary line changes to
							// the failure text.
							if (o.mLastAsyncResult != null){
								AlertBox.showInfo("Hinweise", "Fehler beim Daten Abgleichen.\n\n" +
										o.mLastAsyncResult.getMessage());
								resultInfo = "Fehler, Vorgang abgebrochen!";
							}
							mThis.insert(0, new StringItem(resultInfo, ""));
							// Clearing this makes the next back command close the dialog directly
							// instead of asking.
							mCurrentFileSync = null;
						} else {
							if (mThis.mText == null){
								mThis.mText = new StringItem("", "");
								mThis.insert(0, mThis.mText);
							}
							if (level == FileSyncLogic.LEVEL_TEXT){
								mThis.mText.setLabel(item);
							}else if (level == 1){
								mThis.mText.setText(item);
							}
						}
					}
				});
			}
			
			protected void progressCurrentItemFinished(){
				// Maps the finished hook onto level 2, which clears the current line after marking
				// it "OK".
				progressCurrentItem(2, "");				
			}
		};
		Executor.exec(mCurrentFileSync);
	}
	
	public void commandAction(Command c, Displayable d){
		try {
			if (c == CMD_BACK){
				// A sync that is still running needs confirmation before the user can leave.
				if (mCurrentFileSync != null){
					final FileSyncDialog dialog = this;
					AlertBox.showYesNo("Frage", "Daten Abgleich l\u00e4uft, willst du wirklich abbrechen?",
							new CommandListener(){
								public void commandAction(Command c, Displayable d){
									if (c == AlertBox.YES){
										// Checked again because the sync may have finished while
										// the question was on screen.
										if (mCurrentFileSync != null){
											mCurrentFileSync.cancel();
										}
									}
									// Either answer returns to this dialog; the end of a cancelled
									// run is still reported through the LEVEL_FINISHED hook.
									GuiMaster.getDefaultDisplay().setCurrent(dialog);								
								}
							});
				} else {
					hide();	
					setTicker(null);
				}
			}
		}catch(Exception ex){
			// Failures from the back handling are only printed, never shown to the user.
			ex.printStackTrace();
		}
	}
}
