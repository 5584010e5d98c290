/*
 * Leaves the compact-layout decision entirely to ScreenUtil.isTablet.
 */
package unnamed;

import android.content.Context;

public class CollageUtils {

    /** Tablets have room for the taller bars of the compact layout. */
    public static boolean isCompactLayout(Context context) {
        return ScreenUtil.isTablet(context);
    }
}
