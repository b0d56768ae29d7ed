/*
 * Shows a title-less, non-cancelable dialog whose title, message and button text come from a
 * parcelable MessageInfo passed in the fragment arguments. showOnce guards against stacking copies
 * by looking up the tag in the FragmentManager, then show packs the arguments into a Bundle and
 * adds the fragment. After the view is inflated, setUpViews reads the same keys back and fills the
 * views. Tapping the button sends an analytics event built by DialogCreator from the error flag,
 * screen name and displayed strings, then dismisses.
 */
package com.priviza.rheinwerk_reader.utility.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.utility.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * The tag acts as the duplicate key: a new dialog is added only when no fragment has this tag
     * or the existing one is not visible, otherwise the call does nothing.
     */
    public static void showOnce(boolean isErrorDialog, String screenName, MessageInfo messageInfo,
                                FragmentManager fm, String tag) {
        AlertDialogFragment previousAlertDialogFragment = (AlertDialogFragment)
                fm.findFragmentByTag(tag);
        if (previousAlertDialogFragment == null || !previousAlertDialogFragment.isVisible()) {
            show(isErrorDialog, screenName, messageInfo, fm, tag);
        }
    }

    private static void show(boolean isErrorDialog, String screenName, MessageInfo messageInfo,
                             FragmentManager fm, String tag) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        // These key strings must match the ones read in setUpViews, and storing them in the Bundle
        // lets them survive fragment recreation.
        args.putParcelable("message_info", messageInfo);
        args.putBoolean("KEY_ERROR_DIALOG", isErrorDialog);
        args.putString("KEY_SCREEN_NAME", screenName);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle);
        // With cancel disabled, back presses and outside taps do nothing, so the accept button is
        // the only way to close the dialog.
        fragment.setCancelable(false);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(fragment, tag);
        // Committing this way avoids an exception when called after the activity saved its state,
        // but the add may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpViews(view);
    }

    private void setUpViews(final View fragmentView) {
        GoogleAnalyticManager gam = GoogleAnalyticManager.getInstance(getContext());
        TextView titleTextView = fragmentView.findViewById(R.id.dialog_title);
        TextView messageTextView = fragmentView.findViewById(R.id.dialog_message);
        Button acceptButton = fragmentView.findViewById(R.id.dialog_accept_button);

        MessageInfo messageInfo = getArguments().getParcelable("message_info");
        final boolean isErrorDialog = getArguments().getBoolean("KEY_ERROR_DIALOG", false);
        final String screenName = getArguments().getString("KEY_SCREEN_NAME");

        // A null MessageInfo leaves the title and message empty and labels the button "OK".
        final String title = messageInfo != null ? messageInfo.getTitle() : "";
        titleTextView.setText(title);

        final String message = messageInfo != null ? messageInfo.getMessage() : "";
        messageTextView.setText(message);

        final String acceptText = messageInfo != null ? messageInfo.getButtonText() : "OK";
        acceptButton.setText(acceptText);
        acceptButton.setOnClickListener(view -> {
            // The event reuses the exact strings shown on screen, so the analytics label matches
            // what the user saw.
            gam.sendEvent(DialogCreator.getCategory(isErrorDialog),
                    DialogCreator.getAction(isErrorDialog, screenName, acceptText),
                    DialogCreator.getLabel(title, message));
            dismiss();
        });
    }

}
