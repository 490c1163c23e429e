/*
 * Binds the bookmark type to its ID, file name and label resource, and exports the browser
 * bookmarks table through SimpleExporter's generic row writer.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.provider.Browser;

import com.lanlevio.superbackup_pro.R;

/**
 * Exports the browser bookmarks under the tag "bookmark", which BookmarkParser reads back.
 */
public class BookmarkExporter extends SimpleExporter {

	/**
	 * NAME starts the file name and root tag, and NAMEID is what ExportTask compares files
	 * against.
	 */
	public static final String NAME = "bookmarks";
	/**
	 * ExportTask's switch uses this ID to pick this exporter.
	 */
	public static final int ID = 1;

	public static final int NAMEID = R.string.bookmarks;

	public BookmarkExporter(ExportTask task)
	{
		super("bookmark", Browser.BOOKMARKS_URI, task);
	}
}
