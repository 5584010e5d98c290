/*
 * Single-photo variant of the free collage picker: a cap of one photo and pick mode 1 are set
 * after the base setup, and a non-empty result opens FreeCollageActivity with the URI string in
 * "uris".
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FreeSinglePhotoSelectorActivity extends MultiPhotoSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxCount(1);
        setPickMode(1);
    }

    @Override
    public void onPhotosSelected(List<Uri> photos) {
        ArrayList<String> uris = new ArrayList<String>();
        if (photos.size() > 0) {
            Intent intent = new Intent(FreeSinglePhotoSelectorActivity.this, FreeCollageActivity.class);

            for (int i = 0; i < photos.size(); i++) {
                uris.add(photos.get(i).toString());
            }

            // The extra is a list even for one photo, so the receiving screen reads it the same
            // way as the multi-photo pickers' results.
            intent.putStringArrayListExtra("uris", uris);
            startActivity(intent);
        }
    }
}
