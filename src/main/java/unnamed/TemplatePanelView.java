/*
 * Turns each template of a TemplateManager into a drawn thumbnail inside a horizontally scrolling
 * row of image views. A tap forwards that thumbnail, the template and its index to the listener.
 * The panel owns the thumbnail bitmaps it draws and frees them in release.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The template panel: one thumbnail per template of the manager, drawn from its cells, in a
 * horizontal row. A tap reports the template and its position.
 */
public class TemplatePanelView extends FrameLayout {
    private static final int THUMB_SIZE = 96;

    private final LinearLayout row;
    private final List<Bitmap> thumbnails = new ArrayList<Bitmap>();
    private TemplateChangedListener listener;

    public TemplatePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF263238);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        scroll.addView(row);
        addView(scroll);
    }

    public void setManager(TemplateManager manager) {
        // Items are 56 dp square, with an eighth of that as margin; at density 2 that gives 112 px
        // items with 14 px on each side.
        int side = Math.round(56 * getResources().getDisplayMetrics().density);
        int margin = side / 8;
        // Relies on getTemplate returning null past the end to stop. Each call appends, so two
        // calls without a release show every template twice.
        for (int i = 0; manager.getTemplate(i) != null; i++) {
            final TemplateData template = manager.getTemplate(i);
            final Bitmap thumbnail = drawThumbnail(template);
            final int position = i;
            thumbnails.add(thumbnail);
            ImageView item = new ImageView(getContext());
            item.setImageBitmap(thumbnail);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after setManager; taps
                    // with no listener do nothing.
                    if (listener != null) {
                        listener.onTemplateChanged(thumbnail, template, position);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(item, lp);
        }
    }

    private static Bitmap drawThumbnail(TemplateData template) {
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF78909C);
        for (RectF cell : template.getCells()) {
            // Each cell is drawn 3 px in from every edge, so neighbouring cells show a 6 px white
            // gap; e.g. (0, 0, 0.5, 0.5) draws from (3, 3) to (45, 45).
            canvas.drawRect(cell.left * THUMB_SIZE + 3, cell.top * THUMB_SIZE + 3,
                    cell.right * THUMB_SIZE - 3, cell.bottom * THUMB_SIZE - 3, paint);
        }
        return bitmap;
    }

    public void setOnTemplateChangedListener(TemplateChangedListener listener) {
        this.listener = listener;
    }

    public void release() {
        // The views are removed before their bitmaps are recycled, so no ImageView is left holding
        // a recycled bitmap. Clearing the list makes a second release do nothing.
        row.removeAllViews();
        for (Bitmap thumbnail : thumbnails) {
            thumbnail.recycle();
        }
        thumbnails.clear();
    }

    public interface TemplateChangedListener {
        void onTemplateChanged(Bitmap thumbnail, Sticker template, int position);
    }
}
