package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import fendelor.util.ThreadLight;

/**
 * Form that shows a title and an info text while some operation
 * is in progress. Its only command is cancel.
 */

public class ProgressDlg extends Form implements IModalDisplayable
{
	/** The one and only instance of this class in the vm - */
	private static ProgressDlg This=null;
	
	/** We need this instance to delegate most of the 
	 * IModalDisplayable - stuff.*/
	private ModalDisplayableHelperMe mModalHelper=null;


	/** We have only one command i.e. cancel*/
	private static final myCommandMe CMD_CANCEL=new myCommandMe("Abbrechen", Command.CANCEL, 1,-1);

	private String mTitle=null;
	private String[] mAnimationCharacters=
	{
			"<->          ",
			"<-->         ",
			"<--->        ",
			"<---->       ",
			"<----->      ",
			"<------>     ",
			"<------->    ",
			"<-------->   ",
			"<--------->  ",
			"<----------> ",
			"<----------->",
			"<----------> ",
			"<--------->  ",
			"<-------->   ",
			"<------->    ",
			"<------>     ",
			"<----->      ",
			"<---->       ",
			"<--->        ",
			"<-->         "			
	};
	
	private CharacterAnimation mAnimation=null;
	private ThreadLight mAnimationThread=null;

	private boolean mVisible=false;
	
	/**
	 * Use show(String) to display the dialog and
	 * hide() to remove it from the display
	 */
	public ProgressDlg()
	{
		super("");
		setTicker(null);
		mModalHelper=new ModalDisplayableHelperMe(this,true);
		addCommand(CMD_CANCEL);
		// The dialog stays on screen until hide() is called; it does not close after a command.
		mModalHelper.setAutoHide(false);
		
		mAnimation= new CharacterAnimation(mAnimationCharacters);
	}

    public static void initStatic()
    {
        This=null;
    }

    private void startAnimationThread()
	{
		if(mAnimationThread!=null)
		{
		}		
	}
	
	public int convertCommand2Id(Command cmd)
	{
		// Every command maps to the same id.
		return -98;
	
	}
	
	public void setTitle(String title)
	{
		mTitle=title;
		// The plain title is stored separately so that animateTitle can append frames to it.
		super.setTitle(title);
	}
	
	private void animateTitle()
	{		
		// mTitle keeps the plain title, so animation frames never pile up. Every frame is 13
		// characters, so the title length stays steady.
		String new_title=mTitle+" "+mAnimation.getNextChar();
		super.setTitle(new_title);
	}
	
	public void setInfo(String info)
	{
		deleteAll();
		append(info);
	}
	
	/**
	 * Use this method to display a progress dialog.
	 *
	 * @param title The title of (or the text on) the progress dialog
	 */
	public void show(String title)
	{
		startAnimationThread();
		mVisible=true;
		setTitle(title);
		mModalHelper.showDisplayable();
	}

	public void showDisplayable()
	{
		startAnimationThread();
		mVisible=true;
		mModalHelper.showDisplayable();
	}

	/**
	 * Hide the progress Dialog and remove it from the screen
	 */
	public void hide()
	{
		mVisible=false;
		mModalHelper.hide();
	}	
	
	/**
	 * Do not use this method to display the progress 
	 * dialog, but rather use show(String) or the like
	 * and check for cancelation by checking the isCanceled()
	 * method.
	 * @throws RuntimeException
	 */
	public int showModal()
	{
		// This always throws. Use show or showDisplayable and poll isCanceled instead.
		throw new RuntimeException("It does not make much sense to display a ProgressDlg modal.");
	}

	/**
	 * Check if the current instance of ProgressDlg
	 * has been canceled by user action i.e. by
	 * pressing the cancel - button.
	 * @return true if ProgressDlg has been canceled
	 */
	public boolean isCanceled()
	{
		// Canceled means the last executed command id is -1, the last value CMD_CANCEL is
		// constructed with.
		return mModalHelper.getLastExecutedCommandId()==-1;
	}
	
	public static ProgressDlg getInstance()
	{
		// The instance is created lazily, without synchronization. initStatic drops it, so the
		// next call builds a new dialog.
		if(This==null)
			This=new ProgressDlg();
		return This;
	}
}
