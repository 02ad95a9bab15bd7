/*
 * Builds, once and lazily, the Retrofit client for ApiService. Its base URL comes from the
 * manifest meta-data, and an OkHttp interceptor adds the app id and key, the device's IMEI and
 * Android id and, once there is one, the user's uid as query parameters to each request, and sets
 * the User-Agent header.
 */
package com.garrezo.minisdk.net;

import android.content.Context;

import com.garrezo.minisdk.core.AppConfig;
import com.garrezo.minisdk.core.ContextProvider;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.util.MetaUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /**
     * The game's manifest meta-data that holds the server's base URL.
     */
    public static final String SERVER_URL_KEY = "HK_SERVER_URL";

    /**
     * Public and not final, so it can be set back to null, which makes the next getApiService
     * build a new client.
     */
    public static ApiService apiService;

    /**
     * Built on first use, after SdkCore.init has stored the context.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            Context context = ContextProvider.getContext();
            // The interceptor reads these values on every request, not at build time, so a uid
            // that is known only later still goes on later requests.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl.Builder url = request.url().newBuilder()
                        .addQueryParameter("appId", String.valueOf(AppConfig.getAppId()))
                        .addQueryParameter("appKey", AppConfig.getAppKey())
                        .addQueryParameter("imei", DeviceInfo.getImei(context))
                        .addQueryParameter("androidId", DeviceInfo.getAndroidId(context));
                String uid = UserService.currentUid();
                if (uid != null) {
                    url.addQueryParameter("uid", uid);
                }
                return chain.proceed(request.newBuilder().url(url.build())
                        .header("User-Agent", DeviceInfo.getUserAgent(context)).build());
            }).build();
            // Retrofit rejects a null base URL, which MetaUtils gives when the key is missing.
            apiService = new Retrofit.Builder()
                    .baseUrl(MetaUtils.getString(context, SERVER_URL_KEY))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

}
