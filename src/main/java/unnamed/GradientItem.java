/*
 * A Sticker holding two colours, with a catalogue of five preset pairs that is built fresh on each
 * request.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * A two-colour gradient background offered by BackgroundView and GradientBackgroundView.
 */
public class GradientItem extends Sticker
{
    /**
     * Each row is a top and bottom colour pair in ARGB; the row index plus one becomes the item's
     * name suffix.
     */
    private static final int[][] COLORS = {{0xFFFF8A65, 0xFFFFF176}, {0xFF4FC3F7, 0xFF7E57C2}, {0xFF81C784, 0xFF00897B},
            {0xFFF06292, 0xFF8E24AA}, {0xFF90A4AE, 0xFF263238}};

    private final int[] colors;

    GradientItem(String name, int[] colors)
    {
        this.name = name;
        this.colors = colors;
    }

    /** The gradients every panel offers, in order. */
    static GradientItem[] all()
    {
        // Every call makes new items; the third row, for example, becomes an item named
        // gradient_3.
        GradientItem[] items = new GradientItem[COLORS.length];
        for (int i = 0; i < items.length; i++)
            items[i] = new GradientItem("gradient_" + (i + 1), COLORS[i]);
        return items;
    }

    /** A new top-to-bottom drawable on each call, so each view that uses it sets its own bounds. */
    public GradientDrawable getGradientDrawable()
    {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
