/*
 * Shows the chosen photos as free pieces on one canvas that the user moves, scales and turns by
 * touch, and renders the same picture for export. clear builds one Piece per photo from setImages,
 * layoutPieces places them once the canvas size is known, and onTouchEvent changes the selected
 * piece's centre, scale and angle. drawCollage paints the backdrop, the pieces in list order, the
 * mask and the frame. onDraw calls it with the selection outline; exportBitmap calls it without
 * the outline into a scaled bitmap that also gets the sticker layer. The list order is the
 * stacking order, so the last piece is on top and is hit first.
 */
package research.visulizations.photocollagemaker.data.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.R;
import unnamed.BorderedBitmap;
import unnamed.FrameTemplate;
import unnamed.StickerCanvasView;
import unnamed.StickerItem;

/**
 * The free collage: the photos lie on the canvas as pictures the user drags, pinches and turns,
 * over a background (colour, gradient, blurred photo or texture), under an optional mask and
 * frame, with the sticker layer on top.
 */
public class FreeView extends FrameLayout {
    /**
     * Child view added over the collage in the constructor, so its stickers draw above every photo
     * on screen.
     */
    public StickerCanvasView stickerLayer;
    public int imageCount;
    private List<Bitmap> images = new ArrayList<>();
    private List<Uri> uris = new ArrayList<>();
    /**
     * Stacking order: pieces are drawn first to last and hit-tested last to first, and a touched
     * piece is moved to the end.
     */
    private List<Piece> pieces = new ArrayList<>();
    /**
     * Piece that the scale and angle setters and the touch handler change; null when none is
     * chosen.
     */
    private Piece selected;
    private PanelListener panelListener;
    /**
     * 0 means no cap, since layoutPieces only applies it when it is above 0.
     */
    private int cropSize;
    /**
     * Canvas size in pixels, used for layout and drawing. It stays 0 until setCanvasSize or the
     * first size change, and until then drawing uses the view's own size.
     */
    private int canvasWidth;
    private int canvasHeight;
    private boolean showShadow;
    private Drawable backdrop = new ColorDrawable(Color.WHITE);
    private Bitmap blurSource;
    private Bitmap mask;
    private FrameTemplate frame;
    private Bitmap frameBitmap;
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Touch state of the current gesture: the last position, finger span and finger angle. moved
     * turns true once the gesture becomes a drag or pinch, which stops the final lift from opening
     * the editor.
     */
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;
    private boolean moved;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this call the collage itself would not be
        // painted.
        setWillNotDraw(false);
        this.selectionPaint.setStyle(Paint.Style.STROKE);
        this.selectionPaint.setStrokeWidth(3.0f);
        this.selectionPaint.setColor(0xFF00B0FF);
        // SCREEN blending only lightens the photos under the mask and never darkens them.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.stickerLayer = new StickerCanvasView(context);
        addView(this.stickerLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // R.drawable.blank removes the mask; any other drawable is screened over the whole canvas.
    public void setFilterResource(int maskResId) {
        this.mask = maskResId == R.drawable.blank ? null : BitmapFactory.decodeResource(getResources(), maskResId);
        invalidate();
    }

    // The loader's longest side for each photo; no photo is drawn larger than this on the canvas.
    public void setCropSize(int size) {
        this.cropSize = size;
    }

    public void setViewFreePhotoEditorBarOnClickListener(PanelListener listener) {
        this.panelListener = listener;
    }

    // Slot 1 is the background slot: the item's image lies behind the photos, tiled when it is a
    // TITLE texture, else stretched.
    public void setSticker(int slot, final StickerItem item) {
        item.attach(getContext());
        item.loadBitmap(getContext(), new StickerItem.LoadCallback() {
            @Override
            public void onStickerLoaded(Bitmap bitmap) {
                setBackdrop(item.toBackground(getResources(), bitmap));
            }

            @Override
            public void onStickerLoadFailed() {
            }
        });
    }

    public void deselectAll() {
        this.selected = null;
        invalidate();
    }

    // Each photo keeps the Uri at its index, for openPhotoEditor.
    public void setImages(List<Bitmap> bitmaps, List<Uri> uris) {
        // The lists are copied, so later changes to the caller's lists do not reach the view.
        // clear then rebuilds the pieces from the copies.
        this.images = new ArrayList<>(bitmaps);
        this.uris = new ArrayList<>(uris);
        clear();
    }

    public void setCanvasSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        // Positions depend on the canvas size, so every piece is placed again and any earlier
        // drag, scale or turn is lost.
        layoutPieces();
        invalidate();
    }

