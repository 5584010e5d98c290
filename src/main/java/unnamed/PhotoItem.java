/*
 * Wraps one media-store image id. getUri builds its content Uri, and loadThumbnail decodes that
 * Uri twice through decode: the first pass reads only the bounds, and the second decodes with a
 * power-of-two sample size.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * One image of the media store, known by its row id.
 */
public class PhotoItem {
    private final long id;

    public PhotoItem(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Decodes the image at about the given edge length, or returns null if it can't be read.
     */
    public Bitmap loadThumbnail(Context context, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, options);
            options.inSampleSize = 1;
            // The sample size doubles while both edges, halved once more, would still be at least
            // size, so neither decoded edge falls below size. Example: 4000x3000 at size 500 goes
            // 1, 2, 4 and stops, because 3000/8 = 375 < 500, so it decodes about 1000x750.
            while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(Context context, BitmapFactory.Options options) throws Exception {
        // Each pass opens a fresh stream because the bounds pass consumes the first one. The
        // finally closes it even when decoding throws.
        InputStream in = context.getContentResolver().openInputStream(getUri());
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
