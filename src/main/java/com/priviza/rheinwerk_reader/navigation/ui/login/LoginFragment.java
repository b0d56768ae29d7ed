/*
 * Drives the login screen: stored credentials are filled into the fields, and the flags
 * enteredEmail and enteredPass decide whether the login button is coloured and enabled. The same
 * button either sends credentials through LoginPresenter or, after forgot() swaps the layout, asks
 * for a password reset. Results come back as LiveData view states and are sent to handlers that
 * show dialogs or, on success, save the account, turn on auto-login and open SyncActivity.
 * onCreate must inject dependencies before anything uses them, and bindViews must run in
 * onCreateView before renderLayout in onViewCreated touches the views.
 */
package com.priviza.rheinwerk_reader.navigation.ui.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dialog.DialogAppMode;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerFragment;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.dialog.DialogManager;
import com.priviza.rheinwerk_reader.utility.preferences.AppPreference;

import javax.inject.Inject;

public class LoginFragment extends LoginHandlerFragment {

    @Inject
    AppPreference appPreference;

    @Inject
    AppInfo appInfo;

    @Inject
    DataManager dataManager;

    @Inject
    AppMode appMode;

    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    private EditText edtEmail;
    private EditText edtPassWord;
    private Button btnLogin;
    private ImageView imgEmail;
    private ImageView imgPassWord;
    private LinearLayout layoutPassWordContain, layoutResetContain, imgDeleteEmail;
    private ImageView imgViewPassword;
    /**
     * Created in onCreate and set to null in onDestroy, so it is only usable while the fragment is
     * alive.
     */
    private LoginPresenter viewModel = null;

    /**
     * Shared by the text watchers, forgot(), restoreLoginUI() and renderLayout();
     * setBackgroundLoginButton() reads only these two flags, never the fields themselves.
     */
    private boolean enteredEmail, enteredPass;

    /**
     * The Bundle is empty, so arguments are non-null but carry no data.
     */
    public static LoginFragment newInstance() {
        Bundle arguments = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because the next line already uses googleAnalyticManager,
        // which would otherwise still be null.
        App.getAppComponent().inject(this);
        googleAnalyticManager.sendScreen("Login");

        // Scoped to this fragment through ViewModelProvider, so the presenter outlives
        // configuration changes of the fragment.
        viewModel = new ViewModelProvider(this).get(LoginPresenter.class);
        resetSubTopicSelected();
        resetDialogStatus();
    }

    private void resetSubTopicSelected() {
        dataManager.resetSubTopicSelected();
    }

    private void resetDialogStatus() {
        if (getContext() != null) {
            DialogManager.getInstance().resetDialogStatus();
        }
    }

    private void bindViews(View root) {
        edtEmail = root.findViewById(R.id.edt_email);
        edtPassWord = root.findViewById(R.id.edt_password);
        btnLogin = root.findViewById(R.id.btn_login);
        // A single listener serves both modes; login() picks login or reset from the button's
        // current label.
        btnLogin.setOnClickListener(v -> login());

        imgEmail = root.findViewById(R.id.img_email);
        imgPassWord = root.findViewById(R.id.img_password);
        imgDeleteEmail = root.findViewById(R.id.img_delete_email);
        imgDeleteEmail.setOnClickListener(v -> resetUserNamePassword());
        imgViewPassword = root.findViewById(R.id.img_view_password);
        imgViewPassword.setOnClickListener(v -> viewPassword());
        layoutResetContain = root.findViewById(R.id.login_liner_reset_contain);
        // Tapping either the reset container or the tv_reset_login text returns to normal login
        // mode.
        layoutResetContain.setOnClickListener(v -> restoreLoginUI());
        layoutPassWordContain = root.findViewById(R.id.login_relat_pw_contain);
        root.findViewById(R.id.tv_forgot).setOnClickListener(v -> forgot());
        root.findViewById(R.id.tv_reset_login).setOnClickListener(v -> restoreLoginUI());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Keeps the soft keyboard hidden when the screen opens, even though the email field may
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after bindViews has set the fields, since renderLayout writes to them.
        renderLayout();
    }

    private void forgot() {
        googleAnalyticManager.sendEvent("App-User-Status", "password forgot", MainActivity.getOnOffStatusLabel(getContext()));
        googleAnalyticManager.sendScreen("Forgot-Password");
        layoutPassWordContain.setVisibility(View.GONE);
        layoutResetContain.setVisibility(View.VISIBLE);
        btnLogin.setText(R.string.reset_password_text);
        // The password row is hidden in reset mode, so the password flag is forced true and only
        // the email decides the button: an empty email leaves it disabled.
        enteredPass = true;
        enteredEmail = edtEmail.length() != 0;
        setBackgroundLoginButton();
    }

