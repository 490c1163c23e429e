/*
 * Holds the column lists handed to media store queries for images, video, audio and generic files.
 * The lists are shared static arrays, so a change here changes what each query returns.
 */
package com.lanlevio.superbackup_pro.search;

import android.provider.MediaStore;

/**
 * The media store columns FetchData queries: each projection holds exactly the columns it reads
 * from that query's cursor.
 */
public class DataManager {

    public static final String[] projectionImage = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * Has no date column, so video dates cannot come from this query.
     */
    public static final String[] projectionVideo = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE
    };

    /**
     * ALBUM_ID is the only album column here, and DURATION is in milliseconds.
     */
    public static final String[] projectionAudio = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * Has no _ID column, unlike the other three projections.
     */
    public static final String[] projectionFiles = {
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE
    };
}
