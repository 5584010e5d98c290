/*
 * Holds one sticker bitmap and draws it onto a canvas through the shared matrix, in one of two
 * modes chosen by clipped. In clipped mode it draws either a cached drop-shadow copy built by
 * createShadow, or the bitmap plus an optional border traced around the width-by-height rectangle
 * mapped through the same matrix. In unclipped mode it draws the bitmap itself, or a copy
 * recoloured with a tiled pattern or a fill colour masked to the sticker's alpha. setBitmap
 * supplies the image, and the size constructor caps unclipped bitmaps so large images are scaled
 * down on the way in. The shadow cache lives in shadowBitmap and is freed by
 * setShadowEnabled(false) or by the next unshadowed clipped draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BorderedBitmap
{
    /**
     * Outer blur with radius 10, applied while extracting the alpha mask in createShadow; the
     * 20-pixel growth of the shadow bitmap leaves room for it.
     */
    BlurMaskFilter blurFilter;
    /**
     * Cached result of createShadow, built lazily by draw. It can be the very same object as
     * bitmap when createShadow returns its input, so every release path compares it against bitmap
     * before recycling.
     */
    Bitmap shadowBitmap;
    protected Paint bitmapPaint;
    protected Bitmap bitmap;
    /**
     * width and height give the rectangle the border is traced around in draw, separate from the
     * bitmap's own pixel size; strokeWidth is halved and increased by one to get the border
     * stroke.
     */
    public float width, height, scale, strokeWidth;
    /**
     * Returned by getWidth and getHeight instead of the bitmap size whenever rotated is true.
     */
    public int swappedWidth, swappedHeight;
    public float padding, margin;
    private int depth;
    protected boolean rotated = false;
    public int borderColor;

    private boolean clipped;
    protected int alpha = 255;
    private boolean showBorder;
    Paint borderPaint;
    private boolean shadowEnabled;

    private int shadowColor;
    Paint shadowPaint;
    public Matrix matrix;
    /**
     * Size cap for unclipped bitmaps in setBitmap; the boolean constructor sets it to
     * Integer.MAX_VALUE, so no real bitmap reaches the scaling path there.
     */
    protected int maxWidth;
    protected int maxHeight;
    /**
     * When set and not recycled, unclipped draws tile this over the sticker's shape; otherwise a
     * non-transparent fillColor paints the shape instead.
     */
    private Bitmap patternBitmap;
    private int fillColor = Color.TRANSPARENT;

    /**
     * Caps both dimensions of unclipped bitmaps at size and turns on dithering, filtering and
     * anti-aliasing for the bitmap paint; shadow and border start off.
     */
    public BorderedBitmap(int size)
    {
        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
        clipped = false;
        showBorder = false;
        shadowEnabled = false;
        borderPaint = new Paint();

        bitmapPaint = new Paint();
        shadowColor = Color.BLACK;
        shadowPaint = new Paint();
        matrix = new Matrix();

        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        maxWidth = size;
        maxHeight = size;
    }

    public boolean isClipped()
    {
        return clipped;
    }

    public void setClipped(boolean clipped)
    {
        this.clipped = clipped;
    }
    public void setShowBorder(boolean showBorder)
    {
        this.showBorder = showBorder;
    }
    /**
     * Enabling only sets the flag, because draw builds the shadow lazily; disabling frees the
     * cached shadow right away, skipping the recycle when the cache is the sticker bitmap itself
     * so the sticker stays drawable.
     */
    public void setShadowEnabled(boolean shadowEnabled)
    {
        this.shadowEnabled = shadowEnabled;
        if(!shadowEnabled)
        {
            if(shadowBitmap != null && shadowBitmap != bitmap)
            {
                if(!shadowBitmap.isRecycled())
                {
                    shadowBitmap.recycle();
                }
            }
            shadowBitmap = null;
        }
    }

    /**
     * Unlike the size constructor, this puts no cap on unclipped bitmaps and sets no dither or
     * filter flags on bitmapPaint.
     */
    public BorderedBitmap(boolean clipped, int depth)
    {
        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
        this.clipped = clipped;
        this.showBorder = false;


        this.borderPaint = new Paint();

        bitmapPaint = new Paint();
        shadowColor = Color.BLACK;
        shadowPaint = new Paint();
        matrix = new Matrix();

        // Stored only to be read back through getDepth.
        this.depth = depth;
        maxWidth = Integer.MAX_VALUE;
        maxHeight = Integer.MAX_VALUE;
    }

    public int getDepth()
    {
        return depth;
    }

    /**
     * Null or already-recycled bitmaps are ignored and the previous bitmap stays. Clipped objects
     * keep any size; otherwise a bitmap must be strictly below both caps to be kept as is, so one
     * exactly at the cap takes the scaling path with a factor of 1.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if(bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                if (clipped)
                {
                    this.bitmap = bitmap;
                }
                else if (bitmap.getWidth() < maxWidth && bitmap.getHeight() < maxHeight)
                {
                    // these are small enough to work "as is"
                    this.bitmap = bitmap;
                }
                else
                {
                    // The factor is the larger of the two overshoot ratios, so both sides end up
                    // within the cap. Example with cap 500: a 1000x600 bitmap gives 2.0 and 1.2,
                    // keeps 2.0 and becomes 500x300.
                    float bigger = ((float) bitmap.getWidth() / (float) maxWidth);
                    float hbigger = ((float) bitmap.getHeight() / (float) maxHeight);

                    if (!(bigger > hbigger))
                    {
                        bigger = hbigger;
                    }

                    // The int casts truncate, so a side can lose up to a pixel; the scale is
                    // unfiltered.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) ((float) bitmap.getWidth() / bigger), (int) ((float) bitmap.getHeight() / bigger), false);

                    // The caller's bitmap is recycled once it has been replaced, so callers must
                    // not reuse it; when no new bitmap was made, it is kept and becomes the stored
                    // one.
                    if (bitmap != scaled)
                    {
                        bitmap.recycle();
                    }
                    this.bitmap = scaled;
                }
            }
        }
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    /**
     * Reports swappedWidth whenever rotated is set, even with no bitmap; otherwise the bitmap
     * width, or 0 when there is none.
     */
    public int getWidth()
    {
        int i = 0;
        if (this.bitmap != null)
        {
            i = this.bitmap.getWidth();
        }
        if (this.rotated)
        {
            return this.swappedWidth;
        }
        else
        {
            return i;
        }
    }

    /**
     * Same rule as getWidth: swappedHeight when rotated, otherwise the bitmap height or 0.
     */
    public int getHeight()
    {
        int i = 0;
        if (this.bitmap != null)
        {
            i = this.bitmap.getHeight();
        }
        if (this.rotated)
        {
            return this.swappedHeight;
        }
        else
        {
            return i;
        }
    }

    public void draw(Canvas canvas)
    {
        if(clipped)
        {
            // Adds anti-aliasing and bitmap filtering to everything drawn on this canvas
            // afterwards; the filter stays set on the caller's canvas after draw returns.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The border outline is the width-by-height rectangle in the object's own coordinates,
            // moved into canvas space by the same matrix that places the bitmap.
            Path bound = new Path();
            bound.moveTo(0, 0);
            bound.lineTo(width, 0);
            bound.lineTo(width, height);
            bound.lineTo(0, height);
            bound.close();
            bound.transform(matrix);

            borderPaint.setAntiAlias(true);
            borderPaint.setFilterBitmap(true);

            // Corner pairs in the order top-left, top-right, bottom-right, bottom-left; mapPoints
            // overwrites them in place with canvas coordinates for the edge lines below.
            float[] ob = new float[] {   0, 0,
                    width, 0,
                    width, height,
                    0, height};

            matrix.mapPoints(ob);

            // Drawing holds this object's monitor, so code that synchronizes on the same object
            // cannot swap or recycle the bitmaps partway through a draw.
            synchronized (this)
            {
                if (bitmap != null && !bitmap.isRecycled())
                {
                    // With shadows on, only the shadow bitmap is drawn; it already contains the
                    // sticker, offset by 10 pixels, and no border is drawn in this mode.
                    if (shadowEnabled)
                    {
                        if (shadowBitmap == null)
                        {
                            shadowBitmap = createShadow(bitmap, bitmap.getWidth(), bitmap.getHeight(), blurFilter);
                        }
                        canvas.drawBitmap(shadowBitmap, matrix, bitmapPaint);
                    }
                    else
                    {
                        // Frees a shadow cached by earlier shadowed draws, unless that cache is
                        // the sticker bitmap itself.
                        if (shadowBitmap != null && shadowBitmap != bitmap)
                        {
                            if (!shadowBitmap.isRecycled())
                            {
                                shadowBitmap.recycle();
                                shadowBitmap = null;
                            }
                        }

                        borderPaint.setStyle(Paint.Style.STROKE);
                        // Example: a strokeWidth of 4 gives a 3-pixel stroke.
                        borderPaint.setStrokeWidth(strokeWidth / 2F + 1.0F);
                        borderPaint.setColor(borderColor);

                        if (showBorder)
                        {
                            // The outline is stroked before the bitmap, so the bitmap covers
                            // whatever part of the stroke falls on the image; the four lines drawn
                            // afterwards put the edge back on top.
                            canvas.drawPath(bound, borderPaint);
                        }
                        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                        if (showBorder)
                        {
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setStrokeWidth(strokeWidth / 2F + 1.0F);
                            // Edges run between the mapped corners, so they follow any rotation,
                            // scale or skew in the matrix.
                            canvas.drawLine(
                                    ob[0], ob[1], // top-left
                                    ob[2], ob[3], // top-right
                                    borderPaint
                            );

                            canvas.drawLine(
                                    ob[2], ob[3], // top-right
                                    ob[4], ob[5], // bottom-right
                                    borderPaint
                            );

                            canvas.drawLine(
                                    ob[0], ob[1], // top-left
                                    ob[6], ob[7], // bottom-left
                                    borderPaint
                            );

                            canvas.drawLine(
                                    ob[6], ob[7], // bottom-left
                                    ob[4], ob[5], // bottom-right
                                    borderPaint
                            );
                        }
                    }
                }
            }
        }
        else
        {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // add sticker pattern
            if(patternBitmap != null && !patternBitmap.isRecycled())
            {
                // Builds a same-size copy whose colours come from the pattern but whose alpha
                // comes from the sticker.
                Bitmap patternBase = Bitmap.createBitmap(bitmap.getWidth(),  bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                Canvas c = new Canvas(patternBase);
                c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // A default paint is opaque black, so this makes the whole canvas opaque; the
                // SRC_IN draw that follows then copies the sticker unchanged, alpha included.
                c.drawPaint(paint);

                // From here on, every draw with this paint keeps only what lands on pixels the
                // sticker covers, weighted by their alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                c.drawBitmap(bitmap, r, r, paint);

                try
                {
                    if (patternBitmap != null)
                    {
                        BitmapShader bitmapShader;
                        // REPEAT in both directions tiles the pattern across the whole rectangle;
                        // SRC_IN on the same paint clips the tiles to the sticker's shape and
                        // replaces its colours.
                        bitmapShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                        paint.setShader(bitmapShader);

                        c.translate(0, 0);
                        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        c.drawRect(rect, paint);
                    }
                }
                catch (Exception e)
                {
                    // A failure while applying the pattern only prints the trace; the copy still
                    // holds the plain sticker and is drawn anyway.
                    e.printStackTrace();
                }
                // A new copy is allocated on every draw and not kept.
                canvas.drawBitmap(patternBase, matrix, bitmapPaint);
            }
            // add sticker fill
            else if (fillColor != Color.TRANSPARENT)
            {
                // Same masking steps as the pattern branch, with a solid fillColor in place of the
                // shader, so the sticker becomes a flat silhouette in that colour.
                Bitmap patternBase = Bitmap.createBitmap(bitmap.getWidth(),  bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                try
                {

                    Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    Canvas c = new Canvas(patternBase);
                    c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    c.drawPaint(paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    c.drawBitmap(bitmap, r, r, paint);

                    paint.setColor(fillColor);
                    c.translate(0, 0);
                    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    c.drawRect(rect, paint);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                canvas.drawBitmap(patternBase, matrix, bitmapPaint);
            }
            else
            {
                if (bitmap != null && !bitmap.isRecycled())
                {
                    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                }
            }
        }

    }

    /**
     * Returns a new bitmap 20 pixels larger in each direction, holding a blurred shadowColor
     * outline with the original drawn on top. It returns originalBitmap itself when this object's
     * reported width or height is below 1; that test uses getWidth and getHeight, not the
     * arguments.
     */
    public Bitmap createShadow(Bitmap originalBitmap, int originalWidth, int originalHeight, BlurMaskFilter blurFilter)
    {
        if (getWidth() >= 1 && getHeight() >= 1)
        {
            // 10px margin on each side leaves room for the blurred outline
            Bitmap shadow = Bitmap.createBitmap(originalWidth + 20, originalHeight + 20, Bitmap.Config.ARGB_8888);

            shadowPaint.setAntiAlias(true);
            shadowPaint.setFilterBitmap(true);
            shadowPaint.setMaskFilter(blurFilter);
            shadowPaint.setColor(shadowColor);


            Canvas shadowCanvas = new Canvas(shadow);

            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);

            Bitmap s = originalBitmap;
            // extractAlpha applies the paint's blur mask filter while copying only the alpha
            // channel, which yields the blurred outline mask.
            Bitmap b = originalBitmap.extractAlpha(shadowPaint, new int[] { originalBitmap.getWidth() / 2 , originalBitmap.getHeight() / 2 });

            if (s != b && s != originalBitmap && s != null && !s.isRecycled())
            {
                s.recycle();
                s = null;
            }

            // The blur is cleared so that drawing the mask only tints it with shadowColor instead
            // of blurring it a second time.
            shadowPaint.setMaskFilter(null);

            // The mask goes at the origin and the original at 10,10, matching the outer blur
            // radius so the glow surrounds the sticker.
            shadowCanvas.drawBitmap(b, 0, 0, shadowPaint);

            shadowCanvas.drawBitmap(originalBitmap, null, new RectF(0 + 10, 0 + 10, originalWidth + 10, originalHeight + 10), bitmapPaint);

            // The temporary mask is recycled once drawn; the shadow bitmap keeps its own pixels.
            if (b != originalBitmap)
            {
                b.recycle();
            }


            if (s != originalBitmap && s != null)
            {
                if (!s.isRecycled())
                {
                    s.recycle();
                }
            }

            // The caller owns the result; draw stores it in shadowBitmap.
            originalBitmap = shadow;
        }

        return originalBitmap;
    }

    public boolean isRotated()
    {
        return rotated;
    }

}
