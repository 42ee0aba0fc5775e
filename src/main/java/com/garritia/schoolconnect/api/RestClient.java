/*
 * Builds two OkHttp clients, one with one-minute timeouts and one with long upload timeouts. It
 * wraps them in six Retrofit AppApi instances over five host getters. The getters only return the
 * stored instances, so each returns null until setupRestClient has run. Every instance decodes
 * JSON with Gson and delivers callbacks through a main-thread Handler.
 */
package com.garritia.schoolconnect.api;

import android.os.Handler;
import android.os.Looper;

import com.garritia.schoolconnect.helper.AppConstants;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of AppApi, one per server host. setupRestClient is called once
 * from SchoolConnectApplication.
 */
public class RestClient {

    /**
     * One instance per getter; calling setupRestClient again replaces all six.
     */
    private static AppApi restClient;
    private static AppApi fileUploader;
    private static AppApi restClient2;
    private static AppApi restClient5;
    private static AppApi restClientHDFC;
    private static AppApi restClient6;

    public static void setupRestClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Uploads send up to ten files in one request, so they get much longer timeouts.
        OkHttpClient uploadClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();

        // restClient and fileUploader share the base host and differ only in their OkHttp client.
        restClient = create(AppConstants.getBaseHost(), okHttpClient);
        fileUploader = create(AppConstants.getBaseHost(), uploadClient);
        restClient2 = create(AppConstants.getBaseHost2(), okHttpClient);
        restClient5 = create(AppConstants.getBASE_MILES_WEB(), okHttpClient);
        restClientHDFC = create(AppConstants.getHDFCBaseHost(), okHttpClient);
        restClient6 = create(AppConstants.getBaseHost3(), okHttpClient);
    }

    private static AppApi create(String baseUrl, OkHttpClient client) {
        // Callbacks run on the main thread, as the screens that handle them expect.
        Executor mainThread = new Handler(Looper.getMainLooper())::post;
        // Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL path does not end
        // with "/", so each host getter has to return such a URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AppApi.class);
    }

    /**
     * Null until setupRestClient has run.
     */
    public static AppApi get() {
        return restClient;
    }

    public static AppApi getFileUploader() {
        return fileUploader;
    }

    public static AppApi get2() {
        return restClient2;
    }

    public static AppApi get5() {
        return restClient5;
    }

    public static AppApi getHDFC() {
        return restClientHDFC;
    }

    public static AppApi get6() {
        return restClient6;
    }
}
