/*
 * Lists account devices in a RecyclerView, one row per Device, and passes delete taps back to the
 * owner through DeleteDeviceCallback. Each bind compares the row's device id with an id derived
 * from this phone's ANDROID_ID. The matching row is labelled as the current device, and other rows
 * show their last active date. The adapter holds the list it is given, not a copy, so whoever
 * changes that list has to notify the adapter or set a new one.
 */
package com.priviza.rheinwerk_reader.navigation.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.utils.DateUtil;

import java.util.List;
import java.util.UUID;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    public interface DeleteDeviceCallback {
        void delete(Device deviceInfo);
    }

    private Context context;
    private List<Device> deviceList;
    private DeleteDeviceCallback callback;

    public DeviceAdapter(Context context, List<Device> deviceList, DeleteDeviceCallback callback) {
        this.context = context;
        this.deviceList = deviceList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_manage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device device = deviceList.get(position);

        holder.deviceName.setText(device.getDeviceTitle());

        // The local id is computed again on every bind. equals is called on the server id, so a
        // Device whose id is null throws here.
        if (device.getDeviceId().equals(getDeviceIdFromDevice(context))) {
            holder.lastUsed.setText(context.getResources().getString(R.string.setting_account_current_device));
        } else {
            // The pattern puts month first, then day, then the four-digit year, and the result is
            // placed into the last-used string.
            String dateText = DateUtil.convertDateFormatToString(device.getLastActive(), "MM/dd/yyyy");
            holder.lastUsed.setText(context.getResources().getString(R.string.setting_account_current_device_last_used, dateText));
        }

        // The lambda captures the Device bound to this row, so a tap reports that item even if
        // positions shift later.
        holder.delete.setOnClickListener(view -> callback.delete(device));
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    private String getDeviceIdFromDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // nameUUIDFromBytes yields the same name-based UUID for the same bytes, so the id
            // stays stable across runs. The "" + concatenation turns a null setting into text
            // rather than passing null to getBytes.
            return UUID.nameUUIDFromBytes(("" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        } else {
            // With no telephony service the local id is empty, so no row is marked current unless
            // a device id is also empty.
            return "";
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        TextView lastUsed;
        LinearLayout delete;

        ViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_list_name);
            lastUsed = itemView.findViewById(R.id.device_list_last_used);
            delete = itemView.findViewById(R.id.device_list_delete);
        }
    }
}
