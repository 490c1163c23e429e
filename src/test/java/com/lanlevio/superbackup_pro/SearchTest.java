/*
 * Checks FetchData's media search against a Media provider registered on the "media" authority.
 * Each search goes through execute(), whose background work runs inline after TestSupport.reset().
 * Every list handed to IProgressUpdate.onUpdate is kept in sent in the order it arrives. Media
 * idles the main looper at each query, so updates posted early in a search are delivered while the
 * search is still running. Media also keeps every cursor it returns, so the test can check
 * afterwards that the search closed it.
 */
package com.lanlevio.superbackup_pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlevio.superbackup_pro.search.FetchData;
import com.lanlevio.superbackup_pro.search.MediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device search behind the SD scan (FetchData), on a media store that keeps the cursors it hands out. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** The media provider: keeps each cursor it returns, and lets the main thread run what it has queued, as it would while the search runs. */
    public static class Media extends PhoneProvider {
        /**
         * Cursors are kept in the order the search asked for them.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Delivers pending progress updates mid-search. If the search went on adding to the
            // list it had already sent, the list received at 50 would read 60 when asserted.
            TestSupport.idle();
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            cursors.add(cursor);
            return cursor;
        }
    }

    private Media media;
    private final List<List<MediaData>> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        media = Robolectric.setupContentProvider(Media.class, "media");
    }

    private void search(int type) {
        new FetchData(RuntimeEnvironment.getApplication(), new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int t, List<MediaData> found, String message, List<MediaData> docs) {
                sent.add(found);
            }
        }).execute(type);
        // Delivers the updates still queued when execute() returns.
        TestSupport.idle();
    }

    // Audio search sends 50 tracks, then all 60; the list sent at 50 stays as it was.
    @Test
    public void audioSearchSendsEachPartialListAsFound() {
        for (int i = 0; i < 60; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + i + ".mp3");
            v.put(MediaStore.Audio.Media.ALBUM_ID, 1);
            media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        search(FetchData.AUDIO);
        // The first update comes at 50 tracks and the second holds all 60. Different sizes show
        // that the two sent lists are distinct.
        assertEquals(50, sent.get(0).size());
        assertEquals(60, sent.get(1).size());
    }

    // Document and text search finds the .doc file and closes every cursor it opened.
    @Test
    public void documentSearchClosesItsCursors() {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Files.FileColumns.DATA, "/sdcard/a.doc");
        v.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/msword");
        media.insert(MediaStore.Files.getContentUri("external"), v);
        search(FetchData.DOCTEXT);
        assertEquals(1, sent.get(0).size());
        // Each query goes through Media.query, so 6 is the number of queries the document search
        // made, and each cursor must be closed.
        assertEquals(6, media.cursors.size());
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
