/*
 * Drives the device-management screen through the UI of a logged-in session and checks the result
 * both on screen and in the server's device list. openDevices reaches the screen from Settings and
 * returns its RecyclerView, and deactivate taps a row's delete button and confirms the dialog;
 * each test calls them in that order after loginAs. The three tests cover removing another device,
 * removing the current one, and trying to open the screen while offline.
 */
package com.priviza.rheinwerk_reader.navigation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.Screens;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.ClearAllDataManagerTest;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest extends LoginTestBase {

    /** Settings, then "manage devices"; returns the list of devices shown. */
    private static RecyclerView openDevices(Activity main) throws InterruptedException {
        // Row index 1 of the account list opens device management, and settle lets the fragment
        // transaction finish before the shown fragment is checked.
        SettingFragmentTest.clickRow(SettingFragmentTest.openSettings(main), R.id.list_account, 1);
        settle();
        assertTrue(SettingFragmentTest.shown(main) instanceof DeviceFragment);
        // The list is looked up in the view of whichever fragment is now shown, so the assertion
        // above must pass first.
        return SettingFragmentTest.shown(main).getView().findViewById(R.id.device_manage_list);
    }

    /** Taps the delete button of the row that shows the text, and confirms. */
    private static void deactivate(RecyclerView list, String rowText) throws InterruptedException {
        // Rows are matched by the text dumped from each laid-out child, not by adapter position,
        // so only visible rows can be found, and every matching row gets its delete button
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.dump(list.getChildAt(i)).contains(rowText)) {
                list.getChildAt(i).findViewById(R.id.device_list_delete).performClick();
            }
        }
        // The deletion waits on a confirmation dialog, which dialogWith finds by its title string
        // and confirm accepts.
        confirm(dialogWith(R.string.setting_account_delete_device_title));
    }

    @Test
    public void deactivatingAnotherDeviceRemovesItHereAndFromTheServersList() throws Exception {
        Activity main = loginAs("settings@example.com", "reader123");
        RecyclerView list = openDevices(main);
        // This account starts with two devices: the current one and "Office PC".
        assertEquals(2, list.getAdapter().getItemCount());

        deactivate(list, "Office PC");
        settle();
        // The list is looked up again after settle, so the assertions read what is on screen after
        // the deletion.
        View shown = SettingFragmentTest.shown(main).getView().findViewById(R.id.device_manage_list);
        assertEquals(1, ((RecyclerView) shown).getAdapter().getItemCount());
        assertTrue(Screens.dump(shown).contains(main.getString(R.string.setting_account_current_device)));

        // A separate DeviceManager on the current endpoint reads the server's list directly, which
        // shows the deactivation reached the server and not only the adapter.
        List<Device> onServer = new DeviceManager(new AppMode().getEndPointUrl()).getAllActiveDevicesSortByLastUsed().blockingGet();
        assertEquals(1, onServer.size());
        assertTrue(onServer.get(0).getDeviceTitle(), !"Office PC".equals(onServer.get(0).getDeviceTitle()));
    }

    @Test
    public void deactivatingThisDeviceLogsOutAndWipesTheLocalData() throws Exception {
        Activity main = loginAs("leaving@example.com", "reader123");
        // The current device's row is recognised by the string that labels it as this device.
        deactivate(openDevices(main), main.getString(R.string.setting_account_current_device));

        assertTrue(follow(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        // Deactivating this device must also wipe local data, and the shared helper from the
        // data-manager tests checks for that.
        ClearAllDataManagerTest.assertNothingLeft();
    }

    @Test
    public void offlineTheDevicesAreNotOpened() throws Exception {
        Activity main = loginAs("reader@example.com", "reader123");
        View settings = SettingFragmentTest.openSettings(main);
        // Connectivity is cut only after Settings is open, so the failure comes from the click on
        // the device row.
        setOnline(false);
        SettingFragmentTest.clickRow(settings, R.id.list_account, 1);
        // The no-internet dialog must appear, and Settings stays the shown fragment.
        dialogWith(R.string.device_manager_no_internet_message);
        assertTrue(SettingFragmentTest.shown(main) instanceof SettingFragment);
    }
}
