/*
 * Tests AddressBookUtil against a ContentProvider registered under the contacts authority.
 * loadContactsCount and loadContacts must keep only named mobile numbers, strip separators from
 * each number, sort by name, and fail at once for a start past the end.
 */
package com.ixrorio.hsp.util.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.SdkFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AddressBookUtilTest {
	/** Plays the device's contacts provider: phone rows {contact id, name, normalized number, type}. */
	public static class Contacts extends ContentProvider {
		/**
		 * Only Kim's and Ann's mobile rows are expected back: Kim's second row is a home number,
		 * contact 3 has an empty name and contact 4 has no number.
		 */
		private static final Object[][] ROWS = {
				{ 1L, "Kim", "+821011112222", Phone.TYPE_MOBILE },
				{ 1L, "Kim", "+82212345678", Phone.TYPE_HOME },
				{ 2L, "Ann", "+82-10-3333-4444", Phone.TYPE_MOBILE },
				{ 3L, "", "+821055556666", Phone.TYPE_MOBILE },
				{ 4L, "Lee", null, Phone.TYPE_MOBILE },
		};
		private static final List<String> COLUMNS = Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME,
				Phone.NORMALIZED_NUMBER, Phone.TYPE);

		@Override public boolean onCreate() { return true; }
		/** Takes a selection "column = value" and a sort order by display name. */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			assertEquals(Phone.CONTENT_URI, uri);
			// For a selection "data2 = 2", where is {"data2", "2"}, and a row matches when its
			// TYPE value, read as text, equals "2".
			String[] where = selection.split(" = ");
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object[] row : ROWS) {
				if (String.valueOf(row[COLUMNS.indexOf(where[0])]).equals(where[1])) {
					rows.add(row);
				}
			}
			// The query must ask for a sort by display name; rows are then sorted by name here,
			// which puts "" before "Ann", "Kim" and "Lee".
			assertTrue(sortOrder.startsWith(Phone.DISPLAY_NAME));
			rows.sort(Comparator.comparing(row -> (String) row[1]));
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Only the four columns in COLUMNS can be projected, and values are copied in
					// projection order.
					values[i] = row[COLUMNS.indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsGiveTheNamedMobileNumbersSortedByName() {
		SdkFixture.createSdk(SdkFixture.startGame());
		// setupContentProvider registers Contacts under ContactsContract.AUTHORITY, so queries for
		// Phone.CONTENT_URI reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		AtomicReference<Object[]> count = new AtomicReference<Object[]>();
		AddressBookUtil.loadContactsCount((n, result) -> count.set(new Object[] { n, result }));
		SdkFixture.waitFor(() -> count.get() != null);
		// Two of the five rows qualify, so the count is 2.
		assertEquals(2, count.get()[0]);
		assertTrue(((HSPResult) count.get()[1]).isSuccess());

		AtomicReference<List<AddressBookPersonalInfo>> contacts = new AtomicReference<List<AddressBookPersonalInfo>>();
		AddressBookUtil.loadContacts(0, 800, (list, result) -> contacts.set(list));
		SdkFixture.waitFor(() -> contacts.get() != null);
		List<String> found = new ArrayList<String>();
		for (AddressBookPersonalInfo contact : contacts.get()) {
			found.add(contact.getName() + " " + contact.getPhoneNo());
		}
		// Ann's "+82-10-3333-4444" comes back as +821033334444, and Ann sorts before Kim.
		assertEquals(Arrays.asList("Ann +821033334444", "Kim +821011112222"), found);

		// A start past the end fails at once with SNS 61441.
		AtomicReference<HSPResult> failed = new AtomicReference<HSPResult>();
		AddressBookUtil.loadContacts(3, 1, (list, result) -> failed.set(result));
		// failed is read with no wait, so the callback must run before loadContacts returns.
		assertEquals(61441, failed.get().getCode());
	}
}
