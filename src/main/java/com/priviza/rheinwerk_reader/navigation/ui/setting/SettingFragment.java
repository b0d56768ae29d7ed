/*
 * Builds the settings screen from three lists (account actions, toggle settings, service pages), a
 * support-mail link and a debug panel that is filled only in debug mode. Clicks on account and
 * service rows either call SettingPresenter (fetch devices, delete downloads) or swap in a detail
 * fragment through the hosting activity. The presenter's view-state LiveData, observed from
 * onViewCreated, drives the loading indicator and opens DeviceFragment once a device list arrives.
 * Debug views are looked up before buildTestModeView fills them, and the asynchronous token
 * request lives in a CompositeDisposable that is cleared in onDestroy.
 */
package com.priviza.rheinwerk_reader.navigation.ui.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.googleanalytics.KeyValueStoreUtil;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.appmodels.TypeMail;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.datamanager.SubscriptionManager;
import com.priviza.rheinwerk_reader.navigation.device.DeviceFragment;
import com.priviza.rheinwerk_reader.navigation.dialog.DialogAppMode;
import com.priviza.rheinwerk_reader.navigation.service.CountDownUntil;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseActivity;
import com.priviza.rheinwerk_reader.navigation.ui.base.BaseLoadingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.customview.NonScrollListView;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.ui.setting.detailservice.ServiceDetailFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.notifications.NotificationManager;
import com.priviza.rheinwerk_reader.notifications.NotificationTopic;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.preferences.CommonPreference;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;

/**
 * Relies on BaseLoadingFragment for showLoading and hideLoading, which handleViewState toggles as
 * presenter states arrive.
 */
public class SettingFragment extends BaseLoadingFragment {
    /**
     * Obtained through ViewModelProvider scoped to this fragment, so the same presenter instance
     * and its LiveData survive configuration changes.
     */
    private SettingPresenter viewModel;
    /**
     * The debug views below are assigned in onViewCreated and get content only when appMode
     * reports debug mode; otherwise their container is hidden.
     */
    private LinearLayout debugContainer;
    private TextView debugEndPointStatus;
    private TextView debugInternetStatus;
    private TextView debugEndDate;
    private TextView debugRemainingTime;
    private TextView debugBackgroundTime;
    private TextView debugOfflineTime;
    private TextView debugShortTiming;
    private TextView debugCurrentTime;
    private TextView debugSubscription;
    private TextView debugSubscriptionFirebase;
    private TextView debugTokenFirebase;
    private Button debugTestMode;


    /**
     * The injected fields are null until App.getAppComponent().inject(this) runs in onCreate, so
     * nothing may use them earlier.
     */
    @Inject
    AppMode appMode;
    @Inject
    DataManager dataManager;
    @Inject
    GoogleAnalyticManager googleAnalyticManager;
    @Inject
    NotificationManager notificationManager;
    /**
     * Holds the token subscription started in buildTestModeView; it is cleared in onDestroy, not
     * when the view is destroyed.
     */
    @Inject
    CompositeDisposable compositeDisposable;


    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the analytics call below, which dereferences an injected
        // field.
        App.getAppComponent().inject(this);

