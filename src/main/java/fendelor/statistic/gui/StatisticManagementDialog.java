/*
 * Shows a two-entry list screen. The first entry opens the statistic values property screen built
 * around the given overlay. The second builds a general property viewer through Executor: init()
 * prepares its property manager, then show() displays it, or logs the error if init failed. The
 * back command clears the current ticker and switches to the layer canvas display.
 */
package fendelor.statistic.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.gui.GuiMaster;
import fendelor.gui.PropertyViewerMe;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.UITask;

public class StatisticManagementDialog  extends List implements CommandListener
{
	 static private Command mBackCommand = GuiMaster.BACK_CMD;
	 
	 private StatisticProperty 	mProperty 			= null;
	 private StatisticGeneralSettings 	mGeneralSetting 	= null;
	
	 private int				mStatisticValueIdx 	= 0;
	 private int				mPropertyIdx   		= 0;
	
	 
   public StatisticManagementDialog( IStatisticOverlay _overlay )
   {
	   super("Statistik Verwaltung",19);
       
       // This is built once per dialog and passes the overlay through, so it can act on the
       // overlay's values.
       mProperty = new StatisticProperty("Statistik-Werte", _overlay,this );
       mGeneralSetting = StatisticGeneralSettings.getInstance();
       
       addCommand(mBackCommand);
       setCommandListener(this);
        
       // The indices returned by append are kept so selections can be matched to entries without
       // depending on their order.
       mStatisticValueIdx = append("Statistik Werte",Icons.getIcon("e_stat.png"));
       mPropertyIdx = append("Statistik Einstellung",Icons.getIcon("file.png"));
   }

   @Override
   public void commandAction(Command c, Displayable d)
   {
		if( c == mBackCommand )
			this.hide();
		else if(  c == SELECT_COMMAND )
		{
			int idx = getSelectedIndex();
				
			if( idx == mStatisticValueIdx )
				mProperty.showDisplayable();
			else if( idx == mPropertyIdx )
		    {
				 // init() fills mErr on failure, and show() checks it, so the viewer is shown only
				 // when initPropertyManager succeeded.
				 Executor.exec( new UITask()
		   	        {
		   	     	  PropertyViewerMe dlg = new PropertyViewerMe(); 
		   	     	  
		                @Override
		                public void init() throws Exception
		                {
		   	     	      dlg.initPropertyManager();
		                } 
		                
		                public void show()
		                { 
		              	 if( mErr == null )  
		              		dlg.show(512);
		              	 else Log.logError("0099 Open PropertiesDialog failed!", mErr);
		                }
		   	        });
		    }
		}
   }
   
   public void hide()
   {
	   // The ticker is cleared on whatever screen is current before the display is switched away.
	   Displayable  curDisp = GuiMaster.getDefaultDisplay().getCurrent();
	   
	   // Clear previous setTicker.
       if (curDisp != null) 
       {
         curDisp.setTicker(null);
       }
        
       GuiMaster.setLayerCanvasDisplay();  
   }
   
   public void showDisplayable()
   {
       GuiMaster.getDefaultDisplay().setCurrent(this);
   }
   
}
