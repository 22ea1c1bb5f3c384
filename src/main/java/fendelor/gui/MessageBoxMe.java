/*
 * A Form message box that shows a text and adds a command set chosen by its type. A
 * ModalDisplayableHelperMe with its own listener shows the box, hides it when a command runs and
 * converts that command into a result id. The static helpers build a box and block in showModal
 * until a command arrives, except showErrorBoxDb, which only shows the box and returns 0 at once.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;


public class MessageBoxMe extends Form implements IModalDisplayable
{

  public static final int AUTO_CONST_8 = -463594413;

  public static final int MB_EMPTY = 99;
  
  public static final int MB_OK = 0;
  
  public static final int MB_OKCANCEL = 1;
  
  public static final int MB_YESNO = 2;

  /**
   * Command objects are static, so every box shares the same instances.
   */
  private static final myCommandMe CMD_CANCEL = new myCommandMe("Abbrechen", Command.CANCEL,1,-1);
  
  private static final myCommandMe CMD_OK = new myCommandMe("Ok", Command.OK,1,1);

  private static final myCommandMe CMD_YES = new myCommandMe("Ja", Command.SCREEN,1,2);

  private static final myCommandMe CMD_NO = new myCommandMe("Nein", Command.SCREEN,1,3);

  private ModalDisplayableHelperMe mModalHelper=null;
  
  public MessageBoxMe(String text, String title, int type)
  {
    super(title);
    
    append(text);
    
    switch (type)
    {
    case MB_OK:
      addCommand(CMD_OK);
      break;
    // An empty box has no commands, so only a call to hide closes it and wakes showModal.
    case MB_EMPTY:
    	break;
    case MB_OKCANCEL:
      addCommand(CMD_CANCEL);
      addCommand(CMD_OK);
      break;
    case MB_YESNO:
      addCommand(CMD_YES);
      addCommand(CMD_NO);
      break;
    default:
      // Any other type value is rejected here, before the helper is attached.
      throw new RuntimeException("Unkown type " + type);
    }

    mModalHelper = new ModalDisplayableHelperMe(this, true);
  }


  /**
   * Always negative, so the helper falls back to myCommandMe's mapping for the id.
   */
  public int convertCommand2Id(Command cmd)
  {
    return -98;
  }
  
  public void showDisplayable()
  {
    mModalHelper.showDisplayable();
  }

  public void hide()
  {
    mModalHelper.hide();
  }
  
  public int showModal()
  {
    return mModalHelper.showModal();
  }

  public static int showInfoBox(String text)
  {
    MessageBoxMe box = new MessageBoxMe(text, "Information", MB_OK);
    return box.showModal();
  }

  public static int showErrorBox(String text)
  {
    MessageBoxMe box = new MessageBoxMe(text, "Fehler", MB_OK);
    return box.showModal();
  }

  public static int showErrorBoxDb(String text)
  {
    MessageBoxMe box = new MessageBoxMe(text, "Fehler", MB_OK);
    box.showDisplayable();
    return 0;
  }

  public static int showYesNoBox(String text, String title)
  {
    MessageBoxMe box = new MessageBoxMe(text, title, MB_YESNO);
    return box.showModal();
  }
  
  public static int showOkCancelBox(String text, String title)
  {
    MessageBoxMe box = new MessageBoxMe(text, title, MB_OKCANCEL);
    return box.showModal();
  }
}
