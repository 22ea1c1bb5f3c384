/*
 * Exercises a record store through open, add, delete, close, reopen and enumerate. Ids count up
 * from 1 within a store, and a deleted id is not handed out again after reopening. Opening an
 * absent store without create fails, and so does deleting one.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(J2meTestRunner.class)
public class RecordStoreTest {
	@Before
	public void setUp() {
		// Sets the static context before each test, ahead of any openRecordStore call.
		MIDlet.mContext = RuntimeEnvironment.getApplication();
	}

	private static int add(RecordStore rs, String s) throws RecordStoreException {
		// Passes the char count as the byte length, which matches only for single-byte text such
		// as the ASCII used here.
		return rs.addRecord(s.getBytes(), 0, s.length());
	}

	@Test
	public void idsSurviveReopenAndAreNeverReused() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("t", true);
		assertEquals(1, add(rs, "a"));
		assertEquals(2, add(rs, "b"));
		assertEquals(3, add(rs, "c"));
		rs.deleteRecord(3);
		rs.closeRecordStore();
		try {
			rs.getNumRecords();
			fail("closed store");
		} catch (RecordStoreNotOpenException expected) {
		}

		rs = RecordStore.openRecordStore("t", false);
		// Id 3 was deleted before closing, yet the next id is 4, so the id counter persists across
		// reopening.
		assertEquals(4, add(rs, "d"));
		assertArrayEquals("b".getBytes(), rs.getRecord(2));
		// Uses no filter and no comparator; the test expects ids in ascending order 1, 2, 4,
		// skipping the deleted 3.
		RecordEnumeration re = rs.enumerateRecords(null, null, true);
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = re.nextRecordId();
		}
		assertArrayEquals(new int[] { 1, 2, 4 }, ids);
		try {
			rs.getRecord(3);
			fail("deleted record");
		} catch (InvalidRecordIDException expected) {
		}
		rs.closeRecordStore();
	}

	@Test
	public void missingStoreIsNotFound() throws Exception {
		try {
			RecordStore.openRecordStore("none", false);
			fail("open without create");
		} catch (RecordStoreNotFoundException expected) {
		}
		try {
			RecordStore.deleteRecordStore("none");
			fail("delete of a missing store");
		} catch (RecordStoreNotFoundException expected) {
		}
	}
}
