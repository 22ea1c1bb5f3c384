/*
 * Runs Runnables on background threads grouped by an integer id, with one queue and one worker
 * thread per id. initStatic must run first, since it allocates the ten slots that lookups scan. Id
 * 0 uses slot 0, and other ids claim slots 1 to 9 in order. execute queues a command and starts a
 * worker when none is alive; the worker runs commands in order and exits once the queue stays
 * empty for TIMEOUT ms. TimerTask commands bypass the queue and go to a per-executor Timer.
 */
package fendelor.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Executor  implements Runnable {

    public static final int MAP_LOADER_TASK_ID=124;
    public static final int MAX_EXE = 10;
    public static final int TIMEOUT=1000*4;
    private static Executor exs[];
    private static int ids[];
    
    private int mCountCommands;
    private Vector mTaskQueue = new Vector();
    private int mMaxCommands;
    private int mId;
    private Thread mWorker;
    private Timer mTWorker;
    private int mDelay;
    
    private boolean cancel=false;
    
    private Executor(int max, int id) {
	mMaxCommands=max;
	mId=id;
    }
    
    public static void initStatic() {
	if (exs!= null)
	    for (int i =0;i<exs.length;i++) {
		try {
		    if (exs[i] != null) {
			if (exs[i].mWorker != null) {
			    exs[i].mWorker = null;
			}
			if (exs[i].mTWorker != null) {
			    exs[i].mTWorker.cancel();
			    exs[i].mTWorker = null;
			}
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	ids = new int[MAX_EXE];
	exs = new Executor[MAX_EXE];
    }
    
    public static boolean exec(Runnable command) {
	return exec(command,0,0,true,100);
    }

    public static boolean exec(Runnable command, int id) {
	return exec(command,id,0,true,100);
    }
    public static boolean exec(Runnable command, int id, int delay) {
	return exec(command,id,delay,true,100);
    }
    public static boolean exec(Runnable command, int id, int delay, boolean singeTask) {
	return exec(command,id,delay,singeTask,100);
    }
    
    public static boolean exec(Runnable command, int id, int delay, boolean singeTask, int maxCommands) {
	return getAndCreateById(id,maxCommands).execute(command,delay,singeTask);
    }
    
    public static Executor getAndCreateById(int id) {return getAndCreateById(id,100);}

    /**
     * Searches without the lock first, then repeats the search under the lock with creation
     * enabled, so concurrent creators claim slots one at a time.
     */
    public static Executor getAndCreateById(int id, int maxCommands) {
	Executor exec =getAndCreateById(id, false,maxCommands);
	if (exec == null)
	    synchronized(exs) {
		exec =getAndCreateById(id, true,maxCommands);
	    }
	return exec;
    }

    public static Executor getById(int id) {return getAndCreateById(id, false,100);}
    
    /**
     * Slots fill in order, so the first empty slot ends the search: a lookup returns null there
     * and a creation claims it. If all nine non-zero slots are taken, a creation throws
     * RuntimeException.
     */
    private static Executor getAndCreateById(int id,boolean create, int maxCommands) {
	if (id != 0) {
	    for (int i=1;i<ids.length;i++) {
		if (ids[i] == 0) {
		    if (!create)
                	return null;
		    ids[i]=id;
		    exs[i] = new Executor(maxCommands, id);
		    exs[i].mId = id;
		}
		if (ids[i] == id) {
		    return exs[i];
		}
	    }
	    if (create)
		throw new RuntimeException("Max Executors reached!");
	    return null;
	}
	if (exs[0] == null && create)
	    exs[0] = new Executor(maxCommands, 0);
	return exs[0];
    }

    public boolean removeItem(Object item) {
	synchronized(this) {
    	    return mTaskQueue.removeElement(item);
	}
    }
    
    public boolean removeItemPraedicate(ICompareable itemPraedicate) {
	synchronized(this) {
    	    int limit=mTaskQueue.size();
    	    for (int i=0;i<limit;i++) {
        	Object item = mTaskQueue.elementAt(i);
        	if (itemPraedicate.compareTo(item) == 0) {
        	    mTaskQueue.removeElementAt(i);
        	    return true;
        	}
    	    }
    	    return false;
	}
    }

    public void removeAll() {
	synchronized(this) {
	    mTaskQueue.removeAllElements();
	}
    }

    public void run() { //Worker thread
	while (true) {
	    Runnable task;
	    synchronized (this) {
		if (mTaskQueue.isEmpty()) {
		    mCountCommands=0;
		    if (mWorker == Thread.currentThread())
			mWorker = null;
		    return;
		}
		// The task is read but stays queued until it has run, so a single-task execute of the same
		// command is refused while it runs.
		task = (Runnable) mTaskQueue.firstElement();
	    }

	    // run the task, catching any throwable that may be thrown...
	    try {
		// mDelay is cleared before each wait. If execute sets a new delay meanwhile, its notifyAll
		// wakes this loop and the new delay is waited in turn. The delay applies once before the
		// next task, not to each task.
		if (mDelay > 0)
		    synchronized(this) {
			while (mDelay != 0) {
		    	    try {
		    		long d=mDelay;
		    		mDelay=0;
			    	wait(d);
			    } catch (InterruptedException ex) {
			    }
			}
		    }
		if (task != null) {
		    if (task instanceof CallbackRunnable) {
			final CallbackRunnable ctask = (CallbackRunnable) task;
			ctask.run();
			// finish is skipped when run throws.
			ctask.finish();
		    } else {
			task.run();
		    }
		}
	    } catch (Throwable t) {
		t.printStackTrace();
		Log.logErrorNoUi("EXEC1: ", t);
	    }

	    synchronized (this) {
		mTaskQueue.removeElement(task);
		mCountCommands--;
		if (mTaskQueue.isEmpty()) {
		    // wait 4s for another command to run, then exit thread
		    try {
			// execute's notifyAll ends this wait early; otherwise the next pass finds the queue
			// empty and the thread exits.
			wait(TIMEOUT);
		    } catch (InterruptedException ex) {
		    }
		}
	    }
	}
    }

    private boolean execute(Runnable command, int delay, boolean singeTask) {
	// Timer tasks ignore the queue limit and the single-task check, and always return true.
	if (command instanceof TimerTask) {
	    if (mTWorker == null)
		mTWorker = new Timer();
	    mTWorker.schedule((TimerTask)command, delay);
	    return true;
	}
	// A UITask runs at once on the calling thread and is then also queued like any other command.
	if (command instanceof UITask)
	    command.run();
	synchronized (this) {
	    boolean ret = true;
	    // Refused when the count has reached mMaxCommands or, with singeTask, when an equal
	    // command is already queued or running.
	    if (mCountCommands >= mMaxCommands || (singeTask && mTaskQueue.contains(command))) {
		ret = false;
	    }
	    if (ret) {
		mTaskQueue.addElement(command);
		mCountCommands++;
		mDelay=delay;
	    }
	    notifyAll();
	    if (mCountCommands != 0 && (mWorker==null || !mWorker.isAlive())){
		mWorker =  new Thread(this,"Executor:"+mId);
		mWorker.start();
	    }
	    return ret;
	}
    }

}
