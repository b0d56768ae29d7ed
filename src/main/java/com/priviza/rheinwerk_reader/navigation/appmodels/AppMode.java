/*
 * Reads and writes three persisted settings, the app mode, debug mode and reduced timing, through
 * DataManager and the injected context, and maps the mode to an API base URL. The mode is stored
 * as its enum name and read back with Mode.valueOf. Changing the mode also rewrites the base URL
 * in HostSelectionInterceptor, so later requests go to the matching host. The constructor injects
 * from App's component and fails if App.onCreate has not run.
 */
package com.priviza.rheinwerk_reader.navigation.appmodels;

import android.content.Context;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

import javax.inject.Inject;

public class AppMode {

    /**
     * This name and the password below form the fixed pair that shouldOpenAppMode checks.
     */
    private String USER_NAME_SPECIAL = "PAS-TEST";
    private String PASS_WORD_SPECIAL = "YOUR_SPECIAL_PASSWORD";

    public enum Mode {
        STANDARD,
        TEST_MODE,
    }

    @Inject
    DataManager dataManager;

    @Inject
    Context context;

    @Inject
    HostSelectionInterceptor hostSelectionInterceptor;

    public AppMode() {
        App.getAppComponent().inject(this);
    }

    private boolean isTestMode() {
        // valueOf throws IllegalArgumentException if the stored string is not a constant name and
        // NullPointerException if it is null.
        return Mode.valueOf(dataManager.getAppMode(context)) == Mode.TEST_MODE;
    }

    public Mode getAppMode() {
        return Mode.valueOf(dataManager.getAppMode(context));
    }

    public void setAppMode(Mode mode) {
        // The mode is stored first, then the interceptor is switched: TEST_MODE picks the
        // alternate host and STANDARD the default one.
        dataManager.setAppMode(context, mode);
        String baseUrl = ApiClient.serverUrl(mode == Mode.TEST_MODE ?
                "https://next-api.reader.example/v1/" :
                "https://api.reader.example/v1/");
        hostSelectionInterceptor.changeBaseUrl(baseUrl);
    }

    public boolean isDebugMode() {
        return dataManager.isDebugMode(context);
    }

    public void setDebugMode(boolean enabled) {
        dataManager.setDebugMode(context, enabled);
    }

    public boolean isReducedTiming() { return dataManager.isReducedTiming(context); }
    public void setReducedTiming(boolean enabled) { dataManager.setReduceTiming(context, enabled); }

    public boolean shouldOpenAppMode(String username, String pass) {
        // Exact, case-sensitive match on both values; a null username or pass gives false, because
        // equals is called on the fields.
        return (USER_NAME_SPECIAL.equals(username)) && PASS_WORD_SPECIAL.equals(pass);
    }

    /**
     * Gives the same URL as setAppMode for the stored mode but does not touch the interceptor.
     */
    public String getEndPointUrl() {
        return ApiClient.serverUrl(isTestMode() ? "https://next-api.reader.example/v1/" : "https://api.reader.example/v1/");
    }
}
