/*
 * Rewrites each outgoing OkHttp request onto the scheme and host of the current base URL, adds an
 * x-project header, and reacts to the response. Any unsuccessful status is reported to analytics.
 * A 403 either posts a device-inactive event on the EventBus, or triggers a synchronous re-login
 * with the stored credentials and one retry with the new token. Instances come only from
 * getInstance, which always sets the base URL first, so scheme and host are filled before any
 * request is intercepted.
 */
package com.priviza.rheinwerk_reader.mod.aping.api.network;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.aping.BookApi;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.utility.UtilityApp;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;
import com.priviza.rheinwerk_reader.utility.utils.PreferenceUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

import timber.log.Timber;

public final class HostSelectionInterceptor implements Interceptor {

    /**
     * One instance is shared by every caller of getInstance, and so is its base URL.
     */
    private static HostSelectionInterceptor instance;

    private HostSelectionInterceptor() {

    }

    private String scheme, host, baseUrl;

    /**
     * HttpUrl.parse returns null for text it cannot parse, and the next line then fails with a
     * NullPointerException.
     */
    public void changeBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;

        HttpUrl newHttpUrl = HttpUrl.parse(baseUrl);
        scheme = newHttpUrl.scheme();
        host = newHttpUrl.host();
    }


    /**
     * Each call replaces the base URL of the shared instance, which also changes it for requests
     * already using this interceptor.
     */
    public static HostSelectionInterceptor getInstance(String baseUrl) {
        if (instance == null) {
            instance = new HostSelectionInterceptor();
        }
        instance.changeBaseUrl(baseUrl);
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Only scheme and host are replaced, so the path and query of the request are kept, e.g. a
        // request for /books?id=1 goes to that path on the base URL's host.
        HttpUrl newUrl = request.url().newBuilder()
                .scheme(scheme)
                .host(host)
                .build();
        request = request.newBuilder()
                .url(newUrl)
                .build();

        request = request.newBuilder().build();
        request = request.newBuilder().header("x-project", "sap-press").build();
        Response response = chain.proceed(request);
        // Any status outside 200–299 is reported with the rewritten URL and the numeric code as
        // text.
        if (!response.isSuccessful()) {
            sendGAError(newUrl.toString(), String.valueOf(response.code()));
        }
        if (response.code() == 403) {
            String responseBody = accessResponseBody(response.body());
            // The body text decides the case: only a 403 whose body contains this phrase means the
            // device is inactive, and then no token refresh is tried.
            if (responseBody.contains("Device is inactive")) {
                EventBus.getDefault().post(new DeviceInActiveEvent());
            } else {
                // Only whether a token exists is logged, not its value.
                Timber.d("Device current token present: " + (DownloadPreference.getInstance().getAccessToken() != null));
                UserCredential userCredentials = DownloadPreference.getInstance().getUserCredentials();
                if (userCredentials != null) {
                    // The token call runs synchronously on the thread that is running this
                    // request, using a client built for the stored base URL.
                    Call<AuthToken> call = ApiClient.getRetrofitClient(baseUrl).create(BookApi.class).getTokenSync(userCredentials);
                    retrofit2.Response<AuthToken> executeToken = call.execute();
                    if (executeToken.isSuccessful()) {
                        AuthToken tData = executeToken.body();
                        Timber.d("Device new token received: " + (tData.getToken() != null));
                        PreferenceUtil.storeAuthenticationData(tData);
                        // The request is retried once only, with the new token; a second 403 is
                        // returned without another refresh. The first 403 is closed before that.
                        request = request.newBuilder().header("Authorization", DownloadPreference.getInstance().getAccessToken()).build();
                        response.close();
                        response = chain.proceed(request);
                    } else {
                        // If login fails, the original 403 response is still returned to the
                        // caller after the event is posted.
                        EventBus.getDefault().post(new TokenExpiredEvent());
                    }
                } else
                    EventBus.getDefault().post(new TokenExpiredEvent());
            }
        }
        return response;
    }


    // Reads the body from a copy of the buffer so the response stays readable
    private String accessResponseBody(ResponseBody source) throws IOException {
        // request(Long.MAX_VALUE) makes the source load the whole body into its buffer before it
        // is copied.
        BufferedSource responseBody = source.source();
        responseBody.request(Long.MAX_VALUE);
        Buffer buffer = responseBody.buffer();
        return buffer.clone().readString(Charset.forName("UTF-8"));
    }

    /**
     * Sends an "Error-Interface" analytics event that uses the URL as action and the status code
     * as label.
     */
    private void sendGAError(String api, String statusCode) {
        GoogleAnalyticManager googleAnalyticManager = GoogleAnalyticManager.getInstance(UtilityApp.getContext());
        googleAnalyticManager.sendEvent("Error-Interface", api, statusCode);
    }

}
