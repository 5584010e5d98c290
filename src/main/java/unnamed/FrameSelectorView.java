/*
 * Builds a scrolling row of frame choices with the shared panel helpers: a text cell for None,
 * then a 96 x 96 thumbnail cell for each frame asset. Each tap reports the FrameTemplate bound to
 * that cell, with its position, to the current listener. release clears the listener, so later
 * taps do nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import research.visulizations.photocollagemaker.R;

/**
 * Frames in one row: "None" first (reported at position 0 as a frame with no image, which draws
 * nothing), then the FrameTemplates at positions 1 and up.
 */
public class FrameSelectorView extends FrameLayout
{
    /**
     * The loop runs up to FRAMES inclusive, giving FRAMES + 1 cells: None at 0, then frames/1.png
     * to frames/3.png at positions 1 to 3.
     */
    private static final int FRAMES = 3;

    private FrameSelectListener listener;

    public FrameSelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LinearLayout row = CommonPanelView.row(this);
        for (int i = 0; i <= FRAMES; i++)
        {
            final int position = i;
            final FrameTemplate frame = i == 0 ? new FrameTemplate("none", null)
                    : new FrameTemplate("frame_" + i, "frames/" + i + ".png");
            View cell;
            if (i == 0)
            {
                cell = CommonPanelView.cell(row, null, getResources().getString(R.string.panel_none));
            }
            else
            {
                frame.attach(context);
                Bitmap thumb = frame.getFrameBitmap(context, 96, 96);
                // When the thumbnail cannot be decoded, the cell falls back to a plain dark button
                // with no text.
                cell = CommonPanelView.cell(row, thumb == null ? null : new BitmapDrawable(getResources(), thumb), null);
            }
            cell.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onFrameSelected(frame, position);
                }
            });
        }
    }

    public void setOnTemplateFrameSelectorListener(FrameSelectListener listener)
    {
        this.listener = listener;
    }

    /** Stops reporting taps; the panel is dropped afterwards. */
    public void release()
    {
        listener = null;
    }

    public interface FrameSelectListener
    {
        void onFrameSelected(Sticker frame, int position);
    }
}
