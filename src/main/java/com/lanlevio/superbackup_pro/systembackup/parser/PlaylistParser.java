/*
 * Restores playlists in the base's two passes. read collects each playlist's name and its track
 * paths, keeping the paths in the tracks list and only their index in the row, since a
 * ContentValues holds flat values. restore then finds or creates the playlist by name and appends
 * each track path the media store knows. A path with no media entry is passed over, and restore
 * still returns true when no track was added.
 */
package com.lanlevio.superbackup_pro.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlevio.superbackup_pro.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistParser extends SimpleParser {

	public static final String NAME = "playlists";
	public static final int NAMEID = R.string.playlists;

	// key of the index into tracks that read puts into each row
	private static final String TRACKS = "tracks";

	/**
	 * One list of paths per playlist read, in file order; the index stored in each row points into
	 * it, so the list must survive from read until restore.
	 */
	private List<List<String>> tracks = new ArrayList<List<String>>();

	public PlaylistParser(Context context, ImportTask task)
	{
		// Reads entries tagged "playlist", each holding "track" elements with the file path, as
		// PlaylistExporter writes them.
		super(context, "playlist", new String[] { "name" },
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, task);
	}

	@Override
	protected ContentValues read(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// Called while the parser still sits on the playlist start tag, the only point where its
		// attributes are readable.
		ContentValues values = super.read(parser);
		List<String> paths = new ArrayList<String>();
		// The depth of the playlist start tag; the loop ends at the end tag of the same depth, so
		// only this playlist's tracks are gathered and parse resumes after </playlist>.
		int depth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG && "track".equals(parser.getName())) {
				String path = parser.getAttributeValue(null, "path");
				if (path != null)
					paths.add(path);
			}
		}
		// The size is taken before add, so it equals the position the new list gets, e.g. 0 for
		// the first playlist.
		values.put(TRACKS, tracks.size());
		tracks.add(paths);
		return values;
	}

	/**
	 * Creates the playlist, or reuses one of that name, and adds the tracks found in the media
	 * store by their path.
	 */
	@Override
	protected boolean restore(ContentValues values)
	{
		// The row holds only the name and this index; the paths come from the side list.
		List<String> paths = tracks.get(values.getAsInteger(TRACKS));
		// Playlists.NAME is the column "name", so this reads the attribute that super.read stored
		// under that name.
		String name = values.getAsString(MediaStore.Audio.Playlists.NAME);
		if (name == null)
			return false;
		ContentResolver resolver = context.getContentResolver();

		long id = -1;
		// The first playlist with the same name is reused, so its members are added to, not
		// replaced.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Audio.Playlists._ID },
				MediaStore.Audio.Playlists.NAME + "=?", new String[] { name }, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
			cursor.close();
		}
		if (id == -1) {
			ContentValues playlist = new ContentValues();
			playlist.put(MediaStore.Audio.Playlists.NAME, name);
			Uri playlistUri = resolver.insert(uri, playlist);
			if (playlistUri == null)
				return false;
			id = ContentUris.parseId(playlistUri);
		}

		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
		// Numbering restarts at 1 for each playlist and counts only tracks found, e.g. paths a, b
		// (not indexed) and c get orders 1 and 2.
		int order = 0;
		for (String path : paths) {
			Cursor audio = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
					new String[] { path }, null);
			// A failed lookup skips only that path; the others are still added.
			if (audio == null)
				continue;
			if (audio.moveToFirst()) {
				ContentValues member = new ContentValues();
				member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
						audio.getLong(audio.getColumnIndex(MediaStore.Audio.Media._ID)));
				member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
				resolver.insert(members, member);
			}
			audio.close();
		}
		return true;
	}
}
