/*
 * Retrofit interface for the acne module's form-encoded POST calls. Each method's path and field
 * names come from ModuloApiConstants. Each returns an RxJava Observable that makes the request
 * when subscribed and emits the parsed body.
 */
package com.cymezo.android.apps.idoctus.acne.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Web services of the acne module. Every call identifies the user by mail and (ciphered)
 * password, as the callers pass them.
 */
public interface ModuloApiService {

    /**
     * image_style is sent as it is and chooses which image variant the header returns.
     */
    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_BANNER_CABECERA)
    Observable<BannerCabecera> getCabeceraModulo(
            @Field(ModuloApiConstants.PARAM_USER) String user,
            @Field(ModuloApiConstants.PARAM_PASS) String pass,
            @Field(ModuloApiConstants.PARAM_MODULE) String module,
            @Field(ModuloApiConstants.PARAM_IMG_STYLE) String image_style);

    /**
     * Returns the whole list of expert answers for the given module.
     */
    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_RESPUESTAS_EXPERTAS)
    Observable<List<RespuestasExpertas>> getRespuestasExpertas(
            @Field(ModuloApiConstants.PARAM_USER) String user,
            @Field(ModuloApiConstants.PARAM_PASS) String pass,
            @Field(ModuloApiConstants.PARAM_MODULE) String module);

    /**
     * id is the document to send and mail is the destination address. The reply body is only a
     * status.
     */
    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_SEND_DOCUMENTO)
    Observable<MailResponse> sendDocumento(
            @Field(ModuloApiConstants.PARAM_USER) String user,
            @Field(ModuloApiConstants.PARAM_PASS) String pass,
            @Field(ModuloApiConstants.PARAM_DESTINATION) String mail,
            @Field(ModuloApiConstants.PARAM_ID) int id,
            @Field(ModuloApiConstants.PARAM_MODULE) String module);

}
