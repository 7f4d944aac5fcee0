/*
 * Lazily builds two Retrofit proxies of the same IdoctusApiService interface. One points at the
 * version host and parses JSON with Gson; the other points at URL_BASE_OPENX and parses XML with
 * SimpleXml. Both use the RxJava call adapter, so the methods return Observables. The static
 * getVersionPlus and getBanner wrappers each pick the proxy whose base URL and converter match
 * their endpoint. Only the version proxy can be reset.
 */
package com.cymezo.core.idoctus.io;

import com.cymezo.core.idoctus.io.entities.BannerResponse;
import com.cymezo.core.idoctus.io.entities.VersionResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;

public class IdoctusApiAdapter {

    /**
     * Cached version-host proxy; null until the first getApiServiceInstance call and again after
     * clearApiServiceInstance.
     */
    private static IdoctusApiService API_SERVICE;
    /**
     * Cached ad-host proxy; nothing in this class sets it back to null once built.
     */
    private static IdoctusApiService ADS_API_SERVICE;


    /**
     * Builds the OkHttp client and Retrofit instance only on the first call and returns the same
     * proxy afterwards.
     */
    public static IdoctusApiService getApiServiceInstance() {
        if (API_SERVICE == null) {
            OkHttpClient okHttpClient = new OkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://ws.version-service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();

            API_SERVICE = retrofit.create(IdoctusApiService.class);


            return API_SERVICE;
        } else {
            return API_SERVICE;
        }
    }

    public static IdoctusApiService getAddsApiServiceInstance() {
        if (ADS_API_SERVICE == null) {
            OkHttpClient okHttpClient = new OkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApiConstants.URL_BASE_OPENX)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();

            ADS_API_SERVICE = retrofit.create(IdoctusApiService.class);

            return ADS_API_SERVICE;
        } else {
            return ADS_API_SERVICE;
        }
    }

    /**
     * Makes the next getApiServiceInstance call build a fresh client and proxy; the ad proxy is
     * left as it is.
     */
    public static void clearApiServiceInstance() {
        API_SERVICE = null;
    }

    public static Observable<VersionResponse> getVersionPlus(String app,
                                                             String versionapp,
                                                             String versiondb) {
        // With the RxJava adapter, the HTTP request is made when the returned Observable is
        // subscribed, not when this method returns.
        return getApiServiceInstance().getVersionPlus(
                app,
                versionapp,
                versiondb
        );
    }

    public static Observable<BannerResponse> getBanner(String affiliate_name,
                                                       String zone_name,
                                                       String uid,
                                                       String os,
                                                       String w) {
        // The ad host answers in XML, so this call must go through the SimpleXml-based proxy
        // rather than the Gson one.
        return getAddsApiServiceInstance().getBanner(
                affiliate_name,
                zone_name,
                uid,
                os,
                w
        );
    }
}
