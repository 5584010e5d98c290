/*
 * Makes the text buttons of the editors' bars. create builds one clickable word in the bar
 * colours, row adds a full-size horizontal row to a bar, and addCell puts a button into such a row
 * at an equal width. TemplateTopBar uses create directly and places its buttons by gravity
 * instead.
 */
package research.visulizations.photocollagemaker.data.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import research.visulizations.photocollagemaker.R;

/**
 * Builds the word buttons of the editors' top and bottom bars.
 */
class BarButtons {

    static TextView create(Context context, int textId) {
        TextView button = new AppCompatTextView(context);
        button.setText(textId);
        button.setTextColor(context.getResources().getColor(R.color.bar_text));
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(1);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(4 * density);
        button.setPadding(pad, 0, pad, 0);
        // At least 48 dp tall (144 px at density 3), so each word is a full-size touch target.
        button.setMinHeight(Math.round(48 * density));
        button.setClickable(true);
        return button;
    }

    /** Adds to the bar a row of buttons that share its width. */
    static LinearLayout row(FrameLayout bar) {
        LinearLayout row = new LinearLayout(bar.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(bar.getResources().getColor(R.color.bar_background));
        bar.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return row;
    }

    /** Adds a button of an equal share of the row; its word shrinks, down to 6sp, to fit. */
    static void addCell(LinearLayout row, TextView button) {
        // Text sizes run from 6 to 14 sp in 1 sp steps. The 1 px padding set here replaces the 4
        // dp padding from create.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        button.setPadding(1, 0, 1, 0);
        // Width 0 with weight 1 splits the row evenly: four buttons on a 360 dp row get 90 dp
        // each.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }
}
