/*
 * Maps device key codes to application command ids and runs the mapped command when keyAction
 * receives a key. The mapping lives in mKeyCmdAssignments as string key code to string command id.
 * It is loaded from properties.ini in the plugin directory when the instance is built, or filled
 * with three defaults if that file is absent, and assignKey or removeKey writes it back on a
 * background thread. init must run first: it sets the static mApp that getPluginDir, load and the
 * dialog read, builds the single instance, and adds the property menu item that opens
 * KeyAssignDialog.
 */
package fendelor.plugins.KeyAssign;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.apps.common.IAppCommand;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMenuCallback;
import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.IKeyHandler;
import fendelor.gui.SelectionListMe;
import fendelor.io.FileIo;
import fendelor.util.DirectoryManager;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;
import fendelor.util.ThreadLight;

public class KeyAssign implements IMenuCallback,IKeyHandler,Runnable
{  private final static int MENU_ID_START=1;		
   /**
    * Static so the nested dialog can reach it; set by init and cleared by uninit.
    */
   private static IApplication mApp;
   private static KeyAssign mInst;
   /**
    * A key maps to one command; assignKey also clears any older key of the command, so after it
    * each command has at most one key.
    */
   private MyHashtable mKeyCmdAssignments=new MyHashtable();
   /**
    * Written under the instance lock in keyAction and read under the same lock in run.
    */
   IAppCommand mCurrentCommand;

