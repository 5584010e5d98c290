/*
 * Writes the bitmap on a new thread into the app-named folder under the public Pictures directory,
 * creating the folder if needed. The file gets a timestamped name and an extension chosen from the
 * format. Success or any exception is wrapped in a Runnable posted to the main thread, so the
 * callback only ever runs there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import research.visulizations.photocollagemaker.R;

/**
 * Saves a bitmap as a new image file off the main thread and reports on the main thread. The
 * bitmap is never recycled here.
 */
public class ImageSaver {

    /**
     * PICTURESAPPDIR is the folder named after the app in the device's Pictures directory. The
     * file is handed to the media scanner so galleries list it; onSaved gets its path and a file
     * Uri.
     */
    public static void save(final Context context, final Bitmap bitmap, SaveLocation location,
                            final Bitmap.CompressFormat format, final SaveCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    // If mkdirs returns false and the folder still doesn't exist, this becomes an
                    // IOException and so an onSaveFailed call.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    // JPEG gives .jpg, PNG gives .png, and any other format falls back to .webp.
                    String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg"
                            : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                    final File file = new File(dir, "collage_" + System.currentTimeMillis() + extension);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Quality 95 applies to lossy formats; PNG ignores it. A false return
                        // means nothing usable was written.
                        if (!bitmap.compress(format, 95, out)) {
                            throw new IOException("Cannot encode the image");
                        }
                    } finally {
                        // Closed in finally so a failed encode does not leak the stream; an error
                        // while closing also counts as a failure.
                        out.close();
                    }
                    // Scanning runs asynchronously with no callback, so onSaved may arrive before
                    // galleries show the file.
                    MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(file.getPath(), Uri.fromFile(file));
                        }
                    };
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaveFailed(e);
                        }
                    };
                }
                main.post(result);
            }
        }).start();
    }
}
