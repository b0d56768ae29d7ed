/*
 * Shows a dialog where the user picks test or live mode and turns debug mode and reduced timing on
 * or off, starting from the values in the injected AppMode. While the dialog is open, the choices
 * are kept only in the fields mode, isDebugMode and isReducedTiming. They are written to AppMode
 * only when OK is pressed, so closing the dialog any other way leaves AppMode unchanged. onCreate
 * must inject AppMode before onCreateDialog reads it. After saving, OK runs the callback,
 * dismisses the dialog and sends an analytics event.
 */
package com.priviza.rheinwerk_reader.navigation.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import javax.inject.Inject;

public class DialogAppMode extends DialogFragment implements View.OnClickListener {


    private Switch debugMode;
    private RadioButton liveMode;
    private Switch reducedTiming;
    private RadioButton testMode;
    private TextView testEndPoint;
    private TextView liveEndPoint;
    private AppModeCallback callback;
    /**
     * The pending mode choice. onCreateDialog copies it from AppMode, onClick changes it, and the
     * OK handler saves it.
     */
    private AppMode.Mode mode;
    @Inject
    AppMode appMode;
    /**
     * Pending switch values. They are seeded from AppMode, updated by the switch listeners, and
     * saved only on OK.
     */
    private boolean isDebugMode = false;
    private boolean isReducedTiming = false;

    public static DialogAppMode newInstance(AppModeCallback callback) {

        Bundle args = new Bundle();

        DialogAppMode fragment = new DialogAppMode();
        // The callback is kept in a field, not in the arguments Bundle; a dialog that the system
        // restores without it closes in onCreate.
        fragment.callback = callback;
        fragment.setArguments(args);
        return fragment;
    }

    public interface AppModeCallback {
        void onClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so that appMode is set before onCreateDialog calls getAppMode and
        // the other getters.
        App.getAppComponent().inject(this);
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_test_mode, null);
        LinearLayout testContainer = view.findViewById(R.id.mode_test_container);
        LinearLayout liveContainer = view.findViewById(R.id.mode_live_container);
        testMode = view.findViewById(R.id.mode_test);
        liveMode = view.findViewById(R.id.mode_live);
        debugMode = view.findViewById(R.id.mode_debug);
        testEndPoint = view.findViewById(R.id.mode_test_text);
        liveEndPoint = view.findViewById(R.id.mode_live_text);
        reducedTiming = view.findViewById(R.id.mode_reduced_timing);
        // The endpoint texts are fixed strings and are not read from AppMode.
        testEndPoint.setText("https://test.ebook-api.example/v1/");
        liveEndPoint.setText("https://live.ebook-api.example/v1/");

        mode = appMode.getAppMode();
        // Only TEST_MODE and STANDARD check a button. Any other value leaves both unchecked, and
        // mode keeps that value, so OK writes it back unchanged.
        switch (mode) {
            case TEST_MODE:
                testMode.setChecked(true);
                liveMode.setChecked(false);
                break;
            case STANDARD:
                liveMode.setChecked(true);
                testMode.setChecked(false);
                break;
        }

        isDebugMode = appMode.isDebugMode();
        debugMode.setChecked(isDebugMode);

        isReducedTiming = appMode.isReducedTiming();
        reducedTiming.setChecked(isReducedTiming);

        // The radio button and its surrounding row both go to onClick, so tapping anywhere in the
        // row selects that mode.
        testMode.setOnClickListener(this);
        testContainer.setOnClickListener(this);

        liveMode.setOnClickListener(this);
        liveContainer.setOnClickListener(this);

        // The switch listeners change only the fields. Toggling a switch and then dismissing
        // without OK saves nothing.
        debugMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isDebugMode = isChecked;
        });

        reducedTiming.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isReducedTiming = isChecked;
        });

        GoogleAnalyticManager instance = GoogleAnalyticManager.getInstance(getContext());
        AlertDialog.Builder builder = DialogCreator.getDialogBuilder(getContext());
        // AppMode is updated before callback.onClick, so the callback already sees the new mode
        // and flags.
        builder.setView(view).setPositiveButton("OK", (dialog, which) -> {
            appMode.setAppMode(mode);
            appMode.setDebugMode(isDebugMode);
            appMode.setReducedTiming(isReducedTiming);
            callback.onClick();
            dialog.dismiss();
            String category = DialogCreator.getCategory(false);
            String action = DialogCreator.getAction(false, "Login", "OK");
            String label = DialogCreator.getLabel("", "");
            instance.sendEvent(category, action, label);
        });

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons are set explicitly so that exactly one stays checked. A click from any
        // other view id changes nothing.
        if (id == R.id.mode_test || id == R.id.mode_test_container) {
            mode = AppMode.Mode.TEST_MODE;
            testMode.setChecked(true);
            liveMode.setChecked(false);
        } else if (id == R.id.mode_live || id == R.id.mode_live_container) {
            mode = AppMode.Mode.STANDARD;
            testMode.setChecked(false);
            liveMode.setChecked(true);
        }
    }
}
