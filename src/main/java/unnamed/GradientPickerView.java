/*
 * Shows a tall gradient preview above two hue sliders with a range of 0 to 360. Moving a slider
 * replaces that stop's hue while keeping the saturation and value of the colour the view was built
 * with, then redraws the preview from the working colours. initialColors stays fixed as the
 * reference for every slider change and for reset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A two-colour gradient: a preview and one hue slider per colour stop (top, then bottom).
 */
public class GradientPickerView extends FrameLayout {
    private int[] initialColors;
    private int[] colors;
    private View preview;
    private SeekBar[] stops = new SeekBar[2];

    public GradientPickerView(Context context, int[] colors) {
        super(context);
        // Both arrays are clones, so the caller's array is never changed and slider edits never
        // alter the reference colours.
        this.initialColors = colors.clone();
        this.colors = colors.clone();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        this.preview = new View(context);
        column.addView(this.preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 120.0f)));
        for (int i = 0; i < 2; i++) {
            final int stop = i;
            this.stops[i] = new SeekBar(context);
            this.stops[i].setMax(360);
            this.stops[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider sets the hue; saturation and value stay those of the start colour.
                    float[] hsv = new float[3];
                    Color.colorToHSV(initialColors[stop], hsv);
                    hsv[0] = progress;
                    GradientPickerView.this.colors[stop] = Color.HSVToColor(hsv);
                    preview.setBackground(getGradientDrawable());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            column.addView(this.stops[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        addView(column);
        reset();
    }

    public GradientDrawable getGradientDrawable() {
        // Passes a clone, so a drawable handed out earlier keeps its colours when later slider
        // moves rewrite this.colors.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.colors.clone());
    }

    // Back to the colours the view was built with.
    public void reset() {
        float[] hsv = new float[3];
        for (int i = 0; i < 2; i++) {
            Color.colorToHSV(this.initialColors[i], hsv);
            // setProgress can fire onProgressChanged, which rebuilds colors from the truncated
            // integer hue; for example, 14.7 degrees becomes 14.
            this.stops[i].setProgress((int) hsv[0]);
        }
        // Assigned after the sliders so the exact initial colours replace any rounded values the
        // slider callbacks wrote.
        this.colors = this.initialColors.clone();
        this.preview.setBackground(getGradientDrawable());
    }
}
