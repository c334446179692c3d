/*
 * Lazily builds one shared OkHttpClient and one Retrofit instance and keeps them in static fields,
 * so every later call to getApiService returns the same objects. The Retrofit instance wraps that
 * HTTP client and a lenient Gson converter, and AdManager uses it to create its ad service.
 */
package com.quaredex.sup.myads;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaredex.sup.StringDecoder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdApiClient {
    public static OkHttpClient httpClient;
    public static Retrofit apiService;

    /**
     * Built once, with redirects followed, the response cache off, and 10-second connect, write
     * and read timeouts.
     */
    private static OkHttpClient createHttpClient(Context context, boolean debug) {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                    .followRedirects(true)
                    .cache(null);
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);

            httpClient = builder.build();
        }
        return httpClient;
    }

    public static Retrofit getApiService(Context context, boolean debug) {
        if (apiService == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            // The base URL comes from StringDecoder when the instance is first built, and later
            // calls reuse it unchanged.
            apiService = new Retrofit.Builder()
                    .baseUrl(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .client(createHttpClient(context, debug))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return apiService;
    }
}
