/*
 * Restores contacts entry by entry instead of through the base insert: restore checks the phone
 * data for the number, then inserts a raw contact and attaches the name and phone rows to its id.
 * Because restore is overridden, the base skip and key logic does not apply; duplicates are judged
 * here by the number alone.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.lanlevio.superbackup_pro.R;

public class ContactsParser extends SimpleParser {

	public static final String NAME = "contacts";
	public static final int NAMEID = R.string.contacts;

	public ContactsParser(Context context, ImportTask task)
	{
		// Reads entries tagged "contact" with a name and a number, as ContactsExporter writes them.
		super(context, "contact", new String[] { "name", "number" },
				Phone.CONTENT_URI, task);
	}

	/**
	 * Inserts a raw contact without account and its name and mobile number, unless a phone entry
	 * with that number exists already.
	 */
	@Override
	protected boolean restore(ContentValues values)
	{
		String name = values.getAsString("name");
		String number = values.getAsString("number");
		// An entry without a number restores nothing and counts as not restored, even when it has
		// a name.
		if (number == null)
			return false;
		ContentResolver resolver = context.getContentResolver();
		// The match is on the exact stored text of the number.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null, Phone.NUMBER + "=?",
				new String[] { number }, null);
		if (cursor != null) {
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if (exists)
				return false;
		}

		ContentValues raw = new ContentValues();
		// Null account type and name make the raw contact a local one, not tied to any sync
		// account.
		raw.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
		raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
		if (rawUri == null)
			return false;
		// parseId reads the trailing id of the returned uri; both data rows point at the raw
		// contact through it.
		long id = ContentUris.parseId(rawUri);

		if (name != null) {
			ContentValues data = new ContentValues();
			data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			data.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			data.put(StructuredName.DISPLAY_NAME, name);
			// The results of the data inserts are not checked; the entry counts as restored once
			// the raw contact exists.
			resolver.insert(ContactsContract.Data.CONTENT_URI, data);
		}
		ContentValues data = new ContentValues();
		data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		data.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		data.put(Phone.NUMBER, number);
		// The type is always mobile because the file carries no number type.
		data.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, data);
		return true;
	}
}
