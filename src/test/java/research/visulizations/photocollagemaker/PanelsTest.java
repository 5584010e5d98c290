/*
 * Drives the collage editor's bottom-bar panels, the sticker chooser and canvas, and the colour
 * picker under Robolectric, using clicks, seek-bar changes and touch events, then checks the
 * template view's state and rendered pixels. Most tests start from open(), which builds
 * CollageActivity on two photos and waits until CollageEditorActivity's static fields are filled.
 * The bar, tap and row helpers then reach the static panels by child index. The remaining tests
 * build StickerChooserView, StickerCanvasView and ColorPicker directly on the application context
 * and record their callbacks in the shared got list.
 */
package research.visulizations.photocollagemaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.activity.CollageActivity;
import research.visulizations.photocollagemaker.data.view.TemplateView;
import research.visulizations.photocollagemaker.data.view.ViewTemplateBottomBar;
import unnamed.AppState;
import unnamed.CollageEditorActivity;
import unnamed.ColorChangeListener;
import unnamed.ColorPicker;
import unnamed.ColorSelectListener;
import unnamed.Sticker;
import unnamed.StickerCanvasView;
import unnamed.StickerChooserView;
import unnamed.StickerItem;
import unnamed.TextSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The panels, the sticker model and canvas, and the colour picker, each driving its listener the
 * way the three editors' handlers expect.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * The application context from Robolectric, used both to start activities and to build views
     * without an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback log. JUnit makes a new instance for each test, so it starts empty each time, and
     * tests compare its toString with lists such as "[close]".
     */
    private final List<Object> got = new ArrayList<Object>();

    /**
     * Gives each test its own fresh files for the photos open() writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearStatics() {
        // open() treats a null collageBitmaps as "still loading", so a value left by an earlier
        // test would end its wait before the new collage exists.
        CollageEditorActivity.collageBitmaps = null;
    }

    /** CollageActivity as the collage picker starts it, on two photos, with no panel open. */
    private CollageActivity open() throws Exception {
        // Writes two solid 200x200 photos, one blue and one green, as JPEG at quality 90, and
        // passes them as file URIs under the "uris" extra.
        ArrayList<String> uris = new ArrayList<String>();
        for (int color : new int[]{Color.BLUE, Color.GREEN}) {
            Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            File file = folder.newFile();
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            uris.add(Uri.fromFile(file).toString());
        }
        Intent intent = new Intent(context, CollageActivity.class).putStringArrayListExtra("uris", uris);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // The photos load off the main thread. Each round advances the main looper by 50 ms and
        // then sleeps 5 ms, for at most 1000 rounds. If loading never finishes, the test continues
        // and fails on the first null panel.
        for (int i = 0; i < 1000 && CollageEditorActivity.collageBitmaps == null; i++) {
            settle();
            Thread.sleep(5);
        }
        // Closes whatever sub-panel the editor opened at start-up, so every test begins with the
        // function container empty.
        activity.clearSubFunction();
        settle();
        return activity;
    }

    private static void settle() {
        // Advances the paused main looper's clock by 50 ms, which also runs delayed tasks that
        // fall due within that time, not only tasks already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps a bottom-bar item, as the user does. */
    private static void bar(ViewTemplateBottomBar.BottomItem item) {
        ((ViewGroup) CollageEditorActivity.bottomBar.getChildAt(0)).getChildAt(item.ordinal()).performClick();
        // The click picks the child at item.ordinal() in the bar's first child, so the BottomItem
        // enum order must match the bar's layout order. Settling lets the panel that opens get
        // attached.
        settle();
    }

    private static void tap(ViewGroup panel, int cell) {
        // Clicks the cell at the given index in the panel's row, as found by row(), then lets the
        // looper run the handler.
        row(panel).getChildAt(cell).performClick();
        settle();
    }

    @Test
    public void adjustSlidersChangeTheCollage() throws Exception {
        open();
        TemplateView view = CollageEditorActivity.templateView;
        bar(ViewTemplateBottomBar.BottomItem.Adjust);
        // The adjust panel's first child is a column of four rows, each with its SeekBar at index
        // 1. In order they set outer width, inner width, corner radius and rotation.
        LinearLayout column = (LinearLayout) CollageEditorActivity.adjustView.getChildAt(0);
        SeekBar[] bars = new SeekBar[4];
        for (int i = 0; i < 4; i++) {
            bars[i] = (SeekBar) ((ViewGroup) column.getChildAt(i)).getChildAt(1);
        }
        // The rotation bar starts at 15, its zero point. Progress 22 gives 7 degrees (22 − 15) and
        // 12 gives −3 (12 − 15), but 13 gives 0 instead of −2, so progress near 15 is read as no
        // rotation.
        assertEquals(15, bars[3].getProgress());
        View cell = view.getChildAt(0);
        int left = cell.getLeft();
        bars[0].setProgress(20);
        // Only this change needs a settle: the cell's new left edge appears after a layout pass.
        // The later values are read straight from the view's getters.
        settle();
        assertEquals(20, (int) view.getOuterWidth());
        // A wider outer margin pushes the first cell inward, so its left edge must grow.
        assertTrue(cell.getLeft() > left);
        bars[1].setProgress(12);
        assertEquals(12, (int) view.getInnerWidth());
        bars[2].setProgress(9);
        // The radius is kept as a float, so it is rounded before comparing with the integer
        // progress.
        assertEquals(9, Math.round(view.getRadius()));
        bars[3].setProgress(22);
        assertEquals(7f, cell.getRotation(), 0f);
        bars[3].setProgress(13);
        assertEquals(0, view.getRotationDegree());
        bars[3].setProgress(12);
        assertEquals(-3, view.getRotationDegree());
    }

    @Test
    public void backgroundPanelChangesTheCollageBackground() throws Exception {
        open();
        TemplateView view = CollageEditorActivity.templateView;
        bar(ViewTemplateBottomBar.BottomItem.Background);
        ViewGroup panel = CollageEditorActivity.backgroundView;
        // An open panel must be attached under functionContainer, which is where the editor hosts
        // sub-panels.
        assertEquals(CollageEditorActivity.functionContainer, panel.getParent());
        tap(panel, 2);
        assertEquals(0xFFE53935, ((ColorDrawable) view.getBackground()).getColor());
        // Solid colours come first in the row. The sixth cell from the end sets a gradient and the
        // last one a tiled bitmap texture, whose pixel at (16, 16) is sampled.
        int cells = row(panel).getChildCount();
        tap(panel, cells - 6);
        assertTrue(view.getBackground() instanceof GradientDrawable);
        tap(panel, cells - 1);
        Bitmap texture = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(0xFF0277BD, texture.getPixel(16, 16));
    }

    @Test
    public void commonPanelOptionsOfTheTemplateEditor() throws Exception {
        open();
        TemplateView view = CollageEditorActivity.templateView;
        bar(ViewTemplateBottomBar.BottomItem.Common);
        ViewGroup panel = CollageEditorActivity.commonPanelView;
        // In the template editor, common options 2, 5 and 6 are hidden.
        for (int option : new int[]{2, 5, 6}) {
            assertEquals(View.GONE, row(panel).getChildAt(option).getVisibility());
        }
        // The collage opens square. Tapping option 1 first gives width:height 3:4 (w·4 = h·3) and
        // a second tap gives 4:3. The ints are compared as doubles within 4 px to allow for
        // rounding.
        assertEquals(view.getWidth(), view.getHeight());
        tap(panel, 1);
        assertEquals(view.getWidth() * 4, view.getHeight() * 3, 4);
        tap(panel, 1);
        assertEquals(view.getWidth() * 3, view.getHeight() * 4, 4);

        // Option 3 opens the gradient panel as a separate panel inside the same container.
        tap(panel, 3);
        ViewGroup gradients = CollageEditorActivity.gradientView;
        assertEquals(CollageEditorActivity.functionContainer, gradients.getParent());
        // position 0 takes the every-third branch, position 1 the plain one: both apply
        tap(gradients, 1);
        Object first = view.getBackground();
        assertTrue(first instanceof GradientDrawable);
        tap(gradients, 2);
        assertTrue(view.getBackground() instanceof GradientDrawable && view.getBackground() != first);
        // Gradient cell 0 closes the panel: it is detached and the static field is cleared, while
        // the last gradient set stays in place.
        tap(gradients, 0);
        assertNull(CollageEditorActivity.gradientView);
        assertNull(gradients.getParent());

        // Option 4 fills seekBarLayout with a shadow bar ranging 0..25 and starting at 10.
        tap(panel, 4);
        SeekBar shadow = (SeekBar) CollageEditorActivity.seekBarLayout.getChildAt(0);
        assertEquals(25, shadow.getMax());
        assertEquals(10, shadow.getProgress());
        // Option 0 removes that bar and resets the collage background to plain white.
        tap(panel, 0);
        assertEquals(0, CollageEditorActivity.seekBarLayout.getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void frameOverlaysTheCollageFollowsTheRatioAndNoneRemovesIt() throws Exception {
        open();
        TemplateView view = CollageEditorActivity.templateView;
        // Render of the collage with no frame, used later to prove that "none" restores it
        // exactly.
        Bitmap bare = capture(view);
        bar(ViewTemplateBottomBar.BottomItem.Frame);
        ViewGroup panel = CollageEditorActivity.frameSelectorView;
        // positions 1 and 2 take the plain branch, 3 the every-third one: each lays its frame on
        int[] colours = {0, 0xFFC9A227, 0xFFF48FB1, 0xFF26A69A};
        // Each frame is sampled 2 px in from the left edge at half height, where only the frame
        // should be drawn.
        for (int i = 1; i <= 3; i++) {
            tap(panel, i);
            assertEquals(colours[i], capture(view).getPixel(2, view.getHeight() / 2));
        }
        tap(panel, 0);
        // Cell 0 is "none": the render must equal the frameless one pixel for pixel.
        assertTrue(capture(view).sameAs(bare));

        // With frame 3 on, a switch to the tall ratio must redraw the frame to fit, so pixels 3 px
        // in from the new right and bottom edges still show its colour.
        tap(panel, 3);
        bar(ViewTemplateBottomBar.BottomItem.Common);
        tap(CollageEditorActivity.commonPanelView, 1);
        Bitmap tall = capture(view);
        assertTrue(tall.getHeight() > tall.getWidth());
        assertEquals(colours[3], tall.getPixel(tall.getWidth() - 3, tall.getHeight() / 2));
        assertEquals(colours[3], tall.getPixel(tall.getWidth() / 2, tall.getHeight() - 3));
    }

    @Test
    public void stickerChosenInTheChooserIsPlacedUpToEight() throws Exception {
        CollageActivity activity = open();
        TemplateView view = CollageEditorActivity.templateView;
        bar(ViewTemplateBottomBar.BottomItem.Sticker);
        StickerChooserView chooser = CollageEditorActivity.stickerView;
        // Picks tab 2, then item 2 of its grid, which adds a sticker, closes the chooser and
        // detaches it.
        chooser.findViewById(R.id.img_sticker_2).performClick();
        ((GridView) chooser.findViewById(R.id.sticker_gridView)).performItemClick(null, 2, 2);
        settle();
        assertEquals(1, view.getStickerCount());
        assertNull(CollageEditorActivity.stickerView);
        assertNull(chooser.getParent());
        // The selection outline is dropped first, so the centre pixel shows the sticker's own
        // colour and not a handle.
        view.stickerCanvas.releaseSelection();
        assertEquals(0xFFE53935, capture(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // Brings the count to eight directly. A ninth choice from the chooser must then be refused
        // with a toast, and the chooser stays open.
        for (int i = 1; i < 8; i++) {
            view.addSticker(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        bar(ViewTemplateBottomBar.BottomItem.Sticker);
        chooser = CollageEditorActivity.stickerView;
        ((GridView) chooser.findViewById(R.id.sticker_gridView)).performItemClick(null, 0, 0);
        settle();
        assertEquals(8, view.getStickerCount());
        assertEquals(activity.getString(R.string.max_sticker_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(CollageEditorActivity.functionContainer, chooser.getParent());
    }

    /** Opens the text dialog from the bottom bar and types text into it. */
    private static AlertDialog textDialog(String text) {
        // The label item shows an AlertDialog, which ShadowAlertDialog returns as the latest one.
        // The text then goes into its edittext field.
        bar(ViewTemplateBottomBar.BottomItem.label);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        return dialog;
    }

    @Test
    public void textInTheChosenColourBecomesASticker() throws Exception {
        open();
        TemplateView view = CollageEditorActivity.templateView;
        AlertDialog dialog = textDialog("");
        // Done with empty text dismisses the dialog without adding a sticker.
        dialog.findViewById(R.id.action_done).performClick();
        assertEquals(0, view.getStickerCount());
        assertFalse(dialog.isShowing());

        dialog = textDialog("Hi");
        // Typed text is mirrored into the TextviewName preview.
        assertEquals("Hi", ((TextView) dialog.findViewById(R.id.TextviewName)).getText().toString());
        // tvcolor opens a colour dialog. Its first EditText takes a hex colour, and its positive
        // button stores that colour in the static AppState.textColor, which done then uses.
        dialog.findViewById(R.id.tvcolor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(picker.getWindow().getDecorView(), EditText.class)).setText("#FFFF0000");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Color.RED, AppState.textColor);
        dialog.findViewById(R.id.action_done).performClick();
        settle();
        assertEquals(1, view.getStickerCount());
        Bitmap text = view.stickerCanvas.getStickers().get(0).getItem().getBitmap();
        boolean red = false;
        // Scans every second column at half height of the rendered text bitmap and stops at the
        // first pixel that is exactly Color.RED.
        for (int x = 0; x < text.getWidth() && !red; x += 2) {
            red = text.getPixel(x, text.getHeight() / 2) == Color.RED;
        }
        assertTrue(red);

        // A background chosen for one text is shown again when the dialog reopens, as done uses it.
        dialog = textDialog("");
        ((GridView) dialog.findViewById(R.id.gridViewBackground)).getChildAt(1).findViewById(R.id.grid_image).performClick();
        dialog.findViewById(R.id.action_cancel).performClick();
        assertNotNull(textDialog("").findViewById(R.id.TextviewName).getBackground());
    }

    /** The cells of a panel's row, in order. */
    private static ViewGroup row(ViewGroup panel) {
        // A panel's cells sit two levels down: the first child of the panel's first child.
        return (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
    }

    private static Bitmap load(StickerItem item, Context ctx) {
        // The one-element array lets the anonymous callback hand the bitmap out. out[0] is read as
        // soon as loadBitmap returns, so the result is null unless onStickerLoaded ran before
        // that.
        final Bitmap[] out = new Bitmap[1];
        item.loadBitmap(ctx, new StickerItem.LoadCallback() {
            @Override
            public void onStickerLoaded(Bitmap bitmap) {
                out[0] = bitmap;
            }

            @Override
            public void onStickerLoadFailed() {
            }
        });
        return out[0];
    }

    @Test
    public void stickerChooserTabsShowTheirCategoryAndHandOutStickerItems() {
        // Built with no attributes and no activity, and checked on its own, apart from the editor.
        StickerChooserView chooser = new StickerChooserView(context, null);
        final List<Sticker> chosen = new ArrayList<Sticker>();
        chooser.setOnStickerChooseListener(new StickerChooserView.StickerListener() {
            @Override
            public void onClose() {
                got.add("close");
            }

            @Override
            public void onStickerChosen(Sticker item) {
                chosen.add(item);
            }
        });
        GridView grid = (GridView) chooser.findViewById(R.id.sticker_gridView);
        int[] tabs = {R.id.img_sticker_1, R.id.img_sticker_2, R.id.img_sticker_3, R.id.img_sticker_4,
                R.id.img_sticker_5, R.id.img_sticker_6};
        int[] colors = new int[tabs.length];
        // Visits the tabs from last to first. Each tab must list at least three stickers; its
        // first one is chosen and loaded, and the centre pixel must be fully opaque.
        for (int t = tabs.length - 1; t >= 0; t--) {
            chooser.findViewById(tabs[t]).performClick();
            assertTrue(grid.getAdapter().getCount() >= 3);
            grid.performItemClick(null, 0, 0);
            Bitmap sticker = load((StickerItem) chosen.get(chosen.size() - 1), context);
            colors[t] = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
            assertEquals(255, Color.alpha(colors[t]));
        }
        // Neighbouring tabs give different centre colours, which shows that each tab lists its own
        // category and not the one shown before.
        for (int t = 1; t < tabs.length; t++) {
            assertFalse(colors[t] == colors[t - 1]);
        }
        // The back view fires only onClose, so got holds exactly one entry.
        chooser.findViewById(R.id.vChooseStickerBack).performClick();
        assertEquals("[close]", got.toString());
    }

    @Test
    public void stickerWithAMissingImageReportsFailure() {
        // The file name points at a missing asset. The failure callback must fire before
        // loadBitmap returns, because got is checked right after.
        TextSticker item = new TextSticker();
        item.setImageFileName("stickers/none.png");
        item.loadBitmap(context, new StickerItem.LoadCallback() {
            @Override
            public void onStickerLoaded(Bitmap bitmap) {
                got.add("loaded");
            }

            @Override
            public void onStickerLoadFailed() {
                got.add("failed");
            }
        });
        assertEquals("[failed]", got.toString());
    }

    private static boolean touch(View v, int action, float x, float y) {
        // Builds an event with down time and event time 0 and meta state 0 at (x, y), recycles it
        // after dispatch, and returns whether the view consumed it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean taken = v.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    private static Bitmap capture(View v) {
        // Renders the view into a bitmap of its current size. The view must be laid out first,
        // because a zero width or height makes createBitmap throw.
        Bitmap out = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        return out;
    }

    @Test
    public void stickerCanvasMovesAndScalesAndDropsHandlesOnRelease() {
        // Measured and laid out by hand at exactly 300x300, since it is not attached to any
        // window.
        StickerCanvasView canvas = new StickerCanvasView(context);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 300, 300);
        // A 60x60 opaque red sticker. From the drag comment below, it is placed centred at x
        // 120..180, y 120..180.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        canvas.addSticker(red);
        assertEquals(1, canvas.getStickers().size());

        // a touch beside every sticker is left to the views below
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 20, 20));
        // drag the middle 20 px right: the sticker now spans x 140..200, y 120..180
        assertTrue(touch(canvas, MotionEvent.ACTION_DOWN, 150, 150));
        touch(canvas, MotionEvent.ACTION_MOVE, 170, 150);
        touch(canvas, MotionEvent.ACTION_UP, 170, 150);
        // Pixel x 185 lies inside the moved sticker. Pixel x 125 is in the strip it left, which is
        // transparent again.
        assertEquals(Color.RED, capture(canvas).getPixel(185, 150));
        assertEquals(0, capture(canvas).getPixel(125, 150));
        // drag the bottom-right handle outwards to twice the distance from the centre
        assertTrue(touch(canvas, MotionEvent.ACTION_DOWN, 200, 180));
        // The centre is (170, 150) and the corner is (200, 180), 30 px away on each axis. Dragging
        // to (230, 210) makes that 60 px, so the sticker becomes 120x120 covering x 110..230, y
        // 90..210.
        touch(canvas, MotionEvent.ACTION_MOVE, 230, 210);
        touch(canvas, MotionEvent.ACTION_UP, 230, 210);
        Bitmap selected = capture(canvas);
        assertEquals(Color.RED, selected.getPixel(210, 190));
        // (230, 222) lies below the scaled sticker, yet it is not empty while the sticker is
        // selected, because the handle is drawn there.
        assertFalse(selected.getPixel(230, 222) == 0);

        canvas.releaseSelection();
        Bitmap released = capture(canvas);
        assertEquals(Color.RED, released.getPixel(210, 190));
        assertEquals(0, released.getPixel(230, 222));
        // After release, the handle pixel is transparent, and so is (100, 80), which lies left of
        // x 110 and above y 90, outside the scaled sticker.
        assertEquals(0, released.getPixel(100, 80));
    }

    /** Shows a colour dialog, taps its first swatch (red), types green, then presses a button. */
    private int pickColour(int button) {
        // Set only by the positive listener, so it stays 0 when the dialog is cancelled.
        final int[] committed = {0};
        AlertDialog dialog = ColorPicker.create(context).setTitle("Choose color").setInitialColor(Color.WHITE)
                .setDensity(12).setOnColorChanged(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int color) {
                        got.add(Integer.toHexString(color));
                    }
                }).setPositiveButton("ok", new ColorSelectListener() {
                    @Override
                    public void onColorPicked(DialogInterface d, int selectedColor, Integer[] allColors) {
                        committed[0] = selectedColor;
                    }
                }).setNegativeButton("cancel", null).setShowEdit(true).build();
        dialog.show();
        // The colour dialog's views have no ids used here, so the first EditText is found by a
        // depth-first search of its window.
        EditText edit = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        ViewGroup content = (ViewGroup) edit.getParent();
        ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        // Typing a colour also fires onColorChanged, so got gets a second entry after the
        // swatch's.
        edit.setText("#FF00FF00");
        dialog.getButton(button).performClick();
        // Runs any work the button posted before the committed value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return committed[0];
    }

    private static View find(View v, Class<?> type) {
        // Pre-order depth-first search: it returns the first view of the type, checking the view
        // itself before its children, or null if none matches.
        if (type.isInstance(v))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void colourPickerReportsLiveAndCommitsOnlyOnOk() {
        // Cancel commits nothing, yet both live changes (the swatch, then the typed green) are
        // reported in order. got is checked only after this first call, because the second call
        // adds more entries.
        assertEquals(0, pickColour(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("[ffff0000, ff00ff00]", got.toString());
        assertEquals(0xFF00FF00, pickColour(DialogInterface.BUTTON_POSITIVE));
    }
}
