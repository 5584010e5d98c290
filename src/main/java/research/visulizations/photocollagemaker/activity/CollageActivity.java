/*
 * Collage editor screen whose only addition is handing the compact-layout decision to CollageUtils
 * with this activity.
 */
package research.visulizations.photocollagemaker.activity;

import unnamed.CollageEditorActivity;
import unnamed.CollageUtils;

/**
 * The MultiCollage Activity.
 */
public class CollageActivity extends CollageEditorActivity {

    @Override
    public boolean isCompactLayout() {
        return CollageUtils.isCompactLayout(CollageActivity.this);
    }

}
