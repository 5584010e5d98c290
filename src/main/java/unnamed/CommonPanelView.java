/*
 * Builds a horizontally scrolling row of text buttons, one per label, and turns each tap into the
 * option code that equals that button's index. The listener is read at tap time, so taps made
 * before it is set are dropped. Setting the listener also decides which buttons show, because the
 * listener's type identifies the editor. The static row and cell helpers are shared with the frame
 * and gradient panels, which build their rows the same way.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import research.visulizations.photocollagemaker.R;

/**
 * The editors' common tools as one row of buttons. Each button reports its option code: 0 white
 * background, 1 ratio, 2 blur background, 3 gradient, 4 shadow, 5 reset, 6 sticker shadow. The
 * template editors handle 0, 1, 3 and 4 only, so the other three show only for the free editor.
 */
public class CommonPanelView extends FrameLayout
{
    /**
     * The index of each label is the option code sent on tap, so reordering this array changes the
     * codes the editors receive.
     */
    private static final int[] LABELS = {R.string.common_white, R.string.common_ratio, R.string.common_blur,
            R.string.common_gradient, R.string.common_shadow, R.string.common_reset, R.string.common_sticker_shadow};

    private CommonClickListener listener;
    private final View[] buttons = new View[LABELS.length];

    public CommonPanelView(Context context)
    {
        super(context);
        LinearLayout row = row(this);
        for (int i = 0; i < LABELS.length; i++)
        {
            // Copied into a final local so each anonymous listener keeps its own index rather than
            // the loop variable.
            final int option = i;
            buttons[i] = cell(row, null, context.getString(LABELS[i]));
            buttons[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onCommonClicked(option);
                }
            });
        }
    }

    public void setOnCommonClickedListener(CommonClickListener listener)
    {
        this.listener = listener;
        // A null listener or any other editor counts as free, so all seven buttons stay visible;
        // the two template activities hide options 2, 5 and 6.
        boolean free = !(listener instanceof CollageEditorActivity || listener instanceof TemplateCollageActivity);
        for (int option : new int[]{2, 5, 6})
            buttons[option].setVisibility(free ? VISIBLE : GONE);
    }

    /**
     * Makes a panel full width and adds a horizontally scrolling row to it; returns the row to fill
     * with cells.
     */
    static LinearLayout row(FrameLayout panel)
    {
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(panel.getContext());
        scroll.setBackgroundColor(0xFF303030);
        LinearLayout row = new LinearLayout(panel.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        panel.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Adds one 56dp square cell showing the image, or the word on a dark button when there is none. */
    static TextView cell(LinearLayout row, Drawable image, String word)
    {
        TextView cell = new TextView(row.getContext());
        // 56dp rounded to whole pixels: at density 2.0 this is 112 pixels, and the margin below is
        // 112 / 14 = 8 pixels, about 4dp.
        int size = (int) (56 * row.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(size / 14, size / 14, size / 14, size / 14);
        cell.setBackground(image != null ? image : new ColorDrawable(0xFF616161));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(11);
        if (word != null)
            cell.setText(word);
        row.addView(cell, lp);
        return cell;
    }

    public interface CommonClickListener
    {
        void onCommonClicked(int option);
    }
}
