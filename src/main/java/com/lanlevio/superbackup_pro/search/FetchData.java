/*
 * Queries Android's MediaStore for images, videos, music, documents, text, archives and PDFs, and
 * measures used and total space on primary storage and on a volume found in the mount table, all
 * on an AsyncTask background thread. doInBackground picks one or more search methods from the code
 * passed to execute. Each search fills a list or string field and returns a result code, which
 * publishProgress hands to onProgressUpdate on the main thread. onProgressUpdate maps that code
 * back to the field holding the data and passes it to the IProgressUpdate listener. The searches
 * share one cursor field, so they must run one after another on the same thread, as doInBackground
 * runs them.
 */
package com.lanlevio.superbackup_pro.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Integer params carry one command code, and Integer progress values carry the result code of a
 * finished search; there is no final result, because all data leaves through progress updates.
 */
public class FetchData extends AsyncTask<Integer, Integer, Void> {
    /**
     * Command codes for doInBackground; FETCH_RECEIVED_FILES has no case of its own there, so it
     * falls to the default branch and runs the full scan.
     */
    public static final int SEARCH_ALL = 101;
    public static final int FETCH_STORAGE = 102;
    public static final int FETCH_RECEIVED_FILES = 103;

    /**
     * Type codes that serve both as command codes for doInBackground and as result codes read by
     * onProgressUpdate; codes with no doInBackground case, such as APK or WHATSAPP, run the
     * default full scan when passed to execute.
     */
    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;
    public static final int APK = 4;
    public static final int DOC = 5;
    public static final int TEXT = 6;
    public static final int DOCTEXT = 7;
    public static final int PDF = 8;
    public static final int WHATSAPP = 9;
    public static final int ARCHIVE = 10;
    public static final int DOWNLOADS = 11;
    public static final int INTERNAL_STORAGE = 12;
    public static final int EXTERNAL_STORAGE = 13;
    public static final int PREV_APK = 14;
    public static final int BUCKET_IMAGE = 15;
    public static final int BUCKET_VIDEO = 16;

    /**
     * Result lists: each is replaced with a fresh list when its search starts, and stays null
     * until then; onProgressUpdate reads them later on the main thread.
     */
    private List<MediaData> videolist;
    private List<MediaData> imagelist;
    private List<MediaData> audiolist;
    private List<MediaData> docslist;
    private List<MediaData> textlist;
    private List<MediaData> pdflist;
    private List<MediaData> downlist;
    private List<MediaData> archivelist;
    private List<MediaData> apklist;
    /**
     * Unlike the other lists, this one exists from construction and is only ever appended to, in
     * onProgressUpdate for DOCTEXT.
     */
    private List<MediaData> docstextlist = new ArrayList<>();
    private List<MediaData> searchList;

    private Context mContext;
    /**
     * Shared by every search and by getFileMediaData, which reads whatever row it currently points
     * at; each search overwrites it with its own query and closes it after its loop.
     */
    private Cursor cursor;
    /**
     * Receives every result on the main thread through onProgressUpdate.
     */
    private IProgressUpdate progressUpdate;

    /**
     * Extensions are turned into MIME types through MimeTypeMap at query time, so MediaStore rows
     * are matched on exact MIME type, not on file name ending.
     */
    private String[] pdftypes = {"pdf"};
    private String[] texttypes = {"txt", "csv", "xml"};
    private String[] archivetypes = {"zip", "rar"};
    private String[] doctypes = {"doc", "docx", "ppt", "pptx", "xls"};

    /**
     * When isSearchAll is true, each MediaStore query adds a path LIKE '%query%' clause, so query
     * matches any substring of the full path, and any % or _ inside it acts as a LIKE wildcard.
     */
    private final String query;
    private final boolean isSearchAll;

    /**
     * Static, so shared by all instances; the caller sets the album name here before running
     * BUCKET_IMAGE or BUCKET_VIDEO, and it is matched exactly against BUCKET_DISPLAY_NAME.
     */
    public static String imageBucketName = "";
    public static String videoBucketName = "";

    /**
     * Indexed by power of 1024; getAsString walks it from the largest unit down.
     */
    private static final String[] SIZE_UNITS = new String[]{"Bytes", "Kb", "MB", "GB", "T", "P", "E"};
    /**
     * Read once when the class loads; searchInternal measures the file system that holds this
     * path.
     */
    private static String root = Environment.getExternalStorageDirectory().getPath();

