/*
 * Decides which GPS reader the receiver thread uses and supplies the NMEA protocol handler. A
 * constructor name starting with "comm" becomes a serial URL, and any other name becomes a file
 * name. Without either, createReader first tries the reader serialized in the "gpsreader" property
 * and then calls createReaderNewNoProgress, which lists Bluetooth devices and blocks until
 * commandAction reports a choice. A newly built reader is serialized back into the property.
 * initProperties registers that property once, and initStatic clears the flag so that it registers
 * again.
 */
package fendelor.gps;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.bluetooth.BtGpsReaderMoniker;
import fendelor.gui.AlertBox;
import fendelor.protocol.nmea0183.ProtocolHandler;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.MyObjectSerializer;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;

public class GpsReceiver extends GpsReceiverBase implements CommandListener
{
  public static final int AUTO_CONST_7 = 969566459;

  static  final String  mPropertyGpsReader  = "gpsreader";

  String          mFileName         = null;
  String          mCommUrl          = null;
  boolean         mSendStartStop    = false;
  int             mIdx              = 0;
  /**
   * Shared by all instances; set to true once the property type info is registered.
   */
  static boolean   mPropertiesInitialized = false;

  public GpsReceiver() throws Exception 
  {
  }
  
  public GpsReceiver(String name,boolean send_start_stop ) throws Exception 
  {
    mSendStartStop = send_start_stop;
    if (name.startsWith("comm"))
    {
      mCommUrl = name;
    }
    else
    {
      mFileName = name;
    }
  }
  
  public static void initStatic()
  {
    GpsReceiver.mPropertiesInitialized = false;
  }
  
  public void dbgSetProperty(String property_name, Object property_value)
  {
    // Only "filename" is accepted; a null value is allowed and clears mFileName.
    if  (property_name.equals("filename")==false)
    {
      throw new IllegalArgumentException(StringHelper.replaceVariables("0023 Property \"@\" not found!", new String[] { property_name }));
    }

    if ((property_value!=null) && (!(property_value instanceof String)))
    {
      throw new IllegalArgumentException(StringHelper.replaceVariables("0022 Property \"@\" expects a String as argument!", new String[] { property_name }));
    }

    mFileName = (String)property_value;
  }
  
  protected IGpsProtocolHandler createProtocolHandler() throws Exception
  {
	 return new ProtocolHandler();
  }

  /**
   * With no file name and mode other than 3, the reader stored in the "gpsreader" property is
   * tried first and, if restored, returned and kept stored. Otherwise the stored entry is cleared,
   * and a new reader is built and stored. Mode 3 and a set file name always build a new reader.
   */
  protected IGpsReader createReader(int mode) throws Exception
  {
    Log.logInfo("createReader-0", 30);
    IGpsReader ret  = null;

    if ((mFileName==null) && (mode!=3))
    {
      ret = createReaderFromStorage();
      if ( ret != null ) {
        return ret;
      }

      // The stored entry could not be restored, so it is blanked before a new reader is chosen.
      PropertyManagerMe.getInstance().setProperty(mPropertyGpsReader, "");
    }

    if (ret == null)
    {
      Log.logInfo("createReader - No reader created from storage", 30);
      ret = createReaderNew();
      try
      {
        if (ret != null) {
          Log.logInfo("createReader - Store the reader.", 30);
          PropertyManagerMe.getInstance().setProperty(mPropertyGpsReader, MyObjectSerializer.doObject2String(ret));
        } else {
          Log.logError("0024 createReader - No reader found.");
        }
      }
      catch(Exception e1)
      {
        // If storing fails, the new reader is closed before the exception is rethrown.
        Log.logErrorNoUi("createReader - ???: reader: " + ret, e1);
        if (ret != null) ret.close();
        throw e1;
      }
    }
    return ret;
  }

  private IGpsReader createReaderFromStorage() throws Exception
  {
    IGpsReader ret;
    try
    {
      ret=(IGpsReader)MyObjectSerializer.doString2Object(PropertyManagerMe.getInstance().getProperty(mPropertyGpsReader));
    }
    catch(Exception e)
    {
      // Any exception from reading or deserializing the property yields null, which makes
      // createReader fall back to a new reader.
      Log.logInfo("createReaderFromStorage() failed!: " + PropertyManagerMe.getInstance().getProperty(mPropertyGpsReader) + "  " + e, 10);
      ret=null;
    }

    return ret;
  }

   
  public IGpsReader createReaderNew() throws Exception
  {
    try
    {
      return createReaderNewNoProgress();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    // Stores the chosen index and wakes the thread waiting in createReaderNewNoProgress; that wait
    // releases the method's lock, which lets this block enter.
    mIdx = ((List)d).getSelectedIndex();
    synchronized (this)
    { 
      this.notify();
    }
  }

  public synchronized IGpsReader createReaderNewNoProgress() throws Exception
  {
    IGpsReader  ret;
    
    Log.logInfo("getReaderNew - 0", 30);
    
    // A comm URL takes precedence over a file name, and both take precedence over the Bluetooth
    // device list.
    if (mCommUrl != null)
    {
      ret = new GpsReaderComm(mCommUrl, mSendStartStop);
    }
    else if (mFileName != null)
    {
      ret = new GpsReaderFile(mFileName);
    }
    else
    {
      GpsReaderMonikerList gps_receiver_moniker_list = new GpsReaderMonikerList();
      
      BtGpsReaderMoniker.addAllBtGpsReaderMoniker(gps_receiver_moniker_list);
 
      IGpsReaderMoniker gps_reader_moniker;
      Log.logInfo("getReaderNew - filled GpsMoniker list, size: " + gps_receiver_moniker_list.size(), 30);
      if (gps_receiver_moniker_list.size() <= 0)
      {
        throw new RuntimeException("Kein GpsReader gefunden!");
      }

      // The list dialog reports back through commandAction on this object, and the wait below
      // releases this method's lock for up to 100000 ms.
      AlertBox.showList("Bitte wähle ein GPS Gerät", gps_receiver_moniker_list.getDeviceNames(), this, Icons.getIcon("load.png"));

      // Waits for the selection in commandAction()
      wait(100000);
    
      // If the wait ends without a selection, mIdx keeps its previous value, which is 0 on a fresh
      // instance; with a single device, index 0 is used regardless of mIdx.
      if (gps_receiver_moniker_list.size()>1)
        gps_reader_moniker = gps_receiver_moniker_list.elementAt(mIdx);
      else
    	gps_reader_moniker = gps_receiver_moniker_list.elementAt(0);

      // A null entry in the list can be selected, and then creation ends with an exception.
      if (gps_reader_moniker == null)
      {
        Log.logInfo("getReaderNew - No Gps Reader selected", 10);
        throw new RuntimeException("Kein GpsReader gewählt!");
      }

     Log.logInfo("getReaderNew - Before create actual reader (from moniker)", 30);
      ret = gps_reader_moniker.createReader();
     Log.logInfo("getReaderNew - After create actual reader (from moniker)", 30);
    }
    
    return ret;
  }
  
  public static void initProperties()
  {
    // Registers the property only while the flag is false; if registration throws, the flag stays
    // false and the next call retries.
    if (mPropertiesInitialized==false)
    {
      try
      {
        PropertyManagerMe.getInstance().setPropertyTypeInfo(mPropertyGpsReader, null, PropertyTypeInfo.NoGrp);
        mPropertiesInitialized = true;
      }
      catch (Exception e)
      {
        Log.logError("0025 GpsReceiver creation propertie(s) failed! @", e);
      }
    }
  }

}
