/*
 * Tells tablets from phones by smallestScreenWidthDp, which is the same in both orientations, so
 * the answer does not change on rotation.
 */
package unnamed;

import android.content.Context;

public class ScreenUtil {

    /** True on screens whose smallest width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
