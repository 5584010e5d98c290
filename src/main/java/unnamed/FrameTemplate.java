/*
 * A Sticker whose asset image is decoded and stretched to the collage size, to be laid over the
 * whole picture.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A frame laid over the whole collage. Its image is an asset (imageFileName) with an opaque
 * border and a transparent middle.
 */
public class FrameTemplate extends Sticker
{
    FrameTemplate(String name, String assetPath)
    {
        this.name = name;
        this.imageFileName = assetPath;
    }

    /**
     * Returns a new bitmap of exactly width x height holding the frame, to draw over the collage
     * (the caller owns it), or null when the size is not positive, the frame has no image (None)
     * or the image can't be read.
     * Call it again with the new size after a resize.
     */
    public Bitmap getFrameBitmap(Context ctx, int width, int height)
    {
        if (width <= 0 || height <= 0 || imageFileName == null)
            return null;
        StickerItem image = new StickerItem(ctx, name, imageFileName, StickerItem.StickerType.SCALE);
        Bitmap src = image.decode(ctx);
        if (src == null)
            return null;
        // Stretches the image to the exact size without keeping the aspect ratio: a 500 x 500
        // asset on a 1080 x 720 collage becomes 1080 x 720.
        Bitmap frame = Bitmap.createScaledBitmap(src, width, height, true);
        // createScaledBitmap may return the source itself when the size already matches; recycling
        // it then would hand the caller a dead bitmap.
        if (frame != src)
            src.recycle();
        return frame;
    }
}
