/*
 * Classifies the device as small from the system display size.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /**
     * True when the display's shorter side has fewer than 480 pixels; the editors then decode
     * photos at the smaller sizes.
     */
    public static boolean isSmallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // A 320 x 480 display gives 320 and counts as small; 720 x 1280 gives 720 and does not.
        return Math.min(dm.widthPixels, dm.heightPixels) < 480;
    }
}
