/*
 * Static fields, so the choice is shared by every editor instance for the life of the process.
 */
package unnamed;

import android.graphics.Color;

/**
 * Text font and colour last used in the frame editor (TemplateCollageActivity).
 */
public class EditorState {
    public static int fontIndex = 0;
    public static int textColor = Color.WHITE;
}
