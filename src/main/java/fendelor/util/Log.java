/*
 * Static logger. Every line goes to the Android log, and also to a PrintStream: System.out at
 * first, or an append-mode file once setLogFile names one. That file is opened on the next
 * println, under mMutex, and moved to a .bak file once it exceeds BACKUP_FILE_SIZE bytes.
 * printlnCached buffers lines until a file name exists, and setLogFile flushes them. A separate
 * NMEA stream logs raw lines. Error methods write a log line, then show an alert when interactive
 * and a display exists.
 */
package fendelor.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import onyx.services.IMailService;
import onyx.services.ServiceManager;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.io.FileIo;

public class Log {
  /**
   * Size limit in bytes, compared with FileConnection.fileSize.
   */
  public static final int BACKUP_FILE_SIZE=512000;
  public static final int VL_BASE=10;
  public static final int VL_DETAILED=30;
  public static final int VL_VERY_DETAILED=70;
  /**
   * Lines from printlnCached that arrive before any log file name is set.
   */
  static StringBuffer cache;
  private static String mLogFileName=null;
  private static PrintStream mLogStream=System.out;
  private static boolean mInteractive=true;
  /**
   * Default 31 prints logInfo at VL_BASE (10) and VL_DETAILED (30) but not at VL_VERY_DETAILED
   * (70).
   */
  private static int mVerboseLevel=31;
  private static FileConnection mFc=null;
  private static FileConnection mNmeaFc=null;
  private static PrintStream mNmeaLogStream=null;
  private static Object mMutex=new Object();//one mutex is enough...

  public void setInteractive(boolean interactive){
    mInteractive=interactive;
  }

  public static void setLogStream(OutputStream out){
    mLogStream=new PrintStream(out);
  }

  /**
   * Clearing mLogStream makes the next println open the new file lazily, so cached lines flushed
   * here are the first lines written to it. With a null name, lines reach only the Android log.
   */
  public static void setLogFile(String file_name) {
    mLogFileName=file_name;
    if (mFc!=null) {
      if (mLogStream!=null && mLogStream!=System.out) mLogStream.close();
      try { mFc.close(); }catch (Exception e) {}
      mFc=null;
    }
    mLogStream=null;
    if (cache!=null){
      println(cache.toString());
      cache=null;
    }
  }

  /**
   * Everything from the last '.' is replaced: "log.txt" gives "log.bak", "a.b.c" gives "a.b.bak".
   * Without a dot, or with a leading one, ".bak" is appended.
   */
  private static String getBackupFile(String file_name){
    int index=file_name.lastIndexOf('.');
    String new_file=(index>0)?file_name.substring(0,index)+".bak":file_name+".bak";
    return new_file;
  }

  /**
   * Opens or creates the file. Above the size limit, it deletes any old backup, renames the file
   * to the backup name and reopens the original URL as a new empty file. rename takes a plain
   * name, hence getName. Errors during this rotation are ignored.
   */
  private static FileConnection getConnection(String file_name) throws Exception {
    FileConnection fc = (FileConnection) Connector.open(file_name,Connector.READ_WRITE);
    if (fc.exists()==false) {
      fc.create();
    }else{
      // prüfen ob großenbeschränkung erreicht
      if (fc.fileSize()>BACKUP_FILE_SIZE){
        FileConnection bu=(FileConnection) Connector.open(getBackupFile(file_name),Connector.READ_WRITE);
        try{
          // altes backup löschen
          if (bu.exists()){
            bu.delete();
            bu.close();
          }
          fc.rename(getBackupFile(fc.getName()));
          fc.close();
          fc = (FileConnection) Connector.open(file_name,Connector.READ_WRITE);
          if (fc.exists()==false) {
            fc.create();
          }
        }catch(Exception e){}
        finally{
          try{ bu.close(); }catch(Exception e){}
        }
      }
    }
    return fc;
  }

