/*
 * Reads the wlan0 MAC address in two ways, one through the Java network interfaces and one from
 * the sysfs file. Each returns NONE when the address cannot be found or an exception occurs.
 */
package com.green.booster.netlib.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Wi-Fi MAC address as text, "02:00:00:00:00:00" when it cannot be read.
 */
public class MacUtils {
    private static final String NONE = "02:00:00:00:00:00";

    /** Android 7+: from the wlan0 network interface. */
    public static String getMacAddressN() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Read for every interface before the name check. A null value, meaning no
                // hardware address, skips the interface.
                byte[] mac = nif.getHardwareAddress();
                if (nif.getName().equalsIgnoreCase("wlan0") && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Formats each byte as two lowercase hex digits and a colon; a negative
                        // byte such as 0xAB formats as "ab".
                        sb.append(String.format("%02x:", b));
                    }
                    // Drops the trailing colon, so six bytes give "aa:bb:cc:dd:ee:ff". An empty
                    // address array returns NONE.
                    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : NONE;
                }
            }
        } catch (Exception e) {
        }
        return NONE;
    }

    /** Android 6: from the wlan0 sysfs entry. */
    public static String getMacAddressM() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String mac = reader.readLine();
            reader.close();
            // trim removes the line's surrounding whitespace. An empty file gives null and falls
            // through to NONE.
            if (mac != null) return mac.trim();
        } catch (Exception e) {
        }
        return NONE;
    }
}
