/*
 * An abstract Form with one TextField and Back and Ok commands, which is its own command listener,
 * so subclasses handle both commands in commandAction and read the text through getResult.
 * showDisplayable remembers the current screen and hideDisplayable restores it once.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public abstract class MyGetValueDialog extends Form implements CommandListener
{
  public static final int AUTO_CONST_9 = 36088920;
  public static final Command CMD_BACK = GuiMaster.BACK_CMD;
  public static final Command CMD_OK = new Command ( "Ok", Command.OK,
     0);
  private Displayable previous;

  private TextField mTextField=null;

  public MyGetValueDialog(String titel, String label, String preset_txt, int max_len, int constraints)
  {
    super( titel);
    this.addCommand(CMD_BACK);
    this.addCommand(CMD_OK);
    mTextField = new TextField(label, preset_txt, max_len, constraints);
    append(mTextField);
    setCommandListener(this);
  }

  public String getResult() {
	  return mTextField.getString();
  }
  
  /**
   * Defaults to 128 characters with the TextField.EMAILADDR constraint.
   */
  public MyGetValueDialog(String titel, String label, String preset_txt)
    {
	  this(titel,label,preset_txt, 128, TextField.EMAILADDR);
    }

  public MyGetValueDialog(String titel, String label)
  {
    this(titel,label,"");
  }
  
  public void showDisplayable()
  {
    previous = GuiMaster. getDefaultDisplay() .getCurrent();
    GuiMaster. getDefaultDisplay() .setCurrent(this);
  }

  /**
   * previous is cleared, so a second call, or a call before showing, does nothing.
   */
  public void hideDisplayable()
  {
    if (previous != null)
    {
      GuiMaster. getDefaultDisplay() .setCurrent(previous);
      previous = null;
    }
  }

  public void fetchResult()
  {
  }

  public abstract void commandAction(Command c, Displayable d);
}