  private static void requestOpenLogFileInternal() {
    // Checked again inside the mutex so two threads never both open the file. The output stream
    // starts at the current size, so each session appends.
    if (mLogStream==null && mLogFileName!=null){
      synchronized(mMutex){
        if(mLogStream==null){
          String file_name=mLogFileName;
          try {
            mFc=getConnection(file_name);
            OutputStream os =mFc.openOutputStream(mFc.fileSize());
            setLogStream(os);
          } catch (Exception e) {
            // A failure to open is shown as an exit alert rather than thrown.
            AlertBox.showInfoExit("ERROR","setLogFile failed: " + e+"("+file_name+")");
          }
        }
      }
    }
  }

  /**
   * Closes any current NMEA stream and connection first. With null, it only closes, which is how
   * close() shuts the NMEA log.
   */
  public static void setNmeaLogFile(String file_name){
    try {
      if(mNmeaLogStream!=null){
        try{ mNmeaLogStream.close(); } catch(Exception ex){;}
        mNmeaLogStream=null;
      }
      if(mNmeaFc!=null){
        try{ mNmeaFc.close(); }catch(Exception ex){;}
        mNmeaFc=null;
      }
      if(file_name!=null){
        mNmeaFc=getConnection(file_name);
        mNmeaLogStream=new PrintStream(mNmeaFc.openOutputStream(mNmeaFc.fileSize()));
      }
    } catch (Exception e) {
      AlertBox.showInfoExit("ERROR","setNmeaLogFile failed: " + e+"("+file_name+")");
    }
  }

  public static void printlnCached(String line){
    if(mLogFileName==null){
      if(cache==null) cache=new StringBuffer();
      cache.append(line).append("\n");
    }
    else println(line);
  }

  public static void println(String line){
    android.util.Log.i("WHIN", line);
    if (mLogStream==null) requestOpenLogFileInternal();
    if (mLogStream!=null) {
      mLogStream.println(line);
      mLogStream.flush();
    }
    // After a write error, the file is closed and reopened once. close() also closes the NMEA log,
    // so NMEA logging stops after this.
    if (mLogStream!=null && mLogStream.checkError()) {//second chance :-(
      close();
      requestOpenLogFileInternal();
    }
  }

