// Stand-in for the device's media store (part of the host): Robolectric has none. It lists the
// image files under one folder as MediaStore.Images rows, each folder being an album, and opens
// them. The folder comes from setFolder or the system property "mediastore.dir". It is registered
// for the authority "media" by the tests and the start launcher, not by the app's manifest.
package hoststandin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED};

    private static File folder;

    public static void setFolder(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every image under the folder, in path order; a row's _id is its position plus one.
     */
    private static List<File> images() {
        File root = folder;
        if (root == null && System.getProperty("mediastore.dir") != null) {
            root = new File(System.getProperty("mediastore.dir"));
        }
        List<File> images = new ArrayList<File>();
        if (root != null) {
            collect(root, images);
        }
        return images;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, images);
            } else if (mimeType(file) != null) {
                images.add(file);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, selection, its arguments and the sort order are ignored, so every image comes
        // back in path order, unlike Android's media store, which filters and sorts by them.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        List<File> images = images();
        for (int i = 0; i < images.size(); i++) {
            File file = images.get(i);
            File album = file.getParentFile();
            // Ids follow list position, so adding or removing a file renumbers later rows, while
            // Android's media store keeps an image's _id fixed.
            Object[] values = {i + 1, file.getPath(), file.getName(), mimeType(file),
                    album.getPath().hashCode(), album.getName(), file.lastModified() / 1000};
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int c = 0; c < COLUMNS.length; c++) {
                row.add(COLUMNS[c], values[c]);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> images = images();
        int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(images.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
