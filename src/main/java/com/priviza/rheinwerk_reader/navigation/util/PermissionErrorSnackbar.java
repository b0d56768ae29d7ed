/*
 * Builds a long snackbar for refused storage access but does not show it; the caller calls show.
 * Its action opens this app's details page in the system settings.
 */
package com.priviza.rheinwerk_reader.navigation.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.priviza.rheinwerk_reader.navigation.R;

/**
 * Urges the user to allow storage access in the app's system settings after it was refused for
 * good.
 */
public class PermissionErrorSnackbar {

    public Snackbar getPermissionErrorSnackbar(@Nullable View view, Activity activity) {
        // Without a view, the activity's content root serves as the anchor, so the caller may pass
        // null.
        View anchor = view != null ? view : activity.findViewById(android.R.id.content);
        // The package URI names this app, so the settings page opens on the app's own entry.
        return Snackbar.make(anchor, R.string.permission_storage_denied, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings, v -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()))));
    }
}