    /**
     * Login
     */
    private void login() {
        String loginButtonText = btnLogin.getText().toString();
        String email = edtEmail.getText().toString().trim();
        String password = edtPassWord.getText().toString().trim();

        // The mode is read from the label text, ignoring case; forgot() sets it to
        // reset_password_text and restoreLoginUI() sets it back to login_login.
        if (getString(R.string.reset_password_text).equalsIgnoreCase(loginButtonText)) {
            viewModel.resetPassword(getContext(), email).observe(getViewLifecycleOwner(),
                    this::handleResetPasswordViewState
            );
        } else {
            // When AppMode accepts the entered pair, no authentication happens; the app-mode
            // dialog opens with resetUserNamePassword as its callback, and login() returns early.
            if (appMode.shouldOpenAppMode(email, password)) {
                DialogAppMode dialogAppMode = DialogAppMode.newInstance(this::resetUserNamePassword);
                dialogAppMode.show(getFragmentManager(), "AppModeDialog");
                return;
            }
            hideKeyBoard();
            UserCredential credential = new UserCredential(edtEmail.getText().toString().trim(),
                    edtPassWord.getText().toString().trim(), appInfo);
            // Observed with the view lifecycle owner, so state callbacks stop once the view is
            // destroyed, not only when the fragment is.
            viewModel.authenticate(credential).observe(getViewLifecycleOwner(), this::handleLoginViewState);
            appPreference.saveTouchLoginButtonTime();
            googleAnalyticManager.sendEvent("App-User-Status", "login", MainActivity.getOnOffStatusLabel(getContext()), dataManager.getNumberDownloadsEbook());
        }
    }

    /**
     * A state that matches none of the branches is ignored.
     */
    private void handleResetPasswordViewState(ResetPasswordViewState state) {
        if (state instanceof ResetPasswordViewState.Success) {
            onPasswordResetSuccess();
        } else if (state instanceof ResetPasswordViewState.Loading) {
            showLoading();
        } else if (state instanceof ResetPasswordViewState.Offline) {
            resetPasswordOffline();
        } else if (state instanceof ResetPasswordViewState.NetworkError) {
            showError(((ResetPasswordViewState.NetworkError) state).getStatusCode());
        }
    }

