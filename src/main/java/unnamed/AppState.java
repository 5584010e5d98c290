/*
 * Plain static fields, read and written directly, that keep their values across screens for the
 * life of the process.
 */
package unnamed;

import android.graphics.Color;

/**
 * State of the template editor (CollageEditorActivity): the selected photo, written by
 * TemplateView, and the last text font and colour.
 */
public class AppState {
    public static int selectedIndex;
    public static int fontIndex = 0;
    public static int textColor = Color.WHITE;
}
