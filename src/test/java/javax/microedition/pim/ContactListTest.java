package javax.microedition.pim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.testing.J2meTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(J2meTestRunner.class)
public class ContactListTest {

	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	@Test
	public void contactOfTheContactsProviderIsReadAsNmsReadsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(TestMidlet.class).setup().get();
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone.NUMBER, Phone.DISPLAY_NAME, ContactsContract.Data.MIMETYPE));
		cursor.setResults(new Object[][] { { "+4917012345", "Anna Berger", Phone.CONTENT_ITEM_TYPE } });
		shadowOf(activity.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, cursor);

		ContactList cl = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
		Contact c = (Contact) cl.items().nextElement();

		assertEquals(1, cl.size());
		assertEquals("Anna Berger", c.getString(Contact.FORMATTED_NAME, 0));
		assertEquals(1, c.countValues(Contact.TEL));
		assertEquals("+4917012345", c.getString(Contact.TEL, 0));
	}
}
