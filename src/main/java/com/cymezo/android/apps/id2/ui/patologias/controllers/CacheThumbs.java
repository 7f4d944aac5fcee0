/*
 * Keeps downloaded thumbnail image bytes in a process-wide table keyed by URL, so a URL already
 * fetched is answered from memory instead of the network. getThumb either starts an asynchronous
 * download, stores the bytes and then notifies the listener, or refreshes the cached entry's
 * timestamp and notifies at once. Once the table holds more than 200 entries, the entry with the
 * oldest timestamp is dropped. The listener may be null.
 */
package com.cymezo.android.apps.id2.ui.patologias.controllers;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Enumeration;
import java.util.Hashtable;

public class CacheThumbs {

    /**
     * Shared by every caller in the process and keyed by the exact URL string. Each entry pairs
     * the image bytes with the time it was stored or last read.
     */
    private static Hashtable<String,DataThumb> cacheThumbs = new Hashtable<String, DataThumb>();
    private static final int MAX_SIZE = 200;

    public static void getThumb(final String urlthumb, final CacheThumbsListener listener){

        // On a miss, a new client downloads the URL, and the handler accepts only the PNG and JPEG
        // content types.
        if(!cacheThumbs.containsKey(urlthumb)){

            AsyncHttpClient client = new AsyncHttpClient();
            String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
            client.get(urlthumb, new BinaryHttpResponseHandler(allowedTypes) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // Only a non-null body is cached and reported, so the listener gets no
                    // callback otherwise.
                    if(binaryData != null) {
                        putCache(urlthumb,binaryData);
                        hasFetchedAThumb(urlthumb,binaryData,listener);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    if(listener != null) {
                        listener.hasErrorAThumb(urlthumb);
                    }
                }
            });
        }else{
            hasFetchedAThumb(urlthumb, getCache(urlthumb),listener);
        }

    }

    private static void hasFetchedAThumb(String urlthumb, byte[] binaryData, CacheThumbsListener listener) {
        if(listener != null){
            listener.hasFetchedAThumb(urlthumb,binaryData);
        }
    }

    private static void putCache(String url, final byte[] binaryData){
        synchronized(CacheThumbs.class) {
            cacheThumbs.put(url, (new DataThumb(System.currentTimeMillis(),binaryData)));
            // When the 201st entry is added, all keys are scanned for the smallest timestamp and
            // that one entry is removed, which brings the size back to 200.
            if (cacheThumbs.size() > MAX_SIZE) {
                String urlRemove = null;
                long fecha = Long.MAX_VALUE;
                Enumeration<String> e = cacheThumbs.keys();
                while (e.hasMoreElements()) {
                    String key = e.nextElement();
                    if (cacheThumbs.containsKey(key)) {
                        if (cacheThumbs.get(key).getTime() < fecha) {
                            fecha = cacheThumbs.get(key).getTime();
                            urlRemove = key;
                        }
                    }
                }
                if ((urlRemove != null) && cacheThumbs.containsKey(urlRemove)) {
                    cacheThumbs.remove(urlRemove);
                }
            }
        }
    }

    private static byte[] getCache(String url){
        // Refreshing the timestamp on each read makes eviction drop the least recently used entry
        // rather than the oldest download.
        cacheThumbs.get(url).setTime(System.currentTimeMillis());
        return cacheThumbs.get(url).getFileData();
    }

}
