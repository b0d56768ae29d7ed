/*
 * Runs the step after login that synchronises the user's data and then sends the user on to the
 * library. onViewCreated turns offline mode on or off by connectivity and fetches server time when
 * online. It then takes one of three paths: show expired subscriptions passed to newInstance, sync
 * with the given User through SyncPresenter, or authenticate from stored data. Presenter results
 * arrive as SyncViewState, and handleViewState turns them into the success path (which leaves at
 * once for the library), the expired list or the inactive-account screen. listExpired is shared by
 * newInstance, setData and showSyncFail.
 */
package com.priviza.rheinwerk_reader.navigation.ui.sync;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.user.User;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.TypeMail;
import com.priviza.rheinwerk_reader.navigation.dataservices.TimingOnline;
import com.priviza.rheinwerk_reader.navigation.dataservices.TimingOnlineService;
import com.priviza.rheinwerk_reader.navigation.dataservices.model.TimingResponse;
import com.priviza.rheinwerk_reader.navigation.login.LoginHandlerFragment;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.SyncAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.util.ApiErrorUtil;
import com.priviza.rheinwerk_reader.navigation.util.OfflineUtil;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SyncFragment extends LoginHandlerFragment {

    private SyncPresenter viewModel;

    private TextView tvWelcome, inactiveText, inactiveTitle;
    private LinearLayout layoutSuccess, layoutFail, btnContinue, btnSupport;
    private RecyclerView recyclerView;

    @Inject
    CompositeDisposable compositeSubscription;

    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    /**
     * newInstance sets this directly rather than through the arguments Bundle. A fragment
     * recreated by the system starts with it null and takes one of the other two paths.
     */
    private List<Subscription> listExpired;

    public SyncFragment() {
    }

    public static SyncFragment newInstance(User user, List<Subscription> subs, boolean autoLoadFromServer) {
        Bundle arg = new Bundle();
        arg.putParcelable("user-key", user);
        arg.putBoolean("AUTO_LOAD_FROM_SERVER", autoLoadFromServer);
        SyncFragment syncFragment = new SyncFragment();
        syncFragment.listExpired = subs;
        syncFragment.setArguments(arg);
        return syncFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getAppComponent().inject(this);
        //set viewmodel
        viewModel = new ViewModelProvider(this).get(SyncPresenter.class);

        // newInstance always sets the arguments. The default of true applies only when the key is
        // absent.
        boolean autoLoadFromServer = getArguments().getBoolean("AUTO_LOAD_FROM_SERVER", true);
        viewModel.setDataForCurrentView(autoLoadFromServer);

    }

    /**
     * Caches the layout's views. onCreateView calls this before any state handler touches them.
     */
    private void bindViews(View v) {
        tvWelcome = v.findViewById(R.id.tv_sync_welcome);
        layoutSuccess = v.findViewById(R.id.layout_sync_success);
        layoutFail = v.findViewById(R.id.layout_sync_fail);
        recyclerView = v.findViewById(R.id.sync_fail_recycler);
        btnContinue = v.findViewById(R.id.sync_fail_continue);
        btnSupport = v.findViewById(R.id.sync_fail_support);
        inactiveTitle = v.findViewById(R.id.sync_fail_title);
        inactiveText = v.findViewById(R.id.sync_fail_text);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sync, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = getArguments().getParcelable("user-key");
        String userName = "";
        // Offline mode follows connectivity at the moment the view is created. Server time is
        // fetched only when online.
        if (Util.isOnline(getContext())) {
            OfflineUtil.StopOfflineMode(getContext());
            getTimingOnline();
        } else {
            OfflineUtil.StartOfflineMode(getContext());
        }
        // A non-empty list from newInstance skips syncing and goes straight to the result screen.
        if (listExpired != null && listExpired.size() > 0) {
            setData(listExpired);
        } else if (user != null) {
            userName = user.getFirstName() + " " + user.getLastName();
            // The composed name is stored in dataManager. The branch below, used when no User is
            // given, reads a name back from dataManager.
            dataManager.saveUserInfoName(userName);
            // Observing with the view's lifecycle owner stops updates once the view is destroyed,
            // so handlers only run while the bound views exist.
            viewModel.syncData(user).observe(getViewLifecycleOwner(), syncViewState ->
                    handleViewState(syncViewState)
            );
        } else {
            userName = dataManager.getUserInfoName();
            viewModel.authenticateFromDataManager().observe(getViewLifecycleOwner(), syncViewState -> handleViewState(syncViewState));
        }
        // The welcome format is filled with userName, e.g. first name "A" and last name "B" give
        // "A B". On the expired-list path it stays "".
        tvWelcome.setText(String.format(getResources().getString(R.string.sync_welcome_title), userName));
    }

    private void handleViewState(SyncViewState state) {
        if (state instanceof SyncViewState.Success) {
            setData(((SyncViewState.Success) state).getSubscriptions());
        } else if (state instanceof SyncViewState.HandlerState) {
            // HandlerState wraps another state and is unwrapped recursively, so nested wrappers
            // reach the inner state. States of any other type leave the screen unchanged.
            handleViewState(((SyncViewState.HandlerState) state).getHandlerViewState());
        } else if (state instanceof SyncViewState.CustomerInactive) {
            showCustomerInActive();
        }
    }

    private void setData(List<Subscription> subEx) {
        hideLoading();
        listExpired = subEx;
        // Any expired subscription shows the failure list. An empty list counts as success and
        // moves on to the library.
        if (listExpired.size() > 0) {
            googleAnalyticManager.sendScreen("Subscription-License expired (LB)");
            showSyncFail();
        } else {
            googleAnalyticManager.sendScreen(Util.isOnline(getContext()) ? "Data-Synchronization online" : "Data-Synchronization offline");
            showSyncSuccess();
        }
    }

    private void showSyncSuccess() {
        layoutSuccess.setVisibility(View.VISIBLE);
        layoutFail.setVisibility(View.GONE);
        // Success does not wait for input. The library opens at once.
        goToLibraryPage();
    }

    private void showSyncFail() {
        layoutSuccess.setVisibility(View.GONE);
        layoutFail.setVisibility(View.VISIBLE);
        SyncAdapter adapter = new SyncAdapter(listExpired);
        // The true argument reverses the layout, so the adapter's first item sits at the bottom of
        // the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Continue opens the library despite the expired subscriptions.
        btnContinue.setOnClickListener(view -> goToLibraryPage());
        btnSupport.setOnClickListener(view -> {
            String subject = getResources().getString(R.string.email_subject);
            googleAnalyticManager.sendEvent("Support-eMail", "Mail send", subject);
            com.priviza.rheinwerk_reader.navigation.util.Util.shareMail(getContext(), TypeMail.Sync, dataManager.getUserName(), dataManager.getUser());
        });

    }

    private void goToLibraryPage() {
        // With the IS_EXPIRE_DAYS flag set (default false), a dialog replaces navigation. Its
        // action clears the access token and restarts login instead of opening the library.
        boolean isExpire = KeyValueStoreUtil.getSharedPreferencesBoolean(getContext(), "IS_EXPIRE_DAYS", false);
        if (isExpire) {
            googleAnalyticManager.sendScreen("Account-Info verify (LB)");
            DialogCreator.createMessageDialog(false, getScreenName(), getContext(),
                    getResources().getString(R.string.expire_days_title),
                    getResources().getString(R.string.expire_days_message),
                    null, () -> {
                        LoginActivity.clearAccessTokenAndStartLoginActivity(getContext(), dataManager);
                        getActivity().finish();

                    });
        } else {
            MainActivity.startLibraryActivity(getActivity());
            // Finishing removes the sync screen, so Back from the library does not return here.
            if (getActivity() != null) {
                Timber.d("continueActivity: >>>>>>");
                getActivity().finish();
            }
        }
    }

    @Override
    public void showError(int error) {
        String msMessage = getResources().getString(R.string.syn_error_massage);
        // API errors are shown in a sync-specific dialog that gets this screen's name and a sync
        // error message.
        ApiErrorUtil.showApiErrorDialogInSynScreen(getScreenName(), getActivity(), getContext(), error, msMessage, dataManager);
    }

    private void showCustomerInActive() {
        googleAnalyticManager.sendScreen("Account inactive (LB)");
        layoutSuccess.setVisibility(View.GONE);
        layoutFail.setVisibility(View.VISIBLE);
        // The inactive state reuses the failure layout with different texts. The
        // expired-subscription list is not set up on this path.
        inactiveText.setText(getResources().getString(R.string.customer_inactive_text));
        inactiveTitle.setText(getResources().getString(R.string.customer_inactive_title));
        // Unlike the expired case, Continue here logs out and returns to login rather than opening
        // the library.
        btnContinue.setOnClickListener(view -> {
            LoginActivity.clearAccessTokenAndStartLoginActivity(getContext(), dataManager);
            getActivity().finish();
        });
        btnSupport.setOnClickListener(view -> {
            googleAnalyticManager.sendEvent("Support-eMail", "Mail send",
                    getContext().getResources().getString(R.string.email_subject));
            com.priviza.rheinwerk_reader.navigation.util.Util.shareMail(getContext(), TypeMail.Account, dataManager.getUserName(), dataManager.getUser());
        });

    }

    private void getTimingOnline() {
        // Fetches server time and hands the response to handleGetTimingSuccess, which stores its
        // current date-time in dataManager. Errors go to handleError.
        Disposable disposable = TimingOnline.getClient(getContext())
                .create(TimingOnlineService.class)
                .getTimingOnline()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> handleGetTimingSuccess(response), error -> handleError(error));

        // The subscription is held in the injected CompositeDisposable.
        compositeSubscription.add(disposable);
    }

    private void handleGetTimingSuccess(TimingResponse response) {
        dataManager.setTimingOnline(response.getCurrentDateTime());
    }

    private void handleError(Throwable error) {
        error.getLocalizedMessage();
    }

    @Override
    public String getScreenName() {
        // Chosen by connectivity at call time, giving the same name that setData reports on
        // success.
        return Util.isOnline(getContext()) ? "Data-Synchronization online" : "Data-Synchronization offline";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
    }
}
