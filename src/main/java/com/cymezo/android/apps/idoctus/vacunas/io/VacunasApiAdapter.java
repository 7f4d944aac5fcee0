/*
 * Builds one shared Retrofit client for the vaccines web API on first use and forwards the static
 * endpoint calls to it. getApiServiceInstance creates the service lazily with a Gson converter and
 * an RxJava call adapter, so each endpoint returns an rx Observable. clearApiServiceInstance drops
 * the cached service, so the next call builds a new one.
 */
package com.cymezo.android.apps.idoctus.vacunas.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.core.idoctus.io.entities.VersionResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class VacunasApiAdapter {

    private static VacunasApiService API_SERVICE;

    public static VacunasApiService getApiServiceInstance() {
        if (API_SERVICE == null) {
            OkHttpClient client = new OkHttpClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://vaccines-api.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();

            API_SERVICE = retrofit.create(VacunasApiService.class);
        }

        return API_SERVICE;
    }

    public static void clearApiServiceInstance() {
        // The next getApiServiceInstance call builds a fresh OkHttpClient and Retrofit service.
        API_SERVICE = null;
    }

    /**
     * The service is created by this call if it is not cached yet, so the first request also
     * builds the client.
     */
    public static Observable<BannerCabecera> getCabeceraModulo(String version, String idiom, String id, String authKey) {
        return getApiServiceInstance().getCabeceraModulo(version, idiom, id, authKey);
    }

    public static Observable<VersionResponse> getVersionPlus(String thisVersion, String idiom, String authKey) {
        return getApiServiceInstance().getVersionPlus(thisVersion, idiom, authKey);
    }

}
