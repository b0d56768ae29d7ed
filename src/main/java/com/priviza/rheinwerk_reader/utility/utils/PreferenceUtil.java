package com.priviza.rheinwerk_reader.utility.utils;

import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.utility.preferences.DownloadPreference;

public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    /**
     * Stores the session of a fresh token: the Authorization header value "Token &lt;token&gt;" and
     * the user's API key (the key that book content keys are encrypted with).
     */
    public static void storeAuthenticationData(AuthToken authToken) {
        DownloadPreference preference = DownloadPreference.getInstance();
        preference.saveAccessToken("Token " + authToken.getToken());
        if (authToken.getApiKey() != null) {
            preference.saveApiKey(authToken.getApiKey());
        }
    }
}
