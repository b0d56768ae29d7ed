/*
 * Builds the app's alert dialogs from one themed builder and reports button presses to analytics.
 * Each public method returns early through cannotShow, wires its buttons through button(), which
 * fixes the analytics category, action and label when the dialog is built, and opens the dialog
 * through show(). One-button messages on a FragmentActivity go to AlertDialogFragment instead,
 * unless a callback is given. showNotEnoughSpaceDialog wraps the one-button dialog in a
 * DialogManager flag so that only one is open at a time.
 */
package com.priviza.rheinwerk_reader.utility.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.utility.R;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import java.util.List;

/**
 * The app's dialogs. None can be closed by back or an outside tap; every button press sends one
 * analytics event built from the shown texts, then dismisses, then runs the button's callback.
 */
public final class DialogCreator {

    /**
     * Button text used whenever a caller passes no text or null.
     */
    private static final String DEFAULT_BUTTON = "OK";

    public interface DialogCallback {
        void onClick();
    }

    public interface PausedDialogCallback {
        void onAbort();

        void onResume();
    }

    public interface LogoutCallback {
        void onLogout(boolean isCancelDownload);
    }

    private DialogCreator() {
    }

    public static AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle);
    }

    public static String getCategory(boolean isErrorDialog) {
        return isErrorDialog ? "Error-Message" : "Info-Message";
    }

    /**
     * Example: button "OK" on screen "Library" gives the action "OK (Library)".
     */
    public static String getAction(boolean isErrorDialog, String screenName, String buttonText) {
        return buttonText + " (" + screenName + ")";
    }

    /**
     * Example: title "Error" and message "No network" give "Error - No network"; an empty title
     * gives the message alone, or "" when it is null; an empty message gives the title.
     */
    public static String getLabel(String title, String message) {
        if (TextUtils.isEmpty(title)) return message == null ? "" : message;
        if (TextUtils.isEmpty(message)) return title;
        return title + " - " + message;
    }

    /**
     * A null context, or an Activity that is already finishing, gets no dialog, since a finishing
     * Activity cannot take a new window.
     */
    private static boolean cannotShow(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static DialogInterface.OnClickListener button(Context context, boolean isErrorDialog, String screenName,
                                                          String buttonText, String title, String message,
                                                          @Nullable DialogCallback callback) {
        // Runs when the button is pressed; the texts were captured when the dialog was built, so
        // the event reports what was on screen.
        return (dialog, which) -> {
            GoogleAnalyticManager.getInstance(context).sendEvent(getCategory(isErrorDialog),
                    getAction(isErrorDialog, screenName, buttonText), getLabel(title, message));
            dialog.dismiss();
            if (callback != null) callback.onClick();
        };
    }

    private static void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void createMessageDialog(boolean isErrorDialog, String screenName, Context context, String title, String message) {
        createMessageDialog(isErrorDialog, screenName, context, title, message, DEFAULT_BUTTON);
    }

    public static void createMessageDialog(boolean isErrorDialog, String screenName, Context context, String title,
                                           String message, String buttonText) {
        if (cannotShow(context)) return;
        // Example: a null button text becomes "OK" both on the button and in the analytics action.
        String text = buttonText != null ? buttonText : DEFAULT_BUTTON;
        // A FragmentActivity gets the fragment-based dialog, with the title passed as its last
        // argument; any other context falls back to the plain dialog without a callback.
        if (context instanceof FragmentActivity) {
            AlertDialogFragment.showOnce(isErrorDialog, screenName, new MessageInfo(title, message, text),
                    ((FragmentActivity) context).getSupportFragmentManager(), title);
        } else {
            createMessageDialog(isErrorDialog, screenName, context, title, message, text, null);
        }
    }

    /**
     * Always a plain AlertDialog, also on a FragmentActivity, because only this path can carry a
     * button callback.
     */
    public static void createMessageDialog(boolean isErrorDialog, String screenName, Context context, String title,
                                           String message, @Nullable String buttonText, @Nullable DialogCallback onButton) {
        if (cannotShow(context)) return;
        String text = buttonText != null ? buttonText : DEFAULT_BUTTON;
        show(getDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(text, button(context, isErrorDialog, screenName, text, title, message, onButton)));
    }

    public static void createMessage2ButtonDialog(boolean isErrorDialog, String screenName, Context context, String title,
                                                  String message, String positiveText, String negativeText,
                                                  DialogCallback onPositive) {
        if (cannotShow(context)) return;
        // The negative button has no callback: it only logs its event and closes the dialog.
        show(getDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, button(context, isErrorDialog, screenName, positiveText, title, message, onPositive))
                .setNegativeButton(negativeText, button(context, isErrorDialog, screenName, negativeText, title, message, null)));
    }

    public static void createPausedDownloadDialog(String screenName, Context context, String title, String message,
                                                  String backText, String abortText, String resumeText,
                                                  PausedDialogCallback callback) {
        if (cannotShow(context)) return;
        // callback must not be null, since the method references below are bound as soon as the
        // dialog is built; the neutral button only logs and closes.
        show(getDialogBuilder(context).setTitle(title).setMessage(message)
                .setNeutralButton(backText, button(context, false, screenName, backText, title, message, null))
                .setNegativeButton(abortText, button(context, false, screenName, abortText, title, message, callback::onAbort))
                .setPositiveButton(resumeText, button(context, false, screenName, resumeText, title, message, callback::onResume)));
    }

    public static void createFullSubscriptionsDialog(Activity activity, List<Subscription> subscriptions, String screenName) {
        if (cannotShow(activity)) return;
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new FullSubscriptionDialogAdapter(subscriptions));
        String title = activity.getString(R.string.dialog_subscriptions_title);
        String close = activity.getString(R.string.Close);
        // The empty message makes the analytics label the title alone.
        show(getDialogBuilder(activity).setTitle(title).setView(recyclerView)
                .setPositiveButton(close, button(activity, false, screenName, close, title, "", null)));
    }

    /**
     * When downloads are running, the message says that logging out cancels them and the callback
     * receives true.
     */
    public static void createLogoutDialog(String screenName, Activity activity, String title, String message,
                                          LogoutCallback callback, Class<?> downloadServiceClass) {
        if (cannotShow(activity)) return;
        // Read once when the dialog is built; the value passed to onLogout stays the same if the
        // service stops or starts before the tap.
        boolean isCancelDownload = Util.isMyServiceRunning(activity, downloadServiceClass);
        String fullMessage = isCancelDownload
                ? message + "\n\n" + activity.getString(R.string.dialog_logout_cancel_downloads) : message;
        String logout = activity.getString(R.string.dialog_button_logout);
        String cancel = activity.getString(R.string.dialog_button_cancel);
        // fullMessage also feeds the analytics label, so the event records whether the note about
        // cancelled downloads was shown.
        show(getDialogBuilder(activity).setTitle(title).setMessage(fullMessage)
                .setPositiveButton(logout, button(activity, false, screenName, logout, title, fullMessage,
                        () -> callback.onLogout(isCancelDownload)))
                .setNegativeButton(cancel, button(activity, false, screenName, cancel, title, fullMessage, null)));
    }

    /**
     * Shown once even when several downloads fail for lack of space at the same time.
     */
    public static void showNotEnoughSpaceDialog(String screenName, Activity activity) {
        DialogManager dialogManager = DialogManager.getInstance();
        // The flag is read and set only after cannotShow passes, so a dialog that is not shown
        // never leaves the flag on.
        if (cannotShow(activity) || dialogManager.isShowing(DialogManager.NOT_ENOUGH_SPACE)) return;
        dialogManager.setShowing(DialogManager.NOT_ENOUGH_SPACE, true);
        // The callback variant is used so that pressing the button clears the flag; the null text
        // makes the button read "OK".
        createMessageDialog(true, screenName, activity, activity.getString(R.string.dialog_not_enough_space_title),
                activity.getString(R.string.dialog_not_enough_space_message), null,
                () -> dialogManager.setShowing(DialogManager.NOT_ENOUGH_SPACE, false));
    }
}
