/*
 * Mutable record of one media store hit: identity, path, type, size, dates and, for audio,
 * duration, artist and cover. Most fields are write-only here; only the path, MIME type and cover
 * path have getters for readers.
 */
package com.lanlevio.superbackup_pro.search;

/**
 * One file found by FetchData in the media store. Dates are in milliseconds where FetchData
 * converts them; the cover path is the album art of an audio track, null when there is none.
 */
public class MediaData {
    /**
     * An int code chosen by the code that fills the record.
     */
    private int mediaType;
    private long mediaId;
    private String mediaTitle;
    private String mediaPath;
    private String mediaMimeType;
    /**
     * Bytes, as the media store SIZE column gives it.
     */
    private long mediaSize;
    /**
     * The media store reports DATE_ADDED and DATE_MODIFIED in seconds, so a value not converted is
     * in seconds.
     */
    private long dateAdded;
    private long dateModified;
    private String displayName;
    /**
     * Milliseconds, from the audio DURATION column; 0 for other media.
     */
    private long duration;
    private String artistName;
    private String mediaCoverPath;

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaMimeType() {
        return mediaMimeType;
    }

    public void setMediaMimeType(String mediaMimeType) {
        this.mediaMimeType = mediaMimeType;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getMediaCoverPath() {
        return mediaCoverPath;
    }

    public void setMediaCoverPath(String mediaCoverPath) {
        this.mediaCoverPath = mediaCoverPath;
    }
}
