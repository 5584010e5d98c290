/*
 * An ImageView for one template cell that crops its photo to fill the cell. When radius is
 * positive it clips drawing to a rounded rectangle of its current size. TemplateView sets the
 * radius and position, and both bitmap setters just show the bitmap.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * One photo cell of a TemplateView: the photo fills the cell (centre crop), clipped to rounded
 * corners.
 */
public class CollageCellView extends ImageView {
    private final Path clip = new Path();
    /**
     * Corner radius in pixels, set by TemplateView during layout; 0 or less draws square corners.
     */
    float radius;

    public CollageCellView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the bitmap (null clears the cell) and keeps the cell's state. */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Shows the bitmap; the cell has no position state of its own to reset. */
    public void setPictureBitmap(Bitmap bitmap, boolean resetState) {
        setImageBitmap(bitmap);
    }

    public void setlongclickEnable(boolean enable) {
        setLongClickable(enable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on every draw, so it follows size changes without a separate
            // hook.
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
