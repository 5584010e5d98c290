/*
 * Wraps one bitmap in a BorderedBitmap of the bitmap's own width and height, then answers hit
 * tests and corner positions by mapping between the bitmap's pixel space and the canvas through
 * the item's matrix. Both read the matrix at call time, so they follow any later move, scale or
 * turn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One sticker placed on a StickerCanvasView. Its BorderedBitmap is in clipped mode, so the
 * sticker-shadow switch (setShadowEnabled) shows.
 */
public class StickerLayer
{
    private final BorderedBitmap item;

    StickerLayer(Bitmap bitmap)
    {
        item = new BorderedBitmap(true, 0);
        item.setBitmap(bitmap);
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
    }

    public BorderedBitmap getItem()
    {
        return item;
    }

    /** Whether the canvas point (x, y) falls on the sticker. */
    boolean contains(float x, float y)
    {
        // The canvas point goes back through the inverse matrix into unscaled bitmap space, so a
        // plain rectangle test works even for a turned sticker; e.g. with scale 2 and a shift of
        // 50 in x, (150, 50) maps to (50, 25), inside a 100x100 sticker.
        Matrix inverse = new Matrix();
        item.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= item.width && p[1] <= item.height;
    }

    /** The sticker's four corners on the canvas: top-left, top-right, bottom-right, bottom-left. */
    float[] corners()
    {
        // x, y pairs in corner order, mapped in place.
        float[] c = {0, 0, item.width, 0, item.width, item.height, 0, item.height};
        item.matrix.mapPoints(c);
        return c;
    }
}
