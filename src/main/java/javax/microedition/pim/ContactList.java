package javax.microedition.pim;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import javax.microedition.midlet.MIDlet;

// Not Android specific class. Implementation may use Android specific classes.
// Do not throw unimplemented exception, 'cause some app might use this class and crash
// We don't throw Unimplemented expcetion for unimplemented methods of this class

/*
 * (This is a stub)
 */

public class ContactList extends PIMList {
	
	
	static class Query {
		int mPhoneColIndex;
		int mNameColIndex;
		// check android.provider.ContactsContract.CommonDataKinds.Phone for TYPE_XYZ fields
		public Cursor getCursor(ContentResolver cr) {
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
				Phone.NUMBER,
				Phone.DISPLAY_NAME,
				Data.MIMETYPE,
			}, Data.MIMETYPE + "=?", new String[] {
				Phone.CONTENT_ITEM_TYPE
			}, Phone.DISPLAY_NAME);
			
			mPhoneColIndex = cursor.getColumnIndex(Phone.NUMBER);
			mNameColIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			return cursor;
		}
	}
    public ContactList() {
    		Activity activity = (Activity)MIDlet.mContext;
    		Cursor cursor;
    		int phoneColIndex, nameColIndex;
    		if (activity != null)
    		{
    			try	{
    				Class.forName("android.provider.ContactsContract");
    				Query q = new Query();
					cursor = q.getCursor(activity.getContentResolver());
					phoneColIndex = q.mPhoneColIndex;
					nameColIndex = q.mNameColIndex;
				} catch (Exception e) // fall back to the old android.provider.Contacts API
				{
					
					cursor = activity.getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[]
						{
							Contacts.Phones.NAME, Contacts.PhonesColumns.NUMBER
						}, null, null, Contacts.Phones.NAME);
					phoneColIndex = cursor.getColumnIndex(Contacts.PhonesColumns.NUMBER);
					nameColIndex  = cursor.getColumnIndex(Contacts.Phones.NAME);
				}
				activity.startManagingCursor(cursor);
    			int size = cursor.getCount();
    			for (int i = 0; i < size; i++)
    			{
    				cursor.moveToPosition(i);
    				Contact contact = new Contact(cursor.getString(nameColIndex), cursor.getString(phoneColIndex));
    				add(contact);
    			}
    		}
    		
    }
    
    @Override
    public boolean isSupportedField(int field) {
    	// NAME, FORMATTED_NAME and TEL
    	return field == Contact.NAME || field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }
    
    // not implemented yet
    public Contact createContact() {
        return null;
    }
    
    // not implemented yet
    public Contact importContact(Contact contact) {
        return null;
    }
    
    // not implemented yet
    public void removeContact(Contact contact) throws Exception {
    }
}
