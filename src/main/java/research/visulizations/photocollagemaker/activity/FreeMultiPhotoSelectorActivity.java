/*
 * Picker for free-form collages allowing up to nine photos in pick mode 1; a non-empty selection
 * is converted to URI strings and sent to FreeCollageActivity as the "uris" extra.
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FreeMultiPhotoSelectorActivity extends MultiPhotoSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxCount(9);
        setPickMode(1);
    }

    @Override
    public void onPhotosSelected(List<Uri> photos) {
        ArrayList<String> list = new ArrayList<String>();
        // An empty selection starts nothing, so the user stays on the picker.
        if (photos.size() > 0) {
            Intent intent = new Intent(FreeMultiPhotoSelectorActivity.this, FreeCollageActivity.class);

            for (int i = 0; i < photos.size(); i++) {
                list.add(photos.get(i).toString());
            }
            intent.putStringArrayListExtra("uris", list);
            startActivity(intent);

        }

    }
}
