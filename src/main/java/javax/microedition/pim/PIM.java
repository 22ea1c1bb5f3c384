package javax.microedition.pim;

/**
 * Entry to the device's personal data; only the contact list exists, read from the Android
 * contacts.
 */
public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static PIM sInstance;

	public static PIM getInstance() {
		if (sInstance == null) {
			sInstance = new PIM();
		}
		return sInstance;
	}

	/**
	 * Reads the contacts anew on each call; mode is ignored, the list is read-only.
	 */
	public PIMList openPIMList(int pimListType, int mode) {
		return new ContactList();
	}
}