    /**
     * The mount point searchExternal settles on, or the SECONDARY_STORAGE value when that mount
     * point does not exist; it keeps its value between calls.
     */
    private String externalPath;
    /**
     * Both take the form "used/total#percent", for example "48.00 GB/64.00 GB#75"; externalSpace
     * also carries the mount path in front, separated by '@'. They stay null until their search
     * sets them.
     */
    private String internalSpace;
    private String externalSpace;
    /**
     * searchAudio publishes a snapshot each time its track count reaches a multiple of this value.
     */
    private int HIT_BACK = 50;
    /**
     * Sent as the message text of WHATSAPP updates.
     */
    private int whatsappCount;

    /**
     * With query null and isSearchAll false, every search takes the branch without a path filter
     * and fetches all matching media.
     */
    public FetchData(Context mContext, IProgressUpdate progressUpdate) {
        this.mContext = mContext;
        this.progressUpdate = progressUpdate;
        query = null;
        isSearchAll = false;

        System.out.println("<<<checking FetchData.FetchData() Constructor ");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the background thread and reads only params[0], which execute(int) always supplies.
     * Each search returns the code of the data it produced, and publishProgress queues that code
     * for onProgressUpdate. For FETCH_STORAGE, SEARCH_ALL and the default branch, several codes
     * are published in order, so the listener receives results one kind at a time, storage figures
     * first.
     */
    @Override
    protected Void doInBackground(Integer... params) {
        System.out.println("<<<checking FetchData.FetchData() doInBackground " + params[0]);

        switch (params[0]) {
            case IMAGE:
                publishProgress(searchImages());
                break;

            case AUDIO:
                publishProgress(searchAudio());
                break;

            case VIDEO:
                publishProgress(searchVideos());
                break;

            case DOC:
                publishProgress(searchDocs());
                break;

            case TEXT:
                publishProgress(searchText());
                break;

            case DOCTEXT:
                publishProgress(searchDocsNText());
                break;

            case PDF:
                publishProgress(searchPDF());
                break;

            case ARCHIVE:
                publishProgress(searchArchives());
                break;

            case INTERNAL_STORAGE:
                publishProgress(searchInternal());
                break;

            case EXTERNAL_STORAGE:
                publishProgress(searchExternal());
                break;

            case FETCH_STORAGE:
                publishProgress(searchInternal());
                publishProgress(searchExternal());
                break;

            // SEARCH_ALL and the default branch run the same eight searches in the same order.
            case SEARCH_ALL:
                publishProgress(searchInternal());
                publishProgress(searchExternal());
                publishProgress(searchImages());
                publishProgress(searchVideos());
                publishProgress(searchAudio());
                publishProgress(searchDocsNText());
                publishProgress(searchArchives());
                publishProgress(searchPDF());
                break;

            case BUCKET_IMAGE:
                publishProgress(searchBucketImages());
                break;

            case BUCKET_VIDEO:
                publishProgress(searchBucketVideos());
                break;

            default:
                publishProgress(searchInternal());
                publishProgress(searchExternal());
                publishProgress(searchImages());
                publishProgress(searchVideos());
                publishProgress(searchAudio());
                publishProgress(searchDocsNText());
                publishProgress(searchArchives());
                publishProgress(searchPDF());
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground returns and releases whatever cursor the
        // last search left in the shared field.
        super.onPostExecute(aVoid);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread once per published code. The field is read when this method
        // runs, not when the code was published; each search finishes writing its field before
        // publishing, and the searches of one run write different fields. Counts are sent as
        // strings in the message argument.
        super.onProgressUpdate(values);

        switch (values[0]) {
            case IMAGE:
            case BUCKET_IMAGE:
                progressUpdate.onUpdate(values[0], imagelist, String.valueOf(imagelist.size()), null);
                break;

            case AUDIO:
                progressUpdate.onUpdate(values[0], audiolist, String.valueOf(audiolist.size()), null);
                break;

            case TEXT:
                progressUpdate.onUpdate(values[0], textlist, String.valueOf(textlist.size()), null);
                break;

            case APK:
                progressUpdate.onUpdate(values[0], apklist, String.valueOf(apklist.size()), null);
                break;

            case PREV_APK:
                // PREV_APK notifies only when the list has entries, whereas APK notifies even for
                // an empty list.
                if (apklist.size() > 0) {
                    progressUpdate.onUpdate(values[0], apklist, String.valueOf(apklist.size()), null);
                }
                break;

            case VIDEO:
            case BUCKET_VIDEO:
                progressUpdate.onUpdate(values[0], videolist, String.valueOf(videolist.size()), null);
                break;

            case WHATSAPP:
                // No list is passed, only the count as the message.
                progressUpdate.onUpdate(values[0], null, String.valueOf(whatsappCount), null);
                break;

            case DOCTEXT:
                // docslist entries come first, then textlist; the text list also goes separately
                // as the fourth argument, so the listener can tell the two parts apart.
                docstextlist.addAll(docslist);
                docstextlist.addAll(textlist);
                progressUpdate.onUpdate(values[0], docstextlist, String.valueOf(docstextlist.size()), textlist);
                break;

            case PDF:
                progressUpdate.onUpdate(values[0], pdflist, String.valueOf(pdflist.size()), null);
                break;

            case ARCHIVE:
                progressUpdate.onUpdate(values[0], archivelist, String.valueOf(archivelist.size()), null);
                break;

            case DOWNLOADS:
                progressUpdate.onUpdate(values[0], downlist, String.valueOf(downlist.size()), null);
                break;

            case INTERNAL_STORAGE:
                // Storage updates pass no list; the message is the string built by searchInternal
                // or searchExternal, which is null if that search never set it.
                progressUpdate.onUpdate(values[0], null, internalSpace, null);
                break;

            case EXTERNAL_STORAGE:
                progressUpdate.onUpdate(values[0], null, externalSpace, null);
                break;
        }
    }

    /**
     * Loads images from external MediaStore, newest DATE_TAKEN first, into a fresh imagelist, one
     * MediaData per row with id, display name, path, MIME type and size. With isSearchAll set,
     * only rows whose path contains query are returned.
     */
    private int searchImages() {
        imagelist = new ArrayList<>();

        if (isSearchAll) {
            final String imageSelection;
            final String[] imageSelectionArgs;

            imageSelection = MediaStore.Images.Media.DATA + " like ?";
            // For a query of "trip" the pattern becomes "%trip%", which matches a path such as
            // "/storage/emulated/0/DCIM/trip/a.jpg".
            imageSelectionArgs = new String[]{'%' + query + '%'};
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionImage
                    , imageSelection
                    , imageSelectionArgs
                    , MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } else {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionImage
                    , null
                    , null
                    , MediaStore.Images.Media.DATE_TAKEN + " DESC");
        }

        // A null cursor leaves imagelist empty rather than failing; if projectionImage lacks a
        // column read below, getColumnIndexOrThrow throws IllegalArgumentException.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(IMAGE);
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                imagelist.add(data);
            }
            cursor.close();
        }
        return IMAGE;
    }

    /**
     * Same as searchImages but limited to one album, chosen by exact BUCKET_DISPLAY_NAME match on
     * imageBucketName; it ignores query and also records DATE_ADDED.
     */
    private int searchBucketImages() {
        imagelist = new ArrayList<>();

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

        cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , DataManager.projectionImage
                , selection
                , new String[]{imageBucketName}
                , MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(IMAGE);
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                // MediaStore DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, so
                // 1,600,000,000 becomes 1,600,000,000,000.
                data.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L);
                imagelist.add(data);
            }
            cursor.close();
        }
        return BUCKET_IMAGE;
    }

    /**
     * Video counterpart of searchImages: same filter, order and fields, filling a fresh videolist.
     */
    private int searchVideos() {
        videolist = new ArrayList<>();
        if (isSearchAll) {
            final String videoSelection;
            final String[] videoSelectionArgs;

            videoSelection = MediaStore.Video.Media.DATA + " like ?";
            videoSelectionArgs = new String[]{'%' + query + '%'};
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionVideo
                    , videoSelection
                    , videoSelectionArgs
                    , MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } else {
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionVideo
                    , null
                    , null
                    , MediaStore.Video.Media.DATE_TAKEN + " DESC");
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(2);
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                videolist.add(data);
            }
            cursor.close();
        }
        return VIDEO;
    }

    /**
     * Video counterpart of searchBucketImages, limited to the album named by videoBucketName and
     * ignoring query.
     */
    private int searchBucketVideos() {
        videolist = new ArrayList<>();

        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";

        cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , DataManager.projectionVideo
                , selection
                , new String[]{videoBucketName}
                , MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(2);
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                videolist.add(data);
            }
            cursor.close();
        }
        return BUCKET_VIDEO;
    }

    private int searchAudio() {
        // Only rows with IS_MUSIC set are kept, newest DATE_ADDED first. With 120 tracks,
        // snapshots of 50 and 100 tracks go out from inside the loop, then doInBackground
        // publishes the full 120 after return; with no tracks, only the final empty list is
        // published.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        if (isSearchAll) {
            selection += " AND " + MediaStore.Audio.Media.DATA + " like ?";
            String[] selectionArgs = new String[]{'%' + query + '%'};
            cursor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionAudio
                    , selection
                    , selectionArgs
                    , MediaStore.Audio.Media.DATE_ADDED + " DESC");
        } else {
            cursor = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , DataManager.projectionAudio
                    , selection
                    , null
                    , MediaStore.Audio.Media.DATE_ADDED + " DESC");
        }

        // Tracks gather in a list of their own: the main thread reads audiolist at each update while
        // this loop goes on, so audiolist only gets lists that the loop no longer adds to.
        List<MediaData> tracks = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(3);
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
                data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)));
                data.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                data.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                data.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                // One extra albums query per track; its result is null when the album has no art
                // or no matching row.
                data.setMediaCoverPath(getCoverArtPath(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));

                System.out.println("<<<checking MainActivity.fetchData.searchAudio() " + data.getMediaCoverPath());
                tracks.add(data);
                // report partial results every HIT_BACK items
                if (tracks.size() % HIT_BACK == 0) {
                    audiolist = new ArrayList<>(tracks);
                    publishProgress(AUDIO);
                }
            }
            cursor.close();
        }
        audiolist = tracks;
        return AUDIO;
    }

    /**
     * Returns the ALBUM_ART value of the album's first row, or null when the cursor is null or
     * empty. It uses its own local cursor because searchAudio calls it while the shared cursor
     * field is still being iterated; reusing that field would lose the track rows.
     */
    private String getCoverArtPath(long androidAlbumId) {
        Cursor albumCursor = mContext.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(androidAlbumId)},
                null);
        String result = null;
        if (albumCursor != null) {
            if (albumCursor.moveToFirst()) {
                result = albumCursor.getString(0);
            }
            albumCursor.close();
        }
        return result;
    }

    /**
     * Runs docs before text so both docslist and textlist are filled when DOCTEXT is published;
     * onProgressUpdate merges them.
     */
    private int searchDocsNText() {
        searchDocs();
        searchText();
        return DOCTEXT;
    }

    /**
     * Runs five queries on the MediaStore Files table, one per doctypes entry in array order, each
     * matching one exact MIME type. Rows are appended to docslist in that order, with no sort
     * order requested; total only feeds the log. doc and docx rows get one type value, ppt and
     * pptx another, xls a third.
     */
    private int searchDocs() {
        ContentResolver cr = mContext.getContentResolver();
        // The "external" volume name selects the Files table of primary external storage.
        Uri uri = MediaStore.Files.getContentUri("external");
        int total = 0;
        docslist = new ArrayList<>();
        String[] projection = DataManager.projectionFiles;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String[] selectionArgs;

        if (isSearchAll) {
            // The filtered clause goes into a separate variable so selection stays the single-MIME
            // clause reused by the blocks below.
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[0]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[0])}, null);
        }

        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                docslist.add(getFileMediaData(11));
            }
            System.out.println("<<<checking MainActivity.searchText()doc " + cursor.getCount());
            cursor.close();
        }

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[1]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[1])}, null);
        }
        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                docslist.add(getFileMediaData(11));
            }
            System.out.println("<<<checking MainActivity.searchText()docx " + cursor.getCount());
            cursor.close();
        }

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[2]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[2])}, null);
        }
        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                docslist.add(getFileMediaData(12));
            }
            System.out.println("<<<checking MainActivity.searchText()ppt " + cursor.getCount());
            cursor.close();
        }

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[3]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[3])}, null);
        }
        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                docslist.add(getFileMediaData(12));
            }
            System.out.println("<<<checking MainActivity.searchText()pptx " + cursor.getCount());
            cursor.close();
        }

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[4]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(doctypes[4])}, null);
        }
        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                docslist.add(getFileMediaData(13));
            }
            System.out.println("<<<checking MainActivity.searchText()xls " + cursor.getCount());
            cursor.close();
        }
        System.out.println("<<<checking MainActivity.fetchData.searchDocs()total " + total);
        return DOC;
    }

    /**
     * Runs a single query using the third texttypes entry and fills a fresh textlist from it.
     */
    private int searchText() {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        int total = 0;
        textlist = new ArrayList<>();

        String[] projection = DataManager.projectionFiles;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String[] selectionArgs;

        if (isSearchAll) {
            // Appending to selection in place is fine here because this method runs only one
            // query.
            selection += " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(texttypes[2]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(texttypes[2])}, null);
        }

        if (cursor != null) {
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                textlist.add(getFileMediaData(PDF));
            }
            System.out.println("<<<checking MainActivity.searchText()xml " + cursor.getCount());
            cursor.close();
        }
        System.out.println("<<<checking MainActivity.fetchData.searchText()total " + total);
        return TEXT;
    }

    /**
     * Queries zip then rar, each newest first, so archivelist holds the zip block followed by the
     * rar block rather than one overall date order.
     */
    private int searchArchives() {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = DataManager.projectionFiles;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String[] selectionArgs;

        int total = 0;
        archivelist = new ArrayList<>();

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archivetypes[0]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archivetypes[0])}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }

        if (cursor != null) {
            System.out.println("<<<checking MainActivity.searchArchives()zip " + cursor.getCount());
            // Plain assignment starts the count with the first query; the rar block adds to it.
            total = cursor.getCount();
            while (cursor.moveToNext()) {
                archivelist.add(getFileMediaData(WHATSAPP));
            }
            cursor.close();
        }

        if (isSearchAll) {
            String where = selection + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
            selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archivetypes[1]), '%' + query + '%'};
            cursor = mContext.getContentResolver().query(uri, projection, where, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        } else {
            cursor = cr.query(uri, projection, selection,
                    new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archivetypes[1])}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
        if (cursor != null) {
            System.out.println("<<<checking MainActivity.searchArchives()rar " + cursor.getCount());
            total = total + cursor.getCount();
            while (cursor.moveToNext()) {
                archivelist.add(getFileMediaData(ARCHIVE));
            }
            cursor.close();
        }
        System.out.println("<<<checking MainActivity.fetchData.searchArchives()total " + total);
        return ARCHIVE;
    }

    /**
     * One query on the PDF MIME type, newest first; selectionArgsPdf serves the unfiltered case,
     * selectionArgs adds the path pattern.
     */
    private int searchPDF() {
        pdflist = new ArrayList<>();
        String[] projection = DataManager.projectionFiles;
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdftypes[0]);
        String[] selectionArgsPdf = new String[]{mimeType};
        String[] selectionArgs;

        if (isSearchAll) {
            selection += " AND " + MediaStore.Files.FileColumns.DATA + " like ? ";
            selectionArgs = new String[]{mimeType, '%' + query + '%'};
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external")
                    , projection
                    , selection
                    , selectionArgs
                    , MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        } else {
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external")
                    , projection
                    , selection
                    , selectionArgsPdf
                    , MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pdflist.add(getFileMediaData(DOC));
            }
            cursor.close();
        }
        return PDF;
    }

    /**
     * Builds a MediaData from the row the shared cursor points at, so the caller must already have
     * moved the cursor onto a row of a projectionFiles query. TITLE, DATA, SIZE, DATE_ADDED,
     * DATE_MODIFIED and MIME_TYPE must be in that projection, or getColumnIndexOrThrow throws.
     * media_type is stored exactly as given.
     */
    private MediaData getFileMediaData(int media_type) {
        MediaData data = new MediaData();
        data.setMediaType(media_type);
        data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
        data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
        data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000L);
        data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
        data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
        System.out.println("<<<checking MainActivity.fetchData.getFileMediaData() " + data.getMediaMimeType());
        return data;
    }

    /**
     * Used space is total minus free, and the percentage is truncated by the int cast. For 64 GiB
     * total and 16 GiB free this gives "48.00 GB/64.00 GB#75". With a total of 0, 0/0f is NaN,
     * which casts to 0, giving "0/0#0".
     */
    private int searchInternal() {
        File file = new File(root);
        long usedSpace = file.getTotalSpace() - file.getFreeSpace();
        internalSpace = (getAsString(usedSpace) + "/" + getAsString(file.getTotalSpace()));
        float total = file.getTotalSpace();
        // usedSpace is divided by the float total, so this is floating-point division; long
        // division would yield 0 for any partly full disk.
        float per = (usedSpace / total) * 100;
        System.out.println("<<<checking MainActivity.fetchData.searchInternal() " + String.valueOf((int) per));
        internalSpace = internalSpace + "#" + String.valueOf((int) per);
        return INTERNAL_STORAGE;
    }

    /**
     * Finds one removable mount point from the mount table and stores "path@used/total#percent" in
     * externalSpace. Any exception is swallowed, leaving externalSpace as it was. If no mount is
     * found and externalPath is still null, nothing is set.
     */
    private int searchExternal() {
        try {
            HashSet<String> hashSet = getExternalMounts();
            int size = hashSet.size();
            Object[] object = hashSet.toArray();
            // Each pass overwrites externalPath, so only the last element of the HashSet's
            // unordered iteration remains.
            for (int i = 0; i < size; ++i) {
                externalPath = (String) object[i];
                System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + i + " " + externalPath);
            }

            if (externalPath != null) {
                File file = new File(externalPath);
                if (!file.exists()) {
                    externalPath = System.getenv("SECONDARY_STORAGE");
                    System.out.println("<<<checking FetchData.searchExternal() exists " + externalPath);
                    if (externalPath != null) {
                        file = new File(externalPath);
                    }
                }

                // If SECONDARY_STORAGE is also null, file still points at the missing mount path,
                // this check fails and externalSpace is left unchanged.
                if (file.exists()) {
                    System.out.println("<<<checking FetchData.searchExternal() exists");
                    long usedSpace = file.getTotalSpace() - file.getFreeSpace();
                    externalSpace = (getAsString(usedSpace) + "/" + getAsString(file.getTotalSpace()));
                    float total = file.getTotalSpace();
                    float per = (usedSpace / total) * 100;
                    System.out.println("<<<checking MainActivity.fetchData.searchExternal() " + String.valueOf((int) per));
                    externalSpace = externalSpace + "#" + String.valueOf((int) per);
                    externalSpace = externalPath + '@' + externalSpace;
                }
            }
        } catch (Exception e) {
        }
        return EXTERNAL_STORAGE;
    }

    /**
     * Tries units from the largest down and formats with the first whose value exceeds 1. For 1536
     * the Kb step gives 1.5, so the result is "1.50 Kb". The default locale may use a comma as the
     * decimal separator.
     */
    public String getAsString(long size) {
        for (int i = SIZE_UNITS.length - 1; i >= 0; i--) {
            double result = size / Math.pow(1024, i);
            // The test is strictly greater than 1, so exactly 1024 bytes prints as "1024.00
            // Bytes", not "1.00 Kb". Sizes of 0 or 1 pass every step and fall through to the plain
            // number, "0" or "1".
            if (result > 1) {
                return String.format(Locale.getDefault(), "%3.2f %s", result, SIZE_UNITS[i]);
            }
        }
        return Long.toString(size);
    }

    /**
     * Runs the mount command with stderr merged into stdout, waits for it to exit, then reads all
     * of its output. Lines containing "asec" are skipped; the rest must match reg: "vold", then
     * one of the listed file system names, then "rw", in any case. From a line like
     * "/dev/block/vold/179:65 /storage/sdcard1 vfat rw", only "/storage/sdcard1" is kept, because
     * the device token contains "vold". If the command fails, the stack trace is printed and the
     * empty output yields an empty set.
     */
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> out = new HashSet<>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the platform default charset.
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        final String[] lines = s.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Use this to execute an ASyncTask
     */
    public void execute(int type) {
        // On Honeycomb and later this uses THREAD_POOL_EXECUTOR, so several FetchData tasks can
        // run at once instead of queuing on the serial default executor. The else branch passes an
        // Integer[] so the call resolves to AsyncTask's varargs execute, not back into this int
        // overload. As with any AsyncTask, an instance can be executed only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
        } else {
            execute(new Integer[]{type});
        }
    }

    /**
     * type is the result code; temp is the data list, null for storage and WHATSAPP updates;
     * message is a count or a space string; docs is the text list for DOCTEXT and null otherwise.
     */
    public interface IProgressUpdate {
        void onUpdate(int type, List<MediaData> temp, String message, List<MediaData> docs);
    }
}
