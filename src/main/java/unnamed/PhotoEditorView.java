/*
 * Shows one photo's thumbnail with three buttons and forwards each tap to a single
 * EditorBarListener. The constructor inflates the layout and makes this view the click listener of
 * the three buttons. onClick maps the clicked id to onScaleReset, onAngleReset or onClosed. The
 * listener set through setOnViewFreePhotoEditorBarListener stays until release() clears it along
 * with the thumbnail, and from then on taps do nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import research.visulizations.photocollagemaker.R;

/**
 * The bar shown for the tapped photo of the free collage: its thumbnail, reset size, straighten
 * and close.
 */
public class PhotoEditorView extends FrameLayout implements View.OnClickListener {
    private EditorBarListener listener;

    public PhotoEditorView(Context context, Bitmap bitmap) {
        super(context);
        // Passing attachToRoot true makes this FrameLayout the parent of the inflated views, which
        // is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.free_photo_editor, this, true);
        ((ImageView) findViewById(R.id.free_editor_photo)).setImageBitmap(bitmap);
        findViewById(R.id.free_editor_scale).setOnClickListener(this);
        findViewById(R.id.free_editor_angle).setOnClickListener(this);
        findViewById(R.id.free_editor_close).setOnClickListener(this);
    }

    // The photo's Uri names the thumbnail for accessibility services.
    public void setImageUri(Uri uri) {
        // A null Uri clears the description, so no text is left over from an earlier photo.
        findViewById(R.id.free_editor_photo).setContentDescription(uri == null ? null : uri.getLastPathSegment());
    }

    public void setOnViewFreePhotoEditorBarListener(EditorBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener is read once, so a release() from inside the callback is safe.
        EditorBarListener l = this.listener;
        if (l == null) {
            return;
        }
        // Only the three buttons wired in the constructor reach here, so any id other than scale
        // and angle is the close button.
        if (v.getId() == R.id.free_editor_scale) {
            l.onScaleReset();
        } else if (v.getId() == R.id.free_editor_angle) {
            l.onAngleReset();
        } else {
            l.onClosed();
        }
    }

    // Drops the listener and the thumbnail; the photo itself belongs to the collage.
    public void release() {
        this.listener = null;
        ((ImageView) findViewById(R.id.free_editor_photo)).setImageBitmap(null);
    }

    public interface EditorBarListener {
        void onScaleReset();

        void onAngleReset();

        void onClosed();
    }
}
