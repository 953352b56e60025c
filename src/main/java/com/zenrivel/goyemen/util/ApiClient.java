/*
 * Creates the Retrofit-backed ApiService used for network calls. All requests share one OkHttp
 * client, one logging interceptor and one lenient Gson instance. getApiService builds a new
 * Retrofit against Urls.URL on each call and stores it in the static field before creating the
 * service.
 */
package com.zenrivel.goyemen.util;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrivel.goyemen.BuildConfig;
import com.zenrivel.goyemen.api.ApiService;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * In a debug build, logs headers and full bodies of every request and response; a release build
     * logs nothing.
     */
    static private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    /**
     * The same 60 seconds caps reading, connecting and the whole call, so a slow request fails
     * after at most one minute.
     */
    private static long timeoutSeconds = 60;
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(loggingInterceptor)
            .build();


    /**
     * Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();
    private static Retrofit retrofit = null;

    private static Retrofit buildRetrofit() {
        try {
            // Retrofit asks converter factories in the order they were added and uses the first
            // one that can handle a type.
            retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(Urls.URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Exception e) {
            // After a failure the exception is printed and the field's previous value, which may
            // be null, is returned.
            e.printStackTrace();
        }

        return retrofit;
    }

    public static ApiService getApiService() {
        return buildRetrofit().create(ApiService.class);
    }

}
