/*
 * Base for fragments whose layout holds a loading view and a content view, which subclasses switch
 * between through the show and hide methods. onViewCreated looks up both views and fails fast if
 * either id is missing. onDestroyView drops both references.
 */
package com.priviza.rheinwerk_reader.navigation.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priviza.rheinwerk_reader.navigation.R;

import java.util.Objects;

public abstract class BaseLoadingFragment extends Fragment {

    protected View loadingView;
    protected View contentView;

    @CallSuper
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing 0, 0 turns off the activity's pending enter and exit animation.
        if (this.getActivity() != null) {
            this.getActivity().overridePendingTransition(0, 0);
        }

        this.loadingView = view.findViewById(R.id.loadingView);
        this.contentView = view.findViewById(R.id.contentView);

        // Failing here with a clear message points at the layout, instead of a
        // NullPointerException surfacing later.
        Objects.requireNonNull(this.loadingView, "Loading view is null! Have you specified a loading view in your layout xml file? You have to give your loading View the id R.id.loadingView");
        Objects.requireNonNull(this.contentView, "Content view is null! Have you specified a content view in your layout xml file? You have to give your content View the id R.id.contentView");
    }

    /**
     * The null checks make this and the other show and hide calls no-ops between onDestroyView and
     * the next onViewCreated.
     */
    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideContent() {
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Both views are handed to MyLceAnimator, which sets how content replaces loading.
     */
    public void showContent() {
        this.animateContentViewIn();
    }

    private void animateContentViewIn() {
        MyLceAnimator.showContent(this.loadingView, this.contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views after its view is destroyed, which is why the
        // show and hide methods check for null.
        this.loadingView = null;
        this.contentView = null;
    }

}
