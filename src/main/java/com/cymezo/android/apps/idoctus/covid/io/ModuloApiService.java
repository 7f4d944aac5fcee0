/*
 * Declares the module web service calls for Retrofit. Retrofit turns each method into a POST
 * request, sends its parameters as a URL-encoded form body and parses the JSON reply into the
 * declared model. With the RxJava adapter, each returned Observable makes no request until
 * something subscribes to it.
 */
package com.cymezo.android.apps.idoctus.covid.io;

import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.SendDocumentoBibliotecaResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ModuloApiService {


    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_BANNER_CABECERA)
    Observable<BannerCabecera> getCabeceraModulo(
            @Field(ModuloApiConstants.PARAM_USER) String user,
            @Field(ModuloApiConstants.PARAM_PASS) String pass,
            @Field(ModuloApiConstants.PARAM_MODULE) String module,
            @Field(ModuloApiConstants.PARAM_IMG_STYLE) String image_style);

    /**
     * Sends six form fields. ModuloApiAdapter always fills tipo_documento with the same fixed
     * value.
     */
    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_SEND_DOCUMENTO)
    Observable<MailResponse> sendDocumento(
            @Field(ModuloApiConstants.PARAM_USER) String user,
            @Field(ModuloApiConstants.PARAM_PASS) String pass,
            @Field(ModuloApiConstants.PARAM_TITULO) String title,
            @Field(ModuloApiConstants.PARAM_URL) String url,
            @Field(ModuloApiConstants.PARAM_DESTINATION) String mail,
            @Field("tipo_documento") String tipo_documento);

    /**
     * Unlike the other two calls, this one sends no user credentials. It sends only the document
     * id, phone number and uid, under literal field names instead of constants.
     */
    @FormUrlEncoded
    @POST(ModuloApiConstants.URL_SEND_DOCUMENTO_BIBLIOTECA)
    Observable<SendDocumentoBibliotecaResponse> sendDocumentoBiblioteca(
            @Field("documentId") String documentoId,
            @Field("phoneNumber") String phoneNumber,
            @Field("uid") String uid);



}
