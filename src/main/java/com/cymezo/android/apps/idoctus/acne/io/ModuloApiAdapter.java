/*
 * Lazily builds a single Retrofit service that converts JSON with Gson and returns RxJava
 * Observables. The static helpers forward each call to that shared instance.
 * clearApiServiceInstance discards the instance, so the next call builds a fresh client and
 * Retrofit.
 */
package com.cymezo.android.apps.idoctus.acne.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ModuloApiAdapter {

    private static ModuloApiService API_SERVICE;

    public static ModuloApiService getApiServiceInstance() {
        //create an adapter for retrofit with base url
        if (API_SERVICE == null) {
            OkHttpClient okHttpClient = new OkHttpClient();

            // All relative endpoint paths are resolved against this fixed base URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.modulo.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();

            //create a service with adapted
            API_SERVICE = retrofit.create(ModuloApiService.class);
        }

        return API_SERVICE;
    }

    public static void clearApiServiceInstance() {
        // Clearing does not cancel calls already made; it only forces the next
        // getApiServiceInstance to rebuild.
        API_SERVICE = null;
    }

    public static Observable<BannerCabecera> getCabeceraModulo(
            String app, String module, String versionapp, String versiondb) {
        // Returns the service's Observable directly. With the RxJava call adapter, the request
        // runs when the Observable is subscribed.
        return getApiServiceInstance().getCabeceraModulo(app, module, versionapp, versiondb);
    }

    public static Observable<List<RespuestasExpertas>> getRespuestasExpertas(String app, String module, String version) {
        return getApiServiceInstance().getRespuestasExpertas(app, module, version);
    }

    public static Observable<MailResponse> sendDocumento(
            String usermail, String password, String destination, int id, String module) {
        // The arguments pass through in order. Their names match PARAM_USER, PARAM_PASS,
        // PARAM_DESTINATION, PARAM_ID and PARAM_MODULE.
        return getApiServiceInstance().sendDocumento(usermail, password, destination, id, module);
    }

}
