package com.cymezo.android.apps.id2.ui.patologias.controllers;

/**
 * Callback of CacheThumbs.getThumb: either the image bytes for the URL or an error.
 */
public interface CacheThumbsListener {

    /**
     * The image for url is available (from the cache or just downloaded).
     */
    void hasFetchedAThumb(String url, byte[] data);

    /**
     * The download of url failed.
     */
    void hasErrorAThumb(String url);
}
