/*
 * Connectivity helpers: a quick check of the active network, and a check that also asks the server
 * and reports the answer on the main thread. Every ping uses one OkHttp client with short
 * timeouts, built on first use. A further helper tells whether a given service class is running.
 */
package com.priviza.rheinwerk_reader.utility.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Util {

    /** The app's server; any HTTP answer from it means the device is online. */
    private static final String PING_URL = "https://api.reader.example/v1/";

    private static OkHttpClient pingClient;

    private Util() {
    }

    public interface OnlineCallback {
        void onResult(boolean isOnline);
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // This only says that a network is connected, not that the server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * Checks the connection and then pings the server; the callback runs on the main thread.
     */
    public static void isOnlineWithPingServer(Context context, OnlineCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!isOnline(context)) {
            // The result is posted even here, so the callback always runs later on the main thread
            // and never inside this call.
            main.post(() -> callback.onResult(false));
            return;
        }
        // The URL passes through ApiClient.serverUrl before it is used.
        Request request = new Request.Builder().url(ApiClient.serverUrl(PING_URL)).build();
        getPingClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                main.post(() -> callback.onResult(false));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Any answer counts as online, even an error status. The body is never read, so
                // closing the response frees the connection.
                response.close();
                main.post(() -> callback.onResult(true));
            }
        });
    }

    /**
     * Synchronized so that first calls made at the same time build only one client. The 5 s
     * connect and read timeouts make a server that does not answer end in onFailure instead of
     * leaving the callback waiting.
     */
    private static synchronized OkHttpClient getPingClient() {
        if (pingClient == null) {
            pingClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return pingClient;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // From Android O this list holds only the app's own services, which is enough for checking
        // one of its own.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
