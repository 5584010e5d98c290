/*
 * Template-based frame collage screen; its one override hands the compact-layout check to
 * CollageUtils with this activity instance.
 */
package research.visulizations.photocollagemaker.activity;

import unnamed.CollageUtils;
import unnamed.TemplateCollageActivity;

/**
 * The FrameCollage Activity.
 */

public class CollageFrameActivity extends TemplateCollageActivity {

    @Override
    public boolean isCompactLayout() {
        return CollageUtils.isCompactLayout(CollageFrameActivity.this);
    }
}
