/*
 * A process-wide instance, created by init and fetched by getInstance, starts a background thread
 * on each load that queries the external image store. Rows are grouped by bucket into albums in
 * first-seen order. The finished ImageSet is handed to the main thread, stored in SharedData and
 * passed to the listener captured when load was called.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the images of the media store off the main thread and groups them by album. The result
 * is stored in SharedData.imageSet before the listener is called on the main thread.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    private ImageLoadListener listener;

    ImageLoader(Context context, LoaderConfig config) {
        // Keeps only the application context, so the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context, LoaderConfig config) {
        instance = new ImageLoader(context, config);
    }

    public static ImageLoader getInstance() {
        // Null before init and after release.
        return instance;
    }

    /**
     * Drops the shared loader; a load already running still reports to its listener.
     */
    public static void release() {
        instance = null;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Captured now, so a listener set while a load runs affects only later loads.
        final ImageLoadListener target = listener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageSet imageSet = query();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the main thread before the callback, so the listener can read
                        // SharedData.imageSet; a failed query stores null there.
                        SharedData.imageSet = imageSet;
                        if (target != null) {
                            target.onImagesLoaded(imageSet);
                        }
                    }
                });
            }
        }).start();
    }

    private ImageSet query() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        ImageSet imageSet = new ImageSet();
        Map<String, ImageSet.Album> albums = new LinkedHashMap<String, ImageSet.Album>();
        try {
            while (cursor.moveToNext()) {
                // Column indices follow the projection: 0 is the id, 1 the bucket id and 2 the
                // bucket name.
                String bucketId = cursor.getString(1);
                // Keyed by bucket id, so two albums with the same display name stay separate; each
                // album takes its name from its first row.
                ImageSet.Album album = albums.get(bucketId);
                if (album == null) {
                    album = new ImageSet.Album();
                    album.name = cursor.getString(2);
                    albums.put(bucketId, album);
                    imageSet.getAlbums().add(album);
                }
                album.photos.add(new PhotoItem(cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
        return imageSet;
    }
}