  public static String getLogContent()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("------------- Fehler Informationen -------------");
    sb.append("<br>\n");
    sb.append(BuildInfo.getInfo());
    sb.append("<br>\n");
    try {
      // Closing first lets the file be read in full; the main log reopens on the next println,
      // the NMEA log (closed with it) right here.
      String nmea=(mNmeaFc!=null)?mNmeaFc.getURL():null;
      close();
      if (nmea!=null) setNmeaLogFile(nmea);
      // Only the last 200 lines of the main log are sent, each followed by "<br>\n".
      Vector lines=FileIo.file2LinesFromEnd(mLogFileName,200);
      int limit = lines.size();
      for(int i=0;i<limit;i++)
      {
      	sb.append(lines.elementAt(i));
      	sb.append("<br>\n");
      }
	} catch (Exception e)
    {
  	  sb.append(e.toString());
	}	
	return(sb.toString());
  }

  public static void sendLogContentViaMail()
  {
	  // A one-element array lets the anonymous task's init store the text for show to read,
	  // because captured locals must be final.
	  final String[] logContent = new String[1];
	  
	  Executor.exec(new UITask()
	  {
		  public void init() throws Exception 
		  {
			  logContent[0] = Log.getLogContent();
		  }
		  public void show()
	      {
			  if(mErr==null)
			  {
				  	IMailService mailService = ServiceManager.me().getMailService();
			    	// Without a mail service, nothing is sent and nothing is reported.
			    	if (mailService == null)
					{
			    		return;
					}
				    
			    	mailService.sendEmailUi(null, 
		    			null, 
		                new String[] { "support@vendor.example" }, 
		                "ape@map Fehlerinformation", 
		                logContent[0], 
		                null);
			  }
			  else
			  {
				  Log.logError("Fehler beim versenden!", mErr);
			  }
	      }
	  });
	  
	  
  }
  public static void logErrorNoUi(String description){
    println("ERROR    "+DateHelper.date2string(new Date())+" "+description);
  }

  public static void logErrorNoUi(String description,Throwable err){
    // With no Throwable, only the description is logged; otherwise its text, message and full
    // stack trace are appended.
    String err_msg=(err!=null)?"\n("+err.toString()+": "+err.getMessage()+") "+getCallStack(err):"";
    println("ERROR    "+DateHelper.date2string(new Date())+" "+description+err_msg);
  }

  public static void logErrorNoUi(String description, String[] params) {
    logErrorNoUi(StringHelper.replaceVariables(description, params));
  }

  // returns the stacktrace of a throwable as a string.
  public static String getCallStack(Throwable throwable) {
    String s;
    if (throwable!=null) {
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("StackTrace:");
        throwable.printStackTrace(pw);
        s=sw.toString();
      } catch (Exception e2) {
        s= "\nno stack: " + throwable.getMessage();
      }
    } else s= "throwable==null";
    return s;
  }


  public static void logError(String description){
    logErrorNoUi(description);
    if (mInteractive && GuiMaster.getDefaultDisplay() != null){
      int i,j;
      // Only the alert is shortened: it drops the text from one character before "(class" up to
      // the next ')'. The log line already holds the full description.
      i=description.indexOf("(class");
      if (i>0){
        j=description.indexOf(")",i);
        if (j>=0) description=description.substring(0,i-1)+description.substring(j);
      }
      AlertBox.showInfoExit("ERR",description);
    }
  }

  public static void logError(String description,Throwable err){
    logError(description,err,true);
  }

  public static void logError(String description, Throwable err, boolean exit) {
    logErrorNoUi(description,err);
    if (mInteractive && GuiMaster.getDefaultDisplay() != null) {
      String err_msg="";
      if (err!=null){
        String err_str=err.getMessage();
        // A null or blank error message adds nothing to the alert text.
        if (err_str!=null && err_str.trim().length()>0)
          err_msg="\n\n("+err_str+")";
      }
      // exit chooses between showInfoExit and showInfo.
      if(exit==true) AlertBox.showInfoExit("Fehler", description+err_msg);
      else AlertBox.showInfo("Fehler", description+err_msg);
    }
  }


  public static void logError(String description, String[] params) {
    logError(StringHelper.replaceVariables(description, params));
  }

  public static void logError(String description, String[] params, Throwable err) {
    logError(StringHelper.replaceVariables(description, params),err);
  }

  public  static void logErrorDb(String description, Throwable err) {
    logErrorNoUi(description,err);
    // Here the description becomes the alert title and the error message the body.
    if (mInteractive && GuiMaster.getDefaultDisplay() != null) AlertBox.showInfoExit(description, err.getMessage());
  }

  public static void logInfo(String description,int verbose_level){
    if (mVerboseLevel>=verbose_level)
      println("INFO("+verbose_level+") "+DateHelper.date2string(new Date())+" "+description);
  }

  public static void logNmeaInfo(String info){
    // Does nothing until setNmeaLogFile has opened a stream.
    if(mNmeaLogStream!=null){
      mNmeaLogStream.println(info);
      mNmeaLogStream.flush();
    }
  }

  public static boolean isNmeaLog(){
    return (mNmeaLogStream!=null);
  }

  public static void close() {
    if (mLogStream != null) {
      // System.out is never closed. Setting the stream to null makes the next println reopen the
      // log file.
      if (mLogStream!=System.out) { mLogStream.close(); mLogStream=null; }
    }
    if (mFc != null) {try { mFc.close(); }catch (Exception e) {}}
    setNmeaLogFile(null);
  }
}
