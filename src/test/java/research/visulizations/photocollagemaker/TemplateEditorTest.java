/*
 * Robolectric tests of CollageActivity, driven with real JPEG files that photo(w, h, left, right)
 * writes into a temporary folder and passes in as a "uris" string list. The editor exposes its
 * state through static fields of CollageEditorActivity (collageBitmaps, originalBitmaps,
 * templateView, functionContainer, templatePanelView, blendList) and through
 * AppState.selectedIndex, and the tests read these directly. Photos load off the main thread, so
 * open clears collageBitmaps and then waits with idleUntil until it is filled again. Taps go
 * through click, which idles the main looper so that posted work finishes before any assertion.
 * PhotoLoader is also tested on its own for its output order, size cap and callback sequence.
 */
package research.visulizations.photocollagemaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import research.visulizations.photocollagemaker.activity.CollageActivity;
import research.visulizations.photocollagemaker.activity.ShareActivity;
import research.visulizations.photocollagemaker.data.lib.LibCollageViewSelectorFilter;
import research.visulizations.photocollagemaker.data.view.CollageCellView;
import research.visulizations.photocollagemaker.data.view.TemplateView;
import unnamed.AppState;
import unnamed.CollageEditorActivity;
import unnamed.PhotoLoader;
import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The template editor (CollageActivity) as the collage picker starts it, with real photos.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {
    /**
     * Each test gets a fresh folder, and newFile() names every photo uniquely within it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A JPEG of w x h, left half in left, right half in right. */
    private Uri photo(int w, int h, int left, int right) throws Exception {
        // eraseColor fills the whole bitmap with the left colour, then the loop overwrites columns
        // from w/2 onward. For example, with w = 600, columns 300 to 599 get the right colour.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // Even at quality 100 the JPEG is lossy, which is why colours are compared through
        // assertColor.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each of up to 1000 rounds runs the posted main-looper tasks and then sleeps 5 ms, giving
        // background threads time to post their results. The final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    private CollageActivity open(Uri... uris) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        for (Uri uri : uris) {
            list.add(uri.toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putStringArrayListExtra("uris", list);
        // The static field keeps its value from an earlier test or editor. Clearing it ensures the
        // wait below ends only when this editor has loaded its photos.
        CollageEditorActivity.collageBitmaps = null;
        final CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CollageEditorActivity.collageBitmaps != null;
            }
        });
        // One more idle lets the template layout posted after loading finish before the test
        // inspects the cells.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only CollageCellView children are collected, in child order. The tests treat index i as the
     * cell of photo i.
     */
    private static List<CollageCellView> cells(TemplateView view) {
        List<CollageCellView> cells = new ArrayList<CollageCellView>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CollageCellView) {
                cells.add((CollageCellView) view.getChildAt(i));
            }
        }
        return cells;
    }

    private static List<CollageCellView> cells() {
        return cells(CollageEditorActivity.templateView);
    }

    /**
     * The cast assumes each cell holds a BitmapDrawable, so shown returns the bitmap object itself
     * and identity checks are meaningful.
     */
    private static Bitmap shown(CollageCellView cell) {
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This returns the editor's current bitmap at index i. It is different from the four-argument
     * photo, which writes a file.
     */
    private static Bitmap photo(int i) {
        return CollageEditorActivity.collageBitmaps.get(i);
    }

    /** Each channel within 24 of the expected colour (JPEG is lossy). */
    private static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red; alpha is ignored. For example, an expected
        // red channel of 0xFF with an actual value of 0xF0 differs by 15 and passes. On failure,
        // the message shows the actual colour in hex.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) <= 24);
        }
    }

    @Test
    public void openLaysThePhotosOutInTemplateZeroAndOpensTheTemplatePanel() throws Exception {
        CollageActivity activity = open(photo(1200, 800, Color.RED, Color.RED), photo(800, 800, Color.GREEN, Color.GREEN),
                photo(600, 900, Color.BLUE, Color.BLUE));
        List<CollageCellView> cells = cells();
        assertEquals(3, cells.size());
        // getSizeForTemplate(0, 3) is the decode size for template 0 with three photos. Each shown
        // bitmap's longer side must equal it, whatever the source size.
        int max = activity.getSizeForTemplate(0, 3);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = shown(cells.get(i));
            assertSame(photo(i), bitmap);
            assertEquals(max, Math.max(bitmap.getWidth(), bitmap.getHeight()));
            assertColor(colors[i], bitmap.getPixel(10, 10));
            assertTrue(cells.get(i).getWidth() > 0);
        }
        // The template panel is already open after loading, which shows as its parent being the
        // function container.
        assertEquals(CollageEditorActivity.functionContainer, CollageEditorActivity.templatePanelView.getParent());
    }

    @Test
    public void onePhotoIsDecodedAtItsSizeAndGetsACellOfItsOwnShape() throws Exception {
        CollageActivity activity = open(photo(1800, 900, Color.RED, Color.RED));
        // The 1800 x 900 photo is landscape, so its width is the side that is capped at the
        // template size.
        assertEquals(activity.getSizeForTemplate(0, 1), photo(0).getWidth());
        CollageCellView cell = cells().get(0);
        // A 2:1 photo gives a cell with a width-to-height ratio of 2.0, within 0.05.
        assertEquals(2.0, (double) cell.getWidth() / cell.getHeight(), 0.05);
    }

    @Test
    public void aTemplateTapRelaysTheCollage() throws Exception {
        open(photo(300, 300, Color.RED, Color.RED), photo(300, 300, Color.GREEN, Color.GREEN), photo(300, 300, Color.BLUE, Color.BLUE));
        CollageCellView first = cells().get(0);
        int before = first.getWidth();
        // The row is the first child of the panel's first child. Its second entry is another
        // template, and tapping it must widen the first cell to more than twice its width while
        // keeping three cells.
        ViewGroup row = (ViewGroup) ((ViewGroup) CollageEditorActivity.templatePanelView.getChildAt(0)).getChildAt(0);
        click(row.getChildAt(1));
        assertTrue(first.getWidth() > 2 * before);
        assertEquals(3, cells().size());
    }

    @Test
    public void aTapSelectsAPhotoAndSwapTradesItWithTheNextTappedOne() throws Exception {
        CollageActivity activity = open(photo(300, 300, Color.RED, Color.RED), photo(300, 300, Color.GREEN, Color.GREEN));
        List<CollageCellView> cells = cells();
        Bitmap first = shown(cells.get(0));
        Bitmap second = shown(cells.get(1));
        // Tapping a cell sets AppState.selectedIndex, shows the photo tools and hides the template
        // bar.
        click(cells.get(1));
        assertEquals(1, AppState.selectedIndex);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomSubFunctions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewTemplateBottomBar1).getVisibility());
        // Swap mode shows a hint. The next tapped cell trades bitmaps with the selected one, and
        // the identity checks prove the same objects were moved rather than copied.
        click(activity.findViewById(R.id.swip));
        View hint = activity.findViewById(R.id.txtmessage);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(cells.get(0));
        assertSame(second, shown(cells.get(0)));
        assertSame(first, shown(cells.get(1)));
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void mirrorAndRotateTurnTheSelectedPhoto() throws Exception {
        // The first photo is 600 x 400, red on the left and blue on the right. After mirroring,
        // pixel (10, 200) must be blue.
        CollageActivity activity = open(photo(600, 400, Color.RED, Color.BLUE), photo(300, 300, Color.GREEN, Color.GREEN));
        CollageCellView cell = cells().get(0);
        click(cell);
        click(activity.findViewById(R.id.mirror));
        assertColor(Color.BLUE, shown(cell).getPixel(10, 200));
        click(activity.findViewById(R.id.rorate));
        // Rotating swaps the sides to 400 x 600, and the rotated bitmap also replaces the editor's
        // entry for photo 0.
        assertEquals(400, shown(cell).getWidth());
        assertEquals(600, shown(cell).getHeight());
        assertSame(photo(0), shown(cell));
    }

    @Test
    public void sliderToolsKeepTheResultOnOkAndRestoreOnCancel() throws Exception {
        // The photo has two different colour halves, so sharpening has an edge at column 150 to
        // act on.
        CollageActivity activity = open(photo(300, 300, 0xFF604020, 0xFF2080C0));
        CollageCellView cell = cells().get(0);
        click(cell);
        click(activity.findViewById(R.id.contrast));
        ((SeekBar) activity.findViewById(R.id.contrast_seekbar1)).setProgress(50);
        Bitmap contrasted = shown(cell);
        // The expected colour belongs to pixel (10, 10) in the left half at contrast 50.
        assertColor(0xFF400000, contrasted.getPixel(10, 10));
        // OK commits the bitmap on screen into collageBitmaps.
        click(activity.findViewById(R.id.ivOkcontrast));
        assertSame(contrasted, photo(0));

        click(activity.findViewById(R.id.blur));
        ((SeekBar) activity.findViewById(R.id.blur_seekbar1)).setProgress(400);
        assertNotSame(contrasted, shown(cell));
        assertFalse(shown(cell).getPixel(150, 150) == contrasted.getPixel(150, 150));
        // Cancel puts the committed contrast result back both on screen and in the list.
        click(activity.findViewById(R.id.ivCancelBlur));
        assertSame(contrasted, shown(cell));
        assertSame(contrasted, photo(0));

        click(activity.findViewById(R.id.sharpen));
        ((SeekBar) activity.findViewById(R.id.Sharpness_seekbar1)).setProgress(100);
        Bitmap sharpened = shown(cell);
        // Column 149 is the last column of the left half, right next to the edge, so sharpening
        // must alter it.
        assertFalse(sharpened.getPixel(149, 150) == contrasted.getPixel(149, 150));
        click(activity.findViewById(R.id.ivOkSharpness));
        assertSame(sharpened, photo(0));
    }

    @Test
    public void blendAndEffectChangeTheSelectedPhoto() throws Exception {
        // A uniform grey with every channel at 0x40, so any rise in red comes from the blend mask.
        CollageActivity activity = open(photo(300, 300, 0xFF404040, 0xFF404040));
        CollageCellView cell = cells().get(0);
        click(cell);
        click(activity.findViewById(R.id.blend));
        // The masks sit inside the first child of blendList. Mask 1 must raise red above 0x60 at
        // the centre.
        ViewGroup masks = (ViewGroup) CollageEditorActivity.blendList.getChildAt(0);
        click(masks.getChildAt(1));
        Bitmap blended = shown(cell);
        assertTrue(Color.red(blended.getPixel(150, 150)) > 0x60);
        click(activity.findViewById(R.id.ivOkBlend));
        assertSame(blended, photo(0));
        // After OK, choosing mask 0 leaves the committed result's centre pixel unchanged.
        click(masks.getChildAt(0));
        assertEquals(blended.getPixel(150, 150), shown(cell).getPixel(150, 150));
        click(activity.findViewById(R.id.ivCloseBlend));

        click(activity.findViewById(R.id.effect));
        // The effect bar is templateView.effectView placed as the container's first child. The
        // filters are inside its second child.
        ViewGroup bar = (ViewGroup) CollageEditorActivity.functionContainer.getChildAt(0);
        assertSame(CollageEditorActivity.templateView.effectView, bar);
        ViewGroup filters = (ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        click(filters.getChildAt(1));
        int gray = shown(cell).getPixel(150, 150);
        // Filter 1 produces grey, checked as equal red and blue channels.
        assertEquals(Color.red(gray), Color.blue(gray));
        // Closing keeps the filtered bitmap as photo 0 and detaches the bar from its parent.
        click(LibCollageViewSelectorFilter.closeButton);
        assertSame(shown(cell), photo(0));
        assertNull(bar.getParent());
        // The effect button toggles: the first tap attaches a bar again, and the second tap
        // removes it and sets effectView to null.
        click(activity.findViewById(R.id.effect));
        assertNotNull(CollageEditorActivity.templateView.effectView);
        assertEquals(CollageEditorActivity.functionContainer, CollageEditorActivity.templateView.effectView.getParent());
        click(activity.findViewById(R.id.effect));
        assertNull(CollageEditorActivity.templateView.effectView);
    }

    @Test
    public void resetRestoresTheOriginalAndChangePhotoReplacesIt() throws Exception {
        CollageActivity activity = open(photo(600, 400, Color.RED, Color.RED), photo(300, 300, Color.GREEN, Color.GREEN));
        CollageCellView cell = cells().get(0);
        click(cell);
        click(activity.findViewById(R.id.rorate));
        // Reset shows the entry from originalBitmaps, so the rotation is undone and the width is
        // 600 again.
        click(activity.findViewById(R.id.reset));
        assertSame(CollageEditorActivity.originalBitmaps.get(0), shown(cell));
        assertEquals(600, shown(cell).getWidth());

        click(activity.findViewById(R.id.changePhoto));
        // The change-photo tap starts ACTION_PICK for a result. The test feeds the result back
        // with a new 200 x 100 blue photo.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(photo(200, 100, Color.BLUE, Color.BLUE)));
        assertEquals(200, shown(cell).getWidth());
        assertColor(Color.BLUE, shown(cell).getPixel(10, 10));
        // The picked photo replaces both the current and the original bitmap, so a later reset
        // keeps it.
        assertSame(shown(cell), photo(0));
        assertSame(shown(cell), CollageEditorActivity.originalBitmaps.get(0));

        // A camera-sized picture is decoded no larger than the editor's own photos.
        click(activity.findViewById(R.id.changePhoto));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(photo(2400, 1200, Color.BLUE, Color.BLUE)));
        // A 2400-wide pick is decoded at getSizeForTemplate(0, 2), the same size as the editor's
        // two photos.
        assertEquals(activity.getSizeForTemplate(0, 2), shown(cell).getWidth());
    }

    @Test
    public void shareSavesTheCollageAsJpegAndOpensTheShareScreen() throws Exception {
        // The path is cleared so the wait below detects the save made by this test.
        SharedData.imagePath = null;
        CollageActivity activity = open(photo(300, 300, Color.RED, Color.RED), photo(300, 300, Color.BLUE, Color.BLUE));
        ArrayList<View> share = new ArrayList<View>();
        // The Share control is found by its text inside the top bar.
        activity.findViewById(R.id.templateTopBar).findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        click(share.get(0));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedData.imagePath != null;
            }
        });
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File file = new File(SharedData.imagePath);
        // The collage is saved into the public Pictures folder, in a subfolder named after the
        // app.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name)), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(file));
        View container = activity.findViewById(R.id.collage_image_container);
        // The saved image has the container's width, and cell coordinates map onto it: 20 px
        // inside the first cell must be red.
        assertEquals(container.getWidth(), saved.getWidth());
        CollageCellView red = cells().get(0);
        assertColor(Color.RED, saved.getPixel(red.getLeft() + 20, red.getTop() + 20));
        // The preview must stay usable, because ShareActivity displays it.
        assertFalse(SharedData.previewBitmap.isRecycled());
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() throws Exception {
        CollageActivity activity = open(photo(300, 300, Color.RED, Color.RED), photo(300, 300, Color.BLUE, Color.BLUE));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only closes the template panel and empties the container; the
        // activity keeps running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(CollageEditorActivity.templatePanelView);
        assertEquals(0, CollageEditorActivity.functionContainer.getChildCount());
        assertFalse(activity.isFinishing());
        // The second back press asks through an AlertDialog, and its negative button finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    /** The user leaves an editor with its Template panel open and makes a new collage. */
    @Test
    public void aSecondEditorOpensWithItsTemplatePanel() throws Exception {
        CollageActivity first = open(photo(300, 300, Color.RED, Color.RED));
        assertEquals(CollageEditorActivity.functionContainer, CollageEditorActivity.templatePanelView.getParent());
        click(first.findViewById(R.id.btBack));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(first.isFinishing());
        // The static templatePanelView still refers to the first editor's panel, yet the new
        // editor must attach its own panel to its container.
        open(photo(300, 300, Color.BLUE, Color.BLUE));
        assertEquals(CollageEditorActivity.functionContainer, CollageEditorActivity.templatePanelView.getParent());
    }

    @Test
    public void loaderDecodesInOrderNoLargerThanTheSizeAndLeavesOutWhatItCannotRead() throws Exception {
        final List<Object> events = new ArrayList<Object>();
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(photo(1000, 500, Color.RED, Color.RED));
        // This file is never created, so decoding it fails.
        uris.add(Uri.fromFile(new File(folder.getRoot(), "missing.jpg")));
        uris.add(photo(200, 100, Color.BLUE, Color.BLUE));
        // With a size of 300, the 1000 x 500 photo becomes 300 x 150 with its ratio kept. The 200
        // x 100 photo is already within the cap and keeps its size.
        PhotoLoader.loadPhotos(RuntimeEnvironment.getApplication(), uris, 300, new PhotoLoader.ImageLoadCallback() {
            @Override
            public void onLoadStart() {
                events.add("start");
            }

            @Override
            public void onLoadSuccess(List<Bitmap> bitmaps) {
                // Results are delivered on the main looper even though decoding runs elsewhere.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add(bitmaps);
            }

            @Override
            public void onLoadFailed() {
                events.add("failed");
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected sequence is start, then the readable bitmaps in input order, then a
                // failure report for the unreadable file.
                return events.size() == 3;
            }
        });
        assertEquals("start", events.get(0));
        List<?> bitmaps = (List<?>) events.get(1);
        assertEquals(2, bitmaps.size());
        Bitmap first = (Bitmap) bitmaps.get(0);
        Bitmap second = (Bitmap) bitmaps.get(1);
        assertEquals(300, first.getWidth());
        assertEquals(150, first.getHeight());
        assertColor(Color.RED, first.getPixel(5, 5));
        assertEquals(200, second.getWidth());
        assertEquals("failed", events.get(2));
    }

    @Test
    public void photosThatCannotBeReadEndInTheEditorsMessage() throws Exception {
        // Even with nothing readable, open's wait ends, so collageBitmaps is still set. The editor
        // shows its toast, closes its loading dialog and lays out no cells.
        open(Uri.fromFile(new File(folder.getRoot(), "missing.jpg")));
        assertEquals("Image is not exist!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(cells().isEmpty());
    }

    @Test
    public void aRatioChangeRelaysTheCurrentTemplateAtTheNewSize() throws Exception {
        CollageActivity activity = open(photo(300, 300, Color.RED, Color.RED), photo(300, 300, Color.BLUE, Color.BLUE));
        TemplateView view = CollageEditorActivity.templateView;
        // Common option 1 changes the ratio: the new height must be the width times 4/3, within 1
        // px.
        activity.onCommonClicked(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        assertEquals(lp.width * 4 / 3, lp.height, 1);
        CollageCellView cell = cells().get(0);
        // bottom + top equal to the height means the space above and below the cell is the same,
        // so the cell is centred vertically.
        assertEquals(lp.height, cell.getBottom() + cell.getTop(), 1);
    }
}
