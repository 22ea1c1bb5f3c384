/*
 * Represents one discovered Bluetooth device as a selectable GPS source and builds a reader for it
 * on demand. addAllBtGpsReaderMoniker runs a device inquiry and adds one moniker per device, each
 * labelled with the best name available. createReader first searches the device's services and
 * connects to the first record found. If that fails for any reason, it falls back to a fixed
 * serial-port channel on the same address.
 */
package fendelor.bluetooth;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import fendelor.gps.GpsReaderMonikerList;
import fendelor.gps.IGpsReader;
import fendelor.gps.IGpsReaderMoniker;
import fendelor.util.Log;
import fendelor.util.WmException;

public class BtGpsReaderMoniker implements IGpsReaderMoniker
{
    public static final int AUTO_CONST_3 = 167702782;
    /**
     * Timeouts in milliseconds: 40 seconds for the device inquiry and 30 seconds for each service
     * search.
     */
    private final static int mBtDeviceSearchTimeout = 40000;
    private String mDisplayname = null;
    private RemoteDevice mBtDevice = null;
    private final static int mBtServiceSearchTimeout = 30000;

    public BtGpsReaderMoniker(String displayname, RemoteDevice bt_device)
    {
        mDisplayname = displayname;
        mBtDevice = bt_device;
    }

    public String getDisplayName() { return mDisplayname; }
    
    public IGpsReader createReader() throws Exception
    {
        BtGpsReader reader = null;
        try 
        { 
            BtServiceListMe service_list = new BtServiceListMe(mBtDevice, mBtServiceSearchTimeout);
            // An empty result is turned into an exception, so that it also takes the fallback path
            // below.
            if (service_list.size() < 1) { throw new WmException("0015 createReader() - no service found!"); }
            ServiceRecord sr = (ServiceRecord) service_list.elementAt(0);
            // Asks for a URL that requires neither authentication nor encryption, with the local
            // side not required to be master.
            String connection_url = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            reader = new BtGpsReader(connection_url); 
        }
        catch(Exception ex_00) 
        { 
            Log.logErrorNoUi("Creating BtGpsReader for service failed! Try alternative method!", ex_00);
            // fall back to a direct serial port connection on channel 1
            String bluetoot_address = mBtDevice.getBluetoothAddress();
            String alternative_connection_url = "btspp://" + bluetoot_address + ":1";
            // If this second attempt also fails, its exception propagates to the caller.
            reader = new BtGpsReader(alternative_connection_url); 
        }
        return reader;
    }

    public static void addAllBtGpsReaderMoniker(GpsReaderMonikerList ret_list) throws Exception
    {
        // Blocks for the whole inquiry; if it times out the exception propagates and nothing is
        // added to the list.
        BtDeviceListMe device_list = new BtDeviceListMe(mBtDeviceSearchTimeout);
        for(int i=0; i<device_list.size(); i++)
        {
            RemoteDevice bt_device = (RemoteDevice)device_list.elementAt(i);
            ret_list.addElement(new BtGpsReaderMoniker(BtGpsReaderMoniker.getBluetootDeviceName(bt_device), bt_device));
        }
    }

    /**
     * Tries the cached friendly name, then asks the device itself, then uses its address, then a
     * fixed fallback; each step runs only if the previous one gave null or failed.
     */
    private static String getBluetootDeviceName(RemoteDevice bt_device)
    {
        String friendly_name = null;
        if (bt_device == null) { friendly_name = "No Device"; }
        else
        {
            try { friendly_name = bt_device.getFriendlyName(false); } catch (Exception e) { Log.logErrorNoUi("BtDevice: getFriendlyName(false) failed!"); }
            if (friendly_name == null) { try { friendly_name = bt_device.getFriendlyName(true); } catch (Exception e) { Log.logErrorNoUi("BtDevice: getFriendlyName(true) failed!"); } }
            if (friendly_name == null) { try { friendly_name = bt_device.getBluetoothAddress(); } catch (Exception e) { Log.logErrorNoUi("BtDevice: getBluetoothAddress() failed!"); } }
            if (friendly_name == null) { friendly_name = "Unkown"; }
        }
        return friendly_name;
    }
}
