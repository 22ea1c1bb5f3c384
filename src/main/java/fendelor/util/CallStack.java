/*
 * Records a hand-maintained call stack per thread. Instrumented code calls the static enterMethod
 * and leaveMethod in pairs, and logCallstack writes the recorded frames, newest first, to standard
 * output and Log. Stacks live in a static Hashtable keyed by Thread, are created on first use
 * under a lock on that table, and are removed when a leave empties them.
 */
package fendelor.util;

import java.util.Hashtable;
import java.util.Vector;

public class CallStack
{
  static class Entry
  {
    public String MethodName;
    public String FileName;
  
    public Entry(String method, String file)
    {
      MethodName = method; 
      FileName = file;
    }    
  }    
  
  /**
   * Frames in call order; the innermost call is the last element.
   */
  private Vector mCalledFunctions = new Vector();
  private String mThreadInfo = "";
  
  /**
   * Shared by all threads; every access shown synchronizes on the table itself.
   */
  private static Hashtable mThreadCallStacks = new Hashtable();
  
  private CallStack(String thread_info)
  {
    mThreadInfo = thread_info;
  }
  
  private void enterMethod(String method_name, String file_name)
  {
    mCalledFunctions.addElement(new Entry(method_name, file_name));
  }
  
  /**
   * Matches by method name only; the file name is not compared. When the top frame differs, the
   * stack unwinds to the most recent frame with that name, dropping frames whose leave was missed:
   * [a, b, c] leaving b gives [a]. An unknown name or an empty stack leaves it unchanged.
   */
  private void leaveMethod(String method_name, String file_name)
  {
    if (mCalledFunctions.size() > 0)
    {
      Entry entry = (Entry) mCalledFunctions.elementAt(mCalledFunctions.size() - 1);
     
      if (entry.MethodName.equals(method_name))
      {
        // OK -> remove this function from list
        mCalledFunctions.removeElementAt(mCalledFunctions.size() - 1);
      }  
      else
      {
        // determine last entry of this method...
        int last_elem  = mCalledFunctions.size() - 1;
        int item_found = -1;
        
        for (int i = last_elem; i >= 0; i--)
        {
          Entry e = (Entry) mCalledFunctions.elementAt(i);
          
          if (e.MethodName.equals(method_name))
          {
            // last entry of method found -> remove all the stuff here
            item_found = i;
            break;
          }
        }  
        
        if (item_found >= 0)
        {
          // remove all entries to this one!
          for (int i = last_elem; i >= item_found; i--)
          {
            mCalledFunctions.removeElementAt(i);
          }
        }
      }
    }  
  }
  
  /**
   * Any Throwable while formatting is caught and reported, so logging never propagates an error to
   * the caller.
   */
  private void logCallstack(Object ex, String method_name, String file_name)
  {
    try {
      StringBuffer sb = new StringBuffer();
  
      sb.append("Catch: " +
                ex + " " + 
                method_name + " (" +
                file_name + ")\n");
      sb.append("  Callstack thread: " + mThreadInfo + "\n");
      
      for (int i = mCalledFunctions.size() - 1; i >= 0; i--)
      {
        Entry entry = (Entry) mCalledFunctions.elementAt(i);
        
        sb.append("   => ");
        sb.append(entry.MethodName);
        sb.append(" (" + entry.FileName + ")");
        sb.append("\n");
      }
      
      System.out.println(sb.toString());    
      Log.logErrorNoUi("logCall " + sb.toString());    
    }
    catch (Throwable e)
    {
      System.out.println("logCallstack: " + e);
      Log.logErrorNoUi("logCallstack: " + e);
    }      
  }    
  
  private static CallStack getCallstack(Thread thread)
  {
    CallStack callstack;
  
    synchronized(mThreadCallStacks)
    {
      callstack = (CallStack) mThreadCallStacks.get(thread);
      
      if (callstack == null)
      {
        // The thread's toString() is captured once here as the label shown in logs.
        callstack = new CallStack(thread.toString());
        mThreadCallStacks.put(thread, callstack);
      }  
    
      return callstack;
    }  
  }  
 
  public static void enterMethod(Thread thread, String method_name, String file_name)
  {
    getCallstack(thread).enterMethod(method_name, file_name);
  }
  
  public static void leaveMethod(Thread thread, String method_name, String file_name)
  {
    // getCallstack creates a stack if none exists, so a leave without a prior enter still ends
    // with that empty entry being removed.
    CallStack callstack = getCallstack(thread);
    callstack.leaveMethod(method_name, file_name);
    
    // drop the thread's stack once it is empty, so finished threads are not kept
    if (callstack.mCalledFunctions.size() == 0)
    {
      synchronized(mThreadCallStacks)
      {
        mThreadCallStacks.remove(thread);
      }
    }
  }
  
  public static void logCallstack(Thread thread, Object e, String method_name, String file_name)
  {
    getCallstack(thread).logCallstack(e, method_name, file_name);
  } 
  
}
