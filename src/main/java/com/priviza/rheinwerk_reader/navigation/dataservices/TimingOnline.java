package com.priviza.rheinwerk_reader.navigation.dataservices;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.network.TLSSocketFactory;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit client for the time endpoint. Both the OkHttp client and the Retrofit
 * instance are created on first use and reused afterwards.
 */
public class TimingOnline {

    private static OkHttpClient okHttpClient = null;
    private static Retrofit retrofit = null;
    /**
     * This value is in seconds and applies separately to the connect, read and write timeouts.
     */
    private static int REQUEST_TIMEOUT = 60;

    public static Retrofit getClient(Context context) {
        if (okHttpClient == null)
            initOkHttp(context);

        // Retrofit requires the base URL to end with a slash. Because the scheme is plain http,
        // CLEARTEXT stays in the connection specs below.
        if (retrofit == null) {
            // Setting the excluded modifiers replaces Gson's default of transient and static. That
            // is why those two are listed again here, and why final fields are skipped as well.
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

        // Force TLS 1.2 on older Android versions where it is not enabled by default
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // This block runs only below API 22. On any failure the error is logged and the
                // client keeps OkHttp's default socket factory and connection specs.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Passing null arguments selects the platform's default key managers, trust
                // managers and random source.
                sc.init(null, null, null);
                httpClient.sslSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                // This is kept last so that plain http URLs, such as the base URL above, are still
                // allowed once custom specs are set.
                specs.add(ConnectionSpec.CLEARTEXT);

                httpClient.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        okHttpClient = httpClient.build();
    }
}
