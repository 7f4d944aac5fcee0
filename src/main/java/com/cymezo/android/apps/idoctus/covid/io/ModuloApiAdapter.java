/*
 * Gives the module one shared Retrofit client for the remote module web service, plus thin static
 * calls over it. getApiServiceInstance builds the ModuloApiService proxy on first use and caches
 * it in a static field. Every wrapper goes through that getter, so after clearApiServiceInstance
 * the next call builds a fresh proxy. Replies are parsed from JSON by Gson and come back as RxJava
 * Observables.
 */
package com.cymezo.android.apps.idoctus.covid.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.SendDocumentoBibliotecaResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ModuloApiAdapter {

    private static ModuloApiService API_SERVICE;

    public static ModuloApiService getApiServiceInstance() {

        if (API_SERVICE == null) {
            OkHttpClient builder = new OkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://ws.modules.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(builder)
                    .build();

            // Each path in ModuloApiConstants begins with a slash, so Retrofit resolves it from
            // the root of the base URL's host.
            API_SERVICE = retrofit.create(ModuloApiService.class);
        }

        return API_SERVICE;
    }

    public static void clearApiServiceInstance() {
        // Drops only the cached proxy. The next getApiServiceInstance call rebuilds it with a new
        // OkHttpClient.
        API_SERVICE = null;
    }

    public static Observable<BannerCabecera> getCabeceraModulo(String user,String pass,String module,String imageModuleStyle) {
        return getApiServiceInstance().getCabeceraModulo(user,pass,module,imageModuleStyle);
    }

    public static Observable<MailResponse> sendDocumento(String user,String pass,String titulo,String url,String mail) {
        // The document type field is always sent as consejo_paciente, and callers cannot choose
        // another value.
        return getApiServiceInstance().sendDocumento(user,pass,titulo,url,mail,"consejo_paciente");
    }
    public static Observable<SendDocumentoBibliotecaResponse> sendDocumentoBiblioteca(String documentId,String phoneNumber,String uidIdoctus) {
        return getApiServiceInstance().sendDocumentoBiblioteca(documentId,phoneNumber,uidIdoctus);
    }



}
