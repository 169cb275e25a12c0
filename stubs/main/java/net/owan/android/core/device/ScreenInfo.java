// Stand-in for the SDK's base library net.owan.android (not served): the screen's size and density.
package net.owan.android.core.device;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final DisplayMetrics metrics;

    private ScreenInfo(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public static ScreenInfo get(Context context) {
        return new ScreenInfo(context.getResources().getDisplayMetrics());
    }

    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }

    /** Dots per inch. */
    public int getDensity() {
        return metrics.densityDpi;
    }
}
