/*
 * Shows a template collage. setTemplate makes one CollageCellView per template cell, capped by
 * imageCount, beneath the frame ImageView and the sticker canvas. layoutCells places the cells
 * from the template's fractional rectangles minus the border widths. The order array maps each
 * cell to an index in bitmapList, the editor's own list, so swapping photos only changes order,
 * while rotate and mirror write a new bitmap into the list through commitEdit. Contrast,
 * sharpness, blur and blend only preview through showEdit, each computed again from the kept
 * selectedBitmap so that slider moves do not pile up.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.R;
import unnamed.AppState;
import unnamed.BitmapBlur;
import unnamed.FrameTemplate;
import unnamed.ShadowHelper;
import unnamed.StickerCanvasView;
import unnamed.StickerItem;
import unnamed.TemplateData;
import unnamed.TextLayer;

/**
 * The template collage: the editor's photos laid out in the cells of a template (one
 * CollageCellView each, over the background), a frame over them and the sticker canvas on top.
 * A tap on a photo selects it and opens the photo tools. The photo list is the editor's own
 * list: edits that are kept replace its entries, and swapping photos only swaps which cell shows
 * which entry.
 */
public class TemplateView extends FrameLayout {
    /**
     * Cell showing the selected photo; cell 0 when no cell shows it.
     */
    public CollageCellView selectedImage;
    /**
     * Kept version of the selected photo and the source of every preview; editedBitmap holds the
     * last preview.
     */
    public Bitmap selectedBitmap;
    public Bitmap editedBitmap;
    public ShadowHelper effectView;
    public FilterOnClickListener filterOnClickListener;
    public Context context;
    public StickerCanvasView stickerCanvas;
    public HintHideListener hintHideListener;
    public HintShowListener hintShowListener;
    /**
     * Upper limit on the number of cells; 0 or less means one cell per template cell.
     */
    public int imageCount;

