/*
 * Draws and edits a list of StickerLayer objects, each placed by the matrix of its BorderedBitmap.
 * List order is drawing order, so the last layer is on top. Hit testing walks the list backwards
 * to match, and a touched sticker moves to the end of the list. ACTION_DOWN decides whether the
 * gesture scales or moves the selection, and each ACTION_MOVE applies only the change since the
 * previous point, kept in lastX and lastY.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer of stickers over a collage. A new sticker is centred and selected; the user
 * drags a selected sticker to move it and drags its bottom-right handle to scale it. Touches that
 * miss every sticker are not taken, so the views below still get them. The selection frame and
 * handle are drawn only while a sticker is selected; releaseSelection() clears them, so a capture
 * made after it holds the stickers alone.
 */
public class StickerCanvasView extends View
{
    /**
     * The radius of the drawn handle, in pixels. The touch target is twice this, a 36 px radius.
     */
    private static final float HANDLE_RADIUS = 18f;

    private final List<StickerLayer> stickers = new ArrayList<StickerLayer>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker that receives moves and carries the frame; null when none is selected.
     */
    private StickerLayer selected;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean scaling;
    private float lastX, lastY;

    public StickerCanvasView(Context context)
    {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(2f, 0, 0, Color.BLACK);
        handlePaint.setColor(0xFF2196F3);
    }

    /**
     * Places a sticker in the middle, at most a third of the view's shorter side, and selects it.
     */
    public void addSticker(Bitmap bitmap)
    {
        StickerLayer layer = new StickerLayer(bitmap);
        BorderedBitmap item = layer.getItem();
        // Before the first layout the size is 0, so the scale stays 1. Example: a 900x1200 view
        // and a 600x400 sticker give side 900 and scale 900/3/600 = 0.5, so the sticker is drawn
        // 300x200 at (300, 500).
        int side = Math.min(getWidth(), getHeight());
        float scale = side > 0 ? Math.min(1f, side / 3f / Math.max(item.width, item.height)) : 1f;
        item.matrix.setScale(scale, scale);
        item.matrix.postTranslate((getWidth() - item.width * scale) / 2f, (getHeight() - item.height * scale) / 2f);
        stickers.add(layer);
        selected = layer;
        invalidate();
    }

    public void releaseSelection()
    {
        selected = null;
        scaling = false;
        invalidate();
    }

    public List<StickerLayer> getStickers()
    {
        // Returns the field itself, so changes to the list appear on the next redraw.
        return stickers;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (StickerLayer layer : stickers)
            layer.getItem().draw(canvas);
        if (selected != null)
        {
            float[] c = selected.corners();
            // Joins each corner pair to the next and wraps the fourth pair back to the first. The
            // handle is drawn on the pair at c[4], c[5].
            for (int i = 0; i < 8; i += 2)
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                if (selected != null)
                {
                    float[] c = selected.corners();
                    // Only the current selection's handle counts. A touch within twice the radius
                    // of it starts scaling, even outside the sticker.
                    scaling = Math.hypot(x - c[4], y - c[5]) <= HANDLE_RADIUS * 2;
                }
                if (!scaling)
                {
                    selected = null;
                    // Searches from the end, so the topmost sticker under the finger wins where
                    // stickers overlap.
                    for (int i = stickers.size() - 1; i >= 0 && selected == null; i--)
                    {
                        if (stickers.get(i).contains(x, y))
                            selected = stickers.get(i);
                    }
                    if (selected != null)
                    {
                        // the touched sticker comes to the front
                        stickers.remove(selected);
                        stickers.add(selected);
                    }
                }
                invalidate();
                lastX = x;
                lastY = y;
                // Returning false when nothing was hit lets the touch reach the views below.
                // Returning true claims the rest of the gesture.
                return selected != null;
            case MotionEvent.ACTION_MOVE:
                if (selected == null)
                    return false;
                if (scaling)
                {
                    float[] c = selected.corners();
                    // The centre is the midpoint of the diagonal from c[0..1] to c[4..5], which
                    // stays correct however the matrix has rotated the rectangle.
                    float cx = (c[0] + c[4]) / 2f;
                    float cy = (c[1] + c[5]) / 2f;
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    double after = Math.hypot(x - cx, y - cy);
                    // Distances of 1 px or less are skipped so a finger near the centre can't
                    // produce a huge factor. Example: moving from 100 px to 120 px from the centre
                    // gives s = 1.2, a 20% growth about the centre.
                    if (before > 1 && after > 1)
                    {
                        float s = (float) (after / before);
                        selected.getItem().matrix.postScale(s, s, cx, cy);
                    }
                }
                else
                {
                    // postTranslate applies the move after the existing transform, so the offset
                    // is in view pixels whatever the sticker's scale.
                    selected.getItem().matrix.postTranslate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // UP and CANCEL leave the selection as it is, so the frame stays visible after the
                // finger lifts.
                return selected != null;
        }
    }
}
