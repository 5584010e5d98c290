/*
 * Builds a vertical column of labelled SeekBars in code, one per style, and forwards every
 * progress change to the public valueListener field with the bar's 1-based style. Callers set the
 * starting positions through the set*Value methods, which go through the same change listener. So
 * once valueListener is assigned, any setter call that moves a bar is reported too.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import research.visulizations.photocollagemaker.R;

/**
 * Four sliders for the collage: outer width (style 1), inner width (style 2), corner radius in dp
 * (style 3) and rotation (style 4, 0..30 where 15 is upright). Every move, also while dragging,
 * reports onValueChanged(style, value) to valueListener. The editors call the set*Value methods
 * before they set valueListener, so the initial values are not reported.
 */
public class AdjustView extends FrameLayout
{
    public AdjustValueListener valueListener;
    /**
     * Index i holds style i + 1, and the setters below rely on that order.
     */
    private final SeekBar[] bars = new SeekBar[4];

    public AdjustView(Context context)
    {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFF303030);
        int[] labels = {R.string.adjust_outer, R.string.adjust_inner, R.string.adjust_corner, R.string.adjust_rotation};
        // Upper limit of each bar, since progress runs from 0. Outer, inner and corner give 0..40
        // and rotation gives 0..30.
        int[] max = {40, 40, 40, 30};
        for (int i = 0; i < bars.length; i++)
        {
            final int style = i + 1;
            LinearLayout line = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setTextColor(Color.WHITE);
            // A 64 dp label width converted to pixels, for example 128 px at density 2, so the
            // four bars start at the same x.
            label.setMinWidth((int) (64 * getResources().getDisplayMetrics().density));
            line.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(max[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // fromUser is ignored, so programmatic setProgress calls are reported the same
                    // way as drags.
                    if (valueListener != null)
                        valueListener.onValueChanged(style, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            // A width of 0 with weight 1 lets the bar take all the width left after the label.
            line.addView(bars[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            column.addView(line);
        }
        addView(column);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOuterValue(int value)
    {
        // setProgress clamps to 0..max and reports to the listener only when the position actually
        // changes.
        bars[0].setProgress(value);
    }

    public void setInnerValue(int value)
    {
        bars[1].setProgress(value);
    }

    public void setCornerValue(int value)
    {
        bars[2].setProgress(value);
    }

    public void setRotationValue(int value)
    {
        bars[3].setProgress(value);
    }

    public interface AdjustValueListener
    {
        void onValueChanged(int style, int value);
    }
}