    private void resetPasswordOffline() {
        Context context = getContext();
        // A detached fragment has no context, so no dialog is shown.
        if (context == null) {
            return;
        }
        DialogCreator.createMessageDialog(false,
                "Login",
                context,
                context.getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.login_offline_title),
                context.getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.forgot_offline_text));
    }

    /**
     * Hide SoftKeyboard
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
        }
    }

    /**
     * Restore login layout
     */
    private void restoreLoginUI() {
        layoutPassWordContain.setVisibility(View.VISIBLE);
        layoutResetContain.setVisibility(View.GONE);
        btnLogin.setText(R.string.login_login);
        // Recomputed from the field because forgot() forced the flag to true while the password
        // row was hidden.
        enteredPass = edtPassWord.length() != 0;
        setBackgroundLoginButton();
    }

    /**
     * View Password
     */
    private void viewPassword() {
        // The current icon is compared pixel by pixel with pw_view_blue: if it matches, the
        // password is shown in clear text and the icon becomes pw_hide_blue; otherwise masking is
        // restored.
        Bitmap bm = ((BitmapDrawable) imgViewPassword.getDrawable().getCurrent()).getBitmap();
        if (bm.sameAs(((BitmapDrawable) getResources().getDrawable(R.drawable.pw_view_blue)).getBitmap())) {
            imgViewPassword.setImageResource(R.drawable.pw_hide_blue);
            edtPassWord.setTransformationMethod(null);
        } else {
            imgViewPassword.setImageResource(R.drawable.pw_view_blue);
            edtPassWord.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Fill in the stored username and password
     */
    private void renderLayout() {
        String userName = dataManager.getUserName();
        String password = dataManager.getPassword();

        edtEmail.setText(userName);
        edtPassWord.setText(password);

        // The button is enabled only if both stored values are non-empty.
        enteredEmail = userName.length() > 0;
        enteredPass = password.length() > 0;

        setBackgroundLoginButton();
        // act() then decides whether the form stays or the screen moves on to sync.
        act();
    }

    /**
     * Set Background for login button
     */
    private void setBackgroundLoginButton() {
        // For example, email "a@b" with an empty password gives login_color_bg_button and a
        // disabled button, while both filled gives colorPrimary and an enabled one.
        btnLogin.setBackgroundColor((enteredEmail && enteredPass)
                ? getResources().getColor(R.color.colorPrimary)
                : getResources().getColor(R.color.login_color_bg_button));
        //Condition checking button click
        btnLogin.setEnabled(enteredEmail && enteredPass);
    }

    private void act() {
        //Set Background
        setBackgroundLoginButton();
        //Check user return to Login screen
        boolean autoLogin = dataManager.shouldAutoLogin();

        // The form is kept and its listeners are installed unless both stored values exist and
        // auto-login is on; the watchers are added only on this path.
        if (!enteredEmail || !enteredPass || !autoLogin) {
            //Change event onTextChange edit text
            edtEmail.setOnFocusChangeListener((v, hasFocus) -> {
                imgEmail.setImageResource(hasFocus ? R.drawable.mail_active_blue : R.drawable.mail_inactive_black);
            });

            edtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear-email control is shown only while the field has text.
                    imgDeleteEmail.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    enteredEmail = s.length() != 0;

                    setBackgroundLoginButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtPassWord.setOnFocusChangeListener((v, hasFocus) -> {
                imgPassWord.setImageResource(hasFocus ? R.drawable.pw_inactive_blue : R.drawable.pw_inactive_black);
            });

            edtPassWord.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The show-password toggle is visible only while a password is present.
                    imgViewPassword.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    enteredPass = s.length() != 0;

                    setBackgroundLoginButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
              /*
              - Continue to the sync screen
              - If login expired days -> show dialog login offline alert
              */
            if (KeyValueStoreUtil.getSharedPreferencesBoolean(getContext(), "IS_EXPIRE_DAYS", false)) {
                dataManager.saveAutoLogin(false);
                // The login form stays: with auto-login off, act() now sets up its fields.
                act();
                DialogCreator.createMessageDialog(false, getScreenName(), getActivity(),
                        getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.expire_days_title),
                        getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.expire_days_message));
                googleAnalyticManager.sendScreen("Account-Info verify (LB)");
            } else {
                // No User is passed here, unlike after a fresh login; finishing the activity stops
                // Back from returning to the login screen.
                SyncActivity.startSyncActivity(getActivity(), null, null);
                getActivity().finish();
            }
        }
    }

    /**
     * Any state other than these three leaves the screen unchanged.
     */
    private void handleLoginViewState(LoginViewState state) {
        if (state instanceof LoginViewState.Success) {
            setData(((LoginViewState.Success) state).getUser());
        } else if (state instanceof LoginViewState.HandlerState) {
            handleViewState(((LoginViewState.HandlerState) state).getHandlerViewState());
        } else if (state instanceof LoginViewState.Offline) {
            showOfflineDialog();
        }
    }

    /**
     * Save email, password
     * Save status auto login true
     */
    private void setData(User user) {
        hideLoading();
        // Saves the raw field text, not the trimmed values that login() sent in the credential.
        dataManager.saveUserAccount(edtEmail.getText().toString(), edtPassWord.getText().toString());
        // On the next visit act() sees the stored account plus this flag and goes straight to
        // SyncActivity.
        dataManager.saveAutoLogin(true);
        SyncActivity.startSyncActivity(getActivity(), user, null);
        getActivity().finish();
    }

    /**
     * Reset username, password
     */
    private void resetUserNamePassword() {
        // Once the watchers are attached, clearing the fields runs them, which hides the icons and
        // disables the button.
        edtEmail.setText("");
        edtPassWord.setText("");
    }

    @Override
    public void showError(int statusCode) {
        hideLoading();
        String title = getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.login_fail_title);
        String message = getResources().getString(com.priviza.rheinwerk_reader.navigation.R.string.login_fail_message);
        DialogCreator.createMessageDialog(true, getScreenName(), getContext(), title, message);
    }

    private void onPasswordResetSuccess() {
        hideLoading();
        // restoreLoginUI() first sets enteredPass from the old password; clearing the field then
        // runs the watcher (if attached), which sets it false and disables the button again.
        restoreLoginUI();
        edtPassWord.setText("");
        DialogCreator.createMessageDialog(true,
                getScreenName(),
                getContext(),
                getString(R.string.login_reset_pw),
                getString(R.string.login_reset_pw_message));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
    }

    @Override
    public String getScreenName() {
        // Passed to DialogCreator as the screen name for the error, reset and expiry dialogs.
        return "Login";
    }
}
