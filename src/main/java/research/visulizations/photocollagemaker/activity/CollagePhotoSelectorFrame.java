/*
 * Picker for frame collages: up to four photos in pick mode 4, with the chosen URIs forwarded as
 * strings in the "uris" extra to CollageFrameActivity.
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CollagePhotoSelectorFrame extends MultiPhotoSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxCount(4);
        // Stores mode 4 in the base class; without this call the base default of 1 remains.
        setPickMode(4);
    }

    @Override
    public void onPhotosSelected(List<Uri> photos) {
        ArrayList<String> list = new ArrayList<String>();
        Intent intent = new Intent(CollagePhotoSelectorFrame.this, CollageFrameActivity.class);
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i).toString());
        }
        intent.putStringArrayListExtra("uris", list);
        startActivity(intent);
    }
}
