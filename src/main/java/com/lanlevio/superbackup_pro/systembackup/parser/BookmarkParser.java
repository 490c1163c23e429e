package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.Context;
import android.provider.Browser;

import com.lanlevio.superbackup_pro.R;

public class BookmarkParser extends SimpleParser {

	public static final String NAME = "bookmarks";
	public static final int NAMEID = R.string.bookmarks;

	public BookmarkParser(Context context, ImportTask task)
	{
		// Reads entries tagged "bookmark" into Browser.BOOKMARKS_URI. One with the same title, url
		// and bookmark flag as an existing row is not inserted again.
		super(context, "bookmark", new String[] { "bookmark", "created",
				"date", "title", "url", "visits" }, Browser.BOOKMARKS_URI,
				task, new String[] { "title", "url", "bookmark" });
	}
}
