/*
 * Starts MainActivity under Robolectric, with MediaStoreProvider serving the photos of the folder
 * named by the "photos" system property (the current directory when it is unset). It then draws
 * the decor view into a bitmap and saves it as target/home.png. The folder, the provider
 * registration and the storage permissions must all be in place before the activity is built,
 * because setup runs the whole start-up at once.
 */
package research.visulizations.photocollagemaker;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import hoststandin.MediaStoreProvider;
import research.visulizations.photocollagemaker.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: MainActivity under Robolectric, with the media-store stand-in
 * serving the photos of the folder given as -Dphotos=DIR, and writes the screen to
 * target/home.png. Not part of the test run (its name is no test name); run it with
 * mvn -B test -Dtest=StartApp -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The folder is set on the provider before registration, so the first query the activity
        // makes already sees the photos.
        MediaStoreProvider.setFolder(new File(System.getProperty("photos", ".")));
        // The provider is registered under the authority "media".
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has been laid out, so its width and height give the size of
        // the screen image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // mkdirs creates target when it is missing; without it, the FileOutputStream would fail to
        // open.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen written to " + png.getAbsolutePath());
    }
}
