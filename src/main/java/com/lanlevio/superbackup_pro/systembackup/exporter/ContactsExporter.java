/*
 * Exports phone rows from the contacts provider, overriding SimpleExporter's row writer so that
 * only the name and the number are written.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lanlevio.superbackup_pro.R;

import java.io.IOException;
import java.io.Writer;

/**
 * Exports one "contact" element per phone number, with the contact's name and the number as the
 * attributes name and number, which ContactsParser reads back.
 */
public class ContactsExporter extends SimpleExporter {

	public static final String NAME = "contacts";
	public static final int ID = 8;

	public static final int NAMEID = R.string.contacts;

	public ContactsExporter(ExportTask task)
	{
		super("contact", Phone.CONTENT_URI, task);
	}

	@Override
	protected void write(Writer out, Cursor cursor) throws IOException
	{
		out.write("<" + tag);
		// Each Phone row is one number, so a contact with two numbers gives two elements. A
		// missing or null column simply leaves its attribute out, and a row with neither gives a
		// bare element.
		int name = cursor.getColumnIndex(Phone.DISPLAY_NAME);
		if (name != -1 && !cursor.isNull(name))
			attribute(out, "name", cursor.getString(name));
		int number = cursor.getColumnIndex(Phone.NUMBER);
		if (number != -1 && !cursor.isNull(number))
			attribute(out, "number", cursor.getString(number));
		out.write("/>\n");
	}
}
