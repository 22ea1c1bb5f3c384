/*
 * Runs a background thread that turns reader input into location updates for LocationProvider
 * listeners. connect() creates the protocol handler and the reader through methods a subclass
 * overrides, passes the reader to the handler and starts run(), which loops on readGpsInformation
 * until mStopRunning is set. Each read error sets the state to OUT_OF_SERVICE and notifies
 * listeners with null. Enough errors close the reader and reconnect with mode 1, at most
 * MAX_RECONNECT_TRIALS times in a row. New RMC or GGA fixes are handed to an inner notifier thread
 * that delivers them to listeners separately from reading.
 */
package fendelor.gps;

import java.io.IOException;

import fendelor.location.Compass;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.protocol.ProtocolLightWeightException;
import fendelor.util.Log;
import fendelor.util.StringHelper;
import fendelor.util.WmException;

abstract class GpsReceiverBase extends LocationProvider implements IGpsReceiver, Runnable
{
  /**
   * Both limits are compared after incrementing: the 11th consecutive parser error triggers a
   * reconnect, and with MAX_ERRORS_BEFORE_STOP at 0 the first IOException already does.
   */
  static final int MAX_PARSER_ERRORS_BEFORE_STOP = 10;
  /**
   * A successful read resets mReconnectCount; after 4 failed attempts, the next reconnect need
   * ends the thread instead.
   */
  static final int MAX_RECONNECT_TRIALS          = 4;
  static final int MAX_ERRORS_BEFORE_STOP         = 0;

  IGpsReader           mReader                 = null;
  IGpsProtocolHandler  mProtocolHandler        = null;
  boolean              mStopRunning            = false;
  IGpsInformation      mLastGpsInformation     = null;
  
  Thread               mThread                 = null;
  
  AsyncGpsInformationNotifier  mAsyncInformationNotifier;

  int                  mReconnectCount         = 0;
  int mMode            = 0;

  /**
   * Reported by getStateImpl; it becomes TEMPORARILY_UNAVAILABLE after connect, AVAILABLE after
   * each successful read and OUT_OF_SERVICE on errors or stop.
   */
  int                  mState                  = OUT_OF_SERVICE;

