package fendelor.util;

import fendelor.gui.GuiMaster;

/*
 this implementation can process exceptions within the thread,
 so this.run is protected agains exceptions! 
 */

public class ThreadLight implements Runnable
{
  private Thread mThread;
  private String mErrorInfo = "";
  private String mBaseInfo;
  private boolean mHasErr;  
  private Runnable mThis = this;
  
  /**
   * Without do_not_use_executer no Thread is made and start hands this to Executor, so isAlive and
   * join throw.
   */
  public ThreadLight(String error_info, boolean do_not_use_executer) {
	  mErrorInfo = error_info;
	  mBaseInfo = error_info;
	  if(do_not_use_executer) mThread = new Thread(this, "ThreadLight:"+error_info);
  }
 
  public ThreadLight() {
	  this(false);
  }
  
  public ThreadLight(boolean do_not_use_executer) {
	  this(null, do_not_use_executer);
  }

  public ThreadLight(String error_info) {
	  this(error_info, false);
  }
  
  public void start() {
    // Cleared so a run on the executor path can be repeated; an own Thread cannot be started
    // twice.
    mHasErr=false;
    mErrorInfo=mBaseInfo;
    if(mThread==null) Executor.exec(this);
    else mThread.start();
  }
  
  /**
 * Hinweis: kann nicht verwendet werden, wenn Ausführung per Executor
   */
  public boolean isAlive() {
	  if(mThread==null)
		  throw new RuntimeException("ThreadLight is started with executor! isAlive is not supported!");
	  return mThread.isAlive(); 
  }

  /**
   * Hinweis: kann nicht verwendet werden, wenn Ausführung per Executor
   */
  public void join() throws InterruptedException {
	  if(mThread==null) 
		  throw new RuntimeException("ThreadLight is started with executor! join is not supported!");
	  mThread.join();
  }
  
  /**
   * On an exception run executes twice: first on the worker, then again via callSerially with
   * mHasErr set, which only logs.
   */
  @Override
  public void run() {
	  // second pass, scheduled via callSerially after an error: log it
	  if(mHasErr) Log.logError(mErrorInfo);
	  else {
		  // Only Exception is caught. An Error skips doError and the log, but doFinally still
		  // runs.
		  try{
			  runProtected();
		  } catch ( Exception e ) {
			  e.printStackTrace();
			  mHasErr=true;
			  // && binds before ||, so a specific exception type is appended even with no error
			  // info. Only a generic Exception without info falls back to getMessage.
			  if(mErrorInfo!=null
	    		  && mErrorInfo!=""
	    		  || e.toString().indexOf(".Exception")==-1){
				  mErrorInfo=(mErrorInfo==null ? "" : mErrorInfo + ": ") + e.toString();
			  }
			  else{
				  // no error info and a generic exception name: use the message only
				  mErrorInfo=e.getMessage();
			  }
			  GuiMaster.callSerially(mThis);
			  doError();
		  } finally {
			  doFinally();
		  }
	  }
  }

  public void runProtected() throws Exception {}

  /*
   This may be called in regular and error cases, regardless if at least one exception occured
   */
  public void doFinally(){
  }


  /**
   * Called after runProtected has thrown an exception.
   */
  public void doError(){
  }
  
  
}
