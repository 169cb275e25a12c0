// Stand-in for the SDK's base library net.owan.android (not served): the screen's orientation.
package net.owan.android.core.device;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
