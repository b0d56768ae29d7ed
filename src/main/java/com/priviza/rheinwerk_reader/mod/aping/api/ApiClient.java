package com.priviza.rheinwerk_reader.mod.aping.api;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.mod.aping.api.network.TLSSocketFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client per base URL for the app's REST server. Every request passes the shared
 * HostSelectionInterceptor, which is re-pointed at the given base URL on each call.
 */
public final class ApiClient {

    private static final int REQUEST_TIMEOUT = 60;
    private static final Map<String, Retrofit> clients = new HashMap<>();

    private ApiClient() {
    }

    public static synchronized Retrofit getRetrofitClient(String baseUrl) {
        HostSelectionInterceptor interceptor = HostSelectionInterceptor.getInstant(baseUrl);
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
            // Force TLS 1.2 on older Android versions where it is not enabled by default
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, null);
                    httpClient.sslSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));
                    httpClient.connectionSpecs(Arrays.asList(
                            new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build(),
                            ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
                } catch (Exception exc) {
                    Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
                }
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
            clients.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * The one server setting: when the system property reader.server (e.g. http://127.0.0.1:8080)
     * is set, the url's scheme, host and port are replaced by its; otherwise the url is returned
     * unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("reader.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
