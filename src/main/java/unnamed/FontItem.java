/*
 * Holds a font's asset file name and builds a Typeface from the app's assets on request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One font asset at the assets root.
 */
public class FontItem
{
    private final String fileName;

    public FontItem(String fileName)
    {
        this.fileName = fileName;
    }

    public Typeface getTypeface(Context context)
    {
        // Creates a new Typeface from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }
}
