package javax.microedition.pim;

/**
 * One phone number of an Android contact with the contact's display name, as ContactList reads
 * it: FORMATTED_NAME and NAME give the name, TEL the number.
 */
public class Contact implements PIMItem {
	public static final int FORMATTED_NAME = 105;
	public static final int NAME = 106;
	public static final int NICKNAME = 107;
	public static final int TEL = 115;
	public static final int URL = 118;

	private String mName;
	private String mTel;

	public Contact(String name, String tel) {
		mName = name;
		mTel = tel;
	}

	public int countValues(int field) {
		String value = field == TEL ? mTel : (field == NAME || field == FORMATTED_NAME) ? mName : null;
		return value != null ? 1 : 0;
	}

	public String getString(int field, int index) {
		return field == TEL ? mTel : field == FORMATTED_NAME ? mName : null;
	}

	/**
	 * NAME has the display name as its only part.
	 */
	public String[] getStringArray(int field, int index) {
		return field == NAME ? new String[] { mName } : null;
	}
}
