/*
 * Reports the outcome of a save: onSaved with a path and a Uri, or onSaveFailed with the exception
 * that stopped it.
 */
package unnamed;

import android.net.Uri;

public interface SaveCallback {
    void onSaveFailed(Exception e);

    void onSaved(String path, Uri uri);
}
