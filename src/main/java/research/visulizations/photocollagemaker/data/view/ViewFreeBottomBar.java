/*
 * Builds a row of word buttons, one per Action in declaration order, and forwards each tap to the
 * single registered Listener. BarButtons supplies the row and the buttons. TEXTS is indexed by
 * ordinal, so its order must match Action's. Taps made before a listener is set are dropped.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import research.visulizations.photocollagemaker.R;

/**
 * The free editor's bottom bar: one word button per action.
 */
public class ViewFreeBottomBar extends FrameLayout {

    public enum Action {
        Background, label, Frame, Sticker, Common
    }

    public interface Listener {
        void onBottomBarAction(Action action);
    }

    /**
     * Label ids in Action order. If an Action is added without an entry here, the constructor
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXTS = {R.string.bar_background, R.string.bar_label,
            R.string.bar_frame, R.string.bar_sticker, R.string.bar_common};

    private Listener listener;

    public ViewFreeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = BarButtons.row(this);
        for (final Action action : Action.values()) {
            TextView button = BarButtons.create(context, TEXTS[action.ordinal()]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener is read at tap time, so a later setter call also takes effect
                    // for buttons that were already built.
                    if (listener != null) {
                        listener.onBottomBarAction(action);
                    }
                }
            });
            BarButtons.addCell(row, button);
        }
    }

    public void setOnFreeBottomBarItemClickListener(Listener listener) {
        this.listener = listener;
    }
}
