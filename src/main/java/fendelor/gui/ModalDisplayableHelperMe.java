/*
 * Puts a Displayable on screen in place of the current one, remembers the previous screen and
 * restores it on hide. showModal blocks the caller on this helper's monitor until processCommand,
 * called by the command listener, or hide calls notifyAll. The recorded command is then mapped to
 * an id, first by the widget when it is an IModalDisplayable returning a non-negative id,
 * otherwise by myCommandMe. mAutoHide decides whether a command also hides the widget.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.util.Log;


public class ModalDisplayableHelperMe implements IModalDisplayable
{
  private Displayable mWidget=null;

  private Command mExecutedCommand=null;

  private Displayable mPrev=null;

  private boolean mAutoHide=true;

  public ModalDisplayableHelperMe(Displayable widget, boolean use_default_command_listener)
  {
    mWidget = widget;
    if(use_default_command_listener) mWidget.setCommandListener(new myCommandListener(this));
  }

  void setAutoHide(boolean f)
  {
    this.mAutoHide = f;
  }

  public void showDisplayable()
  {
    show(null);
  }

  public void showDirect()
  {
	  GuiMaster.getDefaultDisplay().setCurrent(mWidget);
  }
  
  public void show(Displayable previous)
  {
    // Clears the last command so a new modal wait never returns a stale one.
    mExecutedCommand = null;

    DisplayWrapper display = GuiMaster.getDefaultDisplay();
    if(display==null)
    {
      throw new RuntimeException("0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
    }

    // The current screen is saved only when it is not the widget itself; an explicit previous
    // screen always wins.
    if(display.getCurrent()!=mWidget && previous==null) {
        mPrev = display.getCurrent();
    }

    if(previous!=null) {
        mPrev = previous;
    }

    display.setCurrent(mWidget);

    if(display.getCurrent()!=mWidget)
    {
    	Log.logErrorNoUi("display.getCurrent()!=mWidget");
    }
  }

  public void hide()
  {
    DisplayWrapper display = GuiMaster.getDefaultDisplay();
    if(display==null) {
        throw new RuntimeException("0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?"); 
    }

    // Does nothing, and wakes no waiter, unless the widget is on screen.
    if(display.getCurrent()==mWidget)
    {
      display.setCurrent(mPrev);
      mPrev = null;
      synchronized(this) {
          this.notifyAll();
      }
    }
  }

  public boolean isShown()
  {
    return (GuiMaster.getDefaultDisplay().getCurrent() == mWidget);
  }




  public int convertCommand2Id(Command cmd)
  {
    int ret = -1;

    if(mWidget instanceof IModalDisplayable)
    {
      ret = ((IModalDisplayable)mWidget).convertCommand2Id(cmd);
    }

    // A negative widget id means the widget has no mapping for this command.
    if(ret<0) ret = myCommandMe.convertCommand2Id(cmd);

    return ret;
  }

  public int showModal()
  {
    try {
        synchronized(this)
        {
          // Shown under the monitor, so a command that comes at once notifies only once the wait has begun.
          showDisplayable();
          this.wait();
        }
   } catch (Exception ex) {
     mExecutedCommand = null;
   }

   return convertCommand2Id(mExecutedCommand);
  }
  
  public Command getLastExecutedCommand()
  {
    return mExecutedCommand;
  }

  public int getLastExecutedCommandId()
  {
	    return convertCommand2Id(getLastExecutedCommand());
  }

  public void processCommand(Command c)
  {
    mExecutedCommand = c;
    // hide only notifies when the widget is current, so the notify below also wakes the waiter
    // when auto-hide is off or the widget is already gone.
    if (mAutoHide == true)
    {
    	hide();
    }
    synchronized(this)
    {
      this.notifyAll();
    }
  }

  private class myCommandListener implements CommandListener
  {

    ModalDisplayableHelperMe This=null;
    public myCommandListener(ModalDisplayableHelperMe mythis) {
        This = mythis;
    }
    
    public void commandAction(Command c, Displayable d)
    {
      This.processCommand(c);
    }
  }
}
