/*
 * Holds one static helper that shows the device-deactivated dialog. On confirmation it clears all
 * local data and then opens the login screen.
 */
package com.priviza.rheinwerk_reader.navigation.util;

import android.app.Activity;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;

public final class LoginUtil {

    private LoginUtil() {
    }

    /**
     * Tells the user that this device was deactivated; confirming wipes all data and opens login.
     */
    public static void showDeviceInactiveHintAndLogout(String screenName, Activity activity) {
        // A finishing activity can no longer host the dialog, so the call does nothing then.
        if (activity.isFinishing()) return;
        // Created before the dialog so that the confirm callback can pass it on.
        DataManager dataManager = new DataManager(activity.getApplicationContext());
        DialogCreator.createMessageDialog(true, screenName, activity,
                activity.getString(R.string.device_inactive_title),
                activity.getString(R.string.device_inactive_message),
                null, () -> new ClearAllDataManager().clearData(() -> {
                    // Runs inside the callback of clearData, so the login screen opens only after
                    // the clear has reported back.
                    LoginActivity.clearAccessTokenAndStartLoginActivity(activity, dataManager);
                    activity.finish();
                }));
    }
}
