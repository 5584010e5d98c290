/*
 * Loads photo Uris for the editors. loadPhotos posts onLoadStart to the main looper, decodes every
 * Uri in turn on a new background thread, then posts one result runnable back to the main looper.
 * decode reads the bounds first, picks a power-of-two sample size, rescales so the longest edge is
 * at most maxSize, and returns a bitmap with a known config. A Uri that fails is dropped as null.
 * Only an OutOfMemoryError stops the whole batch.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the editors' photos off the main thread and reports on the main thread.
 */
public class PhotoLoader {

    /**
     * Calls onLoadStart, then decodes each Uri in order with its longest edge at most maxSize.
     * onLoadSuccess gets the photos that could be read, in order (the list may be empty); when a
     * photo could not be read, or none was loaded, onLoadFailed follows, and when decoding runs
     * out of memory it comes alone.
     */
    public static void loadPhotos(final Context context, final List<Uri> uris, final int maxSize, final ImageLoadCallback callback) {
        // Both posts go to this main-looper Handler, so the callbacks run on the main thread
        // whatever thread called loadPhotos. onLoadStart is queued before the thread starts, so it
        // runs before the result runnable.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                // complete turns false only on OutOfMemoryError. Bitmaps decoded before the error
                // stay in the list but are not delivered.
                boolean complete = true;
                try {
                    for (Uri uri : uris) {
                        Bitmap bitmap = decode(context, uri, maxSize);
                        if (bitmap != null) {
                            bitmaps.add(bitmap);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    complete = false;
                }
                // The anonymous runnable below can only capture final locals, so the flag is
                // copied into one.
                final boolean success = complete;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onLoadSuccess(bitmaps);
                        }
                        // The list never holds more entries than uris, so this fires whenever any
                        // Uri gave no bitmap, and also for an empty uris list. Example: 3 Uris
                        // with 1 unreadable gives onLoadSuccess with 2 bitmaps, then onLoadFailed.
                        if (bitmaps.isEmpty() || bitmaps.size() < uris.size()) {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** One photo as loadPhotos decodes it, or null when it cannot be read. */
    static Bitmap decode(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A failed bounds pass leaves width and height non-positive, so this returns null
            // before attempting a full decode.
            int longest = Math.max(options.outWidth, options.outHeight);
            if (longest <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Only the longest edge matters here. Example: longest 4000 with maxSize 1024 stops at
            // sample size 2, because 4000/4 = 1000 < 1024, so the image decodes at 2000 on that
            // edge.
            while (longest / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // The scale is below 1 only when the sampled image still exceeds maxSize. Continuing
            // the example, 2000x1500 times 0.512 gives 1024x768. Each edge is rounded and kept at
            // least 1 pixel.
            float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can hand back the same object, so the input is recycled only
                // when a new bitmap was made.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            // A bitmap whose getConfig() is null is copied as a mutable ARGB_8888 bitmap, so
            // callers always get a known config.
            return bitmap.getConfig() != null ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            return null;
        }
    }

    public interface ImageLoadCallback {
        void onLoadStart();

        void onLoadSuccess(List<Bitmap> bitmaps);

        void onLoadFailed();
    }
}
