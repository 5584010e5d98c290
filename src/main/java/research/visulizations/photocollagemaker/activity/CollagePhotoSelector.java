/*
 * Photo picker that caps the selection at nine and, once photos are submitted, passes their URI
 * strings to CollageActivity under the "uris" extra.
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CollagePhotoSelector extends MultiPhotoSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, which creates the count label and choose bar that
        // setMaxCount updates.
        setMaxCount(9);
    }

    @Override
    public void onPhotosSelected(List<Uri> photos) {
        ArrayList<String> list = new ArrayList<String>();
        Intent intent = new Intent(CollagePhotoSelector.this, CollageActivity.class);
        // An empty selection is not filtered out here, so CollageActivity is started even with an
        // empty "uris" list.
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i).toString());
        }
        intent.putStringArrayListExtra("uris", list);
        startActivity(intent);
    }

}
