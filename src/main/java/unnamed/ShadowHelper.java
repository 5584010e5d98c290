/*
 * Builds the effect bar in code: a close TextView on the left and, to its right, a horizontally
 * scrolling row of filter thumbnails made from one source bitmap. A thumbnail tap runs
 * applyFilter, which filters the full source and pushes the result into the TemplateView found
 * through the root view. result holds the latest filtered photo until close commits it. The bar
 * keeps its thumbnails in a list so release() can recycle them. The static closeButton field
 * points at the close view of the most recently built bar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.R;
import research.visulizations.photocollagemaker.data.lib.LibCollageViewSelectorFilter;
import research.visulizations.photocollagemaker.data.view.TemplateView;

/**
 * The effect bar of the template editors: a close button and one thumbnail per colour filter,
 * made from the selected photo. A tap on a thumbnail shows the photo with that filter; the close
 * button (LibCollageViewSelectorFilter.closeButton) keeps the filtered photo in the collage's
 * photo list and takes the bar off the screen, and then out of TemplateView.effectView.
 */
public class ShadowHelper extends RelativeLayout {
    /**
     * In this order the filters are: the identity (photo unchanged), full desaturation, a fixed
     * 4x5 mixing matrix, one scaling that raises red and lowers blue, and one that does the
     * reverse. None of them changes alpha.
     */
    private static final ColorMatrix[] FILTERS = {
            new ColorMatrix(),
            gray(),
            new ColorMatrix(new float[]{
                    0.39f, 0.77f, 0.19f, 0, 0, 0.35f, 0.69f, 0.17f, 0, 0, 0.27f, 0.53f, 0.13f, 0, 0, 0, 0, 0, 1, 0}),
            scale(1.15f, 1f, 0.8f),
            scale(0.8f, 1f, 1.15f)
    };

    /**
     * Owned by this bar; every entry is recycled in release().
     */
    private final List<Bitmap> thumbnails = new ArrayList<Bitmap>();
    private final Bitmap source;
    /**
     * The last full-size filtered photo. It is null before any filter is picked and after a close
     * has committed it.
     */
    private Bitmap result;

    public ShadowHelper(Context context, Bitmap source) {
        super(context);
        setBackgroundColor(0xFF263238);
        float density = getResources().getDisplayMetrics().density;
        // 56 dp squares and 4 dp margins converted to pixels. With density 2 they are 112 px and 8
        // px.
        int side = Math.round(56 * density);
        int margin = Math.round(4 * density);

        TextView close = new TextView(context);
        // A generated id is needed for the RIGHT_OF rule that places the scroll row after this
        // button.
        close.setId(View.generateViewId());
        close.setText(R.string.template_cancel);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundResource(R.drawable.template_cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TemplateView is looked up at tap time through the root view. If it can't be
                // found, the close does nothing.
                final TemplateView templateView = (TemplateView) getRootView().findViewById(R.id.templateView);
                if (templateView == null) {
                    return;
                }
                if (result != null) {
                    // The filtered bitmap is committed once, then result is cleared so a second
                    // close does not commit it again.
                    templateView.commitEdit(result);
                    result = null;
                }
                if (templateView.filterOnClickListener != null) {
                    templateView.filterOnClickListener.hideFilterBar(ShadowHelper.this);
                }
                // The editors' tools click this button and then release the bar themselves, Effect
                // as its toggle's close. A close that nothing follows up drops the bar here, so the
                // next Effect tap opens a new one.
                templateView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleanup is skipped when effectView already points at a different bar or
                        // has been cleared, so only the bar still registered is released here.
                        if (templateView.effectView == ShadowHelper.this) {
                            release();
                            templateView.effectView = null;
                        }
                    }
                });
            }
        });
        // A static field, so each new bar overwrites the previous bar's button.
        LibCollageViewSelectorFilter.closeButton = close;
        LayoutParams closeParams = new LayoutParams(side, side);
        closeParams.addRule(CENTER_VERTICAL);
        closeParams.setMargins(margin, margin, margin, margin);
        addView(close, closeParams);

        LinearLayout row = new LinearLayout(context);
        // The factor keeps the longer edge at most 120 px and never enlarges. Example: 1200x800
        // gives 0.1 and a 120x80 copy. Each edge is kept at least 1 pixel.
        float scale = Math.min(1f, 120f / Math.max(source.getWidth(), source.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // One shared small copy feeds every filter, so the downscaling happens only once.
        for (final ColorMatrix filter : FILTERS) {
            Bitmap thumbnail = TemplateView.colorFiltered(small, filter);
            thumbnails.add(thumbnail);
            ImageView item = new ImageView(context);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setImageBitmap(thumbnail);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(filter);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(item, lp);
        }
        // The small copy only feeds the filters, so it is recycled now. The exception is when
        // createScaledBitmap returned the source itself.
        if (small != source) {
            small.recycle();
        }
        // The source is kept at full size so applyFilter works on the whole image, not on the
        // thumbnail.
        this.source = source;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(RIGHT_OF, close.getId());
        addView(scroll, scrollParams);
    }

    private void applyFilter(ColorMatrix filter) {
        TemplateView templateView = (TemplateView) getRootView().findViewById(R.id.templateView);
        if (templateView != null) {
            // Every tap filters the original source, so picking a second filter replaces the first
            // instead of stacking on it.
            result = TemplateView.colorFiltered(source, filter);
            templateView.editedBitmap = result;
            templateView.setPictureImageBitmapNoReset(result);
        }
    }

    private static ColorMatrix gray() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel into a weighted gray.
        matrix.setSaturation(0);
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // An alpha factor of 1 leaves transparency as it is.
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }

    public void release() {
        // The views are removed before the recycling, so no ImageView is still showing a thumbnail
        // when it is recycled. source and result are not recycled here.
        removeAllViews();
        for (Bitmap thumbnail : thumbnails) {
            thumbnail.recycle();
        }
        thumbnails.clear();
    }
}
