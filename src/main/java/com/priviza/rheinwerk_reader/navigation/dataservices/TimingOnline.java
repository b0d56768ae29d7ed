/*
 * Lazily builds one Retrofit client for a time service and caches it, together with the single
 * OkHttpClient it runs on, in static fields. getClient creates the OkHttpClient first, because the
 * Retrofit builder is handed that instance, and later calls reuse both objects unchanged. Calls
 * can be returned as RxJava 3 types and bodies are mapped with Gson.
 */
package com.priviza.rheinwerk_reader.navigation.dataservices;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.network.TLSSocketFactory;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TimingOnline {

    private static OkHttpClient okHttpClient = null;
    private static Retrofit retrofit = null;
    /**
     * Value in seconds: connect, read and write each get their own 60 s limit, so one slow call
     * can wait in more than one phase.
     */
    private static int REQUEST_TIMEOUT = 60;

    public static Retrofit getClient(Context context) {
        if (okHttpClient == null)
            initOkHttp(context);

        // Retrofit requires the base URL to end with a slash. Because the scheme is plain http,
        // CLEARTEXT stays in the connection specs that TLSSocketFactory.enableTls12 sets.
        if (retrofit == null) {
            // Gson writes fields that are null and skips fields marked final, transient or static,
            // so such model fields are neither filled from JSON nor written to it.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(ApiClient.serverUrl("http://worldclockapi.com/"))
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .serializeNulls()
                            .excludeFieldsWithModifiers(
                                    Modifier.FINAL,
                                    Modifier.TRANSIENT,
                                    Modifier.STATIC
                            ).create()));

            retrofit = builder.build();
        }

        return retrofit;
    }

    private static void initOkHttp(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);

        // TLS settings go onto the builder before build(), because changes made to the builder
        // later would not reach okHttpClient.
        TLSSocketFactory.enableTls12(httpClient);

        okHttpClient = httpClient.build();
    }
}
