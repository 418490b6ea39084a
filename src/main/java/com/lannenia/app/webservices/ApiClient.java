package com.lannenia.app.webservices;

import android.os.Handler;
import android.os.Looper;

import com.lannenia.app.utils.Constants;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the app's services: the main server, the medical records, the
 * phone verification (Twilio) and the directions (Google Maps) services. All of them answer at the
 * server URL of Constants, read again on every call, so a changed setting takes effect for the
 * next client. Callbacks run on the main thread, as Retrofit does on a phone.
 */
public class ApiClient {

    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Hands each callback to the main looper.
     */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private static Retrofit retrofit;
    private static String retrofitUrl;

    /**
     * The client of the main server (users, filters, doctors, hospitals, reviews).
     */
    public static Retrofit getClient() {
        return getRetrofit();
    }

    /**
     * The client of the medical records service.
     */
    public static Retrofit getClientRecords() {
        return getRetrofit();
    }

    /**
     * The client of the phone verification service.
     */
    public static Retrofit getClientTwilio() {
        return getRetrofit();
    }

    /**
     * The client of the directions service.
     */
    public static Retrofit getClientGoogleMap() {
        return getRetrofit();
    }

    /**
     * Returns the client for the current server URL, building a new one when the URL changed.
     */
    private static synchronized Retrofit getRetrofit() {
        String url = Constants.SERVER_URL;
        if (retrofit == null || !url.equals(retrofitUrl)) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }
}
