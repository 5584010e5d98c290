/*
 * Robolectric tests that start CollageFrameActivity on one-colour JPEGs written to a temporary
 * folder. Each waits until the background decode fills the static
 * TemplateCollageActivity.photoBitmaps, then checks the editor through the static views
 * TemplateCollageActivity exposes. That state outlives an activity, so open clears photoBitmaps
 * before each start, and the wait sees only the new decode. Pixel checks allow for JPEG drift, and
 * actions are followed by running the main looper so posted work lands before the asserts.
 */
package research.visulizations.photocollagemaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import research.visulizations.photocollagemaker.activity.CollageFrameActivity;
import research.visulizations.photocollagemaker.activity.ShareActivity;
import research.visulizations.photocollagemaker.data.view.CollageCellView;
import research.visulizations.photocollagemaker.data.view.TemplateView;
import unnamed.SharedData;
import unnamed.TemplateCollageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frame collage editor (CollageFrameActivity) as CollagePhotoSelectorFrame starts it, with
 * real photos.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {
    /**
     * Photo i of an open gets COLORS[i], so one open takes at most four photos.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a w x h one-colour JPEG at quality 100 and returns its file URI; JPEG still shifts
     * colours slightly, hence near.
     */
    private Uri photo(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Each of up to 500 rounds advances the main looper by 20 ms and sleeps 5 ms of real time, so
     * background threads can finish. The final assert fails the test if the condition never holds.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    private CollageFrameActivity open(int count, int w, int h) throws Exception {
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            uris.add(photo(w, h, COLORS[i]).toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageFrameActivity.class);
        intent.putStringArrayListExtra("uris", uris);
        // Cleared so the wait below cannot be met by bitmaps left from an earlier test.
        TemplateCollageActivity.photoBitmaps = null;
        CollageFrameActivity activity = Robolectric.buildActivity(CollageFrameActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TemplateCollageActivity.photoBitmaps != null;
            }
        });
        // Extra looper time lets layout and work posted after the decode settle before the caller
        // measures views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Keeps only the CollageCellView children, in child order, which the tests take as photo
     * order.
     */
    private static List<CollageCellView> cells() {
        TemplateView view = TemplateCollageActivity.templateView;
        List<CollageCellView> cells = new ArrayList<CollageCellView>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CollageCellView) {
                cells.add((CollageCellView) view.getChildAt(i));
            }
        }
        return cells;
    }

    /**
     * Expects a BitmapDrawable in the cell; any other drawable makes the cast throw.
     */
    private static Bitmap shown(CollageCellView cell) {
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    /** Clicks the view under root that shows the word. */
    private static void clickWord(View root, String word) {
        View view = find(root, word);
        assertNotNull(word, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Depth-first search returning the first shown TextView whose text equals word, so hidden
     * views with the same label are skipped.
     */
    private static View find(View root, String word) {
        if (root instanceof TextView && word.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each colour channel may differ by at most 15; alpha is not compared.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    /**
     * Draws the view at its current laid-out size, so the view must already be laid out.
     */
    private static Bitmap capture(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    private static TemplateView templateView() {
        return TemplateCollageActivity.templateView;
    }

    @Test
    public void openWithOnePhotoShowsItAtTheSingleDecodeSize() throws Exception {
        // A 1200x600 photo must decode with its longer side equal to computeImageSize(0, 1), and
        // the message text must be hidden.
        CollageFrameActivity activity = open(1, 1200, 600);
        List<CollageCellView> cells = cells();
        assertEquals(1, cells.size());
        Bitmap bitmap = shown(cells.get(0));
        assertEquals(activity.computeImageSize(0, 1), Math.max(bitmap.getWidth(), bitmap.getHeight()));
        assertTrue(near(Color.RED, bitmap.getPixel(5, 5)));
        assertTrue(cells.get(0).getWidth() > 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtmessage).getVisibility());
        assertNotNull(TemplateCollageActivity.templatePanel);
    }

    /** The default test screen is 320 px wide, a small screen: four photos decode at 400. */
    @Test
    public void openWithFourPhotosShowsThemInOrder() throws Exception {
        // Each 900x900 photo must land at 400 px wide, and cell i must show COLORS[i].
        open(4, 900, 900);
        List<CollageCellView> cells = cells();
        assertEquals(4, cells.size());
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = shown(cells.get(i));
            assertEquals(400, bitmap.getWidth());
            assertTrue(near(COLORS[i], bitmap.getPixel(5, 5)));
            assertTrue(cells.get(i).getWidth() > 0);
        }
    }

    @Test
    public void blendWithOkKeepsTheBlendedPhoto() throws Exception {
        CollageFrameActivity activity = open(2, 200, 200);
        // Photo 0 is the one blended, since its cell is selected before the blend button is
        // pressed.
        Bitmap before = TemplateCollageActivity.photoBitmaps.get(0);
        cells().get(0).performClick();
        activity.blendButton.performClick();
        assertTrue(TemplateCollageActivity.blendLayout.isShown());
        ViewGroup row = (ViewGroup) TemplateCollageActivity.blendListView.getChildAt(0);
        // The blend row must offer one view per entry of blendResIds.
        assertEquals(TemplateCollageActivity.blendResIds.length, row.getChildCount());
        row.getChildAt(1).performClick();
        // OK must put a new bitmap in photoBitmaps, show it in the cell and change the pixel at
        // the photo's centre.
        TemplateCollageActivity.okBlendButton.performClick();
        Bitmap after = TemplateCollageActivity.photoBitmaps.get(0);
        assertNotSame(before, after);
        assertSame(after, shown(cells().get(0)));
        assertNotEquals(before.getPixel(100, 100), after.getPixel(100, 100));
    }

    /** The user leaves an editor with its Template panel open and makes a new collage. */
    @Test
    public void aSecondEditorOpensWithItsTemplatePanel() throws Exception {
        CollageFrameActivity first = open(1, 200, 200);
        // The static template panel must sit in the static subFunctionLayout, both before and
        // after a second editor starts.
        assertEquals(TemplateCollageActivity.subFunctionLayout, TemplateCollageActivity.templatePanel.getParent());
        // The negative button of the back dialog is the one that leaves, as the finishing check
        // below confirms.
        first.findViewById(R.id.btBack).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // This second open must attach the panel to the new editor's sub-function layout.
        open(1, 200, 200);
        assertEquals(TemplateCollageActivity.subFunctionLayout, TemplateCollageActivity.templatePanel.getParent());
    }

    @Test
    public void frameOverlaysTheCollageAndNoneRemovesIt() throws Exception {
        // The unframed collage is the baseline for both frame checks.
        CollageFrameActivity activity = open(1, 200, 200);
        Bitmap bare = capture(templateView());
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_frame));
        // The frame panel's first child holds the row of frame items. Item 1 must change the
        // capture and item 0 must restore the exact baseline.
        ViewGroup row = (ViewGroup) ((ViewGroup) TemplateCollageActivity.frameSelectorView.getChildAt(0)).getChildAt(0);
        row.getChildAt(1).performClick();
        assertFalse(capture(templateView()).sameAs(bare));
        row.getChildAt(0).performClick();
        assertTrue(capture(templateView()).sameAs(bare));
    }

    @Test
    public void commonRatioReshapesTheCollage() throws Exception {
        CollageFrameActivity activity = open(2, 200, 200);
        View view = templateView();
        // The collage starts square.
        assertEquals(view.getLayoutParams().width, view.getLayoutParams().height);
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_common));
        clickWord(TemplateCollageActivity.commonPanel, "Ratio");
        int w = view.getLayoutParams().width;
        int h = view.getLayoutParams().height;
        // After one Ratio tap the height must be four thirds of the width, within 4 px; e.g. 300 x
        // 400 gives 1200 = 1200.
        assertTrue(w + "x" + h, Math.abs(h * 3 - w * 4) <= 4);
        // The laid-out height must match the new layout parameters, so the change is applied, not
        // just stored.
        assertEquals(h, view.getHeight());
    }

    @Test
    public void textBecomesASticker() throws Exception {
        CollageFrameActivity activity = open(1, 200, 200);
        // The sticker count is compared before and after, so the test does not depend on the
        // starting count.
        int before = templateView().getStickerCount();
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hello");
        // Done with text entered must add exactly one sticker and close the dialog.
        dialog.findViewById(R.id.action_done).performClick();
        assertEquals(before + 1, templateView().getStickerCount());
        assertFalse(dialog.isShowing());

        // A background chosen for one text is shown again when the dialog reopens, as done uses it.
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_label));
        // Grid item 1 picks a background for the text and cancel closes the dialog; the reopened
        // dialog must still show a background on its text view.
        dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.gridViewBackground)).getChildAt(1).findViewById(R.id.grid_image).performClick();
        dialog.findViewById(R.id.action_cancel).performClick();
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_label));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.TextviewName).getBackground());
    }

    /** A camera-sized picture is decoded no larger than the editor's own photos. */
    @Test
    public void changePhotoReplacesTheSelectedPhotoAtTheEditorsSize() throws Exception {
        CollageFrameActivity activity = open(2, 200, 200);
        cells().get(0).performClick();
        activity.findViewById(R.id.changePhoto).performClick();
        // The picker intent started by changePhoto is answered with a 2400x1200 blue photo.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo(2400, 1200, Color.BLUE)));
        Bitmap bitmap = shown(cells().get(0));
        assertSame(bitmap, TemplateCollageActivity.photoBitmaps.get(0));
        // The width is this landscape photo's longer side, and it must equal the two-photo decode
        // size.
        assertEquals(activity.computeImageSize(0, 2), bitmap.getWidth());
        assertTrue(near(Color.BLUE, bitmap.getPixel(5, 5)));
    }

    @Test
    public void shareSavesTheCollageAndOpensShareActivity() throws Exception {
        final CollageFrameActivity activity = open(2, 200, 200);
        // Cleared so the wait below ends only when this share has saved its file.
        SharedData.imagePath = null;
        clickWord(activity.getWindow().getDecorView(), activity.getString(R.string.bar_share));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedData.imagePath != null;
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(SharedData.imagePath);
        View container = activity.findViewById(R.id.collage_image_container);
        // The saved image must have the collage container's width and height, and the preview
        // bitmap must have the same width.
        assertEquals(container.getWidth(), saved.getWidth());
        assertEquals(container.getHeight(), saved.getHeight());
        assertEquals(saved.getWidth(), SharedData.previewBitmap.getWidth());
    }

    /** The frame editor sizes its square collage from the screen: dp height less 175 dp, px width. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void collageSizeAndDecodeSizeFollowThePhoneScreen() throws Exception {
        // At hdpi a dp is 1.5 px, so the screen is 360 x 1.5 = 540 px wide. The height allowance
        // is (640 - 175) x 1.5 = 697.5 px, which is larger, so the square is 540.
        CollageFrameActivity activity = open(1, 100, 100);
        assertEquals(540, templateView().getLayoutParams().width);
        // With four photos on this screen the decode size must be 600.
        assertEquals(600, activity.computeImageSize(0, 4));
    }

    /** Tablets reserve 112 dp more. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h800dp-mdpi")
    public void tabletReservesMoreHeight() throws Exception {
        // At mdpi a dp is one pixel, so the height is 800 - (175 + 112) = 513.
        open(1, 100, 100);
        assertEquals(800 - 287, templateView().getLayoutParams().height);
    }
}
