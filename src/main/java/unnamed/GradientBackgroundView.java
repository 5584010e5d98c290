/*
 * Fills a scrolling row with a text Close cell followed by one cell per gradient from
 * GradientItem.all(), each showing its own gradient drawable. Taps go to the listener set at tap
 * time; with no listener they are ignored.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import research.visulizations.photocollagemaker.R;

/**
 * The gradient panel of the common tools: a Close button, then the gradients. A tap on a gradient
 * reports it and its position among the gradients; Close calls onClose.
 */
public class GradientBackgroundView extends FrameLayout
{
    private GradientBgChangedListener listener;

    public GradientBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LinearLayout row = CommonPanelView.row(this);
        CommonPanelView.cell(row, null, getResources().getString(R.string.panel_close)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onClose();
            }
        });
        // Final so the click handlers can index this same array; the item reported is the same
        // instance shown in the cell.
        final GradientItem[] gradients = GradientItem.all();
        for (int i = 0; i < gradients.length; i++)
        {
            // Position counts gradients only, so the first gradient reports 0 even though Close
            // occupies the first cell.
            final int position = i;
            CommonPanelView.cell(row, gradients[i].getGradientDrawable(), null).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onGradientChanged(gradients[position], position);
                }
            });
        }
    }

    public void setOnGradientBgChangedListener(GradientBgChangedListener listener)
    {
        this.listener = listener;
    }

    public interface GradientBgChangedListener
    {
        void onClose();

        void onGradientChanged(Sticker item, int position);
    }
}
