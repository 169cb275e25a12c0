// Stand-in for the SDK's base library net.owan.android (not served): the device's cpu, country and id.
package net.owan.android.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** The phone's device id (IMEI), or "" when it can't be read (no telephony, no permission). */
    public String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable th) {
            return "";
        }
    }

    /** The processor's name from /proc/cpuinfo, else the hardware name. */
    public static String getCpuInfo() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("model name") || line.startsWith("Processor") || line.startsWith("Hardware")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
        }
        return Build.HARDWARE;
    }

    /** The SIM's country code, else the configured locale's. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (iso == null || iso.length() == 0) {
            iso = context.getResources().getConfiguration().locale.getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