   /**
    * load calls getPluginDir, which reads mApp, so the constructor only works after init has set
    * mApp.
    */
   private KeyAssign() throws Exception
   {  load();
   }
   public final static String getPluginName()
   { return "KeyAssign";
   }
   public final static void init(IApplication app) throws Exception
   {  mApp=app;
      // Built after mApp is set, because the constructor's load needs the plugin directory path.
      mInst=new KeyAssign(); 

      mApp.getPropertyMenu().addMenuItem("Befehle/Tasten",null,mInst,new Integer(MENU_ID_START));

      DirectoryManager.doesDirectoryExist(getPluginDir()+"/",true);

      Application.addApplicationListener(mInst);
   }
   public final static void uninit(IApplication app)
   {  mApp=null; 
      mInst=null; 
   }
   public void run()
   {  try
      {  IAppCommand cmd;
         synchronized(this)
         {  cmd=mCurrentCommand;
         }	
         // A null command throws here; the exception is caught and logged like any other failure.
         cmd.execute(null);
   	}catch(Exception e) { Log.logErrorNoUi("KeyAssign.run() "+e); }
   }
   /**
    * Returns 1 when the key is mapped to a command that mApp can find and that command has been
    * handed to Executor, otherwise 0, including on any exception; e.g. with the defaults, KEY_NUM5
    * gives "1", then findAppCommand(1).
    */
   public int keyAction(int key) 
   {  try
  	{ final String cmd_id_obj=(String)mKeyCmdAssignments.get(String.valueOf(key));
           if (cmd_id_obj!=null)
           {  int cmd_id=Integer.parseInt(cmd_id_obj);
        	  final IAppCommand cmd=mApp.findAppCommand(cmd_id);
              if (cmd!=null)
              {  synchronized(this)
                 {  mCurrentCommand=cmd;
                    // The command runs through Executor with its own Runnable rather than this
                    // instance, and 1 is returned without waiting for it to finish.
                    Executor.exec(new Runnable() { public void run()
                    {  try
                       {  cmd.execute(null);
                       }catch(Exception e) { Log.logErrorNoUi("KeyAssign.run() "+e); }
                    }});
                    return 1;       	
                 }	
              }
   		}
   	}catch(Exception e) { Log.logErrorNoUi("processKey",e); }
   	
   	return 0;  	
   }
   /**
    * Linear scan that returns the first key whose value equals the command id as a string, or
    * null; if a loaded file maps several keys to one command, which one wins depends on
    * enumeration order.
    */
   public String cmd2key(IAppCommand cmd)
   {  String cmd_id=String.valueOf(cmd.getId());	
   	  for (Enumeration en=mKeyCmdAssignments.keys();en.hasMoreElements();)
   	  {  Object key=en.nextElement();
   	     Object value=mKeyCmdAssignments.get(key);   	    
   	     if (value!=null && value.equals(cmd_id))
   	        return (String)key;   	
   	  }   	
   	  return null;
   }
   /**
    * Clears the command's old key without saving, then overwrites whatever command the new key
    * had, and saves once; e.g. command 2 on key 50, then assignKey(51): "50" is removed and
    * "51"->"2" is stored.
    */
   public void assignKey(int ikey,IAppCommand cmd) throws Exception
   {  removeKey(cmd,false);   	
      mKeyCmdAssignments.put(String.valueOf(ikey),String.valueOf(cmd.getId()));	
      save();   
   }   
   public void removeKey(IAppCommand cmd,boolean save_it)
   {  String cmd_id=String.valueOf(cmd.getId());	
      // Enumerates a copy, because entries are removed from the table itself.
      for (Enumeration en=((MyHashtable)mKeyCmdAssignments.clone()).keys();en.hasMoreElements();)
      {  Object key=en.nextElement();
   	     // Values come from the live table, so keys already removed in this loop cannot match
   	     // twice.
   	     Object value=mKeyCmdAssignments.get(key);   	    
   	     if (value!=null && value.equals(cmd_id))
   	        mKeyCmdAssignments.remove(key);      	      
   	  }		
      if (save_it!=false)
   	     save();
   }
   /**
    * App directory with a slash ensured, plus the plugin name "KeyAssign".
    */
   private static String getPluginDir() throws Exception
   { return StringHelper.ensureSlashAtTheEnd(mApp.getDirectory("app"))+getPluginName();
   }   
   /**
    * The file is written on a ThreadLight so callers such as the key-capture canvas do not wait
    * for file IO.
    */
   private void save()
   {  new ThreadLight("Befehle/Tasten") { public void runProtected() throws Exception
      {  final String properties_file=getPluginDir()+"/properties.ini";
         // The class lock makes concurrent saves run one after another, and each writes a clone
         // taken inside the lock, not the live table.
         synchronized(KeyAssign.class)
         {  final MyHashtable snapshot=(MyHashtable)mKeyCmdAssignments.clone();
            new FileIo(properties_file,3)
            {  protected void process(final InputStream istream,final OutputStream ostream,final Object context) throws Exception
               {  PrintStream ps=new PrintStream(ostream);
                  snapshot.save(ps);      	
               }
            }.process();   	
         }
      }}.start(); 
   }
   /**
    * Only fills keys that have no mapping yet, so existing entries are never replaced.
    */
   private void assignDefaultKey(int keyValue,int cmd)
   {  if (mKeyCmdAssignments.get(String.valueOf(keyValue))==null)
   	     mKeyCmdAssignments.put(String.valueOf(keyValue),String.valueOf(cmd));
   }
   /**
    * Key 1 maps to command id 10, key 2 to id 2 and key 5 to id 1.
    */
   private void addDefaultKeys()
   {  assignDefaultKey(Canvas.KEY_NUM1,10);
   	 assignDefaultKey(Canvas.KEY_NUM2,2);
   	 assignDefaultKey(Canvas.KEY_NUM5,1);
   }
   /**
    * Defaults stay in memory only until the first assign or remove triggers save.
    */
   private void load() throws Exception
   {  final String properties_file=getPluginDir()+"/properties.ini";
   	  if (DirectoryManager.doesFileExist(properties_file))
   	  {  new FileIo(properties_file,1)
         {  protected void process(final InputStream istream,final OutputStream ostream,final Object context) throws Exception
            {  mKeyCmdAssignments.load(istream);
            }
         }.process();   		   	  	   	  
   	     // Defaults are used only when no file exists, so the stored mapping is kept as saved.
   	  }else addDefaultKeys();	
   }
   /**
    * Each selection of the single menu item builds a new dialog; other contexts are ignored.
    */
   public void onMenuItemSelected(Object context) 
   {  if (context instanceof Integer)
   	  {  int id=((Integer)context).intValue();
   	  	 switch (id)
   	  	 {  case MENU_ID_START:
   	  	    {  try
               {  new KeyAssignDialog().showDisplayable();
               }catch(Exception e) {  Log.logErrorNoUi("",e); e.printStackTrace(); }   	    
   	  	       break;
   	  	    }
   	  	 }	
   	  }	
   }
   /**
    * Code 0 is the "no key" label that the Info command uses when cmd2key returns null; negative
    * codes -1 to -7 get direction and soft-key labels.
    */
   private static String key2string(int keyCode) 
   {  if (keyCode==0)
      { return "Keine Taste";
      }else
      {  switch (keyCode)
         {  case Canvas.KEY_POUND: return "#";
    	    case Canvas.KEY_STAR:  return "*";
    	    case Canvas.KEY_NUM0:  return "0";
    	    case Canvas.KEY_NUM1:  return "1";
    	    case Canvas.KEY_NUM2:  return "2";
    	    case Canvas.KEY_NUM3:  return "3";
    	    case Canvas.KEY_NUM4:  return "4";
    	    case Canvas.KEY_NUM5:  return "5";
    	    case Canvas.KEY_NUM6:  return "6";
    	    case Canvas.KEY_NUM7:  return "7";
    	    case Canvas.KEY_NUM8:  return "8";
    	    case Canvas.KEY_NUM9:  return "9";
    	    case -4: return "Rechts";
            case -3: return "Links";
            case -2: return "Runter";
            case -1: return "Rauf";
    	    case -7: return "Men\u00fc2"; 
    	    case -6: return "Men\u00fc1";
    	    case -5: return "Auswahl";    	
    	 }			 	
      }
   	  // Codes not matched above fall through to a generic label, e.g. -8 gives "Taste-8".
   	  int keyNumber = keyCode;
   	  return ("Taste" + keyNumber);
   }
   public String toString() 
   { return "KeyAssign";
   }
   /**
    * Any object whose toString is "KeyAssign" counts as equal; hashCode is inherited unchanged.
    */
   public boolean equals(Object obj) 
   { return obj!=null?toString().equals(obj.toString()):false;
   }
   /**
    * Each list row index equals the index passed to mApp.getAppCommand, so the two must stay in
    * the same order.
    */
   static class KeyAssignDialog extends SelectionListMe implements CommandListener
   {  private Displayable mPrevDisplayable=null;
      /**
       * Keeps showDisplayable from showing the dialog a second time until hide resets it.
       */
      boolean mIsShown=false;
      private static Command mCmdExecute=new Command("Befehl ausf\u00fchren",Command.OK,2);   	        	
      private static Command mCmdKeyAssign=new Command("Taste zuweisen",Command.OK,3);   	        	
      private static Command mCmdKeyRemove=new Command("Taste entfernen",Command.OK,4);   	        	
      private static Command mCmdInfo=new Command("Information",Command.OK,5);   	        	
      private static Command mBackCommand=GuiMaster.BACK_CMD;   	        		
      
