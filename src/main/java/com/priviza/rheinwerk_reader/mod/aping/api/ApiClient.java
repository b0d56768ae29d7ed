package com.priviza.rheinwerk_reader.mod.aping.api;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.mod.aping.api.network.TLSSocketFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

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
        HostSelectionInterceptor interceptor = HostSelectionInterceptor.getInstance(baseUrl);
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
            TLSSocketFactory.enableTls12(httpClient);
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
