/*
 * Starts one of four photo picker screens from the home screen buttons, once the app may read
 * external storage. A click records its picker in pendingPicker, then either opens it at once or
 * asks for permission. The answer arrives later in onRequestPermissionsResult, which opens that
 * same recorded picker, so the field carries the choice across the asynchronous dialog.
 */
package research.visulizations.photocollagemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import research.visulizations.photocollagemaker.R;

/**
 * Home screen: opens one of the four photo pickers, once the app may read the photos.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that lets onRequestPermissionsResult tell this screen's permission dialog apart
     * from any other request.
     */
    private static final int REQUEST_READ_PHOTOS = 1;

    /**
     * Picker chosen by the last click. It is null until a button is pressed, and a permission
     * result that arrives then is ignored.
     */
    private Class<?> pendingPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindPicker(R.id.btCollage, CollagePhotoSelector.class);
        bindPicker(R.id.btFrameCollage, CollagePhotoSelectorFrame.class);
        bindPicker(R.id.btFreeCollage, FreeMultiPhotoSelectorActivity.class);
        bindPicker(R.id.btSinglePhoto, FreeSinglePhotoSelectorActivity.class);
    }

    private void bindPicker(int buttonId, final Class<?> picker) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the check, so both branches open the same screen.
                pendingPicker = picker;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openPendingPicker();
                } else {
                    // Saving a collage to Pictures needs the write permission too, asked in the same dialog.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_PHOTOS);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_PHOTOS || pendingPicker == null) {
            return;
        }
        // Only the first result, the read permission, decides, so a refused write permission still
        // opens the picker. An empty result array, as when the request is interrupted, counts as
        // refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPendingPicker();
        } else {
            Toast.makeText(this, R.string.permission_needed, Toast.LENGTH_LONG).show();
        }
    }

    private void openPendingPicker() {
        startActivity(new Intent(this, pendingPicker));
    }
}
