/*
 * Turns each row of a content provider query into one XML element. getCount runs the query once
 * and keeps the cursor in a field, export walks that same cursor, calling write per row and
 * reporting progress, and close releases it. export calls getCount itself, so it works even when
 * the count was not asked first. After export the field is null again, so a later getCount queries
 * afresh. Subclasses override write to change a row's markup and call attribute for the escaping.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes one element named tag per row of uri, each non-null column as an attribute of the same
 * name. ExportTask asks for the count first, writes the root tag, then calls export.
 */
public class SimpleExporter {

	protected String tag;
	protected Uri uri;
	protected ExportTask task;
	/**
	 * The open query result shared by getCount and export; null before the first getCount and
	 * after close.
	 */
	protected Cursor cursor;

	public SimpleExporter(String tag, Uri uri, ExportTask task)
	{
		this.tag = tag;
		this.uri = uri;
		this.task = task;
	}

	/**
	 * Queries uri (once) and returns the number of records. Throws when the provider is missing.
	 */
	public int getCount() throws IOException
	{
		if (cursor == null) {
			// A null projection returns every column, which the base write then turns into
			// attributes.
			cursor = task.getContext().getContentResolver().query(uri, null, null, null, null);
			if (cursor == null)
				throw new IOException("No provider for " + uri);
		}
		return cursor.getCount();
	}

	/**
	 * Writes the records, reporting each one to the task, and closes the cursor.
	 */
	public void export(Writer out) throws IOException
	{
		int count = getCount();
		try {
			int done = 0;
			while (cursor.moveToNext()) {
				write(out, cursor);
				// Progress counts from 1, e.g. after the third of 10 rows the task gets 3 of 10.
				task.progress(++done, count);
			}
		} finally {
			// In finally, so the cursor is closed even when a write fails part way.
			close();
		}
	}

	public void close()
	{
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * One record: text and number columns become attributes; null and blob columns are left out.
	 */
	protected void write(Writer out, Cursor cursor) throws IOException
	{
		out.write("<" + tag);
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			int type = cursor.getType(i);
			if (type != Cursor.FIELD_TYPE_NULL && type != Cursor.FIELD_TYPE_BLOB)
				attribute(out, cursor.getColumnName(i), cursor.getString(i));
		}
		out.write("/>\n");
	}

	/**
	 * Writes name="value" with the value escaped; characters XML cannot hold are dropped.
	 */
	protected static void attribute(Writer out, String name, String value) throws IOException
	{
		out.write(' ');
		out.write(name);
		out.write("=\"");
		// Example: the value a"b<c is written as a&quot;b&lt;c.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.write("&amp;");
				break;
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '"':
				out.write("&quot;");
				break;
			// Newline, carriage return and tab go out as character references because an XML
			// reader turns literal ones inside attribute values into spaces.
			case '\n':
				out.write("&#10;");
				break;
			case '\r':
				out.write("&#13;");
				break;
			case '\t':
				out.write("&#9;");
				break;
			default:
				// Other characters below space, and U+FFFE and U+FFFF, are not allowed in XML 1.0,
				// so they are skipped rather than escaped.
				if (c >= ' ' && c != '\uFFFE' && c != '\uFFFF')
					out.write(c);
			}
		}
		out.write('"');
	}
}
