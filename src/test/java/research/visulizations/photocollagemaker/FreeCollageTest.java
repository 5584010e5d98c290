/*
 * Robolectric tests for FreeCollageActivity. Each test writes striped JPEGs, starts the activity
 * with their URIs and waits for the static bitmaps list to fill. It then drives the editor by
 * tapping labelled views and sending synthetic touches and key events, and compares renders of the
 * static freeView. Static editor state is cleared before every test, so one test's photos, photo
 * editor or saved path cannot meet another test's checks.
 */
package research.visulizations.photocollagemaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import research.visulizations.photocollagemaker.activity.FreeCollageActivity;
import research.visulizations.photocollagemaker.activity.ShareActivity;
import research.visulizations.photocollagemaker.data.extra.FreeView;
import unnamed.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeCollageTest {
    /**
     * Photos take these colours in turn, wrapping after five.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open and read by the helpers, so they hold values only after open has run.
     */
    private FreeCollageActivity activity;
    private FreeView freeView;

    @Before
    public void resetStatics() {
        // These statics outlive an activity, so each test resets them before it starts one.
        FreeCollageActivity.bitmaps = null;
        FreeCollageActivity.photoEditor = null;
        SharedData.imagePath = null;
    }

    // Opens the editor as the pickers do, on count JPEGs of the given size in distinct colours,
    // each with a black stripe over its left quarter.
    private void open(int count, int width, int height) throws Exception {
        // The stripe uses a default Paint, which fills in black; the blur test reads pixels at the
        // stripe's sharp edge.
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i % COLORS.length]);
            new Canvas(photo).drawRect(0, 0, width / 4, height, new android.graphics.Paint());
            File file = tmp.newFile();
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            uris.add(Uri.fromFile(file).toString());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeCollageActivity.class).putStringArrayListExtra("uris", uris);
        activity = Robolectric.buildActivity(FreeCollageActivity.class, intent).setup().get();
        // Sleeps real time between looper runs so the decode thread can finish. No assert follows,
        // so a decode that never ends shows up as later failures.
        for (int i = 0; i < 500 && FreeCollageActivity.bitmaps == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more run lets work posted after the decode finish before freeView is read.
        shadowOf(Looper.getMainLooper()).idle();
        freeView = FreeCollageActivity.freeView;
    }

    /**
     * Runs the looper first so pending layout and redraws apply, then draws freeView at its
     * laid-out size.
     */
    private Bitmap render() {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(freeView.getWidth(), freeView.getHeight(), Bitmap.Config.ARGB_8888);
        freeView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each channel may differ by under 40, looser than a plain copy would need, because rendering
     * scales and filters the photos.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /**
     * Depth-first search for the first TextView in child order whose text equals text; hidden
     * views match too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails with the label as its message if no view shows it, then runs the looper so the click's
     * posted work is done.
     */
    private void tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The i-th cell of a panel's row (panels hold a scroll view holding the row).
    private static View cell(int panelId, android.app.Activity activity, int i) {
        // The holder's first child is the panel, the panel's first child is a scroll view, and the
        // scroll view's first child is the row of cells.
        ViewGroup holder = (ViewGroup) activity.findViewById(panelId);
        ViewGroup panel = (ViewGroup) holder.getChildAt(0);
        return ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    /**
     * Takes x, y pairs, one per pointer, with ids 0, 1 and onward in order. For POINTER_DOWN and
     * POINTER_UP the action must already carry the pointer index.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with unit precision and no meta state, buttons,
        // device, edge flags, source or flags.
        freeView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * No move between down and up, so the canvas sees a tap, not a drag.
     */
    private void tapAt(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A full press and release of back, after which the looper runs so any dialog or panel change
     * is done.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsEachPhotoOnTheDefaultTexture() throws Exception {
        // Two 900x600 photos, each bounded on its longer side by cropSizeFor(960, 2).
        open(2, 900, 600);
        for (Bitmap photo : FreeCollageActivity.bitmaps) {
            assertTrue(Math.max(photo.getWidth(), photo.getHeight()) <= activity.cropSizeFor(960, 2));
        }
        Bitmap shown = render();
        int w = shown.getWidth();
        int h = shown.getHeight();
        assertEquals(w, h);
        // On the square canvas the red photo must cover the point a quarter across and the blue
        // one the point three quarters across, both at mid height.
        assertTrue(near(Color.RED, shown.getPixel(w / 4, h / 2)));
        assertTrue(near(Color.BLUE, shown.getPixel(3 * w / 4, h / 2)));
        Bitmap ground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ground_10);
        // The corner must equal ground_10's own pixel exactly, which checks that this texture is
        // the default background.
        assertEquals(ground.getPixel(1, 1), shown.getPixel(1, 1));
    }

    @Test
    public void tappedPhotoOpensTheEditorWhoseButtonsResetIt() throws Exception {
        open(2, 400, 300);
        float x = freeView.getWidth() / 4f;
        float y = freeView.getHeight() / 2f;
        // A tap on the red photo must open the photo editor and hide the bottom bar.
        tapAt(x, y);
        assertNotNull(FreeCollageActivity.photoEditor);
        assertEquals(View.GONE, FreeCollageActivity.bottomBar.getVisibility());
        Bitmap laidOut = render();
        // A horizontal pinch doubles the photo without turning it.
        touch(MotionEvent.ACTION_DOWN, x - 10, y);
        // Pointer 1 joins at x + 10, then both pointers spread to 20 px either side of x. The gap
        // grows from 20 to 40 px with y unchanged, so the pinch doubles the scale and adds no
        // angle.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(MotionEvent.ACTION_UP, x - 20, y);
        assertFalse(render().sameAs(laidOut));
        // The scale button must undo the pinch exactly, while the angle button must change the
        // render.
        activity.findViewById(R.id.free_editor_scale).performClick();
        assertTrue(render().sameAs(laidOut));
        activity.findViewById(R.id.free_editor_angle).performClick();
        assertFalse(render().sameAs(laidOut));
        // Close must clear the static photo editor and show the bottom bar again.
        activity.findViewById(R.id.free_editor_close).performClick();
        assertNull(FreeCollageActivity.photoEditor);
        assertEquals(View.VISIBLE, FreeCollageActivity.bottomBar.getVisibility());
        tapAt(x, y);
        // Back with the editor open must close the editor and leave the activity running.
        back();
        assertNull(FreeCollageActivity.photoEditor);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundChoiceRepaintsTheCanvas() throws Exception {
        open(1, 200, 200);
        tap("Background");
        // Cell 2 of the background row must paint the canvas corner exactly 0xFFE53935.
        cell(R.id.highbarlayout, activity, 2).performClick();
        assertEquals(0xFFE53935, render().getPixel(1, 1));
    }

    @Test
    public void labelDialogTurnsTextIntoASticker() throws Exception {
        open(1, 200, 200);
        tap("Text");
        // The Text tap opens an AlertDialog; done with text entered must add the first sticker and
        // close the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext)).setText("Hi");
        dialog.findViewById(R.id.action_done).performClick();
        assertEquals(1, freeView.getStickerCount());
        assertFalse(dialog.isShowing());

        // A background chosen for one text is shown again when the dialog reopens, as done uses it.
        tap("Text");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        GridView backgrounds = (GridView) dialog.findViewById(R.id.gridViewBackground);
        // Background 1 is chosen and the dialog cancelled; the reopened dialog must still show a
        // background behind its text.
        backgrounds.getChildAt(1).findViewById(R.id.grid_image).performClick();
        dialog.findViewById(R.id.action_cancel).performClick();
        tap("Text");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.TextviewName).getBackground());
    }

    @Test
    public void frameChoiceOverlaysTheCanvasAndNoneRemovesIt() throws Exception {
        open(1, 200, 200);
        Bitmap before = render();
        tap("Frame");
        // Frame cell 1 must change the render, and cell 0 must restore it exactly.
        cell(R.id.highbarlayout, activity, 1).performClick();
        Bitmap framed = render();
        assertFalse(framed.sameAs(before));
        cell(R.id.highbarlayout, activity, 0).performClick();
        assertTrue(render().sameAs(before));
    }

    @Test
    public void stickerChosenIsPlacedUpToEighteen() throws Exception {
        open(1, 200, 200);
        tap("Sticker");
        ViewGroup chooser = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.highbarlayout)).getChildAt(0);
        android.widget.GridView grid = (android.widget.GridView) chooser.findViewById(R.id.sticker_gridView);
        // Picking grid position 0 must add one sticker and empty the panel holder, so the chooser
        // closes.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, freeView.getStickerCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.highbarlayout)).getChildCount());
        // Seventeen more stickers are added directly, bringing the count to eighteen.
        for (int i = 1; i < 18; i++) {
            freeView.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        }
        tap("Sticker");
        grid = (android.widget.GridView) activity.findViewById(R.id.sticker_gridView);
        // At eighteen, a pick must add nothing and show the max-sticker toast instead.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, freeView.getStickerCount());
        assertEquals(activity.getString(R.string.max_sticker_toast), ShadowToast.getTextOfLatestToast());
        // Back must close the chooser without finishing the activity.
        back();
        assertNull(activity.findViewById(R.id.sticker_gridView));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void commonWhiteGradientAndShadow() throws Exception {
        open(2, 200, 200);
        tap("Common");
        // The free editor is offered all seven options, Blur, Reset and Sticker shadow among them.
        for (int i = 0; i < 7; i++) {
            assertEquals(View.VISIBLE, cell(R.id.highbarlayout, activity, i).getVisibility());
        }
        // White must paint the canvas corner pure white.
        tap("White");
        assertEquals(Color.WHITE, render().getPixel(1, 1));
        tap("Gradient");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must leave the background white.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Color.WHITE, render().getPixel(1, 1));
        tap("Gradient");
        // The positive button must apply a gradient whose colour at the top corner is near
        // gradient_start_color.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int top = activity.getResources().getColor(R.color.gradient_start_color);
        assertTrue(near(top, render().getPixel(1, 1)));
        Bitmap plain = render();
        // Shadow on must change the render, and Shadow off must restore it exactly.
        tap("Shadow");
        assertFalse(render().sameAs(plain));
        tap("Shadow");
        assertTrue(render().sameAs(plain));
    }

    @Test
    public void commonResetKeepsThePhotosInTheirFirstPlaces() throws Exception {
        open(2, 200, 200);
        Bitmap first = render();
        float x = freeView.getWidth() / 4f;
        float y = freeView.getHeight() / 2f;
        // Dragging the first photo by (40, 30) moves it away from its starting place.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(MotionEvent.ACTION_UP, x + 40, y + 30);
        assertFalse(render().sameAs(first));
        tap("Common");
        // Reset must bring back the first render exactly.
        tap("Reset");
        assertTrue(render().sameAs(first));
    }

    /** Both shadows start off, also after an editor that the user left with them on. */
    @Test
    public void commonStickerShadowShowsOnStickers() throws Exception {
        open(1, 200, 200);
        tap("Common");
        // Both shadows are turned on in this first editor.
        tap("Shadow");
        tap("Sticker shadow");
        // Cleared so the next open waits for its own decode instead of returning at once.
        FreeCollageActivity.bitmaps = null;
        open(1, 200, 200);
        Bitmap sticker = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.BLACK);
        freeView.addSticker(sticker);
        // The baseline is taken with no sticker selected, so only the shadow taps can make the
        // renders differ.
        freeView.stickerLayer.releaseSelection();
        Bitmap plain = render();
        tap("Common");
        // Both shadows start off again, so one tap turns the sticker shadow on, and the render
        // must then differ from the baseline.
        tap("Sticker shadow");
        assertFalse(render().sameAs(plain));
        tap("Shadow");
        assertFalse(render().sameAs(plain));
    }

    @Test
    public void shareSavesTheCollageAndOpensTheShareScreen() throws Exception {
        open(2, 200, 200);
        // The saved collage is made with a sticker on the canvas.
        freeView.addSticker(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        tap("Share");
        // Waits up to about five seconds of sleeps for the save to set the image path.
        for (int i = 0; i < 500 && SharedData.imagePath == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        java.io.InputStream in = new java.io.FileInputStream(SharedData.imagePath);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        // The saved file and the preview must both be 1080 px wide, whatever the on-screen canvas
        // size.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, SharedData.previewBitmap.getWidth());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open(1, 200, 200);
        // The on-screen Back asks first, and its positive button must only close the dialog and
        // keep the activity.
        tap("Back");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Hardware back asks too, and its negative button must finish the activity.
        back();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropSizeShrinksWithTheCountAndOnSmallScreens() throws Exception {
        open(1, 100, 100);
        // Expected sizes for photo counts 0 to 10, first on the default test screen, then on a 411
        // dp wide xhdpi screen. Counts 0 and 10 both give 612; two photos give 600 on the small
        // screen and 800 on the large.
        int[] small = {612, 800, 600, 500, 400, 340, 300, 300, 280, 260, 612};
        int[] large = {612, 960, 800, 700, 600, 520, 460, 450, 430, 400, 612};
        for (int count = 0; count <= 10; count++) {
            assertEquals(small[count], activity.cropSizeFor(960, count));
        }
        // Changing qualifiers mid-test asks the same activity again under the larger screen's
        // configuration.
        RuntimeEnvironment.setQualifiers("w411dp-h731dp-xhdpi");
        for (int count = 0; count <= 10; count++) {
            assertEquals(large[count], activity.cropSizeFor(960, count));
        }
    }

    /** On a 360x640 dp phone each canvas fits whole between the bars. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ratioCyclesSquareTallWideSquare() throws Exception {
        open(1, 200, 200);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        assertEquals(params.width, params.height);
        // Height over width after each Ratio tap must be 4/3 (tall), then 3/4 (wide), then 1
        // (square again).
        float[] ratios = {1.3333334f, 0.75f, 1.0f};
        tap("Common");
        for (float ratio : ratios) {
            tap("Ratio");
            params = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            assertEquals(ratio, params.height / (float) params.width, 0.01f);
            assertEquals(params.width, freeView.getWidth());
            assertEquals(params.height, freeView.getHeight());
            // Each shape must be laid out at its layout size and lie wholly within the parent's
            // height.
            assertTrue(freeView.getTop() >= 0 && freeView.getBottom() <= ((View) freeView.getParent()).getHeight());
        }
    }

    @Test
    public void blurSliderRadiusIsTheProgressOverTenAppliedOnRelease() throws Exception {
        open(1, 200, 200);
        tap("Common");
        tap("Blur");
        // The blur slider is the first child of the seek bar layout and must run from 0 to 400.
        SeekBar bar = (SeekBar) ((ViewGroup) activity.findViewById(R.id.seekbarlayout)).getChildAt(0);
        assertEquals(400, bar.getMax());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        Bitmap before = render();
        // setProgress alone must change nothing on screen, because the blur applies only when
        // tracking stops.
        bar.setProgress(9);
        assertTrue(render().sameAs(before));
        listener.onStopTrackingTouch(bar);
        // Radius 0: the photo's stripe edge stays sharp in the background; radius 40 blurs it.
        int x = freeView.getWidth() / 4 - 3;
        // x lies 3 px inside the stripe's edge, on the top row.
        assertTrue(near(Color.BLACK, render().getPixel(x, 1)));
        // The slider shows above the open Common panel: a drag to its right end and a release
        // reach it, as the user's do.
        int[] at = new int[2];
        // The drag goes through the decor view at the bar's window position, so it reaches the
        // slider by hit testing, moving from the bar's middle to its right end.
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 2f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] + bar.getWidth(), y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + bar.getWidth(), y, 0));
        // The drag must end at the maximum, 400, and the pixel by the stripe edge must then no
        // longer be near black.
        assertEquals(400, bar.getProgress());
        assertFalse(near(Color.BLACK, render().getPixel(x, 1)));
    }
}
