// Stand-in for the SDK's base library net.owan.android (not served): the phone's IMEI and IMSI.
package net.owan.android.device.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.owan.android.core.DeviceInfo;

public class DeviceProperties {
    private final Context context;

    public DeviceProperties(Context context) {
        this.context = context;
    }

    public String getImei() {
        return new DeviceInfo(context).getDeviceId();
    }

    /** The SIM's subscriber id (IMSI), or "" when it can't be read. */
    public String getIos() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Throwable th) {
            return "";
        }
    }
}
