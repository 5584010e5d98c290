/*
 * Tests MainActivity's launch buttons and its permission request, the four photo pickers, and
 * BaseCollageActivity's loading dialog under Robolectric. setUp writes six JPEGs of distinct
 * widths into two folders under a temporary root and registers MediaStoreProvider on the "media"
 * authority over that root. Picker tests go through openPicker, which waits for the album list,
 * then openAlbum and tapPhotos. Finally submit presses OK and decodes each URI handed to the
 * editor back to its width, so the order and identity of the chosen photos can be checked.
 */
package research.visulizations.photocollagemaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hoststandin.MediaStoreProvider;
import research.visulizations.photocollagemaker.activity.CollageActivity;
import research.visulizations.photocollagemaker.activity.CollageFrameActivity;
import research.visulizations.photocollagemaker.activity.CollagePhotoSelector;
import research.visulizations.photocollagemaker.activity.CollagePhotoSelectorFrame;
import research.visulizations.photocollagemaker.activity.FreeCollageActivity;
import research.visulizations.photocollagemaker.activity.FreeMultiPhotoSelectorActivity;
import research.visulizations.photocollagemaker.activity.FreeSinglePhotoSelectorActivity;
import research.visulizations.photocollagemaker.activity.MainActivity;
import research.visulizations.photocollagemaker.activity.MultiPhotoSelectorActivity;
import unnamed.BaseCollageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the four photo pickers, on photos served by the media-store stand-in:
 * album "Camera" holds photos 40, 50, 60, 70 and 80 px wide, album "Trips" one 90 px wide.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Photo i gets width 40 + 10·i, so the Camera photos are 40..80 px wide. In the tests,
        // album 0 is Camera and album 1 is Trips.
        File camera = temp.newFolder("Camera");
        for (int i = 0; i < 5; i++) {
            writePhoto(new File(camera, "p" + i + ".jpg"), 40 + 10 * i);
        }
        writePhoto(new File(temp.newFolder("Trips"), "t.jpg"), 90);
        // The folder is set before the provider is registered, so every query made through "media"
        // sees these photos.
        MediaStoreProvider.setFolder(temp.getRoot());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void writePhoto(File file, int width) throws Exception {
        // The height is fixed at 30 px. Width alone tells the photos apart, and JPEG encoding
        // keeps the dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Starts the picker as MainActivity does and waits until the loader has shown the albums.
     */
    private static <T extends MultiPhotoSelectorActivity> T openPicker(Class<T> picker) throws Exception {
        // Starts the picker with an empty intent.
        T activity = Robolectric.buildActivity(picker, new Intent()).setup().get();
        ListView albums = (ListView) activity.findViewById(R.id.listView1);
        // The albums load off the main thread. The helper polls at most 500 times, sleeping 10 ms
        // and draining the main looper each time, and fails with "albums shown" if the list never
        // gets an adapter.
        for (int i = 0; i < 500 && albums.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("albums shown", albums.getAdapter());
        return activity;
    }

    private static void openAlbum(Activity activity, int album) {
        ListView albums = (ListView) activity.findViewById(R.id.listView1);
        // Clicks the album at that position, with the same value as its id.
        albums.performItemClick(null, album, album);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapPhotos(Activity activity, int... photos) {
        // The container's first child is the grid of the open album.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        for (int photo : photos) {
            // Passes the adapter's real item view, not null, because the click handler may read
            // from the view it is given.
            grid.performItemClick(grid.getAdapter().getView(photo, null, grid), photo, photo);
        }
    }

    private static String countText(Activity activity) {
        // tx_middle shows the running count as "selected/limit photos selected".
        return ((TextView) activity.findViewById(R.id.tx_middle)).getText().toString();
    }

    /**
     * Taps OK and returns the widths of the photos the started editor's "uris" name, in order.
     */
    private static List<Integer> submit(Activity activity, Class<?> editor) throws Exception {
        activity.findViewById(R.id.btOK).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        List<Integer> widths = new ArrayList<Integer>();
        for (String uri : intent.getStringArrayListExtra("uris")) {
            InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri));
            // Opening the URI goes through the content resolver to the registered provider, and
            // only the decoded width is kept.
            widths.add(BitmapFactory.decodeStream(in).getWidth());
            in.close();
        }
        return widths;
    }

    @Test
    public void mainActivityOpensEachPicker() {
        // With the permission already granted, each button starts its picker directly, without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buttons and pickers are paired by index.
        int[] buttons = {R.id.btCollage, R.id.btFrameCollage, R.id.btFreeCollage, R.id.btSinglePhoto};
        Class<?>[] pickers = {CollagePhotoSelector.class, CollagePhotoSelectorFrame.class,
                FreeMultiPhotoSelectorActivity.class, FreeSinglePhotoSelectorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(pickers[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mainActivityAsksForThePermissionBeforeOpeningAPicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the permission, the click starts the system permission request instead of a
        // picker.
        main.findViewById(R.id.btCollage).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // Once the request is denied, nothing is started and the user gets a toast.
        main.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        // Once it is granted, the picker for the button that asked is started.
        main.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CollagePhotoSelector.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collagePickerHandsChosenPhotosToCollageActivity() throws Exception {
        CollagePhotoSelector picker = openPicker(CollagePhotoSelector.class);
        openAlbum(picker, 0);
        // Photos are tapped out of grid order and across two albums. The editor must get them in
        // tap order (60, 40, then 90), and this picker's limit is 9.
        tapPhotos(picker, 2, 0);
        openAlbum(picker, 1);
        tapPhotos(picker, 0);
        assertEquals("3/9 photos selected", countText(picker));
        assertEquals(Arrays.asList(60, 40, 90), submit(picker, CollageActivity.class));
    }

    @Test
    public void framePickerHandsChosenPhotosToCollageFrameActivity() throws Exception {
        CollagePhotoSelectorFrame picker = openPicker(CollagePhotoSelectorFrame.class);
        openAlbum(picker, 0);
        tapPhotos(picker, 1, 3);
        assertEquals(Arrays.asList(50, 70), submit(picker, CollageFrameActivity.class));
    }

    @Test
    public void freeMultiPickerHandsChosenPhotosToFreeCollageActivity() throws Exception {
        FreeMultiPhotoSelectorActivity picker = openPicker(FreeMultiPhotoSelectorActivity.class);
        // Trips is visited before Camera, so the 90 px photo comes first.
        openAlbum(picker, 1);
        tapPhotos(picker, 0);
        openAlbum(picker, 0);
        tapPhotos(picker, 4);
        assertEquals(Arrays.asList(90, 80), submit(picker, FreeCollageActivity.class));
    }

    @Test
    public void freeSinglePickerHandsOnePhotoToFreeCollageActivity() throws Exception {
        FreeSinglePhotoSelectorActivity picker = openPicker(FreeSinglePhotoSelectorActivity.class);
        openAlbum(picker, 0);
        tapPhotos(picker, 3);
        assertEquals(Arrays.asList(70), submit(picker, FreeCollageActivity.class));
    }

    @Test
    public void photosPastTheLimitAreNotAddedAndTheUserIsTold() throws Exception {
        CollagePhotoSelectorFrame picker = openPicker(CollagePhotoSelectorFrame.class);
        openAlbum(picker, 0);
        // This picker's limit is 4. The fifth tap is refused with a toast, and the count and the
        // submitted list stay at the first four.
        tapPhotos(picker, 0, 1, 2, 3);
        assertNull(ShadowToast.getLatestToast());
        tapPhotos(picker, 4);
        assertEquals("You can choose up to 4 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("4/4 photos selected", countText(picker));
        assertEquals(Arrays.asList(40, 50, 60, 70), submit(picker, CollageFrameActivity.class));
    }

    /**
     * The template editors open on no photos: they say so, take the loading indicator down, and
     * back then asks before leaving.
     */
    @Test
    public void emptySelectionOpensTheTemplateEditorsButNotTheFreeOne() throws Exception {
        Class<?>[][] pairs = {{CollagePhotoSelector.class, CollageActivity.class},
                {CollagePhotoSelectorFrame.class, CollageFrameActivity.class}};
        for (Class<?>[] pair : pairs) {
            MultiPhotoSelectorActivity picker = openPicker(pair[0].asSubclass(MultiPhotoSelectorActivity.class));
            picker.findViewById(R.id.btOK).performClick();
            Intent intent = shadowOf(picker).getNextStartedActivity();
            assertEquals(pair[1].getName(), intent.getComponent().getClassName());
            // OK with nothing chosen still starts the template editor, with an empty "uris" list.
            assertTrue(intent.getStringArrayListExtra("uris").isEmpty());
            // The editor reports the missing photos later, so the test waits until the toast count
            // rises, at most 500 rounds of 10 ms.
            int toasts = ShadowToast.shownToastCount();
            Activity editor = Robolectric.buildActivity(pair[1].asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Image is not exist!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Back then opens a confirmation alert instead of leaving at once.
            editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }

        for (Class<? extends MultiPhotoSelectorActivity> free : Arrays.asList(FreeMultiPhotoSelectorActivity.class, FreeSinglePhotoSelectorActivity.class)) {
            MultiPhotoSelectorActivity picker = openPicker(free);
            // The free pickers start nothing on an empty OK and stay open.
            picker.findViewById(R.id.btOK).performClick();
            assertNull(shadowOf(picker).getNextStartedActivity());
            assertFalse(picker.isFinishing());
        }
    }

    @Test
    public void tappingAChosenPhotoRemovesIt() throws Exception {
        CollagePhotoSelector picker = openPicker(CollagePhotoSelector.class);
        openAlbum(picker, 0);
        tapPhotos(picker, 0, 1, 2);
        ViewGroup bar = (ViewGroup) picker.findViewById(R.id.photoChooseBarView1);
        // The chosen-photo strip is the first child of the bar's first child, with thumbnails in
        // selection order. Child 1 is therefore the 50 px photo.
        ViewGroup strip = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals("2/9 photos selected", countText(picker));
        assertEquals(Arrays.asList(40, 60), submit(picker, CollageActivity.class));
    }

    @Test
    public void backClosesAnOpenAlbumBeforeTheScreen() throws Exception {
        CollagePhotoSelector picker = openPicker(CollagePhotoSelector.class);
        View albums = picker.findViewById(R.id.listView1);
        TextView title = (TextView) picker.findViewById(R.id.tx_title);

        openAlbum(picker, 1);
        // Opening an album hides the album list and shows the album's name as the title.
        assertEquals("Trips", title.getText().toString());
        assertEquals(View.GONE, albums.getVisibility());
        // While an album is open, btBack returns to the list of albums and does not finish the
        // screen.
        picker.findViewById(R.id.btBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("Albums", title.getText().toString());
        assertFalse(picker.isFinishing());

        openAlbum(picker, 0);
        // The system back action behaves the same way while an album is open.
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("Albums", title.getText().toString());
        assertFalse(picker.isFinishing());
        // With no album open, btBack finishes the screen.
        picker.findViewById(R.id.btBack).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void loadingIndicatorShowsOnceAndDismissesSafely() {
        BaseCollageActivity activity = Robolectric.buildActivity(BaseCollageActivity.class).setup().get();
        // Dismissing before anything was shown must not throw.
        activity.dismissLoading();
        activity.showLoading();
        // A second show keeps a single dialog showing.
        activity.showLoading();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        activity.dismissLoading();
        // Dismissing twice must not throw.
        activity.dismissLoading();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        activity.showLoading();
        activity.finish();
        // After finish, dismissing and showing again must leave no loading dialog showing.
        activity.dismissLoading();
        activity.showLoading();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