        // Needed so onCreateOptionsMenu is called for this fragment, where the menu is then
        // emptied.
        setHasOptionsMenu(true);
        googleAnalyticManager.sendScreen("Settings");
        viewModel = new ViewModelProvider(this).get(SettingPresenter.class);
    }

    /**
     * Returns the host only when it is a NavigationActivity or SearchActivity; any other host or a
     * detached fragment gives null, so every caller checks for null before replaceFragment.
     */
    private BaseActivity getCurrentActivity() {
        if (getActivity() != null) {
            if (getActivity() instanceof NavigationActivity) {
                return ((NavigationActivity) getActivity());
            } else if (getActivity() instanceof SearchActivity) {
                return ((SearchActivity) getActivity());
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending token request stops its callback from writing into a text view
        // after the fragment is gone.
        compositeDisposable.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        setupAccountList(view);
        setupSettingList(view);
        setupServiceList(view);

        return view;
    }

    /**
     * Row positions follow insertion order: 0 is delete downloads, 1 is manage devices; the click
     * handler depends on that order.
     */
    private void setupAccountList(View view) {
        ListView accountList = view.findViewById(R.id.list_account);
        Resources res = getResources();

        ArrayList<String> deviceItems = new ArrayList<>();
        String manageDeviceText = res.getString(R.string.setting_manage_device);
        deviceItems.add(res.getString(R.string.setting_delete_downloads));
        deviceItems.add(manageDeviceText);
        StringListAdapter adapter = new StringListAdapter(getContext(), deviceItems);
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener((parent, view1, position, id) -> {
            // Manage devices needs connectivity; the device list comes back through the
            // DeviceListAvailable view state, not as a return value, and offline the user only
            // sees a message dialog.
            if (position == 1) {
                if (Util.isOnline(getContext())) {
                    viewModel.fetchAllDevices();
                } else {
                    String title = getResources().getString(R.string.device_manager_no_internet_title);
                    String message = getResources().getString(R.string.device_manager_no_internet_message);
                    DialogCreator.createMessageDialog(true, "Settings", getContext(), title, message);
                }

            } else if (position == 0) {
                String title = getResources().getString(R.string.delete_downloads_title);
                String message = getResources().getString(R.string.delete_downloads_message);
                String leftButton = getResources().getString(R.string.dialog_button_cancel);
                String rightButton = getResources().getString(R.string.dialog_button_delete);

                // Deletion runs only through the dialog's action lambda, so the downloads stay
                // untouched unless that action fires.
                DialogCreator.createMessage2ButtonDialog(false, "Settings", getContext(), title, message, rightButton, leftButton, () -> {
                    viewModel.deleteAllDownloads();
                });
            }
        });

    }

    /**
     * Switch states are read from CommonPreference once when the view is created, in the order
     * download-over-Wi-Fi, then continue-reading.
     */
    private void setupSettingList(View view) {
        ListView settingList = view.findViewById(R.id.list_setting);
        Resources res = getResources();
        CommonPreference commonPreference = CommonPreference.getInstance();

        ArrayList<SettingModel> settings = new ArrayList<>();
        boolean largeDownloadByWifiStatus = commonPreference.getLargeDownloadByWifiStatus();
        settings.add(new SettingModel(res.getString(R.string.setting_download_title), res.getString(R.string.setting_download_text), largeDownloadByWifiStatus));

        boolean continueReadingStatus = commonPreference.getContinueReadingStatus();
        settings.add(new SettingModel(res.getString(R.string.setting_continue_reading_title), res.getString(R.string.setting_continue_reading_text), continueReadingStatus));

        SettingListAdapter adapter = new SettingListAdapter(getContext(), settings);
        settingList.setAdapter(adapter);
    }

    /**
     * The same services list feeds both the adapter and the click handler, so
     * services.get(position) matches the tapped row.
     */
    private void setupServiceList(View view) {
        NonScrollListView serviceList = view.findViewById(R.id.list_service);
        TextView contactSupport = view.findViewById(R.id.contact_support);
        ArrayList<ServiceViewType> services = new ArrayList<>();
        services.add(ServiceViewType.FAQ);
        services.add(ServiceViewType.PRIVACY);
        services.add(ServiceViewType.TERMS);
        services.add(ServiceViewType.LEGAL);

        ServiceListAdapter adapter = new ServiceListAdapter(getContext(), services);
        serviceList.setAdapter(adapter);
        serviceList.setOnItemClickListener((parent, view1, position, id) -> {

            if (getCurrentActivity() != null) {
                getCurrentActivity().replaceFragment(ServiceDetailFragment.newInstance(services.get(position)));
            }
        });

        // Logs an analytics event and screen before opening the mail composer with the current
        // user name and user.
        contactSupport.setOnClickListener(v -> {
            String subject = getResources().getString(R.string.email_subject);
            googleAnalyticManager.sendEvent("Support-eMail", "Mail send", subject);
            googleAnalyticManager.sendScreen("Contact (LB)");
            // Fully qualified because the imported Util belongs to another package and is used for
            // the online check.
            com.priviza.rheinwerk_reader.navigation.util.Util.shareMail(getContext(), TypeMail.Setting, dataManager.getUserName(), dataManager.getUser());
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only NavigationActivity has the topic bar and favourite dropdown to hide; SearchActivity
        // instead closes its options menu, and both get the settings title.
        if (getActivity() != null) {
            if (getActivity() instanceof NavigationActivity) {
                getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
                getActivity().findViewById(R.id.favorite_dropdown_select).setVisibility(View.GONE);
                ((NavigationActivity) getActivity()).updateTitle(getString(R.string.setting), true);

            } else if (getActivity() instanceof SearchActivity) {
                ((SearchActivity) getActivity()).closeOptionsMenu();
                ((SearchActivity) getActivity()).updateTitle(getString(R.string.setting), true);
            }
        }

        TextView version = view.findViewById(R.id.version_info);
        debugContainer = view.findViewById(R.id.setting_debug_container);
        debugInternetStatus = view.findViewById(R.id.setting_debug_internet);
        debugEndPointStatus = view.findViewById(R.id.setting_debug_endpoint);
        debugRemainingTime = view.findViewById(R.id.setting_debug_remaining_time);
        debugBackgroundTime = view.findViewById(R.id.setting_debug_background_time);
        debugTestMode = view.findViewById(R.id.setting_test_mode);
        debugOfflineTime = view.findViewById(R.id.setting_debug_offline_time);
        debugShortTiming = view.findViewById(R.id.setting_debug_short_timing);
        debugCurrentTime = view.findViewById(R.id.setting_debug_current_time);
        debugEndDate = view.findViewById(R.id.setting_debug_end_date);
        debugSubscription = view.findViewById(R.id.setting_debug_subscription);
        debugSubscriptionFirebase = view.findViewById(R.id.setting_debug_subscription_firebase);
        debugTokenFirebase = view.findViewById(R.id.setting_debug_token_firebase);

        buildTestModeView();
        // The version label is a fixed string appended to the app name, not read from the package.
        version.setText(getString(R.string.app_name) + " Version 3.0.4d-3040061");

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so states never reach stale views.
        viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);
    }

    /**
     * Loading shows the spinner; DeviceListAvailable and Success hide it, and only
     * DeviceListAvailable navigates. Any other state class is ignored.
     */
    private void handleViewState(SettingsViewState state) {
        if (state instanceof SettingsViewState.Loading) {
            showLoading();

        } else if (state instanceof SettingsViewState.DeviceListAvailable) {
            hideLoading();
            deviceListAvailable(((SettingsViewState.DeviceListAvailable) state).getDevices());

        } else if (state instanceof SettingsViewState.Success) {
            hideLoading();
        }
    }

    private void deviceListAvailable(List<Device> deviceList) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().replaceFragment(DeviceFragment.newInstance(deviceList));
        }
    }

    /**
     * When debug mode is off the container is hidden and the method returns at once, so none of
     * the debug views are filled or wired.
     */
    private void buildTestModeView() {
        if (!appMode.isDebugMode()) {
            debugContainer.setVisibility(View.GONE);
            return;
        }

        Resources res = getContext().getResources();
        debugContainer.setVisibility(View.VISIBLE);

        // The dialog's callback restarts SyncActivity with null arguments and finishes the current
        // activity.
        debugTestMode.setOnClickListener(v -> {
            DialogAppMode.newInstance(() -> {
                SyncActivity.startSyncActivity(getActivity(), null, null);
                getActivity().finish();
            }).show(getFragmentManager(), "AppModeDialog");
        });

        String endPoint = appMode.getEndPointUrl();
        debugEndPointStatus.setText(res.getString(R.string.setting_endpoint_status, endPoint));

        if (Util.isOnline(getContext())) {
            debugInternetStatus.setText(res.getString(R.string.setting_internet_status, "Online"));

        } else {
            debugInternetStatus.setText(res.getString(R.string.setting_internet_status, "Offline"));
        }

        StringBuilder builder = new StringBuilder();
        List<Subscription> activeSubscriptions = dataManager.getActiveSubscriptions();
        // Each subscription becomes "id     gracePeriodEndDate", joined by a newline plus two
        // spaces; e.g. subscriptions A and B give "A     d1\n  B     d2", and an empty list gives
        // an empty string.
        for (int i = 0; i < activeSubscriptions.size(); i++) {
            builder.append(activeSubscriptions.get(i).getId())
                    .append("     ")
                    .append(activeSubscriptions.get(i).getGracePeriodEndDate());
            if (i < activeSubscriptions.size() - 1) {
                builder.append("\n  ");
            }
        }
        debugEndDate.setText(res.getString(R.string.setting_end_date, builder.toString()));

        boolean offlineModeEnable = KeyValueStoreUtil.getSharedPreferencesBoolean(getContext(), "IS_OFFLINE_MODE_ENABLE", false);
        if (offlineModeEnable) {
            // Time left of the 300000 ms window since the stored end-days time
            long endDayTime = 300000L - (CountDownUntil.getEndDays() - KeyValueStoreUtil.getSharedPreferencesLong(getContext(), "END_DAYS_TIME", CountDownUntil.getEndDays()));
            // Milliseconds become whole minutes: if the stored time equals getEndDays(), or the
            // key is missing, the difference is 0, endDayTime is 300000 and 5 is shown; 60000 ms
            // later it shows 4. Exactly 0 also falls back to 5, and past 300000 ms the value turns
            // negative.
            int timeValue = (int) ((endDayTime != 0 ? (endDayTime / 1000 / 60) : 5));
            debugRemainingTime.setText(res.getString(R.string.setting_remaining_time, String.valueOf(timeValue) + " " + "Min"));
        } else {
            debugRemainingTime.setText(res.getString(R.string.setting_remaining_time, "offlineSince " + "not set"));
        }
        // The value from getBackGroundSynTime is divided by 60 with integer division before
        // formatting.
        debugBackgroundTime.setText(res.getString(R.string.setting_background_time, CountDownUntil.getBackGroundSynTime(appMode.isReducedTiming()) / 60));

        // Milliseconds to minutes: normal timing gives 1209600000 / 60 / 1000 = 20160, reduced
        // timing gives 300000 / 60 / 1000 = 5.
        int userOfflineTiming = (int) (((!appMode.isReducedTiming() ? 1209600000L : 300000L) / 60) / 1000);
        debugOfflineTime.setText(res.getString(R.string.setting_user_offline_timing, userOfflineTiming));

        debugShortTiming.setText(res.getString(R.string.setting_short_timing, String.valueOf(appMode.isReducedTiming())));

        String currentDate = dataManager.getCurrentDate();
        debugCurrentTime.setText(res.getString(R.string.setting_current_time, currentDate));

        List<Subscription> allSubscriptions = dataManager.getAllSubscriptionFromDatabase();
        // joinToString is called with separator "\n", prefix "\n", empty postfix, limit -1 (no
        // limit) and an empty truncation marker; each entry reads like "Title (isExpired=false)".
        debugSubscription.setText(res.getString(R.string.setting_debug_subscription, CollectionsKt.joinToString(allSubscriptions, "\n", "\n", "", -1, "",
                subscription -> subscription.getTitle() + " (isExpired=" + subscription.isExpired() + ")")));

        // Topics come from a fresh SubscriptionManager built with false, and each is rendered by
        // its active Firebase topic string, one per line after a leading newline.
        List<NotificationTopic> currentTopics = new SubscriptionManager(false).getCurrentTopics();
        debugSubscriptionFirebase.setText(res.getString(R.string.setting_debug_subscription_firebase, CollectionsKt.joinToString(currentTopics, "\n", "\n", "", -1, "", NotificationTopic::getActiveFirebaseTopic)));

        // The label first shows an empty token; the real one is requested on the computation
        // scheduler and written back on the main thread.
        debugTokenFirebase.setText(res.getString(R.string.setting_debug_token_firebase, ""));
        Disposable disposable = notificationManager.getToken()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> debugTokenFirebase.setText(res.getString(R.string.setting_debug_token_firebase, s)));

        // Added so onDestroy can dispose it if the request has not finished yet.
        compositeDisposable.add(disposable);
    }


    /**
     * The menu is cleared after the superclass call, so this screen shows no options items,
     * including ones added by the host activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

}
