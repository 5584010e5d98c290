/*
 * A plain View with no drawing or state of its own; its constructor only takes the Context needed
 * to create it in code.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The seek-bar view slot of the editors' seek-bar layout. The editors only tear it down.
 */
public class SharpenView extends View {

    public SharpenView(Context context) {
        super(context);
    }
}
