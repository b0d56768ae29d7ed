package com.priviza.rheinwerk_reader.navigation.device;

import com.priviza.rheinwerk_reader.mod.models.device.Device;

import java.util.Comparator;

/**
 * Most recently used device first. The server's ISO-8601 dates sort as text; missing dates last.
 */
public class DeviceLastActiveComparator implements Comparator<Device> {

    @Override
    public int compare(Device first, Device second) {
        String a = first.getLastActive();
        String b = second.getLastActive();
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        return b.compareTo(a);
    }
}
