/*
 * Static fields that live as long as the process and keep their values until some code overwrites
 * them.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Values handed from one screen to the next: the saved collage for the share screen and the
 * albums found by the image loaders for the picker.
 */
public class SharedData {
    public static Bitmap previewBitmap;
    public static String imagePath;
    public static ImageSet imageSet;
}