      public KeyAssignDialog() throws Exception
      {  super("Befehle/Tasten",new String[0],new Image[0],false); 
      
         setSelectCommand(mCmdExecute);   	     	     	
   	     addCommand(mCmdExecute);
   	     addCommand(mCmdKeyAssign);
   	     addCommand(mCmdKeyRemove);
   	     addCommand(mCmdInfo);
   	     addCommand(mBackCommand);
   	     setCommandListener(this);
   	     
   	     // -1 clears the list and builds every row.
   	     updateListAll(-1);
      }
      public void showDisplayable()
      {  if (mIsShown!=true)
      	 {	mIsShown=true;
            mModalHelper.showDisplayable();
         }	
      }
      public void hide()
      {  mModalHelper.hide();
         mIsShown=false;
      }
      /**
       * Every command but Back needs a selected row, because the command is looked up by the
       * selected list index.
       */
      public void commandAction(Command c, Displayable d) 
      {  final int idx=getSelectedIndex();   	 
   	     // With nothing selected, no command acts except Back.
   	     if (c == mBackCommand)
   	        hide();
   	     else if (idx>=0)
         {  final IAppCommand app_cmd=mApp.getAppCommand(idx); 

            // Shows the command name for 4000 ms and runs the command on its own thread so the
            // dialog stays responsive.
            if (c == mCmdExecute) 
		    {  if (app_cmd!=null)
               {  AlertBox.showInfo2("Information",app_cmd.getName(),4000);            	   
            	  new ThreadLight("Befehle/Tasten") { public void runProtected() throws Exception
                  {  app_cmd.execute(null);
                  }}.start();
               }
            }
            else if (c == mCmdKeyAssign)
		    {  final Displayable prev=GuiMaster.getDefaultDisplay().getCurrent();
               // Full-screen canvas whose first allowed key press assigns and saves the key,
               // restores the previous screen and refreshes only the selected row; forbidden keys
               // show a notice and leave the canvas showing.
               final Canvas key_canvas=new Canvas()
               {  public void keyPressed(final int keyCode)
                  {  try
                     {  if (!isForbiddenKey(keyCode))
                        {  mInst.assignKey(keyCode,app_cmd);
            	           GuiMaster.getDefaultDisplay().setCurrent(prev);
            	           updateListAll(idx);
                        }else AlertBox.showInfo("Information","Die Tasten RAUF,RUNTER,LINKS,RECHTS und AUSWAHL k\u00f6nnen nicht mit anderen Funktionen belegt werden.\nBitte eine andere Taste w\u00e4hlen.");       	 	     	 	 	 
            	 	 }catch(Exception e) {}
                  }
                  public void paint(final Graphics g) 
                  {  g.setColor(0xffffff);
                     g.fillRect(0,0,getWidth(),getHeight());
            		 g.setColor(0x202020);
            		 // Anchored at the top of the text, so it starts at the vertical middle rather
            		 // than being centred on it.
            		 g.drawString("Bitte Taste Dr\u00fccken",getWidth()/2,getHeight()/2,Graphics.TOP|Graphics.HCENTER);
                  }
                  // up, down, left, right and select (key codes -1..-5)
                  private boolean isForbiddenKey(final int keyCode)
                  {  if (keyCode>=-5 && keyCode<=-1)
                        return true;
                     return false;
                  }
               };
               GuiMaster.getDefaultDisplay().setCurrent(key_canvas);
            }else if (c == mCmdKeyRemove)
   		    {  mInst.removeKey(app_cmd,true);
               updateListAll(idx);
   		    }else if (c == mCmdInfo) 
   		    {  String cmd_id=mInst.cmd2key(app_cmd);
   		       int key_code=0;
   		       if (cmd_id!=null)
   		          key_code=Integer.parseInt(cmd_id);
   		       StringBuffer sb=new StringBuffer();
   		       sb.append(app_cmd.getName());
   		       sb.append("\n");
   		       sb.append("Taste");
   		       sb.append(": ");
                sb.append(key2string(key_code));
                sb.append("\n\n");
                sb.append(app_cmd.getInfo());
                AlertBox.showInfo("Info",sb.toString());
   		    }else if (c == mBackCommand) 
   		    {  hide();
   		    }
         }
      }    
      /**
       * A negative item_nr rebuilds all rows with append; otherwise only that row is replaced with
       * set. Each row is the name plus " => 'label'" when a key is mapped, e.g. a command on key
       * 53 shows "Name => '5'".
       */
      void updateListAll(final int item_nr)
      {  if (item_nr<0)
            deleteAll();
         int cnt=mApp.getAppCommandCount();
      	 for (int i=0;i<cnt;i++)
      	 {  if (item_nr<0 || i==item_nr)
      	    {  IAppCommand app_cmd=mApp.getAppCommand(i);
               String key_code_str=mInst.cmd2key(app_cmd);
               if (key_code_str!=null)
               {  int key_code=Integer.parseInt(key_code_str);
               	  key_code_str=" => '"+key2string(key_code)+"'";
               }	
               if (key_code_str==null)
               	  key_code_str="";
               if (item_nr>=0)
               {  set(i,app_cmd.getName()+key_code_str,null);
               }else append(app_cmd.getName()+key_code_str,null);
            }
      	 }
      }  
   }
}
