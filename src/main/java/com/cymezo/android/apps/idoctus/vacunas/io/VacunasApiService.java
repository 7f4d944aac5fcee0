/*
 * Retrofit interface for the vaccines module. Each method is a form-encoded POST returning an
 * RxJava Observable that makes the request when subscribed.
 */
package com.cymezo.android.apps.idoctus.vacunas.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.core.idoctus.io.entities.VersionResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Web services of the vaccines module: the home header and the module version check.
 */
public interface VacunasApiService {

    String URL_BANNER_CABECERA = "/services/rest/cabeceras/getCabeceras.json";
    /**
     * The version parameter is fixed inside the path's query string, while app, versionapp and
     * versiondb go in the form body.
     */
    String URL_VERSION_PLUS = "/services/rest/version/getVersionPlus.json?version=166";

    /**
     * Field names are written here as literals and must match what the server expects.
     */
    @FormUrlEncoded
    @POST(URL_BANNER_CABECERA)
    Observable<BannerCabecera> getCabeceraModulo(
            @Field("usermail") String user,
            @Field("password") String pass,
            @Field("module") String module,
            @Field("image_style") String image_style);

    @FormUrlEncoded
    @POST(URL_VERSION_PLUS)
    Observable<VersionResponse> getVersionPlus(
            @Field("app") String app,
            @Field("versionapp") String versionapp,
            @Field("versiondb") String versiondb);

}
