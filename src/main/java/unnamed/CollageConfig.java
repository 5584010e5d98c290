/*
 * Static fields kept apart from AppState, so the free editor's choices last independently for the
 * process.
 */
package unnamed;

import android.graphics.Color;

/**
 * Settings of the free editor (FreeCollageActivity): text font and colour, and whether the
 * background starts blurred from the first photo.
 */
public class CollageConfig {
    public static int fontIndex = 0;
    public static int textColor = Color.WHITE;
    public static boolean blurEnabled;
}
