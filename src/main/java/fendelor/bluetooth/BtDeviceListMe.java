/*
 * Builds a list of nearby Bluetooth devices by running a general inquiry in the constructor and
 * blocking until the inquiry finishes or the timeout expires. The discovery agent calls back into
 * the same object: deviceDiscovered appends each new device, and inquiryCompleted sets the shared
 * result flag and wakes the waiting constructor. When the constructor returns, the list is
 * complete; on timeout it throws instead.
 */
package fendelor.bluetooth;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import fendelor.util.Log;
import fendelor.util.WmException;

/**
 * Acts as both the result list and the inquiry listener, so callbacks add straight into the list
 * that callers read once construction ends.
 */
public class BtDeviceListMe extends Vector implements DiscoveryListener
{
    public static final int AUTO_CONST_4 = 452714782;
    private DiscoveryAgent mDiscoveryAgent;
    private long mTimeoutMs;
    /**
     * Set only by inquiryCompleted; fill reads it under the object lock to tell completion from
     * timeout.
     */
    private boolean mResult;
    
    public BtDeviceListMe(long timeout_ms) throws Exception
    {
        mTimeoutMs = timeout_ms;
        mResult = false;
        this.fill();
    }

    private void fill() throws Exception
    {
        mResult = false;
        LocalDevice localDevice = LocalDevice.getLocalDevice();
        // Makes the local device discoverable before it asks for its discovery agent.
        localDevice.setDiscoverable(DiscoveryAgent.GIAC);
        mDiscoveryAgent = localDevice.getDiscoveryAgent();
        synchronized(this)
        {
            mDiscoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
            // The flag is checked first so that a completion that arrived before the wait is not
            // missed; a timeout of 0 makes Object.wait block until notified.
            if (!mResult) { this.wait(mTimeoutMs); }
            if (!mResult)
            {
                // The running inquiry is cancelled before throwing, so no more callbacks add
                // devices after a timeout.
                mDiscoveryAgent.cancelInquiry(this);
                throw new WmException("0013 Device search timeout, timeoutvalue: @", "" + mTimeoutMs);
            }
        }
    }

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
    {
        try
        {
            Log.logInfo("BtDevice:" + btDevice.getBluetoothAddress(), 10);
            // Vector.contains compares with equals, so a device reported twice by the inquiry is
            // stored once.
            if (!this.contains(btDevice)) { this.addElement(btDevice); }
        }
        catch(Exception ex)
        {
            Log.logError("0014 Failed to get FriendlyName", ex);
        }
    }
 
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {}
 
    public void serviceSearchCompleted(int transID, int respCode) {}
 
    public void inquiryCompleted(int discType)
    {
        synchronized(this)
        {
            // The flag is set while holding the lock that fill waits on, so the waiting thread
            // sees it when notify wakes it.
            mResult = true;
            this.notify();
        }
    }    
}
