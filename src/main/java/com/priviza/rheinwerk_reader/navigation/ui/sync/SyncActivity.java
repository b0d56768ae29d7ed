/*
 * An activity that takes an optional user and an optional list of expired subscriptions from its
 * intent and passes both to the SyncFragment it creates as its main fragment. startSyncActivity
 * packs these extras and starts it, and the overrides supply the fragment, the layout and the
 * screen name.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data synchronisation screen; hosts SyncFragment.
 */
public class SyncActivity extends BaseActivity {

    private static final String EXTRA_USER = "user-key";
    private static final String EXTRA_EXPIRED = "expired-subscriptions";

    public static void startSyncActivity(Activity activity, @Nullable User user, @Nullable List<Subscription> expiredSubscriptions) {
        Intent intent = new Intent(activity, SyncActivity.class);
        intent.putExtra(EXTRA_USER, user);
        // A null list is left out of the intent, so createMainFragment then reads null for it.
        if (expiredSubscriptions != null) {
            intent.putParcelableArrayListExtra(EXTRA_EXPIRED, new ArrayList<>(expiredSubscriptions));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the base class's dataManager, which the token-expired handling uses.
        App.getAppComponent().inject(this);
        // Injection comes before this call, so the field is already set when super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createMainFragment() {
        User user = getIntent().getParcelableExtra(EXTRA_USER);
        List<Subscription> expired = getIntent().getParcelableArrayListExtra(EXTRA_EXPIRED);
        // This activity always passes true as the third argument.
        return SyncFragment.newInstance(user, expired, true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sync;
    }

    @Override
    public String getScreenName() {
        return "Data-Synchronization";
    }
}
