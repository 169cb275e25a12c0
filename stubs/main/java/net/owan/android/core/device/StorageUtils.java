// Stand-in for the SDK's base library net.owan.android (not served): whether an SD card is mounted.
package net.owan.android.core.device;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
    public static boolean isSdCardAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
