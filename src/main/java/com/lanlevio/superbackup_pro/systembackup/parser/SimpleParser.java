/*
 * Restores one kind of record from a backup file. parse pulls every element named tag into a list
 * through read, and only once the stream is closed does it pass each row to restore, reporting
 * progress per row. Subclasses widen read to gather nested data and restore to write several
 * tables. The base restore inserts into uri, with an optional skip rule and duplicate check.
 * getTranslatedParserName lets ImportTask choose the parser from the file name prefix.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every element named tag of a backup file into a row of the listed columns, then restores
 * the rows into uri. The whole file is read before anything is written, so a broken file restores
 * nothing. A row whose skip[0] column equals skip[1] is left out. With keys, a row matching an
 * existing one on the key columns is skipped, or updated when update is true.
 */
public class SimpleParser {

	/**
	 * NAMES and NAMEIDS are parallel arrays: the name at index i selects the id at the same index,
	 * so an entry must be added to both at the same position.
	 */
	private static final String[] NAMES = { BookmarkParser.NAME, CallLogParser.NAME,
			SmsParser.NAME, UserDictionaryParser.NAME, PlaylistParser.NAME,
			SettingsParser.NAME, ContactsParser.NAME };

	private static final int[] NAMEIDS = { BookmarkParser.NAMEID, CallLogParser.NAMEID,
			SmsParser.NAMEID, UserDictionaryParser.NAMEID, PlaylistParser.NAMEID,
			SettingsParser.NAMEID, ContactsParser.NAMEID };

	protected Context context;
	protected String tag;
	protected String[] columns;
	protected Uri uri;
	protected ImportTask task;
	/**
	 * Columns compared to find an existing row; null turns the duplicate check off.
	 */
	protected String[] keys;
	/**
	 * A pair of column name and value; a row holding that value in that column is not restored.
	 */
	protected String[] skip;
	/**
	 * Used only when a key match exists: true updates that row, false leaves it and skips the new
	 * one.
	 */
	protected boolean update;

	public SimpleParser(Context context, String tag, String[] columns, Uri uri, ImportTask task)
	{
		this(context, tag, columns, uri, task, null, null, false);
	}

	public SimpleParser(Context context, String tag, String[] columns, Uri uri, ImportTask task,
			String[] keys)
	{
		this(context, tag, columns, uri, task, keys, null, false);
	}

	public SimpleParser(Context context, String tag, String[] columns, Uri uri, ImportTask task,
			String[] keys, String[] skip)
	{
		this(context, tag, columns, uri, task, keys, skip, false);
	}

	public SimpleParser(Context context, String tag, String[] columns, Uri uri, ImportTask task,
			String[] keys, boolean update)
	{
		this(context, tag, columns, uri, task, keys, null, update);
	}

	/**
	 * The only constructor that stores fields; the public forms allow keys with either skip or
	 * update, never both together.
	 */
	private SimpleParser(Context context, String tag, String[] columns, Uri uri, ImportTask task,
			String[] keys, String[] skip, boolean update)
	{
		this.context = context;
		this.tag = tag;
		this.columns = columns;
		this.uri = uri;
		this.task = task;
		this.keys = keys;
		this.skip = skip;
		this.update = update;
	}

	/**
	 * The NAMEID of the parser whose NAME starts the file name of path, 0 for none.
	 */
	public static int getTranslatedParserName(String path)
	{
		// Only the last path part is matched, and the first prefix in NAMES wins, e.g.
		// "sms-backup.xml" gives SmsParser.NAMEID.
		String name = new File(path).getName();
		for (int i = 0; i < NAMES.length; i++) {
			if (name.startsWith(NAMES[i]))
				return NAMEIDS[i];
		}
		return 0;
	}

	/**
	 * Reads the file, then restores its records, reporting each one to the task. Returns the
	 * number of records inserted or updated.
	 */
	public int parse(File file) throws IOException, XmlPullParserException
	{
		List<ContentValues> rows = new ArrayList<ContentValues>();
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration.
			parser.setInput(in, null);
			// Matching elements are found at any depth. read may advance the parser, as
			// PlaylistParser's does, and next() then continues after what read consumed.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && tag.equals(parser.getName()))
					rows.add(read(parser));
			}
		} finally {
			in.close();
		}

		int restored = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (restore(rows.get(i)))
				restored++;
			// Reported for every row, skipped or not, so the count reaches rows.size().
			task.progress(i + 1);
		}
		return restored;
	}

	/**
	 * The listed columns present on the element at the parser's position.
	 */
	protected ContentValues read(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		ContentValues values = new ContentValues();
		for (String column : columns) {
			// A null namespace matches plain attributes. A missing attribute leaves the column out
			// of the row instead of storing an empty value.
			String value = parser.getAttributeValue(null, column);
			if (value != null)
				values.put(column, value);
		}
		return values;
	}

	/**
	 * Inserts the row, unless skipped; with keys, an existing match is skipped or updated.
	 */
	protected boolean restore(ContentValues values)
	{
		// skip[1] is the receiver, so a row without the skip column is not skipped and causes no
		// null error.
		if (skip != null && skip[1].equals(values.getAsString(skip[0])))
			return false;
		ContentResolver resolver = context.getContentResolver();
		if (keys != null) {
			StringBuilder selection = new StringBuilder();
			List<String> args = new ArrayList<String>();
			// Only keys present in the row take part, e.g. keys address, date and body with no
			// body give "address=? AND date=?" and two arguments.
			for (String key : keys) {
				String value = values.getAsString(key);
				if (value != null) {
					if (selection.length() > 0)
						selection.append(" AND ");
					selection.append(key).append("=?");
					args.add(value);
				}
			}
			// When none of the keys is present in the row, the check is dropped and the row is
			// inserted.
			if (selection.length() > 0) {
				String[] selectionArgs = args.toArray(new String[args.size()]);
				Cursor cursor = resolver.query(uri, null, selection.toString(), selectionArgs, null);
				boolean exists = false;
				if (cursor != null) {
					exists = cursor.moveToFirst();
					cursor.close();
				}
				if (exists) {
					// Without update this returns false and the provider is not touched; with
					// update, only a change of at least one row counts.
					return update && resolver.update(uri, values, selection.toString(), selectionArgs) > 0;
				}
			}
		}
		// A null uri means the provider refused the row, which counts as not restored.
		return resolver.insert(uri, values) != null;
	}
}
