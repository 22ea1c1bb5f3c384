/*
 * Collects the service records that a remote device offers for a given set of UUIDs, blocking in
 * the constructor until the search completes or the timeout expires. The discovery agent calls
 * back into the same object: servicesDiscovered appends records as they arrive, and
 * serviceSearchCompleted sets the shared flag and wakes the waiting constructor. The two-argument
 * constructor searches with the class's default UUID set.
 */
package fendelor.bluetooth;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import fendelor.util.Log;
import fendelor.util.WmException;

public class BtServiceListMe extends Vector implements DiscoveryListener
{
    public static final int AUTO_CONST_5 = 257036971;
    private DiscoveryAgent mDiscoveryAgent;
    private long mTimeoutMs;
    private boolean mResult;
    /**
     * The device whose services are searched; set before fill runs, because fill passes it to
     * searchServices.
     */
    private RemoteDevice mDevice;
    // L2CAP protocol UUID
    private final static UUID[] mUuidSet = new UUID[] {new UUID(0x0100)};

    public BtServiceListMe(RemoteDevice bluetooth_device, long timeout_ms, UUID[] uuidSet) throws Exception
    {
        mTimeoutMs = timeout_ms;
        mResult = false;
        mDevice = bluetooth_device;
        this.fill(uuidSet);
    }
    public BtServiceListMe(RemoteDevice bluetooth_device, long timeout_ms) throws Exception { this(bluetooth_device, timeout_ms, mUuidSet); }

    private void fill(UUID[] uuidSet) throws Exception
    {
        mResult = false;
        LocalDevice localDevice = LocalDevice.getLocalDevice();
        mDiscoveryAgent = localDevice.getDiscoveryAgent();
        // A null attribute set asks only for the default attributes. The search starts before the
        // lock is taken, so completion may come first; the flag check below then skips the wait.
        mDiscoveryAgent.searchServices(null, uuidSet, mDevice, this);
        synchronized(this)
        {
            if (!mResult)
            {
                // A timeout of 0 makes Object.wait block until notified.
                this.wait(mTimeoutMs);
            }
            if (!mResult) { throw new WmException("0016 Service search timeout, timeoutvalue: @", "" + mTimeoutMs); }
        }
    }

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {}
    public void inquiryCompleted(int discType) {}

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
        // servicesDiscovered may be called several times in one search; each call appends, so
        // records from all batches collect in order.
        if ((servRecord != null) && (servRecord.length > 0))
        {
            for(int i=0; i<servRecord.length; i++) 
            {
                this.addElement(servRecord[i]);
            }
        }
        else
        {
            Log.logInfo("servicesDiscovered(No)" + ((servRecord != null) ? servRecord.length : 0), 10);
        }
    }
 
    public void serviceSearchCompleted(int transID, int respCode)
    {
        Log.logInfo("serviceSearchCompleted-0", 30);                
        synchronized(this)
        {
            Log.logInfo("serviceSearchCompleted-1", 30);                
            // Setting the flag under the lock ensures that fill, once woken, sees completion
            // rather than a timeout.
            mResult = true;
            this.notify();
            Log.logInfo("serviceSearchCompleted-2", 30);                
        }
    }    
}
