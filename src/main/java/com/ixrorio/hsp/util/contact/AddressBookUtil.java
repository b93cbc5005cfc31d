package com.ixrorio.hsp.util.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AndroidVersionUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Address Book Tool
 *	- It provides the list of contacs of the phone.
 *  - There are the limitation of the maximum count when import contacs.
 */
public class AddressBookUtil {

	/**
	 * Contacts are read once into a static cache and reused by every later call in the process.
	 */
	private static final String TAG = AddressBookUtil.class.getSimpleName();

	/**
	 * Return the contact counts of Phone
	 *
	 */
	public interface ContactsCountCB {
		/**
		 * ContactCount is the quantity of that phone have contacts.
		 *
		 * @param contactsCount - conatcts count of the terminal
		 * @param result - return result.
		 */
		void onResult(int contactsCount, HSPResult result);
	}

	/**
	 * Successfully return the list of contacts.
	 *
	 */
	public interface ContactsCB {
		/**
		 * @param contacts - conatcts list of the terminal
		 * @param result - return result.
		 */
		void onResult(List<AddressBookPersonalInfo> contacts, HSPResult result);
	}

	/**
	 * Upper bound on how many contacts one loadContacts call returns.
	 */
	private static final int GET_CONTACTS_COUNT_LIMIT = 500;

	private static final Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	private static final String[] PROJECTION_CONTENT = new String[] {
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
	};

	/**
	 * Sorts by display name using the device locale's collation.
	 */
	private static final String SORT_ORDER = "display_name COLLATE LOCALIZED ASC";

	/**
	 * save contacs
	 */
	private static List<AddressBookPersonalInfo> contacts = null;

	/**
	 * Loads the contacts if needed and returns their count through the callback on the UI thread.
	 */
	public static void loadContactsCount(final ContactsCountCB callback) {
		final HSPResult result;
		// The first call runs the contacts query synchronously on the caller's thread.
		if (contacts == null) {
			contacts = getContacts();
			Log.d(TAG, "getContacts(): Load Contacts = " + contacts.size());
			result = HSPResult.getSuccessResult("SNS");
		} else {
			Log.d(TAG, "The Contacts is exist already. " + contacts.size());
			result = HSPResult.getSuccessResult("SNS");
		}
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				// The count is always delivered on the UI thread.
				callback.onResult(contacts.size(), result);
			}});
	}

	/**
	 *
	 * return the contact list which exists in the list.
	 * Starting Location the count of users who want to obtain to the bottom, the registered user has the range of the less than contacts
	 *
	 * @param location      - the starting point of getting contacts.
	 * @param maxCount      - Obtained contacts count
	 * @param callback      - Callback for return the contacts
	 */
	public static void loadContacts(int location, int maxCount, final ContactsCB callback) {
		final HSPResult result;
		if (contacts == null) {
			contacts = getContacts();
			Log.d(TAG, "getContacts(): Load Contacts = " + contacts.size());
			result = HSPResult.getSuccessResult("SNS");
		} else {
			Log.d(TAG, "The Contacts is exist already. " + contacts.size());
			result = HSPResult.getSuccessResult("SNS");
		}

		// Example: location 100 with maxCount 800 becomes 100 with 500, which asks for indices 100
		// to 599.
		if (maxCount > GET_CONTACTS_COUNT_LIMIT) {
			Log.w(TAG, "The limitation of the maximum count is " + GET_CONTACTS_COUNT_LIMIT + ".");
			maxCount = GET_CONTACTS_COUNT_LIMIT;
		}

		if (contacts == null) {
			HSPResult errorResult = HSPResult.getResult("SNS", 61440, "The contacs should not be null.");
			List<AddressBookPersonalInfo> emptyResult = null;
			try {
				emptyResult = new ArrayList<AddressBookPersonalInfo>();
			} catch (Exception e) {
				Log.e(TAG, "An exception occurred : " + e.getMessage());
			}
			callback.onResult(emptyResult, errorResult);
			return;
		}

		// The end is clamped to the list size, so a page past the end just returns fewer items.
		int lastPosition = location + maxCount;

		if (lastPosition > contacts.size()) {
			lastPosition = contacts.size();
		}

		try {
			// subList is a view of the cached list. A negative location, or one beyond the size,
			// throws and is reported as error 61441.
			final List<AddressBookPersonalInfo> resultList = AddressBookUtil.contacts.subList(location, lastPosition);
			UiThreadUtil.runOnUiThread(new Runnable() {
				public void run() {
					callback.onResult(resultList, result);
				}
			});
		} catch (Exception e) {
			HSPResult errorResult = HSPResult.getResult("SNS", 61441, e.getMessage());
			List<AddressBookPersonalInfo> emptyResult = null;
			try {
				emptyResult = new ArrayList<AddressBookPersonalInfo>();
			} catch (Exception em) {
				Log.e(TAG, "An exception occurred : " + em.getMessage());
			}
			// Error results are delivered on the calling thread, unlike success results.
			callback.onResult(emptyResult, errorResult);
			return;
		}
	}

	/**
	 * Queries the mobile phone numbers of the address book, sorted by display name.
	 *
	 * @return list of contacts with a name and a number
	 */
	private static List<AddressBookPersonalInfo> getContacts() {
		// Below API 14 an empty list is returned, and it is cached, so later calls stay empty.
		if (AndroidVersionUtil.isICSAndAbove() == false) {
			Log.w(TAG, "Under API 14(OS 3.X) does not have 'libphonenumber' that the value of the converted phone number by E164 is not usable. So the empty list will be returned.");
			return new ArrayList<AddressBookPersonalInfo>();
		}

		ContentResolver cr = ResourceUtil.getContext().getContentResolver();

		Log.d(TAG, "Contact query start");
		// Only mobile-type numbers are read. There is one row per number, so a contact with
		// several mobile numbers appears several times.
		Cursor q = cr.query(CONTENT_URI, PROJECTION_CONTENT, ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, SORT_ORDER);
		Log.d(TAG, "" + q);
		Log.d(TAG, "Contact query end, addList start");

		List<AddressBookPersonalInfo> addList = new ArrayList<AddressBookPersonalInfo>();
		try {
			if (q.isAfterLast() == false) {
				int nameIndex = q.getColumnIndex(PROJECTION_CONTENT[1]);
				int numberIndex = q.getColumnIndex(PROJECTION_CONTENT[2]);
				while (q.moveToNext()) {
					String name = q.getString(nameIndex);
					String number = q.getString(numberIndex);
					if (number != null) {
						// Dashes are stripped from the normalized number.
						number = number.replaceAll("-", "");
					}

					// Rows without a name or a number are dropped.
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
						continue;
					}

					AddressBookPersonalInfo apVo = new AddressBookPersonalInfo();
					apVo.setName(name);
					apVo.setPhoneNo(number);
					addList.add(apVo);
				}
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			q.close();
		}
		Log.d(TAG, "Contact addList end");
		return addList;
	}
}
