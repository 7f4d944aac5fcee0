package com.cymezo.android.apps.id2.ui.patologias.controllers;

/**
 * One entry of the CacheThumbs cache: the image bytes and the last access time (ms), which decides
 * the eviction order.
 */
public class DataThumb {

    private long time;
    private byte[] fileData;

    public DataThumb(long time, byte[] fileData) {
        this.time = time;
        this.fileData = fileData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
