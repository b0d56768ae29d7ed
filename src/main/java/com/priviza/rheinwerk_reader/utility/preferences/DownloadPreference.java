/*
 * A singleton over the SharedPreferences file "download_preference"; init must run before any
 * other call. Strings are stored as given, while the credential object is round-tripped through
 * Gson JSON under its own key.
 */
package com.priviza.rheinwerk_reader.utility.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;

/**
 * Session data needed by network and download code: access token, API key and login credentials.
 */
public class DownloadPreference {

    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_API_KEY = "KEY_API_KEY";
    private static final String KEY_USER_CREDENTIALS = "KEY_USER_CREDENTIALS";

    private static DownloadPreference instance;
    private SharedPreferences prefs;

    public static synchronized DownloadPreference getInstance() {
        if (instance == null) {
            instance = new DownloadPreference();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("download_preference", Context.MODE_PRIVATE);
    }

    /**
     * The full Authorization header value ("Token ..."), or null when not logged in.
     */
    public String getAccessToken() {
        // The default is null rather than "". DownloadUtil.newCall skips the header in both cases.
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void saveAccessToken(String accessToken) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public void clearAccessToken() {
        prefs.edit().remove(KEY_ACCESS_TOKEN).apply();
    }

    public String getApiKey() {
        // Unlike the token, this defaults to "", which newCall also treats as absent.
        return prefs.getString(KEY_API_KEY, "");
    }

    public void saveApiKey(String apiKey) {
        prefs.edit().putString(KEY_API_KEY, apiKey).apply();
    }

    public void saveUserCredentials(UserCredential credential) {
        // Stores every field Gson serializes from the credential object.
        prefs.edit().putString(KEY_USER_CREDENTIALS, new Gson().toJson(credential)).apply();
    }

    public UserCredential getUserCredentials() {
        String json = prefs.getString(KEY_USER_CREDENTIALS, null);
        // Returns null when nothing was saved, including after deleteAllData.
        return json == null ? null : new Gson().fromJson(json, UserCredential.class);
    }

    public void deleteAllData() {
        prefs.edit().clear().apply();
    }
}
