package javax.bluetooth;

public interface DiscoveryListener {
	public static final int INQUIRY_COMPLETED = 0;
	public static final int SERVICE_SEARCH_COMPLETED = 1;

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord);

	public void serviceSearchCompleted(int transID, int respCode);

	public void inquiryCompleted(int discType);
}
