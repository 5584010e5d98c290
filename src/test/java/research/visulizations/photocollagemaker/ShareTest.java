/*
 * Robolectric tests of ShareActivity, opened the way the editor opens it after saving a collage.
 * Before each test, setUp writes a small JPEG into a temporary folder and points
 * SharedData.imagePath and SharedData.previewBitmap at it. Every test builds the activity through
 * open, which first stores the "SetRateUs" preference, because the rate dialog is decided during
 * setup. The button tests read the started Intent from the shadow activity, and
 * assertSendsSavedFile checks that the shared stream resolves to the bytes of the saved file.
 */
package research.visulizations.photocollagemaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import research.visulizations.photocollagemaker.activity.MainActivity;
import research.visulizations.photocollagemaker.activity.ShareActivity;
import unnamed.PrefsUtils;
import unnamed.RateUsDialog;
import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen as an editor opens it, after saving the collage to SharedData.imagePath.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so every test gets its
     * own collage.jpg.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The bitmap is kept so that showsTheSavedCollage can check the very same object is displayed,
     * not an equal copy.
     */
    private Bitmap preview;

    @Before
    public void setUp() throws Exception {
        // The pixel contents don't matter; the tests only need a real JPEG file whose byte length
        // the stream check can compare.
        preview = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        File saved = temp.newFile("collage.jpg");
        FileOutputStream out = new FileOutputStream(saved);
        preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // These are static fields that ShareActivity reads while starting, and they outlive a
        // single test, so both are reassigned before every test.
        SharedData.previewBitmap = preview;
        SharedData.imagePath = saved.getPath();
    }

    private static ShareActivity open(boolean rated) {
        // A value of true marks the app as already rated, so no dialog appears; false makes setup
        // show RateUsDialog.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "SetRateUs", rated);
        // setup() runs create, start, resume and makes the activity visible, so buttons can be
        // clicked right away.
        return Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
    }

    /**
     * The shared stream must open as the saved file.
     */
    private static void assertSendsSavedFile(ShareActivity activity, Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is opened through the activity's own content resolver, as a receiving app would
        // open it.
        InputStream in = activity.getContentResolver().openInputStream(stream);
        // The stream's available() must equal the file length, so the Uri must reach the whole
        // saved file rather than a different or empty one.
        assertEquals(new File(SharedData.imagePath).length(), in.available());
        in.close();
    }

    @Test
    public void showsTheSavedCollage() {
        ShareActivity activity = open(true);
        ImageView image = (ImageView) activity.findViewById(R.id.ivshareimage);
        assertSame(preview, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void eachAppButtonSendsToItsAppOrToastsWhenMissing() throws Exception {
        ShareActivity activity = open(true);
        // The two arrays are parallel: the button at index i must send to the package at index i.
        int[] buttons = {R.id.sharewhatsapp, R.id.share_facebook, R.id.share_instagram, R.id.share_twitter};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.twitter.android"};
        for (int i = 0; i < buttons.length; i++) {
            // The toast shadow is cleared so the text checked next comes from this click alone.
            ShadowToast.reset();
            activity.findViewById(buttons[i]).performClick();
            // While the package is not installed, a click starts nothing and only shows the toast.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("Sorry You have No Application Installed", ShadowToast.getTextOfLatestToast());

            // Only packageName is filled in, which is enough for the shadow package manager to
            // report the package as installed on the second click.
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i];
            shadowOf(activity.getPackageManager()).installPackage(info);
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The first button's started Intent is itself the send intent. The other three start
            // an Intent that carries the targeted send intent in EXTRA_INTENT.
            Intent send = i == 0 ? started : (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], send.getPackage());
            assertSendsSavedFile(activity, send);
        }
    }

    @Test
    public void shareButtonOpensAChooserForAnyApp() throws Exception {
        ShareActivity activity = open(true);
        activity.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // No package is set, so any app that accepts ACTION_SEND can be picked from the chooser.
        assertNull(send.getPackage());
        assertSendsSavedFile(activity, send);
    }

    @Test
    public void homeReturnsToMainActivityAndFinishes() {
        ShareActivity activity = open(true);
        activity.findViewById(R.id.btHome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The mask isolates the CLEAR_TOP bit, so other flags on the Intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsUntilTheUserRates() {
        // With the preference set to true, no dialog of any kind is shown during setup.
        open(true);
        assertNull(ShadowDialog.getLatestDialog());

        ShareActivity activity = open(false);
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later instanceof RateUsDialog && later.isShowing());
        later.findViewById(R.id.rate_later).performClick();
        assertFalse(later.isShowing());
        // "Later" only dismisses the dialog: it starts nothing and leaves the preference false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PrefsUtils.getBoolean(activity, "SetRateUs", false));

        // The activity is built directly rather than through open, so the preference stays as
        // "later" left it, and the dialog must appear again.
        activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate != later && rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        assertFalse(rate.isShowing());
        // The store Intent is read from the application's shadow, because the dialog starts it
        // there and not on the activity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=research.visulizations.photocollagemaker", store.getDataString());
        // "Rate now" stores true, so later opens skip the dialog, as the first open in this test
        // shows.
        assertTrue(PrefsUtils.getBoolean(activity, "SetRateUs", false));
    }
}