    private final List<CollageCellView> cells = new ArrayList<CollageCellView>();
    // cell k shows bitmapList.get(order[k])
    private int[] order = new int[0];
    private final ImageView frameView;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TemplateData template;
    private List<Bitmap> bitmapList;
    /**
     * Selected index into bitmapList, kept within the list by selectImage.
     */
    private int selIndex;
    /**
     * List index waiting to be swapped, or -1 when no swap is pending.
     */
    private int swapFrom = -1;
    private int viewWidth, viewHeight;
    /**
     * The Value fields are slider values returned by the getters; the Px fields are the pixel
     * widths that layoutCells uses.
     */
    private int outerValue = 5, innerValue = 5, outerPx = 10, innerPx = 10;
    /**
     * Corner radius in pixels, cell rotation in degrees, and shadow blur radius in pixels.
     */
    private int radiusPx, rotationDegree, shadowValue = 10;
    private boolean shadow;
    /**
     * Frame image shown by frameView; it is recycled when the next frame replaces it.
     */
    private Bitmap frameBitmap;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.WHITE);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        // These children are added before any cell, and setTemplate inserts cells from index 0
        // upward, so the cells lie under the frame and the stickers.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickerCanvas = new StickerCanvasView(context);
        addView(stickerCanvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadowPaint.setColor(0x99000000);
    }

    /** Makes the photo at list index the selection; the index is kept within the list. */
    public void selectImage(int index) {
        if (bitmapList == null || bitmapList.isEmpty() || cells.isEmpty()) {
            return;
        }
        // Example: index 7 with four photos selects 3, and a negative index selects 0.
        selIndex = Math.max(0, Math.min(index, bitmapList.size() - 1));
        selectedBitmap = bitmapList.get(selIndex);
        selectedImage = cells.get(0);
        // Looks for the cell showing that list index. With more photos than cells the photo may
        // have no cell, and cell 0 stays selected.
        for (int k = 0; k < cells.size(); k++) {
            if (order[k] == selIndex) {
                selectedImage = cells.get(k);
            }
        }
    }

    /** The photo at index waits for the next tapped cell to trade places with it. */
    public void swapImage(int index) {
        swapFrom = index;
        if (hintShowListener != null) {
            hintShowListener.onShowHint(this, index, "swap");
        }
    }

    private void onCellClicked(int k) {
        // A cell with no photo behind it, which happens when the list is shorter than the cells,
        // ignores taps.
        if (bitmapList == null || order[k] >= bitmapList.size()) {
            return;
        }
        if (swapFrom >= 0) {
            // Finds the cell showing the waiting photo and trades entries with the tapped cell:
            // order [0, 1, 2], waiting photo 2 and a tap on cell 0 give [2, 1, 0]. If no cell
            // shows the waiting photo, order is unchanged but the swap still ends.
            for (int a = 0; a < cells.size(); a++) {
                if (order[a] == swapFrom) {
                    order[a] = order[k];
                    order[k] = swapFrom;
                    break;
                }
            }
            endEditing();
            // The cells are refilled from the new order and the selection is looked up again, so
            // selectedImage follows the selected photo to its new cell.
            showBitmaps(false);
            selectImage(selIndex);
            return;
        }
        // the open tool is closed first, as a tap beside the collage does, then the photo's tools open
        click(R.id.dismis);
        showBitmaps(false);
        // The list index, not the cell index, is shared through AppState, since the two differ
        // after swaps.
        AppState.selectedIndex = order[k];
        selectImage(order[k]);
        // The main bar hides and the photo tools show; show skips any of these views that the
        // layout lacks.
        show(R.id.viewTemplateBottomBar1, GONE);
        show(R.id.bottomSubFunctions, VISIBLE);
        show(R.id.swiplayout, VISIBLE);
        selectedImage.setlongclickEnable(true);
    }

    /**
     * Looks the id up from the root view, so it reaches buttons outside this view; an absent view
     * is skipped.
     */
    private void click(int id) {
        View view = getRootView().findViewById(id);
        if (view != null) {
            view.performClick();
        }
    }

    private void show(int id, int visibility) {
        View view = getRootView().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The entry of the photo list at the selection, read from the list itself. */
    public Bitmap getSelBitmap() {
        if (bitmapList == null || bitmapList.isEmpty()) {
            return null;
        }
        // The index is clamped again because the list may have shrunk since the selection was
        // made.
        return bitmapList.get(Math.min(selIndex, bitmapList.size() - 1));
    }

    /** Turns the selected photo a further angle; the turned photo replaces it in the list. */
    public void rotateImage(float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        transformSelected(matrix);
    }

    /** Flips the selected photo left to right; the flipped photo replaces it in the list. */
    public void mirrorImage(float degrees) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        transformSelected(matrix);
    }

    private void transformSelected(Matrix matrix) {
        if (selectedBitmap != null) {
            // Builds a new, filtered bitmap through the matrix; a 90 degree turn of a 400 x 300
            // photo gives 300 x 400. With no selection nothing happens.
            commitEdit(Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(),
                    selectedBitmap.getHeight(), matrix, true));
        }
    }

    /** Keeps bitmap as the selected photo: it replaces the list entry and shows. */
    public void commitEdit(Bitmap bitmap) {
        // The list entry is replaced only for an index inside the list; the kept bitmap and the
        // cell change either way.
        if (bitmapList != null && selIndex < bitmapList.size()) {
            bitmapList.set(selIndex, bitmap);
        }
        selectedBitmap = bitmap;
        showEdit(bitmap);
    }

    private void showEdit(Bitmap bitmap) {
        // Preview only: the list and selectedBitmap are untouched, so the next preview starts
        // again from the kept photo.
        editedBitmap = bitmap;
        if (selectedImage != null) {
            selectedImage.setPictureBitmap(bitmap, false);
        }
    }

    /** The blank mask means no blend; another mask is screened over the photo. */
    public void setBlendMask(int maskResId) {
        if (selectedBitmap == null) {
            return;
        }
        // Works on a mutable copy so that the kept photo is not drawn on.
        Bitmap result = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap mask = maskResId == R.drawable.blank ? null : BitmapFactory.decodeResource(getResources(), maskResId);
        if (mask != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            // The mask is stretched over the whole photo and recycled once drawn, since it is
            // decoded again on every call.
            new Canvas(result).drawBitmap(mask, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
            mask.recycle();
        }
        showEdit(result);
    }

    /** 0 leaves the photo as it is; 100 triples its contrast. */
    public void setContrast(int progress) {
        if (selectedBitmap == null) {
            return;
        }
        // Each colour row scales its channel by c about mid grey 128, while alpha passes through.
        // Progress 50 gives c = 2 and t = -128, so 100 becomes 72 and 200 becomes 272, which the
        // colour filter holds at 255; 128 stays 128.
        float c = 1f + progress / 50f;
        float t = 128f * (1f - c);
        showEdit(colorFiltered(selectedBitmap, new ColorMatrix(new float[]{
                c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0})));
    }

    public static Bitmap colorFiltered(Bitmap source, ColorMatrix matrix) {
        // The result is a new ARGB_8888 bitmap of the same size; the source is only read.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** The blur radius is progress / 10 pixels (0 to 40), taken from source. */
    public void setBlur(Bitmap source, int progress) {
        if (source == null) {
            return;
        }
        BitmapBlur blur = new BitmapBlur(source);
        // Integer division: progress 0 to 9 gives radius 0, 25 gives 2 and 400 gives 40.
        blur.setRadius(progress / 10);
        showEdit(blur.getResult());
    }

    /** Subtracts progress / 25 times the four neighbours' difference from each pixel. */
    public void setSharpness(int progress) {
        if (selectedBitmap == null) {
            return;
        }
        int w = selectedBitmap.getWidth();
        int h = selectedBitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        selectedBitmap.getPixels(in, 0, w, 0, 0, w, h);
        float amount = progress / 25f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                // Neighbours outside the photo repeat the edge pixel, so the borders get no dark
                // rim.
                int left = in[y * w + Math.max(x - 1, 0)];
                int right = in[y * w + Math.min(x + 1, w - 1)];
                int up = in[Math.max(y - 1, 0) * w + x];
                int down = in[Math.min(y + 1, h - 1) * w + x];
                // Alpha is copied from the pixel, and blue, green and red are sharpened in turn at
                // shifts 0, 8 and 16.
                int value = p & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int c = (p >> shift) & 0xFF;
                    int sum = ((left >> shift) & 0xFF) + ((right >> shift) & 0xFF)
                            + ((up >> shift) & 0xFF) + ((down >> shift) & 0xFF);
                    // Example: progress 25 gives amount 1, so a channel of 100 with four
                    // neighbours of 80 (sum 320) becomes 100 + (400 - 320) = 180, then clamped to
                    // 0..255. Flat areas, where 4c equals the sum, keep their value.
                    int s = Math.round(c + amount * (4 * c - sum));
                    value |= Math.max(0, Math.min(255, s)) << shift;
                }
                out[y * w + x] = value;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        showEdit(result);
    }

    /** Shows bitmap in the selected cell; the photo list is left as it is. */
    public void setPictureImageBitmapNoReset(Bitmap bitmap) {
        if (selectedImage != null) {
            selectedImage.setPictureBitmap(bitmap, false);
        }
    }

    public void setFilterOnClickListener(FilterOnClickListener listener) {
        filterOnClickListener = listener;
    }

    public StickerCanvasView getStickerCanvas() {
        return stickerCanvas;
    }

    /** The text layer draws its text onto stickerCanvas, to which it is already bound. */
    public void addTextLayer(TextLayer layer) {
    }

    /**
     * Lays the photos out in the template's cells at the given size; a null template keeps the
     * current one (a new size). At most imageCount cells are made.
     */
    public void setTemplate(TemplateData template, int height, int width) {
        if (template != null) {
            this.template = template;
        }
        viewWidth = width;
        viewHeight = height;
        if (this.template == null) {
            return;
        }
        int count = this.template.getCells().size();
        // Example: a six-cell template with imageCount 4 gives four cells.
        if (imageCount > 0) {
            count = Math.min(count, imageCount);
        }
        // Cells are rebuilt only when their number changes, and a rebuild resets order to the
        // identity, which drops earlier swaps. Keeping the same count keeps both the cells and the
        // order.
        if (cells.size() != count) {
            for (CollageCellView cell : cells) {
                removeView(cell);
            }
            cells.clear();
            order = new int[count];
            for (int k = 0; k < count; k++) {
                final int cellIndex = k;
                CollageCellView cell = new CollageCellView(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked(cellIndex);
                    }
                });
                cells.add(cell);
                order[k] = k;
                addView(cell, k);
            }
        }
        layoutCells();
        // A list set before the template is shown now; otherwise the cells stay empty until
        // refreshBitmaps.
        if (bitmapList != null) {
            showBitmaps(false);
            selectImage(selIndex);
        }
    }

    // Edges on the collage's border get the outer width, the others half the inner width each.
    private void layoutCells() {
        for (int k = 0; k < cells.size(); k++) {
            RectF r = template.getCells().get(k);
            // Template rectangles are fractions of the view. An edge at 0 or 1 (within 0.001) lies
            // on the border and takes outerPx; an inner edge takes half of innerPx, so two
            // touching cells end up innerPx apart. Example: width 1000, outerPx 10, innerPx 10: a
            // cell from 0.5 to 1.0 spans 505 to 990.
            float left = r.left * viewWidth + (r.left < 0.001f ? outerPx : innerPx / 2f);
            float top = r.top * viewHeight + (r.top < 0.001f ? outerPx : innerPx / 2f);
            float right = r.right * viewWidth - (r.right > 0.999f ? outerPx : innerPx / 2f);
            float bottom = r.bottom * viewHeight - (r.bottom > 0.999f ? outerPx : innerPx / 2f);
            // At least 1 px each way, so borders wider than a cell still leave a valid size.
            LayoutParams lp = new LayoutParams(Math.max(1, Math.round(right - left)), Math.max(1, Math.round(bottom - top)));
            lp.leftMargin = Math.round(left);
            lp.topMargin = Math.round(top);
            CollageCellView cell = cells.get(k);
            cell.setLayoutParams(lp);
            cell.radius = radiusPx;
            cell.setRotation(rotationDegree);
            cell.invalidate();
        }
        requestLayout();
        invalidate();
    }

    private void showBitmaps(boolean reset) {
        for (int k = 0; k < cells.size(); k++) {
            // A cell whose index lies past the end of the list is cleared with null.
            cells.get(k).setPictureBitmap(order[k] < bitmapList.size() ? bitmapList.get(order[k]) : null, reset);
        }
    }

    /** The editor's own photo list; the view reads and replaces its entries. */
    public void setBitmapList(List<Bitmap> bitmaps) {
        // The list itself is held, so commitEdit's changes show in the caller's list. Nothing is
        // redrawn until refreshBitmaps or setTemplate.
        bitmapList = bitmaps;
    }

    public void refreshBitmaps(List<Bitmap> bitmaps, boolean reset) {
        bitmapList = bitmaps;
        showBitmaps(reset);
        // Reselecting refreshes selectedBitmap and selectedImage from the new list.
        selectImage(selIndex);
    }

    /** Ends a pending swap (its hint hides); the selection stays. */
    public void endEditing() {
        if (swapFrom >= 0) {
            swapFrom = -1;
            if (hintHideListener != null) {
                hintHideListener.onHideHint(this, "swap");
            }
        }
    }

    /** Turns every cell by degree (-15 to 15). */
    public void setRotationDegree(int degree) {
        rotationDegree = degree;
        // Cells turn about their centres, the default View pivot, and layoutCells gives the same
        // angle to cells it places later.
        for (CollageCellView cell : cells) {
            cell.setRotation(degree);
        }
        invalidate();
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    /** The shadow's blur and offset, 0 to 25 pixels. */
    public void setShadowValue(int value) {
        shadowValue = value;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shadows are drawn before the children, so they lie under the cells. Each is rotated
        // about its cell's centre to match the cell and uses the same corner radius, with its blur
        // radius taken from shadowValue on every draw.
        if (shadow && shadowValue > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowValue, BlurMaskFilter.Blur.NORMAL));
            for (CollageCellView cell : cells) {
                canvas.save();
                canvas.rotate(cell.getRotation(), (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
                canvas.drawRoundRect(new RectF(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()),
                        radiusPx, radiusPx, shadowPaint);
                canvas.restore();
            }
        }
        super.dispatchDraw(canvas);
    }

    public float getOuterWidth() {
        // Returns the slider value, not the pixel width that layoutCells uses.
        return outerValue;
    }

    public float getInnerWidth() {
        return innerValue;
    }

    /** The corner radius in dp, as the slider gives it. */
    public float getRadius() {
        // Example: 30 px at density 3 gives 10 dp.
        return radiusPx / getResources().getDisplayMetrics().density;
    }

    public void setViewGradientBackground(GradientDrawable drawable) {
        setBackground(drawable);
    }

    /** The item's image becomes the background: tiled for TITLE items, else stretched. */
    public void setBackgroundItem(int layer, final StickerItem item) {
        // If loading fails, the background stays as it was.
        item.loadBitmap(context, new StickerItem.LoadCallback() {
            @Override
            public void onStickerLoaded(Bitmap bitmap) {
                setBackground(item.toBackground(getResources(), bitmap));
            }

            @Override
            public void onStickerLoadFailed() {
            }
        });
    }

    public void applyFrame(FrameTemplate frame) {
        // Uses the size given to the last setTemplate call.
        setFrame(frame, viewWidth, viewHeight);
    }

    /** Lays the frame's image, at width x height, over the photos. */
    public void setFrame(FrameTemplate frame, int width, int height) {
        Bitmap old = frameBitmap;
        frameBitmap = frame.getFrameBitmap(context, width, height);
        frameView.setImageBitmap(frameBitmap);
        // The old frame is recycled only after frameView shows the new one, so the view never
        // holds a recycled bitmap.
        if (old != null) {
            old.recycle();
        }
    }

    /** Sets the outer (slider value, pixels) or the inner width; -1 leaves one unchanged. */
    public void setFrameWidth(int value, int innerWidth, int outerWidth) {
        // Example: setFrameWidth(8, -1, 16) stores 8 as the outer slider value and 16 px as the
        // outer width, leaving the inner pair alone. The cells are laid out again only once a
        // template exists.
        if (outerWidth != -1) {
            outerValue = value;
            outerPx = outerWidth;
        }
        if (innerWidth != -1) {
            innerValue = value;
            innerPx = innerWidth;
        }
        if (template != null) {
            layoutCells();
        }
    }

    public void setCornerRadius(int px) {
        radiusPx = px;
        if (template != null) {
            layoutCells();
        }
    }

    public int getStickerCount() {
        return stickerCanvas.getStickers().size();
    }

    public void addSticker(Bitmap bitmap) {
        stickerCanvas.addSticker(bitmap);
    }

    public void addTextBitmap(Bitmap bitmap) {
        stickerCanvas.addSticker(bitmap);
    }

    public interface FilterOnClickListener {
        void showFilterBar(RelativeLayout bar);

        void hideFilterBar(RelativeLayout bar);
    }

    public interface HintHideListener {
        void onHideHint(View view, String key);
    }

    public interface HintShowListener {
        void onShowHint(View view, int index, String key);
    }
}
