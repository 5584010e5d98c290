/*
 * Static helpers that turn dp into pixels using the display density and read screen dimensions
 * from the current display metrics.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels and reads the screen size.
 */
public class DensityUtil {

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 15.3dp gives
        // 30.6 + 0.5 = 31.1, which truncates to 31 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen height in dp. */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The sticker chooser's height in pixels: 220 dp, at most half the screen height. */
    public static int chooserHeight(Context context) {
        // At density 3.0 on a screen 1200 pixels tall this is min(660, 600) = 600 pixels.
        return Math.min(dip2px(context, 220), context.getResources().getDisplayMetrics().heightPixels / 2);
    }
}
