package com.priviza.rheinwerk_reader.navigation.ui.base;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Switches from the loading view to the content view. Both views may be null once the fragment's
 * view is destroyed.
 */
public final class MyLceAnimator {

    private MyLceAnimator() {
    }

    public static void showContent(@Nullable View loadingView, @Nullable View contentView) {
        if (contentView != null && contentView.getVisibility() != View.VISIBLE) {
            contentView.setAlpha(0f);
            contentView.setVisibility(View.VISIBLE);
            contentView.animate().alpha(1f).setDuration(200).start();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