  public void connect(int mode) throws Exception
  {
    try
    {
      mMode = mode;
      synchronized(this)
      {
        // Connecting while the thread is alive only logs an error and keeps the existing reader.
        if (isRunning()) Log.logError("0026 Schon verbunden!");
        else
        {
          // The handler must exist before the reader is made, because createReaderInternal hands
          // the reader to it.
          setGpsProtocolHandler(createProtocolHandler());
          IGpsReader reader = createReaderInternal(mode);
          if (reader != null)
          {
            mState = TEMPORARILY_UNAVAILABLE;
            notifyLocationListeners((ILocation)null);
            startWithReader(reader);
          }
          else
          {
            mState = OUT_OF_SERVICE;
            notifyLocationListeners((ILocation)null);
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any failure leaves the provider OUT_OF_SERVICE, notifies listeners with a null location
      // and rethrows.
      mState = OUT_OF_SERVICE;
      notifyLocationListeners((ILocation)null);
      Log.logErrorNoUi("Open Reader failed!", e);
      throw e;
    }
  }

  protected int getStateImpl()
  {
    return mState;
  }
  
  public void reset()
  {

  }

  protected void startImpl(int mode) throws Exception
  {
    if (isRunning()==false) connect(mode);
  }

  public void disconnect() throws Exception
  {
    stop();
  }

  public ILocation getLastKnownLocation()
  {
    synchronized(getClass())
    {
      return mLastGpsInformation;
    }
  }

  public boolean isConnected()
  {
    return isRunning();
  }

  /**
   * Both factory hooks throw unless a subclass overrides them, as GpsReceiver does.
   */
  protected IGpsProtocolHandler createProtocolHandler() throws Exception
  {
    throw new WmException("0027 createProtocolHandler() - not implemented");
  }

  protected IGpsReader createReader(int mode) throws Exception
  {
    throw new WmException("0027 createProtocolHandler() - not implemented");
  }

  private IGpsReader createReaderInternal(int mode) throws Exception
  {
    IGpsReader reader = createReader(mode);
    if (reader != null)
    {
      try
      {
        // If the handler rejects the reader, the reader is closed, so a failed connect or
        // reconnect does not leave it open.
        if (mProtocolHandler != null) mProtocolHandler.setReader(reader); 
      }
      catch(Exception e)
      {
        Log.logErrorNoUi("createReaderInternal", e);
        if (reader != null) reader.close();
        throw e;
      }
    }
    return reader;
  }

  protected void startWithReader(IGpsReader reader)
  {
    // The stop flag is cleared before the checks, so it is false even when this method logs and
    // returns without starting.
    mStopRunning     = false;
    
    if (reader == null)
    {
      Log.logErrorNoUi("start reader==0");
    }
    else if (mProtocolHandler == null)
    {
      Log.logErrorNoUi("mProtocolHandler==0");
    }
    else
    {
      // Only one reader thread may run; a live one makes this throw.
      if (isRunning())
      {
        Log.logErrorNoUi("start - Thread was already started!");
        throw new RuntimeException("0028 Thread was already started!");
      }
      
      setGpsReader(reader);
      mThread = new Thread(this, "GpsReceiverBase");
      mThread.start();
    }
  }

  private void closeReader()
  {
    if (mReader != null)
    {
      try { mReader.close(); }
      catch(Exception e2) { Log.logErrorNoUi("Closing Reader failed!", e2); }
      mReader = null;
    }
  }

  protected void stopImpl()
  {
    // Guarded by the flag, so repeated calls do nothing; a call after run() ended on its own and
    // set the flag also does nothing.
    if (!mStopRunning)
    {
      try
      {
        // The notifier is stopped first; join() then waits for run() to leave its loop, which
        // happens only after the current readGpsInformation call returns.
        if (mAsyncInformationNotifier != null) mAsyncInformationNotifier.stopRunning();
       
        mStopRunning = true;
        if (isRunning()) 
          mThread.join();
      }
      catch(Exception e2)
      {
        Log.logErrorNoUi("Close Reader failed!", e2);
      }

      mProtocolHandler = null;
      mThread = null;
      mState = OUT_OF_SERVICE;
      try
      {
        notifyLocationListeners((ILocation)null);
      }
      catch(Exception e2)
      {
        Log.logErrorNoUi("Close Reader failed!", e2);
      }
    }
  }

  protected boolean isRunning()
  {
    return mThread!=null?mThread.isAlive():false;
  }

  public void run()
  {
    int errCounter = 0;
    int parser_errCounter = 0;
    boolean should_reconnect = false;
    // A fresh notifier is started for each thread run and stopped when run() exits; it checks for
    // new fixes every 800 ms.
    mAsyncInformationNotifier = new AsyncGpsInformationNotifier(800);
    mAsyncInformationNotifier.start();
    while (mStopRunning==false)
    {
      try
      {
        if (mReader != null)
        {
          // A successful read resets all error counters and the reconnect count, so the limits
          // apply only to consecutive failures.
          IGpsInformation gps_information = mProtocolHandler.readGpsInformation();
          mState = AVAILABLE;
          mReconnectCount   = 0;
          errCounter        = 0;
          parser_errCounter = 0;
          should_reconnect  = false;   
          // Only fixes with a new RMC or GGA sentence reach listeners; every fix still updates
          // mLastGpsInformation.
          if (gps_information.isNewGpRmc() || gps_information.isNewGpGga())
          {
            mAsyncInformationNotifier.requestNotifyInformationListeners(gps_information);
          }
          
		  mLastGpsInformation = gps_information;
          colorSwitch();
        }
        else
        {
          Log.logErrorNoUi("We do not have a reader! reconnect: " + should_reconnect);
        }
      }
      catch(IOException e)
      {
        mState = OUT_OF_SERVICE;
        notifyLocationListeners((ILocation)null);
        Log.logErrorNoUi("IO failed!", e);
        errCounter++; if (errCounter>MAX_ERRORS_BEFORE_STOP) should_reconnect = true;
      }
      catch(ProtocolLightWeightException plwe)
      {    
        Log.logErrorNoUi("readGpsInformation failed (parser error)!", plwe);
        mState = OUT_OF_SERVICE;
        notifyLocationListeners((ILocation)null);
        parser_errCounter++; if (parser_errCounter > MAX_PARSER_ERRORS_BEFORE_STOP) should_reconnect = true;
      }
      catch(Exception e)
      {
        // Any other exception forces a reconnect at once.
        mState = OUT_OF_SERVICE;
        notifyLocationListeners((ILocation)null);
        Log.logErrorNoUi("readGpsInformation failed!", e);
        should_reconnect = true;
      }

      // A missing reader is treated like a reconnect request, so a failed reconnect attempt is
      // retried on the next pass until the trial limit is reached.
      if ((should_reconnect==true) || (mReader == null))
      {
        closeReader();
        should_reconnect = false; parser_errCounter = 0;

        if (mReconnectCount < MAX_RECONNECT_TRIALS)
        {
          // Waits one second before each attempt, and the lock is taken only for the attempt
          // itself.
          try { Thread.sleep(1000); } catch (Exception e) {}

          synchronized(this)
          {        
            mReconnectCount++;

            Log.logInfo("Before reconnect, trial: " + mReconnectCount, 30);
            try
            {
              // Mode 1, unlike mode 3, lets GpsReceiver try the stored reader first when it has no
              // file name; if this fails, mReader stays null after closeReader.
              mReader = createReaderInternal(1);
            }
            catch (Exception e)
            {
              Log.logErrorNoUi(StringHelper.replaceVariables("0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann ape@map erneut.", new String[] { mReconnectCount + "" }) + "\n\nException:\n", e);
            }
            Log.logInfo("After reconnect, trial: " + mReconnectCount, 30);
          } // synchronized(this)
        }
        else
        {
          // Trial limit reached: the loop ends and the cleanup below runs.
          mStopRunning = true;
          Log.logError(StringHelper.replaceVariables("0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann ape@map erneut.", new String[] { mReconnectCount + "" }));
        }
      }
    }

    // This cleanup runs whether stopImpl or exhausted reconnects ended the loop: listeners see
    // OUT_OF_SERVICE, the reader is closed and the notifier is joined.
    mState = OUT_OF_SERVICE;
    notifyLocationListeners((ILocation)null);
    mStopRunning = true;

    closeReader();
    mProtocolHandler = null;
    mAsyncInformationNotifier.stopRunning();
    
    Log.logInfo("GpsReceiverBase - Left Thread!", 30);
  }

  private void setGpsReader(IGpsReader reader)
  {
    this.mReader = reader;
  }

  private void setGpsProtocolHandler(IGpsProtocolHandler handler)
  {
    this.mProtocolHandler = handler;
  }
  
  public abstract void dbgSetProperty(String property_name, Object property_value);

  /**
   * Single-slot handoff between the reader thread and the listeners: a fix is accepted only while
   * the slot is empty, and this thread empties the slot after delivering.
   */
  class AsyncGpsInformationNotifier extends Thread
  {
    private volatile boolean           mNewGpsInformationAvailable = false;
    volatile IGpsInformation           mNewGpsInformation = null;   
    volatile boolean                   mStopRunning = false;
    private int                        mTestIntervallMs;
    int                                mReason;
  
    public AsyncGpsInformationNotifier(int test_intervall)
    {
      mTestIntervallMs = test_intervall;
    }
  
    public void requestNotifyInformationListeners(IGpsInformation gps_information)
    {
      // While a fix is waiting, newer ones are dropped rather than queued, so listeners get at
      // most one fix per polling interval.
      if (mNewGpsInformationAvailable == false)
      {
        mNewGpsInformation          = gps_information;
        mNewGpsInformationAvailable = true;
      }
    }
  
    public boolean canAcceptNewGpsInformation()
    {
      return mNewGpsInformationAvailable == false;
    }
  
    void stopRunning()
    {
      // Joining can take up to a full polling interval plus a delivery, because the loop checks
      // the flag only after each sleep.
      if (isAlive())
      {
        mStopRunning = true;
        try 
        { 
          join();
        }
        catch (Exception e)
        {
        }
      }
    }
  
    public void run()
    {
      while (mStopRunning==false)
      {
        try { Thread.sleep(mTestIntervallMs); } catch (Exception e) {}
        
        if (mNewGpsInformationAvailable)
        {
          try
          {
            if (mNewGpsInformation.isNewGpRmc())
            {
              Compass.evalCompass(mNewGpsInformation);
            }
            
            adjustAltitude(mNewGpsInformation);
            notifyLocationListeners(mNewGpsInformation);
          }
          catch (Exception e)
          {
            Log.logErrorNoUi("AsyncGpsInformationNotifier failed!", e);
          }
          // The slot is freed even if delivery threw, so one bad fix does not block later ones.
          mNewGpsInformationAvailable = false;
        }
      }
    }
  }

}
