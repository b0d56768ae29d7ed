package com.priviza.rheinwerk_reader.navigation.util;

import android.app.Activity;
import android.content.Context;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;

/**
 * Error dialogs for failed server calls. A 403 gets none here: the network layer already turns it
 * into a token-expired or device-inactive event with its own dialog.
 */
public final class ApiErrorUtil {

    private ApiErrorUtil() {
    }

    public static void showApiErrorDialogNo403(String screenName, Activity activity, Context context, int statusCode, String message, DataManager dataManager) {
        if (statusCode == 403 || isGone(activity)) return;
        DialogCreator.createMessageDialog(true, screenName, activity, context.getString(R.string.api_error_title),
                context.getString(R.string.api_error_message, message, statusCode));
    }

    /**
     * The sync cannot go on after an error, so confirming returns to the login form, where the
     * user can try again.
     */
    public static void showApiErrorDialogInSynScreen(String screenName, Activity activity, Context context, int statusCode, String message, DataManager dataManager) {
        if (isGone(activity)) return;
        DialogCreator.createMessageDialog(true, screenName, activity, context.getString(R.string.api_error_title),
                context.getString(R.string.api_error_message, message, statusCode), null, () -> {
                    LoginActivity.clearAccessTokenAndStartLoginActivity(activity, dataManager);
                    activity.finish();
                });
    }

    private static boolean isGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
