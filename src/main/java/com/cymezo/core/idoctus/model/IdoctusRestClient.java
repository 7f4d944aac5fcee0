/*
 * Wraps loopj android-async-http clients held in public static fields: an async one and a sync
 * one. Each request picks one of them by whether the calling thread has a Looper. initClient must
 * run before requests or cookie checks. It creates a Context-backed PersistentCookieStore and
 * attaches it to both clients so that session cookies persist. isExpired(boolean) reads or clears
 * that store to keep the session flag up to date, and isExpired() returns the cached flag.
 */
package com.cymezo.core.idoctus.model;

import android.content.Context;
import android.os.Looper;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.client.params.ClientPNames;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Date;

@SuppressWarnings("deprecation")
public class IdoctusRestClient {
    private static IdoctusRestClient INSTANCE = new IdoctusRestClient();
    private PersistentCookieStore myCookieStore;
    /**
     * Starts true, so the session counts as expired until isExpired(false) finds an unexpired
     * cookie.
     */
    private boolean isExpired = true;
    private static final String BASE_URL = "";

    /**
     * Public and static, so any code can replace these clients; a replaced client has no cookie
     * store until initClient runs again.
     */
    public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public static AsyncHttpClient syncHttpClient = new SyncHttpClient();

    private IdoctusRestClient() {

    }

    public static IdoctusRestClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IdoctusRestClient();
        }
        return INSTANCE;
    }

    /**
     * Reattaches the cookie store to both clients on every call, so calling it after setClient
     * restores cookie persistence.
     */
    public void initClient(Context context) {
        if (getClient() == null)
            INSTANCE.setClient();

        // The store is created only once; Contexts passed on later calls do not replace it.
        if (INSTANCE.getMyCookieStore() == null)
            INSTANCE.setMyCookieStore(new PersistentCookieStore(context));

        getClientSync().setCookieStore(INSTANCE.getMyCookieStore());
        getClientAsync().setCookieStore(INSTANCE.getMyCookieStore());
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The redirect parameter is set on the shared client's HttpClient, so it stays set for
        // every later request on that client.
        getClient().getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        getClient().get(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getClient().getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        getClient().post(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int timeOut) {
        // setTimeout changes the shared client, so the timeout also applies to later requests on
        // it, not only this one.
        getClient().setTimeout(timeOut);
        getClient().getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        getClient().post(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(Context context, String url, StringEntity entity, AsyncHttpResponseHandler handler) {
        getClient().getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        // The entity is sent with the content type application/json.
        getClient().post(context, getAbsoluteUrl(url), entity, "application/json", handler);
    }

    private String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Attaches the store only to the client chosen for the current thread, unlike initClient,
     * which attaches it to both.
     */
    public void setCookieStore() {
        getClient().setCookieStore(myCookieStore);
    }

    public PersistentCookieStore getCookieStore() {
        return myCookieStore;
    }

    /**
     * Returns the cached flag without looking at the cookies; call isExpired(boolean) to refresh
     * it.
     */
    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        this.isExpired = expired;
    }

    public PersistentCookieStore getMyCookieStore() {
        return myCookieStore;
    }

    public void setMyCookieStore(PersistentCookieStore myCookieStore) {
        this.myCookieStore = myCookieStore;
    }

    // Outside a Looper thread the async client cannot deliver callbacks, so the sync one is used
    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null) {
            return syncHttpClient;
        } else {
            return asyncHttpClient;
        }
    }

    private static AsyncHttpClient getClientSync() {
        return syncHttpClient;
    }

    private static AsyncHttpClient getClientAsync() {
        return asyncHttpClient;
    }

    /**
     * The new clients start with no cookie store; initClient attaches one again.
     */
    public void setClient() {
        IdoctusRestClient.syncHttpClient = new SyncHttpClient();
        IdoctusRestClient.asyncHttpClient = new AsyncHttpClient();
    }

    /**
     * Requires initClient first, since myCookieStore is used unchecked. If forced, the store is
     * cleared and the flag is set to true. Otherwise each cookie is checked in turn and the last
     * one decides, so with cookies [expired, valid] the result is false. With an empty store and
     * no force, the previous flag is kept.
     */
    public boolean isExpired(boolean forceExpired) {
        if (myCookieStore.getCookies().size() > 0) {
            for (Cookie cook : myCookieStore.getCookies()) {
                if (forceExpired) {
                    myCookieStore.clear();
                    isExpired = true;
                } else {
                    isExpired = cook.isExpired(new Date());
                }
            }
        } else {
            if (forceExpired) {
                myCookieStore.clear();
                isExpired = true;
            }
        }
        LogIdoctus.i("COOKIE", isExpired ? "Sesion expirada" : "Sesion vigente");
        return isExpired;
    }
}
