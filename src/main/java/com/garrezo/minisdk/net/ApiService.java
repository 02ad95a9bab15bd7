/*
 * Declares the server's endpoints as Retrofit calls, each a form-encoded POST with the fields
 * named by @Field: device activation, new user and login, which answer with a UniqueUser, ad
 * events keyed by platform number and ad type, and play-duration reports in seconds.
 */
package com.garrezo.minisdk.net;

import com.garrezo.minisdk.user.UniqueUser;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The SDK's server; ApiClient adds the app, user and device facts to every request.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("device/activate")
    Call<Void> activate(@Field("tag") String tag);

    @FormUrlEncoded
    @POST("user/new")
    Call<UniqueUser> getUser(@Field("brand") String brand, @Field("model") String model);

    @FormUrlEncoded
    @POST("user/login")
    Call<UniqueUser> autoLogin(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("ad/unavailable")
    Call<Void> reportAdUnavailable(@Field("type") String type);

    @FormUrlEncoded
    @POST("ad/complete")
    Call<Void> reportRewardCompleted(@Field("platform") int platform, @Field("type") String type);

    @FormUrlEncoded
    @POST("ad/click")
    Call<Void> reportAdClick(@Field("platform") int platform, @Field("type") String type);

    /**
     * source is the number the game passes when showing a reward video; interstitial shows send 0,
     * as SdkCoreTest checks.
     */
    @FormUrlEncoded
    @POST("ad/show")
    Call<Void> reportAdShow(@Field("platform") int platform, @Field("type") String type,
                            @Field("source") int source);

    @FormUrlEncoded
    @POST("stats/duration")
    Call<Void> reportPlayDuration(@Field("seconds") long seconds);

}
