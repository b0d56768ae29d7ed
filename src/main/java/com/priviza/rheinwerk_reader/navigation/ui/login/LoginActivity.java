package com.priviza.rheinwerk_reader.navigation.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity;

/**
 * Entry screen: hosts LoginFragment, and DeviceFragment when the device limit is reached.
 */
public class LoginActivity extends BaseActivity {

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Ends the session: the login form is shown instead of logging in again with the stored
     * credentials.
     */
    public static void clearAccessTokenAndStartLoginActivity(Context context, @Nullable DataManager dataManager) {
        if (dataManager != null) {
            dataManager.saveAutoLogin(false);
            dataManager.clearAccessToken();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createMainFragment() {
        return LoginFragment.newInstance();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    /**
     * The login screen is where an expired login leads anyway.
     */
    @Override
    protected boolean shouldHandleTokenExpiredEvent() {
        return false;
    }
}
