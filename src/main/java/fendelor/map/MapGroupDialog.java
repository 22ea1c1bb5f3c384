/*
 * Form that lets the user type a new map group name or pick one from the given list, then passes
 * the chosen name to the subclass's setGroup. The Back command calls the subclass's hide instead.
 */
package fendelor.map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

import fendelor.gui.GuiMaster;
import fendelor.util.Icons;
import fendelor.util.VectorNS;

public abstract class MapGroupDialog extends Form implements CommandListener
{
	private static final Command CMD_BACK 	= GuiMaster.BACK_CMD;
	private static final Command CMD_OK 	= new Command("Hinzufügen", Command.OK, 1);

    private ChoiceGroup mGroups = null;
    /**
     * Free text of up to 32 characters; the EMAILADDR constraint sets the device input mode.
     */
    private TextField   mNewGroupField = new TextField("Neue Gruppe", "", 32, TextField.EMAILADDR);

	public MapGroupDialog(VectorNS gr)
	{
		super("Kartengruppen");
		append(mNewGroupField);
		append(new Spacer(5, 5));

		mGroups = new ChoiceGroup("oder bestehende Kartengruppe wählen", ChoiceGroup.POPUP);
		for( int i=0, size=gr.size(); i<size; i++ )
		{
			mGroups.append((String)gr.elementAt(i), Icons.getMapDialogIcon(true, true, false));
		}
		append(mGroups);

		addCommand(CMD_OK);
		addCommand(CMD_BACK);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		if( c == CMD_BACK )
		{
			hide();
		}
		else if( c == CMD_OK )
		{
			// A non-empty typed name wins over the popup; with no text and no selected entry the
			// command does nothing.
			String group = mNewGroupField.getString();
			if( group == null || group.length() <= 0 )
			{
				int idx = mGroups.getSelectedIndex();
				if( idx < 0 )
				{
					return;
				}
				group = mGroups.getString(idx);
			}
			setGroup(group);
		}
	}

	public abstract void hide();

	public abstract void setGroup(String group);

}
