/*
 * Extends the row exporter so a playlist row becomes an open element with children instead of one
 * empty element. For every playlist row the cursor yields, write runs a second query on that
 * playlist's members and writes one track per path before closing the element. ID 5 is the id that
 * Utility.getBackupName and getBackupImageNew map to the playlists name and icon.
 */
package com.lanlevio.superbackup_pro.systembackup.exporter;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lanlevio.superbackup_pro.R;

import java.io.IOException;
import java.io.Writer;

/**
 * Exports each playlist as a "playlist" element with its name, holding one "track" element per
 * member with the file path, e.g. <playlist name="x"><track path="/music/a.mp3"/></playlist>.
 */
public class PlaylistExporter extends SimpleExporter {

	public static final String NAME = "playlists";
	public static final int ID = 5;

	public static final int NAMEID = R.string.playlists;

	public PlaylistExporter(ExportTask task)
	{
		super("playlist", MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, task);
	}

	@Override
	protected void write(Writer out, Cursor cursor) throws IOException
	{
		out.write("<" + tag);
		int name = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
		// The name attribute is written only when the column exists and is not null, so an unnamed
		// playlist gives a bare <playlist>.
		if (name != -1 && !cursor.isNull(name))
			attribute(out, "name", cursor.getString(name));
		out.write(">\n");
		long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
		// Members are sorted by PLAY_ORDER, so the track order in the file is the play order, and
		// PlaylistParser numbers them again in that order.
		Cursor tracks = task.getContext().getContentResolver().query(
				MediaStore.Audio.Playlists.Members.getContentUri("external", id),
				new String[] { MediaStore.Audio.Playlists.Members.DATA }, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		if (tracks != null) {
			try {
				int data = tracks.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
				while (tracks.moveToNext()) {
					// A member with a null path is left out rather than written with an empty
					// path.
					if (!tracks.isNull(data)) {
						out.write("<track");
						attribute(out, "path", tracks.getString(data));
						out.write("/>\n");
					}
				}
			} finally {
				// Closed in finally, so the member cursor is released even when writing to out
				// throws.
				tracks.close();
			}
		}
		// Reached also when the member query gave no cursor, so the element is always closed, with
		// no tracks in that case.
		out.write("</" + tag + ">\n");
	}
}