    // The previous blur bitmap is only held here, so it is recycled when replaced.
    public void setBlurBackground(BitmapDrawable drawable, Bitmap source) {
        // If the same bitmap is passed again it is kept, since recycling it would break the new
        // backdrop.
        if (this.blurSource != null && this.blurSource != source && !this.blurSource.isRecycled()) {
            this.blurSource.recycle();
        }
        this.blurSource = source;
        setBackdrop(drawable);
    }

    /**
     * Renders the collage without selection handles into a new bitmap that the callback owns.
     * A positive preset is the longest side of the result; otherwise the canvas size is kept.
     */
    public void exportBitmap(int outputPreset, BitmapCallback callback) {
        // Falls back to the view size when no canvas size has been set.
        int width = this.canvasWidth > 0 ? this.canvasWidth : getWidth();
        int height = this.canvasHeight > 0 ? this.canvasHeight : getHeight();
        // Example: a 1080 x 720 canvas with preset 2048 gives a scale of about 1.896 and a 2048 x
        // 1365 bitmap; preset 0 gives 1080 x 720.
        float scale = outputPreset > 0 ? outputPreset / (float) Math.max(width, height) : 1.0f;
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width * scale), Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing stays in canvas units, and the canvas scale maps them to the output size.
        canvas.scale(scale, scale);
        drawCollage(canvas, false);
        // Called before the sticker layer draws into the exported bitmap.
        this.stickerLayer.releaseSelection();
        this.stickerLayer.draw(canvas);
        callback.onFrameBitmapReady(bitmap);
    }

    // Null removes the frame. It is drawn at the canvas size, also after a resize.
    public void setFrame(FrameTemplate frame) {
        this.frame = frame;
        // Dropping the cached bitmap makes drawCollage fetch the new frame at the current size on
        // the next draw.
        this.frameBitmap = null;
        invalidate();
    }

    // Back to the first arrangement of the same photos; setCanvasSize lays them out again.
    public void clear() {
        this.selected = null;
        this.pieces = new ArrayList<>();
        for (int i = 0; i < this.images.size(); i++) {
            Piece piece = new Piece();
            // Each photo gets a bordered item with a 10 px white border. Its size is taken from
            // the bitmap, so hit tests and the matrix work in the photo's pixels.
            piece.item = new BorderedBitmap(true, i);
            piece.item.setBitmap(this.images.get(i));
            piece.item.width = this.images.get(i).getWidth();
            piece.item.height = this.images.get(i).getHeight();
            piece.item.strokeWidth = 10;
            piece.item.borderColor = Color.WHITE;
            piece.item.setShowBorder(true);
            piece.item.setShadowEnabled(this.showShadow);
            // A photo with no matching Uri gets null, and openPhotoEditor then receives that null.
            piece.uri = i < this.uris.size() ? this.uris.get(i) : null;
            this.pieces.add(piece);
        }
        // Does nothing until a canvas size is known; setCanvasSize places the pieces later.
        layoutPieces();
    }

    public void setShowShadow(boolean show) {
        this.showShadow = show;
        // Existing pieces follow the flag now, and pieces built later by clear take it from
        // showShadow.
        for (Piece piece : this.pieces) {
            piece.item.setShadowEnabled(show);
        }
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        setBackdrop(new ColorDrawable(color));
    }

    public void setViewGradientBackground(GradientDrawable drawable) {
        setBackdrop(drawable);
    }

    // 0 is the laid-out size of the selected photo; other values add that fraction.
    public void setPreviewScale(float scale) {
        if (this.selected != null) {
            // Scale is measured from baseScale, so it replaces any earlier pinch. Example:
            // baseScale 0.27 with scale 0.5 gives 0.405, and -1 shrinks the photo to nothing.
            this.selected.scale = this.selected.baseScale * (1.0f + scale);
            invalidate();
        }
    }

    // The selected photo's rotation in degrees; 0 is upright.
    public void setPreviewAngle(float angle) {
        if (this.selected != null) {
            // Replaces the angle rather than adding to it, which drops both the layout tilt and
            // any two-finger turn.
            this.selected.angle = angle;
            invalidate();
        }
    }

    public void addSticker(Bitmap bitmap) {
        this.stickerLayer.addSticker(bitmap);
    }

    public int getStickerCount() {
        return this.stickerLayer.getStickers().size();
    }

    private void setBackdrop(Drawable drawable) {
        this.backdrop = drawable;
        invalidate();
    }

    // A grid of about square shape, the last row centred; each photo fits 90% of its cell, tilted
    // a little left and right in turn when there are several.
    private void layoutPieces() {
        int count = this.pieces.size();
        if (count == 0 || this.canvasWidth <= 0 || this.canvasHeight <= 0) {
            return;
        }
        // Example: 5 photos on a 900 x 600 canvas give 3 columns and 2 rows of 300 x 300 cells.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        float cellWidth = this.canvasWidth / (float) columns;
        float cellHeight = this.canvasHeight / (float) rows;
        for (int i = 0; i < count; i++) {
            Piece piece = this.pieces.get(i);
            int row = i / columns;
            // Number of pieces in this row; only the last row can be short.
            int inRow = Math.min(columns, count - row * columns);
            float width = piece.item.width;
            float height = piece.item.height;
            // Largest scale at which the photo fills at most 90% of its cell both ways. A 1000 x
            // 800 photo in a 300 x 300 cell gets min(0.27, 0.3375) = 0.27.
            float fit = Math.min(cellWidth * 0.9f / width, cellHeight * 0.9f / height);
            if (this.cropSize > 0) {
                fit = Math.min(fit, this.cropSize / Math.max(width, height));
            }
            // The short last row is shifted by half the width of its missing cells. In the
            // example, piece 3 sits at x = 150 + 150 = 300, y = 450, and piece 4 at x = 600,
            // centred under the three above.
            piece.x = (columns - inRow) * cellWidth / 2 + (i % columns + 0.5f) * cellWidth;
            piece.y = (row + 0.5f) * cellHeight;
            // baseScale is kept so that setPreviewScale measures from this fitted size.
            piece.baseScale = fit;
            piece.scale = fit;
            // Even indices tilt -6 degrees and odd ones 6; a single photo stays upright.
            piece.angle = count > 1 ? (i % 2 == 0 ? -6.0f : 6.0f) : 0.0f;
        }
    }

    // A ratio change resizes the view: the photos keep their relative places.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each centre is scaled by the new size over the old. A piece at x = 300 on a 900-wide
        // canvas moves to 200 when the width becomes 600. Sizes and scales stay as they were, and
        // the first time, with no canvas size yet, nothing moves.
        if (this.canvasWidth > 0 && this.canvasHeight > 0) {
            for (Piece piece : this.pieces) {
                piece.x = piece.x * w / this.canvasWidth;
                piece.y = piece.y * h / this.canvasHeight;
            }
        }
        // The view size then becomes the canvas size, replacing any size given to setCanvasSize.
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, true);
    }

    private void drawCollage(Canvas canvas, boolean handles) {
        int width = this.canvasWidth > 0 ? this.canvasWidth : getWidth();
        int height = this.canvasHeight > 0 ? this.canvasHeight : getHeight();
        this.backdrop.setBounds(0, 0, width, height);
        this.backdrop.draw(canvas);
        for (Piece piece : this.pieces) {
            // The matrix is rebuilt on every draw from the piece's centre, scale and angle, so the
            // touch and setter code only need to change those fields.
            piece.item.matrix = piece.matrix();
            if (this.showShadow) {
                // The shadow bitmap holds the photo 10 px in from its corner.
                piece.item.matrix.preTranslate(-10, -10);
            }
            piece.item.draw(canvas);
            if (handles && piece == this.selected) {
                // The outline joins the four mapped corners in turn, the index wrapping from the
                // last corner back to the first.
                float[] corners = piece.corners();
                for (int i = 0; i < 8; i += 2) {
                    canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], this.selectionPaint);
                }
            }
        }
        Rect bounds = new Rect(0, 0, width, height);
        // The mask and frame are drawn after every photo, so they cover the photos, and the frame
        // covers the mask.
        if (this.mask != null) {
            canvas.drawBitmap(this.mask, null, bounds, this.maskPaint);
        }
        if (this.frame != null) {
            // The frame bitmap is cached and fetched again only when the canvas size differs. A
            // null result just leaves the frame out.
            if (this.frameBitmap == null || this.frameBitmap.getWidth() != width || this.frameBitmap.getHeight() != height) {
                this.frameBitmap = this.frame.getFrameBitmap(getContext(), width, height);
            }
            if (this.frameBitmap != null) {
                canvas.drawBitmap(this.frameBitmap, null, bounds, null);
            }
        }
    }

    /**
     * One finger drags the photo under it (brought to the front), two fingers scale and turn it.
     * A tap without movement opens the photo editor. Touches beside every photo are not taken,
     * so the screen behind gets them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.selected = pieceAt(event.getX(), event.getY());
                if (this.selected == null) {
                    invalidate();
                    // Returning false here means the view gets no more events of this gesture, so
                    // they go to the views behind.
                    return false;
                }
                // Moving the piece to the end of the list brings it to the front, for both drawing
                // and hit testing.
                this.pieces.remove(this.selected);
                this.pieces.add(this.selected);
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.lastSpan = span(event);
                this.lastAngle = angle(event);
                // A second finger makes the gesture a pinch, so lifting afterwards never counts as
                // a tap.
                this.moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, index 1 holds the finger that stays. Its position
                // becomes the drag origin so the photo does not jump.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                this.lastX = event.getX(stays);
                this.lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.selected == null) {
                    return false;
                }
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    // Example: fingers 200 px apart moving to 300 px multiply the scale by 1.5. A
                    // zero starting span is skipped to avoid dividing by zero.
                    if (this.lastSpan > 0) {
                        this.selected.scale *= span / this.lastSpan;
                    }
                    // Adds the change in direction of the line between the fingers, in degrees, so
                    // the photo turns with the hand.
                    this.selected.angle += angle - this.lastAngle;
                    this.lastSpan = span;
                    this.lastAngle = angle;
                } else {
                    float dx = event.getX() - this.lastX;
                    float dy = event.getY() - this.lastY;
                    // A drag starts only once the summed x and y movement passes the system touch
                    // slop. The last point is not updated before then, so the first step applies
                    // the whole movement since the finger went down.
                    if (this.moved || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        this.selected.x += dx;
                        this.selected.y += dy;
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        this.moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a down and an up with no drag or pinch in between; it hands the photo
                // and its Uri to the listener.
                if (this.selected != null && !this.moved && this.panelListener != null) {
                    this.panelListener.openPhotoEditor(this.selected.item.getBitmap(), this.selected.uri);
                }
                break;
            default:
                break;
        }
        // Every handled event redraws, and returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    private Piece pieceAt(float x, float y) {
        // Searches from the top of the stack, so where photos overlap the one drawn last wins.
        for (int i = this.pieces.size() - 1; i >= 0; i--) {
            Piece piece = this.pieces.get(i);
            Matrix inverse = new Matrix();
            // The inverse matrix puts the touch point into the photo's own unscaled, unrotated
            // pixels, where the hit test is a plain rectangle.
            piece.matrix().invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] <= piece.item.width && point[1] <= piece.item.height) {
                return piece;
            }
        }
        return null;
    }

    private static float span(MotionEvent event) {
        // Distance in pixels between the first two pointers.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Direction of the line from the first pointer to the second, in degrees from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface BitmapCallback {
        void onFrameBitmapReady(Bitmap bitmap);
    }

    public interface PanelListener {
        void openPhotoEditor(Bitmap bitmap, Uri imageUri);

        void closePhotoEditor();
    }

    // One photo: its centre on the canvas, its scale and its rotation in degrees.
    private static class Piece {
        BorderedBitmap item;
        Uri uri;
        float x;
        float y;
        float scale;
        float baseScale;
        float angle;

        Matrix matrix() {
            Matrix matrix = new Matrix();
            // Order matters: the photo's centre is moved to the origin, scaled and rotated there,
            // then moved to (x, y). So x and y are the centre, and rotation turns the photo about
            // it.
            matrix.postTranslate(-this.item.width / 2, -this.item.height / 2);
            matrix.postScale(this.scale, this.scale);
            matrix.postRotate(this.angle);
            matrix.postTranslate(this.x, this.y);
            return matrix;
        }

        float[] corners() {
            // Corners in the order top-left, top-right, bottom-right, bottom-left, stored as x, y
            // pairs.
            float[] corners = {0, 0, this.item.width, 0, this.item.width, this.item.height, 0, this.item.height};
            matrix().mapPoints(corners);
            return corners;
        }
    }
}
