/*
 * Builds a row of word buttons, one per BottomItem in declaration order, and forwards taps to the
 * single registered listener. It also keeps each button by item so callers can hide some. The
 * buttons map is filled in the constructor and afterwards only read by setHiddenItems. TEXTS is
 * indexed by ordinal and must follow BottomItem's order.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import research.visulizations.photocollagemaker.R;

/**
 * The template editors' bottom bar: one word button per item.
 */
public class ViewTemplateBottomBar extends FrameLayout {

    public enum BottomItem {
        Template, Adjust, Background, label, Frame, Sticker, Common
    }

    public interface OnBottomItemClickListener {
        void onItemClick(BottomItem item);
    }

    private static final int[] TEXTS = {R.string.bar_template, R.string.bar_adjust,
            R.string.bar_background, R.string.bar_label, R.string.bar_frame, R.string.bar_sticker,
            R.string.bar_common};

    private OnBottomItemClickListener listener;
    /**
     * EnumMap iterates in BottomItem order and holds all seven buttons for setHiddenItems.
     */
    private final Map<BottomItem, View> buttons = new EnumMap<BottomItem, View>(BottomItem.class);

    public ViewTemplateBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = BarButtons.row(this);
        for (final BottomItem item : BottomItem.values()) {
            TextView button = BarButtons.create(context, TEXTS[item.ordinal()]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            BarButtons.addCell(row, button);
            buttons.put(item, button);
        }
    }

    public void setOnTemplateBottomBarItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    /** Hides the listed items; the others are shown. */
    public void setHiddenItems(List<BottomItem> items) {
        // Every button is set on each call, so the list replaces any earlier hidden set rather
        // than adding to it. An empty list shows all seven, and [Template, Adjust] hides those two
        // and shows the other five. A null list throws NullPointerException at contains.
        for (Map.Entry<BottomItem, View> entry : buttons.entrySet()) {
            entry.getValue().setVisibility(items.contains(entry.getKey()) ? GONE : VISIBLE);
        }
    }
}
