/*
 * Declares the two POST endpoints as Retrofit methods. Each argument is sent as a form-encoded
 * field named by an ApiConstants entry, and the reply is emitted as an RxJava Observable of the
 * parsed entity.
 */
package com.cymezo.core.idoctus.io;

import com.cymezo.core.idoctus.io.entities.BannerResponse;
import com.cymezo.core.idoctus.io.entities.VersionResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface IdoctusApiService {

    /**
     * app, versionapp and versiondb go in the form body next to the query string already in the
     * path.
     */
    @FormUrlEncoded
    @POST(ApiConstants.URL_VERSION_DB)
    Observable<VersionResponse> getVersionPlus(
            @Field(ApiConstants.PARAM_APP) String app,
            @Field(ApiConstants.PARAM_VERSION_APP) String versionapp,
            @Field(ApiConstants.PARAM_VERSION_DB) String versiondb
    );

    /**
     * All five values, including the width, are sent as strings.
     */
    @FormUrlEncoded
    @POST(ApiConstants.URL_ADS_PRO)
    Observable<BannerResponse> getBanner(
            @Field(ApiConstants.PARAM_ADS_AFFILIATE) String affiliate_name,
            @Field(ApiConstants.PARAM_ADS_ZONE) String zone_name,
            @Field(ApiConstants.PARAM_ADS_UID) String uid,
            @Field(ApiConstants.PARAM_ADS_OS) String os,
            @Field(ApiConstants.PARAM_ADS_WIDTH) String w
    );
}
