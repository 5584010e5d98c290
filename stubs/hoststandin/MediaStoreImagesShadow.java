// Stand-in for the device's MediaStore.Images.Media.getBitmap (part of the host): under
// Robolectric's native graphics its own gives a blank 100x100 bitmap for any Uri. This one decodes
// the Uri through the ContentResolver as a device does. The tests and the start launcher get it
// through shadows= in robolectric.properties; the app itself never names it.
package hoststandin;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
