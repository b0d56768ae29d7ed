/*
 * Screen for managing devices. It shows the list passed in through the arguments and deactivates a
 * device after the user confirms. Taps from DeviceAdapter open a confirmation dialog, and a
 * connectivity check follows. DevicePresenter then does the work, and its LiveData states are
 * handled in handleDeviceViewState. The arguments bundle stays the source of the list: after a
 * removal the reduced list is written back into it, so a recreated view shows the current devices.
 * Removing this phone's own device, or any error, sends the user to login and finishes the host
 * activity.
 */
package com.priviza.rheinwerk_reader.navigation.device;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.core.BaseFragment;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.utility.dialog.DialogCreator;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment {

    /**
     * The list is copied into a Parcelable list in the arguments so that it survives recreation of
     * the fragment. onViewCreated reads it back under the same key.
     */
    public static DeviceFragment newInstance(List<Device> devices) {
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("ARG_DEVICES", new ArrayList<>(devices));
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private DevicePresenter viewModel;
    private RecyclerView deviceListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the presenter and its LiveData survive configuration changes
        // but end with the fragment.
        viewModel = new ViewModelProvider(this).get(DevicePresenter.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_device_manage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);

        deviceListView = view.findViewById(R.id.device_manage_list);
        deviceListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        deviceListView.setLayoutManager(layoutManager);

        // Assumes the fragment was made through newInstance; without those arguments
        // getArguments() returns null here.
        updateAdapter(getArguments().getParcelableArrayList("ARG_DEVICES"));
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.setting_manage_device);
        // Inside NavigationActivity the host shows the title and the fragment's own toolbar is
        // hidden. Any other host is cast to AppCompatActivity without a check, so it must be one.
        if (getActivity() != null && getActivity() instanceof NavigationActivity) {
            toolbar.setVisibility(View.GONE);
            ((NavigationActivity) getActivity()).updateTitle(title, true);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(title);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Tints the up arrow black with SRC_ATOP, which keeps the icon's shape and replaces
            // its colour.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A new adapter is built for every update instead of changing the old one. The delete callback
     * captures deviceList, and that same list is handed to the presenter, which removes the entry
     * from it.
     */
    private void updateAdapter(ArrayList<Device> deviceList) {
        DeviceAdapter adapter = new DeviceAdapter(getContext(), deviceList, deviceInfo -> {
            String message = getResources().getString(R.string.setting_account_delete_device_message, deviceInfo.getDeviceTitle());
            String title = getResources().getString(R.string.setting_account_delete_device_title);
            String confirm = getResources().getString(R.string.setting_account_delete_device_button_yes);
            String cancel = getResources().getString(R.string.cancel);

            // Deactivation runs only after the user confirms and only when Util.isOnline reports a
            // connection. Otherwise a dialog about the missing connection is shown and no request
            // is sent.
            DialogCreator.createMessage2ButtonDialog(false, "Device-List", getContext(), title, message, confirm, cancel, () -> {
                if (Util.isOnline(getContext())) {
                    // Observed with the view's lifecycle, so states are delivered only while this
                    // view exists.
                    viewModel.deactivatedDevice(deviceList, deviceInfo).observe(getViewLifecycleOwner(), this::handleDeviceViewState);
                } else {
                    String titleNoInternet = getResources().getString(R.string.device_manager_no_internet_title);
                    String messageNoInternet = getResources().getString(R.string.device_manager_no_internet_message);
                    DialogCreator.createMessageDialog(true, "Device-List", getContext(), titleNoInternet, messageNoInternet);
                }
            });
        });

        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A deactivated other device refreshes the list. Deactivating this device logs an analytics
     * logout event and opens login. An error also opens login.
     */
    private void handleDeviceViewState(DeviceViewState deviceViewState) {
        if (deviceViewState instanceof DeviceViewState.DeviceDeactivated) {
            deviceDeactivated(((DeviceViewState.DeviceDeactivated) deviceViewState).getUpdatedList());
        } else if (deviceViewState instanceof DeviceViewState.LogoutLogin) {
            sendLogoutAnalytic(((DeviceViewState.LogoutLogin) deviceViewState).getGoogleAnalyticManager());
            openLogin();
        } else if (deviceViewState instanceof DeviceViewState.Error) {
            openLogin();
        }
    }

    /**
     * The reduced list is written back into the arguments, so a recreated view keeps the removal.
     * For example, with three devices and one removed, later views show two.
     */
    private void deviceDeactivated(ArrayList<Device> deviceList) {
        updateAdapter(deviceList);
        getArguments().putParcelableArrayList("ARG_DEVICES", deviceList);
    }

    /**
     * The host activity is finished after login is started, so the device screen does not remain
     * open behind login.
     */
    private void openLogin() {
        LoginActivity.startLoginActivity(getActivity());
        getActivity().finish();
    }

    private void sendLogoutAnalytic(GoogleAnalyticManager analyticManager) {
        analyticManager.sendEvent("App-User-Status", "logout", MainActivity.getOnOffStatusLabel(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference once the fragment is destroyed.
        viewModel = null;
    }
}
