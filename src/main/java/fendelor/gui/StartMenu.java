/*
 * Builds a menu of info entries that is shown either at startup or from the main menu, and runs
 * the action for the chosen entry. At startup it offers a continue command and a don't-ask-again
 * command; the latter is stored as the hidden property that isHidden reads. Otherwise it offers a
 * back command. Every way out ends in hide, which puts the main layer canvas back on the display.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.util.BuildInfo;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;

public class StartMenu extends RichList implements CommandListener 
{
	public final static int AUTO_CONST_10 = 786825285;
	private final static String PROPERTY_IS_HIDDEN = "hidden";
	private final static Command CONTINUING = AlertBox.CONTINUING;
	private final static Command CANCEL = new Command("Nicht mehr Fragen", Command.BACK, 2);
	/**
	 * Each index stays -1 when its entry is not appended, so it matches no real row.
	 */
	private int IndexVoting = -1;
	private int IndexDocu = -1;
	private int IndexSendErrorFile = -1;
	private int IndexAbout = -1;
	
	private boolean mVoting;
	private boolean mStart;

	public StartMenu(boolean voting,boolean start) // if start is false, assume from menu (->BACK Command)
	{ 
		super("ape@map Infos",3); 
		mVoting = voting;
		mStart = start;
		
		
		if ( mStart )
		{
			addCommand(CONTINUING); // Fortsetzen
			addCommand(CANCEL);    // Nicht mehr Fragen
		}
		else
		{
			addCommand(GuiMaster.BACK_CMD); // Zurück zum Haupt-Menu
		}		

		if ( mVoting )
		{
			IndexVoting = appendEx(new ListItem("Bewertung senden",Icons.getIcon("statistic_hohe.png"),"Wie freuen uns über Deine Bewertung",-1,false,true));
		}
		IndexDocu = appendEx(new ListItem("Dokumentation & Funktionen",Icons.getIcon("doku.png"),"Die Dokumentation steht online zu Verfügung",-1,false,true));
		IndexSendErrorFile = appendEx(new ListItem("Fehlerdatei senden",Icons.getIcon("a_nms.png"),"Wenn's Probleme gibt, dann sende uns diese Info mit einer kurzen Beschreibung",-1,false,true));
		IndexAbout = appendEx(new ListItem("Über ape@map",Icons.getIcon("ape_blue.png"),"Versionsinfos",-1,false,true));
		
		setCommandListener(this);
	}
	
	/**
	 * Any exception while reading the property counts as not hidden.
	 */
	public static boolean isHidden()
	{
		boolean result = false;
		try
		{
			result = PropertyManagerMe.getInstance().getPropertyBool(PROPERTY_IS_HIDDEN);
		}
		catch (Exception e) {}
		return result;
	}
	
	public void commandAction(Command c,Displayable d)
	{
		try 
		{
			// The hidden flag is only written when the menu was shown at startup; from the main
			// menu, back just closes it. A failed write is ignored so the menu still closes.
			if( c == CANCEL || c == GuiMaster.BACK_CMD )
			{
				if ( mStart )
				{
					try
					{
						PropertyManagerMe.getInstance().setProperty(PROPERTY_IS_HIDDEN,"true");
					}
					catch( Exception e ) {}
				}
				hide();
			}
			else if( c == CONTINUING )
			{
				hide();
			}
			else if( c == SELECT_COMMAND )
			{
				// The selected row is compared with the indices recorded while appending, so the
				// actions follow whichever entries were actually added.
				int i = getSelectedIndex();
			
				if( i == IndexVoting )
				{
					AlertBox.showIntent( "market" );
				}	
				
				if( i == IndexDocu )
				{
					AlertBox.showIntent("http://docs.example/documentation/app/symbols.html");
				}
				else if( i == IndexSendErrorFile )
				{
					Log.sendLogContentViaMail();
				}				
				else if( i == IndexAbout )
				{
					BuildInfo.about();
				}				
				
				
			}
		}
		catch( Exception ee ) { Log.logError("Operation fehlgeschladen!",ee); }
	}

	public void hide()
    {
		GuiMaster.getDefaultDisplay().setCurrent( GuiMaster.getInstance().mLayerCanvas );
    }	
}
