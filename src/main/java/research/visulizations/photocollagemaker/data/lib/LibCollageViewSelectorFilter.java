/*
 * An empty frame that marks the filter selector's place in a layout, with one static close-button
 * field shared by the whole app.
 */
package research.visulizations.photocollagemaker.data.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The filter selector's place in the editors' layouts. closeButton is the open effect bar's close
 * button (set by unnamed.ShadowHelper); the editors click it to keep the filter before they
 * switch tools.
 */
public class LibCollageViewSelectorFilter extends FrameLayout {
    public static View closeButton;

    public LibCollageViewSelectorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
