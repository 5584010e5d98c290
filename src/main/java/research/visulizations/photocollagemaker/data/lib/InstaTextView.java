/*
 * Wraps a single TextLayer, made in the constructor and filling the view, giving the editor access
 * to it and a back-key hook that hides it. The typeface list is a static field shared by every
 * instance.
 */
package research.visulizations.photocollagemaker.data.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextLayer;

/**
 * Holds the editor's text layer over the collage. The typefaces are given once, before any view
 * is bound, for the text layers to use.
 */
public class InstaTextView extends FrameLayout
{
    private static List<Typeface> tfList = new ArrayList<Typeface>();
    private final TextLayer textLayer;

    public InstaTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textLayer = new TextLayer(context);
        addView(textLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the shared list for all instances, including ones already made; the list is kept as
     * given.
     */
    public static void setTfList(List<Typeface> list)
    {
        tfList = list;
    }

    /** The same TextLayer on every call. */
    public TextLayer getShowTextView()
    {
        return textLayer;
    }

    /** Back closes a showing text layer and is then consumed (true); otherwise it is not taken. */
    public boolean handleBack()
    {
        // Only a VISIBLE layer takes the back press; an invisible or gone layer leaves it to the
        // caller.
        if (textLayer.getVisibility() == View.VISIBLE)
        {
            textLayer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
