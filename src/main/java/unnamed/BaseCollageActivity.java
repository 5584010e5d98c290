/*
 * Keeps one lazily created, non-cancelable progress dialog per activity and a destroyed flag that
 * onDestroy sets. showLoading does nothing once the activity is finishing or destroyed.
 * dismissLoading does nothing when no dialog exists or it is already hidden.
 */
package unnamed;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Base of the pickers and editors: a loading indicator that callbacks can dismiss at any time,
 * also when nothing shows or the screen has finished.
 */
public class BaseCollageActivity extends AppCompatActivity {
    private Dialog loadingDialog;
    private boolean destroyed;

    public void showLoading() {
        if (isFinishing() || destroyed) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isCompactLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes, so the dialog window is not left attached to a
        // destroyed activity.
        dismissLoading();
        destroyed = true;
        super.onDestroy();
    }
}
