/*
 * Single-owner lock guarded by its own monitor: try to acquire without waiting, acquire after a
 * bounded wait, and release, which wakes one waiter.
 */
package fendelor.util;

public final class Lock {
  public Object lockOwner=null;

  public boolean getLoadingLock(Object owner){
    synchronized(this){
      boolean rc=false;
      if(lockOwner==null) { lockOwner = owner; rc=true; }
      return rc;
    }
  }

  public void waitForLoadingLock(Object owner)
    {
        synchronized(this)
        {


            if(lockOwner!=owner)
            {
                // A non-owner waits in up to 40 steps of 100 ms (about 4 s). When time runs out,
                // an error is logged and ownership is taken anyway. A caller that already owns the
                // lock returns at once.
                int i=40;
                while(true)
                {
                    if(lockOwner==null) break;
                    if(i--<=0) break;
                    try { wait(100); } catch(InterruptedException ex) { 
                }
               }
                if(i<0){
                	Log.logErrorNoUi("LoadingLock sync. Error!");
                }
                lockOwner=owner;
            }
        }
    }

  public void relaseLoadingLock(Object owner){
    synchronized(this){
      if(lockOwner==owner){
        lockOwner=null;
        notify();
      }
    }
  }
}
