/*
 * Runs the collage editor screen. It decodes the photos whose URIs arrive in the launching intent,
 * lays them into a template view, and lets the user change layout, borders, ratio, background,
 * frames, stickers, text and per-photo tools, then saves the composed image and opens the share
 * screen. Many widgets and panels sit in static fields, which outlive any one instance, so the
 * constructor resets several of them. Panels open into one shared container through the show
 * methods, and clearSubFunction tears down whichever panel is open before another is added.
 * Per-photo edits run on a mutable copy in templateView.editedBitmap: an OK handler swaps that
 * copy into collageBitmaps by object identity, and a cancel handler puts
 * templateView.selectedBitmap back on screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import research.visulizations.photocollagemaker.R;
import research.visulizations.photocollagemaker.activity.ShareActivity;
import research.visulizations.photocollagemaker.data.lib.InstaTextView;
import research.visulizations.photocollagemaker.data.lib.LibCollageViewSelectorFilter;
import research.visulizations.photocollagemaker.data.view.TemplateTopBar;
import research.visulizations.photocollagemaker.data.view.TemplateView;
import research.visulizations.photocollagemaker.data.view.ViewTemplateBottomBar;

/**
 * Implements three callback interfaces. CommonPanelView clicks arrive in onCommonClicked, template
 * picks arrive in onTemplateChanged, and TemplateView filter-bar requests arrive in showFilterBar
 * and hideFilterBar. All of them run against the shared templateView and functionContainer.
 */
public class CollageEditorActivity extends BaseCollageActivity implements CommonPanelView.CommonClickListener,
        TemplatePanelView.TemplateChangedListener, TemplateView.FilterOnClickListener {
    FrameLayout mainLayout;
    /**
     * The view that saveAndShare draws into a bitmap. Its bottom margin is set in adjustMargins.
     */
    public static View collageContainer;
    private TemplateTopBar topBar;
    private View backButton;
    /**
     * The panel fields below are static, so their values outlive the activity. clearSubFunction
     * releases and nulls them before a new panel is opened.
     */
    public static StickerChooserView stickerView;
    public static ShadowHelper shadowHelper;
    public static BackgroundView backgroundView;
    public static GradientBackgroundView gradientView;
    public static CommonPanelView commonPanelView;
    private int collageWidth;
    int collageHeight;
    public static AdjustView adjustView;
    public static RelativeLayout functionContainer;
    /**
     * Recycled and nulled in clearSubFunction when it is set and not yet recycled.
     */
    public static Bitmap collageBitmap;
    /**
     * True while a bottom-bar panel is open. onKeyDown reads it to decide whether the back key
     * closes the panel or asks to leave the editor.
     */
    public static boolean isSubFunctionShowing;
    public static SharpenView sharpenView;
    /**
     * Kept after a frame is picked so that changeScale can lay the same frame out again at the new
     * collage size.
     */
    public static FrameTemplate selectedFrameTemplate;
    /**
     * Whether the template shadow is on. applyTemplateItem passes it to every new template, so a
     * template change keeps the shadow setting.
     */
    private boolean shadowEnabled = false;
    /**
     * The shadow slider added to seekBarLayout for common-panel option 4. onCommonClicked removes
     * it and sets it to null at the start of each click.
     */
    private SeekBar shadowSeekBar;
    /**
     * Supplies templates for the current photo count. bindViews creates it when there are several
     * photos. For a single photo it is created in onLoadSuccess, where the decoded size is known.
     */
    private TemplateManager templateManager;
    private InstaTextView instaTextView;
    private TextView messageText;
    public static FrameSelectorView frameSelectorView;
    /**
     * The bitmaps shown in the collage, in slot order. The OK handlers, reset and the gallery
     * result find a slot by comparing entries with templateView.getSelBitmap() by reference, not
     * by content.
     */
    public static List<Bitmap> collageBitmaps;
    /**
     * Copies of the loaded bitmaps, one per slot with the same index as collageBitmaps. The reset
     * handler copies a slot back from here.
     */
    public static List<Bitmap> originalBitmaps;
    private int defaultSize = 291;
    public static ScaleGestureHandler scaleGestureHandler;
    /**
     * Holds the shadow slider and sharpenView. clearSubFunction empties it.
     */
    public static FrameLayout seekBarLayout;  // 加载sharpenView 与 shadowview
    public static TemplatePanelView templatePanelView;
    public static ShadowHelper effectView;
    public static TemplateView templateView;
    public static ViewTemplateBottomBar bottomBar;
    public static RelativeLayout swipLayout;
    public static LinearLayout bottomSubFunctions;
    /**
     * The four adjustment panels for the selected photo. Each tool handler shows at most one of
     * them and hides the rest.
     */
    public static RelativeLayout blendLayout, contrastLayout, blurLayout, sharpenLayout;
    /**
     * The drawable chosen as the text background, or 0 for none. A value of 0 makes the done
     * button draw plain text, and any other value draws the text over that image.
     */
    int selectedBackgroundRes = 0;
    ImageView doneButton, cancelButton, fontButton, colorButton, textButton;
    public static HorizontalListView blendList;
    GridView fontGrid;
    EditText textInput;
    TextView textPreview;
    GridView backgroundGrid;
    private int bottomBarHeight;
    /**
     * Parsed from the "uris" string list in the intent. Its size selects the decode size and
     * whether the exchange hint is shown.
     */
    List<Uri> imageUris;

    public static SeekBar contrastSeekBar, blurSeekBar;
    public static ImageView closeBlendButton, okBlendButton, cancelContrastButton, okContrastButton, cancelBlurButton, okBlurButton, cancelSharpnessButton, okSharpnessButton;
    public static SeekBar sharpenSeekBar;
    AlertDialog textDialog;
    /**
     * Index 0 is the "none" choice. ColorBackgroundAdapter maps that position to background 0
     * instead of to this resource id.
     */
    int[] backgroundResIds = new int[]
            {
                    R.drawable.ic_none,
                    R.drawable.ground_1,
                    R.drawable.ground_2,
                    R.drawable.ground_3,
                    R.drawable.ground_4,
                    R.drawable.ground_5,
                    R.drawable.ground_6,
                    R.drawable.ground_7,
                    R.drawable.ground_8,
                    R.drawable.ground_9,
                    R.drawable.ground_10,
                    R.drawable.ground_11,
                    R.drawable.ground_12,
                    R.drawable.ground_13,
                    R.drawable.ground_14,
                    R.drawable.ground_15,
                    R.drawable.ground_16,
                    R.drawable.ground_17,
                    R.drawable.ground_18,
                    R.drawable.ground_19,
                    R.drawable.ground_20
            };

    /**
     * Feeds blendList with one thumbnail per entry of maskResIds. Tapping a thumbnail applies the
     * mask straight to templateView and sets blendApplied.
     */
    private BaseAdapter blendAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return maskResIds.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a new row for each call instead of reusing the recycled view, so every row
            // gets a fresh click listener bound to its position.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_blend, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView_filter);
            imageView.setImageResource(maskResIds[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // every third item also shows an interstitial
                    if (position % 3 == 0) {
                        applyBlend(position);
                        showInterstitial();
                    } else {
                        applyBlend(position);
                    }
                }

                // Position 0 applies the blank drawable, which clears the blend, instead of the
                // first entry of maskResIds. For example, position 5 applies maskResIds[5] and
                // position 0 applies blank.
                private void applyBlend(int pos) {
                    blendApplied = true;
                    if (pos == 0) {
                        templateView.setBlendMask(R.drawable.blank);
                        return;
                    }
                    templateView.setBlendMask(maskResIds[pos]);
                }
            });
            return view;
        }
    };
    public ImageView blendCloseIcon;
    public LinearLayout sharpen, blend, blur, dismiss, contrast, effect, mirror, change, reset, rotate, swap;
    ImageView fontButtonUnused;
    /**
     * Set in onActivityResult from result codes 256 and 257. Both are cleared at the start of
     * every result.
     */
    private boolean flipXApplied;
    private boolean flipYApplied;
    public static int unusedCounter = 0;
    public static int unusedIndex = 0;
    /**
     * True while one of the per-photo tools is active. Tool handlers set it, and the OK, cancel
     * and dismiss handlers clear it.
     */
    public static boolean photoToolOpen = false;
    public static boolean blendApplied = false;
    /**
     * Font asset names. AppState.fontIndex is an index into this array, so it must stay between 0
     * and 28. FontAdapter shows one grid cell per entry.
     */
    String[] fonts = {
            "1.otf",
            "2.ttf",
            "3.ttf",
            "4.ttf",
            "5.ttf",
            "6.ttf",
            "7.ttf",
            "8.ttf",
            "9.ttf",
            "10.ttf",
            "11.ttf",
            "12.ttf",
            "13.ttf",
            "14.ttf",
            "15.ttf",
            "16.ttf",
            "17.ttf",
            "18.otf",
            "19.ttf",
            "20.ttf",
            "21.ttf",
            "22.ttf",
            "23.ttf",
            "24.otf",
            "25.ttf",
            "26.ttf",
            "27.ttf",
            "28.ttf",
            "29.ttf"};
    /**
     * Blend masks offered in blendList, indexed by the adapter position. Entry 0 is never applied,
     * because position 0 maps to the blank drawable.
     */
    public static final Integer[] maskResIds =
            new Integer[]{R.drawable.i_mask_bokeh_1,
                    R.drawable.i_mask_bokeh_2,
                    R.drawable.i_mask_bokeh_3,
                    R.drawable.i_mask_bokeh_4,
                    R.drawable.i_mask_bokeh_5,
                    R.drawable.i_mask_bokeh_6,
                    R.drawable.i_mask_bokeh_7,
                    R.drawable.i_mask_bokeh_8,
                    R.drawable.i_mask_bokeh_9,
                    R.drawable.i_mask_bokeh_10,
                    R.drawable.i_mask_bokeh_11,
                    R.drawable.i_mask_bokeh_12,
                    R.drawable.i_mask_bokeh_13,
                    R.drawable.i_mask_bokeh_14,
                    R.drawable.i_mask_bokeh_15,
                    R.drawable.i_mask_bokeh_16,
                    R.drawable.i_mask_bokeh_17,
                    R.drawable.i_mask_bokeh_18,
                    R.drawable.i_mask_bokeh_19,
                    R.drawable.i_mask_bokeh_20,
                    R.drawable.i_mask_bokeh_21,
                    R.drawable.i_mask_bokeh_22,
                    R.drawable.i_mask_bokeh_23,
                    R.drawable.i_mask_bokeh_24,
                    R.drawable.i_mask_bokeh_25,
                    R.drawable.i_mask_bokeh_26,
                    R.drawable.i_mask_bokeh_27,
                    R.drawable.i_mask_bokeh_28,
                    R.drawable.i_mask_bokeh_29,
                    R.drawable.i_mask_bokeh_30,
                    R.drawable.i_mask_bokeh_31,

                    R.drawable.i_mask_artistic_1,
                    R.drawable.i_mask_artistic_2,
                    R.drawable.i_mask_artistic_3,
                    R.drawable.i_mask_artistic_4,
                    R.drawable.i_mask_artistic_5,
                    R.drawable.i_mask_artistic_6,
                    R.drawable.i_mask_artistic_7,
                    R.drawable.i_mask_artistic_8,
                    R.drawable.i_mask_artistic_9,
                    R.drawable.i_mask_artistic_10,
                    R.drawable.i_mask_artistic_11,
                    R.drawable.i_mask_artistic_12,
                    R.drawable.i_mask_artistic_13,
                    R.drawable.i_mask_artistic_14,
                    R.drawable.i_mask_artistic_15,
                    R.drawable.i_mask_artistic_16,
                    R.drawable.i_mask_artistic_17,

                    R.drawable.i_mask_lights_1,
                    R.drawable.i_mask_lights_3,
                    R.drawable.i_mask_lights_4,
                    R.drawable.i_mask_lights_5,
                    R.drawable.i_mask_lights_6,
                    R.drawable.i_mask_lights_7,
                    R.drawable.i_mask_lights_8,
                    R.drawable.i_mask_lights_9,
                    R.drawable.i_mask_lights_10,
                    R.drawable.i_mask_lights_11,
                    R.drawable.i_mask_lights_12,
                    R.drawable.i_mask_lights_13,
                    R.drawable.i_mask_lights_14,
                    R.drawable.i_mask_lights_15,
                    R.drawable.i_mask_lights_16,
                    R.drawable.i_mask_lights_17,
                    R.drawable.i_mask_lights_18,
                    R.drawable.i_mask_lights_20,
                    R.drawable.i_mask_lights_21,
                    R.drawable.i_mask_lights_22,
                    R.drawable.i_mask_lights_23,
                    R.drawable.i_mask_lights_24,
                    R.drawable.i_mask_lights_25,
                    R.drawable.i_mask_lights_27,
                    R.drawable.i_mask_lights_28,
                    R.drawable.i_mask_lights_29,
                    R.drawable.i_mask_lights_30,
                    R.drawable.i_mask_lights_31,
                    R.drawable.i_mask_lights_32,
                    R.drawable.i_mask_lights_33,
                    R.drawable.i_mask_lights_34,
                    R.drawable.i_mask_lights_35,
                    R.drawable.i_mask_lights_36,
                    R.drawable.i_mask_lights_37,
                    R.drawable.i_mask_lights_38,
            };
    /**
     * Passed to getSizeForTemplate, which does not use it when it picks a decode size.
     */
    int maxBitmapSize = 960;
    /**
     * Collage height divided by width. onCommonClicked cycles it through 1, 4/3 and 0.75, and
     * changeScale sizes the view from it.
     */
    float scaleFactor;
    /**
     * Set from the name of the last picked template.
     */
    private String templateTag = "";

    /**
     * maxWidth and maxHeight, in pixels, are the largest collage size that fits. bindViews
     * computes them once from the screen, and changeScale fits each ratio inside them.
     */
    int maxWidth;

    int maxHeight;

    /**
     * Set by several edit actions once the user has changed something.
     */
    boolean hasEdits;

    /**
     * Holds the captured collage while it is saved, so the failure callback can recycle it.
     */
    Bitmap savedBitmap;

    int thresholdValue;

    boolean saving;

    int currentIndex;

    int layoutOffset;

    /**
     * Main-thread handler that changeScale uses to lay out the frame again 10 ms after a ratio
     * change.
     */
    Handler handler;

    int stepValue;

    int progressValue;

    /**
     * Last shadow strength, from 0 to 25. A rebuilt shadow slider starts from this value.
     */
    int shadowValue;

    /**
     * Static fields keep their values from an earlier editor instance in the same process, so the
     * constructor clears the panel and selection state before onCreate runs.
     */
    public CollageEditorActivity() {
        isSubFunctionShowing = false;
        currentIndex = 0;
        savedBitmap = null;
        selectedFrameTemplate = null;
        templatePanelView = null;
        collageHeight = 0;
        scaleFactor = 1.0f;
        thresholdValue = 300;
        saving = false;
        bottomBarHeight = 50;
        layoutOffset = 0;
        handler = new Handler();
        stepValue = 20;
        progressValue = 0;
        shadowValue = 10;
    }

    /**
     * setContentView must come first, because the ad setup looks up banner_container and initData
     * looks up every other view.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_template_collage);
        initBannerAd();
        initInterstitialAd();
        initData();
    }

    /**
     * Returning true makes applyCompactLayout use taller bars and a higher seek bar. In this class
     * it returns false, so that layout is skipped.
     */
    public boolean isCompactLayout() {
        return false;
    }

    /**
     * Builds the whole screen. It parses the URIs, loads the fonts into InstaTextView, binds the
     * views, starts the photo decode, links the text layer and adjusts the margins. bindViews must
     * run before the text view is linked, because it assigns templateView.
     */
    private void initData() {
        if (!hasEdits)
            hasEdits = true;

        List<String> uriStrings = getIntent().getStringArrayListExtra("uris");

        imageUris = new ArrayList<>();
        // The intent must carry a "uris" string list. If the extra is missing, the list is null
        // and this loop throws.
        for (int i = 0; i < uriStrings.size(); i++) {
            imageUris.add(Uri.parse(uriStrings.get(i)));
        }


        // One Typeface for each font that FontProvider offers, handed to InstaTextView as a static
        // list before any text view uses it.
        List<Typeface> tfs = new LinkedList<Typeface>();
        FontProvider fp = new FontProvider();
        int count = fp.getCount();
        for (int i = 0; i < count; i++) {
            tfs.add(fp.getFont(i).getTypeface(this));
        }

        InstaTextView.setTfList(tfs);


        bindViews();

        CollageLoadListener collageLoadListener = new CollageLoadListener();
        // The decode size shrinks with the photo count. For example, three photos on a screen that
        // is not small decode at 700. collageLoadListener receives the result.
        PhotoLoader.loadPhotos(this, imageUris, getSizeForTemplate(maxBitmapSize, imageUris.size()), collageLoadListener);

        instaTextView = (InstaTextView) findViewById(R.id.instaTextView);
        // The text view draws onto the template's sticker canvas and is added as a text layer, so
        // its text becomes part of the collage.
        instaTextView.getShowTextView().setStickerCanvasView(templateView.getStickerCanvas());
        templateView.addTextLayer(instaTextView.getShowTextView());

        adjustMargins();

        hideUnusedBottomItems();

        applyCompactLayout();

    }


    /**
     * Used only when isCompactLayout is true. It sets the top and bottom bars to 80 dp, lifts the
     * seek bar area to 135 dp, and records 80 as bottomBarHeight. A layout params cast that fails
     * is caught and printed.
     */
    private void applyCompactLayout() {
        try {
            if (isCompactLayout()) {
                RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                lpa.height = DensityUtil.dip2px(this, 80);

                lpa = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lpa.height = DensityUtil.dip2px(this, 80);

                lpa = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
                lpa.bottomMargin = DensityUtil.dip2px(this, 135);

                bottomBarHeight = 80;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list from getHiddenItems leaves every bottom-bar item visible.
     */
    private void hideUnusedBottomItems() {
        List<ViewTemplateBottomBar.BottomItem> hiddenItems = getHiddenItems();
        if (hiddenItems != null) {
            bottomBar.setHiddenItems(hiddenItems);
        }
    }

    /**
     * Returns null here, so no bottom-bar item is hidden.
     */
    public List<ViewTemplateBottomBar.BottomItem> getHiddenItems() {
        return null;
    }


    /**
     * Returns the longest edge, in pixels, to decode each photo at. The size shrinks as the image
     * count grows, so the total pixels held in memory stay bounded. maxSize does not affect the
     * result.
     */
    public int getSizeForTemplate(int maxSize, int imageCount) {


        // The first value of each pair is for screens that are not small, and is the larger one.
        // For example, three images give 700 on such a screen and 500 on a small one.
        boolean largeScreenMode = !DeviceUtils.isSmallScreen();

        switch (imageCount) {
            case 1:
                return largeScreenMode ? 960 : 800;
            case 2:
                return largeScreenMode ? 800 : 600;
            case 3:
                return largeScreenMode ? 700 : 500;
            case 4:
                return largeScreenMode ? 600 : 400;
            case 5:
                return largeScreenMode ? 520 : 340;
            case 6:
                return largeScreenMode ? 460 : 300;
            case 7:
                return largeScreenMode ? 450 : 300;
            case 8:
                return largeScreenMode ? 430 : 280;
            case 9:
                return largeScreenMode ? 400 : 260;
            // Counts of 0 or of more than 9 fall through to a fixed 612, whatever the screen.
            default:
                return 612;

        }
    }

    /**
     * Looks up every view, wires the per-photo tool handlers, and sizes templateView as a square.
     * The click handlers read templateView only when clicked, so it can be assigned near the end
     * of this method.
     */
    private void bindViews() {
        mainLayout = (FrameLayout) findViewById(R.id.main);
        functionContainer = (RelativeLayout) findViewById(R.id.ly_sub_function);
        seekBarLayout = (FrameLayout) findViewById(R.id.seekbarlayout);

        // A single photo waits for onLoadSuccess, which passes the decoded width and height to
        // TemplateManager.
        if (imageUris.size() > 1) {
            templateManager = new TemplateManager(this, imageUris.size());
        }

        bottomBar = (ViewTemplateBottomBar) findViewById(R.id.viewTemplateBottomBar1);
        bottomSubFunctions = (LinearLayout) findViewById(R.id.bottomSubFunctions);
        swipLayout = (RelativeLayout) findViewById(R.id.swiplayout);
        effect = (LinearLayout) findViewById(R.id.effect);
        rotate = (LinearLayout) findViewById(R.id.rorate);
        mirror = (LinearLayout) findViewById(R.id.mirror);
        dismiss = (LinearLayout) findViewById(R.id.dismis);
        contrast = (LinearLayout) findViewById(R.id.contrast);
        blend = (LinearLayout) findViewById(R.id.blend);
        reset = (LinearLayout) findViewById(R.id.reset);
        change = (LinearLayout) findViewById(R.id.changePhoto);
        swap = (LinearLayout) findViewById(R.id.swip);
        blur = (LinearLayout) findViewById(R.id.blur);
        sharpen = (LinearLayout) findViewById(R.id.sharpen);
        blendLayout = (RelativeLayout) findViewById(R.id.blend_horizontalListView);
        blendList = (HorizontalListView) findViewById(R.id.blend_scrollView);
        blendCloseIcon = (ImageView) findViewById(R.id.ivCloseBlend);
        blendList.setAdapter(blendAdapter);
        contrastLayout = (RelativeLayout) findViewById(R.id.contrast_seekbar);
        contrastSeekBar = (SeekBar) findViewById(R.id.contrast_seekbar1);
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar1);
        // The blur slider runs from 0 to 400. Its raw value goes to templateView.setBlur.
        blurSeekBar.setMax(400);
        sharpenSeekBar = (SeekBar) findViewById(R.id.Sharpness_seekbar1);
        sharpenLayout = (RelativeLayout) findViewById(R.id.Sharpness_seekbar);
        blurLayout = (RelativeLayout) findViewById(R.id.blur_seekbar);
        okBlurButton = (ImageView) findViewById(R.id.ivOkBlur);
        okContrastButton = (ImageView) findViewById(R.id.ivOkcontrast);
        cancelBlurButton = (ImageView) findViewById(R.id.ivCancelBlur);
        cancelContrastButton = (ImageView) findViewById(R.id.ivCancelcontrast);
        okSharpnessButton = (ImageView) findViewById(R.id.ivOkSharpness);
        cancelSharpnessButton = (ImageView) findViewById(R.id.ivCancelSharpness);
        okBlendButton = (ImageView) findViewById(R.id.ivOkBlend);
        closeBlendButton = (ImageView) findViewById(R.id.ivCloseBlend);

        // A tap on the empty background clears the sticker selection, redraws the canvas, and then
        // runs the dismiss handler to close any photo tool.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                templateView.stickerCanvas.releaseSelection();
                templateView.stickerCanvas.invalidate();
                dismiss.performClick();

            }
        });

        // Swaps the selected photo with the slot at AppState.selectedIndex. It first commits any
        // open tool through dismiss and takes a fresh copy of the selection.
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasEdits)
                    hasEdits = true;
                templateView.selectImage(AppState.selectedIndex);
                dismiss.performClick();
                // editedBitmap is cleared and then refilled with a mutable copy of the selection,
                // so later edits work on the copy. If the copy throws, for example because nothing
                // is selected, editedBitmap stays null.
                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }

                Log.e("Selected:", "" + AppState.selectedIndex);
                templateView.swapImage(AppState.selectedIndex);
            }
        });

        // Opens the gallery picker. onActivityResult matches request code 12345 to place the
        // chosen picture in the selected slot.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 12345);

            }
        });


        // Restores the selected slot from originalBitmaps. The slot is found by reference, so only
        // an entry that is the same object as getSelBitmap() is replaced.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, originalBitmaps.get(j));
                        templateView.selectedBitmap = originalBitmaps.get(j);

                    }
                }
                // Reassigns selectedBitmap from the view's own selection after the loop. The
                // view's bitmap is first set to null and then to the picture, and invalidate
                // redraws it.
                templateView.selectedBitmap = templateView.getSelBitmap();
                templateView.selectedImage.setImageBitmapWithStatKeep(null);
                templateView.selectedImage.setPictureBitmap(templateView.selectedBitmap, false);
                templateView.selectedImage.invalidate();
            }
        });

        // Rotates the selected photo by 90 degrees. It commits any open adjustment panel first and
        // closes the filter bar, so the rotation starts from the last committed pixels.
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }

                // Each open panel is committed by clicking its OK button, so pending blur,
                // contrast, sharpness or blend edits are saved before the tool changes. The effect
                // bar is closed through the filter library's static close button.
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                // The panels are hidden again after the commits, because the blend OK handler
                // leaves its own panel visible.
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);

                templateView.rotateImage(90.0f);

                // The effect view may still be set after the close click, so it is released and
                // its bar removed here as well.
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }

            }
        });

        // Opens or closes the effect filter bar for the selected photo. Any open adjustment is
        // committed first, then the per-photo tool bar is shown.
        effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }


                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }
                photoToolOpen = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);


                if (templateView.filterOnClickListener != null) {
                    // When no effect view exists, a new ShadowHelper wraps the selected bitmap and
                    // showFilterBar adds its layout to functionContainer. When one exists, it is
                    // released, its bar is removed, and the main bottom bar is hidden.
                    if (templateView.effectView == null) {
                        templateView.effectView = new ShadowHelper(templateView.context, templateView.selectedBitmap);
                        templateView.filterOnClickListener.showFilterBar(templateView.effectView);
                    } else {
                        templateView.effectView.release();
                        templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                        templateView.effectView = null;
                        bottomBar.setVisibility(View.GONE);
                        bottomSubFunctions.setVisibility(View.VISIBLE);
                        templateView.selectedImage.setlongclickEnable(true);
                        swipLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                }

            }
        });


        // Leaves photo-tool mode. It commits any open adjustment, hides the panels and the
        // per-photo tool bar, disables long click on the selected image, and shows the main bottom
        // bar again.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other tool handlers, this one checks for a selected bitmap first,
                // because the background tap also runs it when no photo is selected.
                if (templateView.selectedBitmap != null) {
                    templateView.editedBitmap = null;
                    Bitmap current = templateView.selectedBitmap;
                    try {
                        templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                    } catch (Exception e) {

                    }

                }

                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }
                photoToolOpen = false;
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);


                bottomBar.setVisibility(View.VISIBLE);
                bottomSubFunctions.setVisibility(View.GONE);

                // selectedImage can be null here when nothing has been picked, so it is checked
                // before long click is switched off.
                if (templateView.selectedImage != null) {
                    templateView.selectedImage.setlongclickEnable(false);
                }
                swipLayout.setVisibility(View.GONE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }
            }
        });

        // Mirrors the selected photo. It commits pending panels first, then calls mirrorImage with
        // 180 and closes any effect bar still open.
        mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasEdits)
                    hasEdits = true;
                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);
                templateView.mirrorImage(180.0f);

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });

        // Each tap opens the contrast panel and then offers an interstitial, which appears only
        // when one has finished loading.
        contrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContrastPanel();
                showInterstitial();

            }

            // If the contrast panel is already open, the commit step clicks its OK button first,
            // so the previous contrast is saved before the panel opens again on a fresh copy.
            private void showContrastPanel() {
                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                photoToolOpen = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);

                blendLayout.setVisibility(View.GONE);
                // Only the contrast panel is made visible. Its slider then drives
                // templateView.setContrast directly.
                contrastLayout.setVisibility(View.VISIBLE);
                sharpenLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }
            }
        });
        // Opens the blur panel for the selected photo, after committing any other open panel and
        // taking a fresh editable copy.
        blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                photoToolOpen = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.VISIBLE);
                sharpenLayout.setVisibility(View.GONE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }

            }
        });

        // Opens the blend list for the selected photo. A thumbnail tap in blendAdapter applies a
        // mask directly, and okBlendButton or closeBlendButton ends the session.
        blend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                photoToolOpen = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.VISIBLE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });

        // Each tap opens the sharpen panel and then offers an interstitial if one is loaded.
        sharpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSharpenPanel();
                showInterstitial();
            }

            // Same sequence as the other tools: mark the collage as edited, select the slot, take
            // a fresh copy, commit any open panel, and show only the sharpness slider.
            private void showSharpenPanel() {
                if (!hasEdits)
                    hasEdits = true;

                templateView.selectImage(AppState.selectedIndex);

                templateView.editedBitmap = null;
                Bitmap current = templateView.selectedBitmap;
                try {
                    templateView.editedBitmap = current.copy(templateView.selectedBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurLayout.isShown()) {
                    okBlurButton.performClick();

                    Log.e("ivOkBlur.clicked", "..............");
                }
                if (contrastLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");
                }
                if (sharpenLayout.isShown()) {
                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();

                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (templateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();

                    Log.e("ivCloseEffect.clicked", "..............");
                }

                photoToolOpen = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.VISIBLE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }

            }
        });
        // The three slider listeners apply each progress change at once, including changes made by
        // code, because fromUser is not checked.
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                templateView.setContrast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Blur works from templateView.getSelBitmap() with a strength from 0 to the
                // maximum of 400 set in bindViews.
                templateView.setBlur(templateView.getSelBitmap(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sharpenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                templateView.setSharpness(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Commits blur. Every collageBitmaps entry that is the same object as the current
        // selection is replaced by editedBitmap, and then the selection is read back from the
        // view.
        okBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, templateView.editedBitmap);
                    }
                }

                templateView.selectedBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);


                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }
            }

        });
        // Drops the blur by putting templateView.selectedBitmap, which the slider has not changed,
        // back on the view. collageBitmaps is left as it was.
        cancelBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);
                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }
            }
        });
        // Commits contrast with the same identity-based slot swap as the blur OK handler.
        okContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, templateView.editedBitmap);
                    }
                }

                templateView.selectedBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);


                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }

        });
        // Drops the contrast change by redrawing the view from selectedBitmap, without touching
        // collageBitmaps.
        cancelContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });
        // Commits sharpness with the same identity-based slot swap, then returns to the per-photo
        // tool bar.
        okSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, templateView.editedBitmap);
                    }
                }

                templateView.selectedBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }
            }
        });
        // Drops the sharpness change by showing selectedBitmap again.
        cancelSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });
        // Unlike the other OK handlers, this one sets selectedBitmap straight to editedBitmap and
        // leaves panel visibility alone. The tool handlers that click it hide blendLayout
        // themselves right afterwards.
        okBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, templateView.editedBitmap);
                    }
                }


                templateView.selectedBitmap = templateView.editedBitmap;

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });


        // Drops the blend by showing selectedBitmap again and returning to the per-photo tool bar.
        closeBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoToolOpen = false;

                templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpenLayout.setVisibility(View.GONE);

                if (templateView.effectView != null) {
                    templateView.effectView.release();
                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;
                }


            }
        });

        bottomBar.setOnTemplateBottomBarItemClickListener(new BottomBarListener());
        topBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
        topBar.setOnTemplateTopBarListener(new TopBarListener());

        backButton = findViewById(R.id.btBack);
        backButton.setOnClickListener(new BackClickListener());
        // templateView is enabled for the drawing cache and reports filter-bar requests to this
        // activity.
        templateView = (TemplateView) findViewById(R.id.templateView);
        templateView.setDrawingCacheEnabled(true);
        templateView.setFilterOnClickListener(this);
        messageText = (TextView) findViewById(R.id.txtmessage);

        // With one photo there is nothing to exchange, so the hint text starts hidden.
        // ExchangeHintListener also skips that case.
        if (imageUris != null && imageUris.size() == 1)
            messageText.setVisibility(View.INVISIBLE);

        templateView.hintHideListener = new HideHintListener();

        templateView.hintShowListener = new ExchangeHintListener();

        // Reserves 287 dp on tablets and 175 dp otherwise for bars and ads. What remains of the
        // screen height becomes maxHeight, and the collage is a square whose side is the smaller
        // of maxWidth and maxHeight.
        collageContainer = findViewById(R.id.collage_image_container);
        int reservedHeight = ScreenUtil.isTablet(this) ? 287 : 175;
        maxHeight = DensityUtil.dip2px(this, DensityUtil.getScreenHeightDp(this) - reservedHeight);
        maxWidth = DensityUtil.getScreenWidth(this);
        // For example, with maxWidth 1080 and maxHeight 1500 the view becomes 1080 by 1080. With
        // maxHeight 900 the else branch makes it 900 by 900.
        if (maxHeight > (int) (maxWidth + 0.5f)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) templateView.getLayoutParams();
            lp.width = maxWidth;
            lp.height = (int) (maxWidth + 0.5f);
            scaleFactor = 1.0f;
            collageWidth = lp.width;
            collageHeight = lp.height;

        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) templateView.getLayoutParams();
            lp.width = (int) (maxHeight + 0.5f);
            lp.height = maxHeight;
            scaleFactor = 1.0f;
            collageWidth = lp.width;
            collageHeight = lp.height;

        }
    }

    //设置显示区域边距
    protected void adjustMargins() {
        // Sets fixed bottom margins: 120 dp under the collage, 50 dp under the panel container,
        // 110 dp under the seek bars and 0 under the bottom bar. A layout params cast that fails
        // is caught and printed, and the later margins are then skipped.
        try {

            FrameLayout.LayoutParams lpa = (FrameLayout.LayoutParams) collageContainer.getLayoutParams();
            if (lpa != null) {
                lpa.bottomMargin = DensityUtil.dip2px(this, 120);
            }

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.ly_sub_function).getLayoutParams();
            if (rlp != null)
                rlp.bottomMargin = DensityUtil.dip2px(this, 50);

            View seekParentLayout = findViewById(R.id.seekbarlayout);
            lpa = (FrameLayout.LayoutParams) seekParentLayout.getLayoutParams();
            if (lpa != null) {
                lpa.bottomMargin = DensityUtil.dip2px(this, 110);
            }
            // Only the seek bar area is given its params back explicitly. The other params are
            // changed in place.
            seekParentLayout.setLayoutParams(lpa);

            View bottomBar = findViewById(R.id.viewTemplateBottomBar1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            if (llp != null) {
                llp.bottomMargin = DensityUtil.dip2px(this, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lays the loaded bitmaps into the first template that TemplateManager offers. If no template
     * exists or the list is empty, nothing is applied.
     */
    private void applyTemplate() {
        if (templateManager == null) {
            templateManager = new TemplateManager(this, collageBitmaps.size());
        }
        TemplateData mTemplate = templateManager.getTemplate(0);
        if (mTemplate == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("TemplateResIsNull", "TemplateResIsNull_" + collageBitmaps.size());

        }

        if (mTemplate != null && collageBitmaps.size() > 0) {
            templateView.imageCount = collageBitmaps.size();
            // setTemplate takes the height before the width, which is the reverse of setFrame in
            // changeScale.
            templateView.setTemplate(mTemplate, collageHeight, collageWidth);
            templateView.setBitmapList(collageBitmaps);
            templateView.refreshBitmaps(collageBitmaps, true);

        }

    }


    /**
     * After the template is applied, positions 0, 3, 6 and so on also offer an interstitial.
     */
    @Override
    public void onTemplateChanged(Bitmap thumbnail, Sticker sticker, int position) {
        if (position % 3 == 0) {
            applyTemplateItem(sticker);
            showInterstitial();
        } else {
            applyTemplateItem(sticker);
        }

    }

    /**
     * Ends any open edit on the view, applies the picked template at the current collage size,
     * resets the rotation to 0, and re-applies the current shadow setting so that it carries over
     * to the new layout.
     */
    private void applyTemplateItem(Sticker sticker) {
        templateView.endEditing();
        TemplateData mTemplate = (TemplateData) sticker;
        this.templateTag = "template_" + sticker.getName();
        templateView.setTemplate(mTemplate, collageHeight, collageWidth);
        templateView.setRotationDegree(0);
        templateView.setShadow(shadowEnabled);

    }

    /**
     * Closes whatever bottom-bar panel is open. It empties both containers, releases the panels
     * that have a release method, nulls all of the panel statics, recycles collageBitmap, and
     * clears isSubFunctionShowing.
     */
    public void clearSubFunction() {
        templateView.endEditing();
        functionContainer.removeAllViews();
        seekBarLayout.removeAllViews();
        sharpenView = null;
        // adjustView, commonPanelView and gradientView are only dropped here, with no release
        // call.
        if (adjustView != null) {
            adjustView = null;
        }

        // Errors, not only exceptions, are caught while the template panel is released, and they
        // are logged.
        if (null != templatePanelView) {
            try {
                templatePanelView.release();
                templatePanelView = null;
            } catch (Exception e) {
                Log.e("Erorrr..", e.toString());
            } catch (Throwable e) {
                Log.e("Erorrrrr:fitforPad()", "" + e.toString());
            }
        }

        if (effectView != null) {
            effectView.release();
            effectView = null;
        }

        if (frameSelectorView != null) {
            frameSelectorView.release();
            frameSelectorView = null;
        }

        if (stickerView != null) {
            stickerView.release();
            stickerView = null;
        }

        if (backgroundView != null) {
            backgroundView.release();
            backgroundView = null;
        }


        if (commonPanelView != null) {
            commonPanelView = null;
        }


        if (shadowHelper != null) {
            shadowHelper.release();
            shadowHelper = null;
        }

        if (gradientView != null) {

            gradientView = null;
        }

        if (collageBitmap != null && !collageBitmap.isRecycled()) {
            collageBitmap.recycle();
        }

        collageBitmap = null;

        isSubFunctionShowing = false;
        scaleGestureHandler = null;

    }


    /**
     * Works as a toggle. If the template panel is already open, it only closes it. Otherwise it
     * closes any other panel and opens a template panel backed by templateManager, with this
     * activity listening for picks.
     */
    public void showTemplatePanel() {
        if (templatePanelView != null) {
            clearSubFunction();
        } else {
            clearSubFunction();
            isSubFunctionShowing = true;
            templatePanelView = new TemplatePanelView(this, null);
            functionContainer.addView(templatePanelView);
            try {
                templatePanelView.setManager(templateManager);
                templatePanelView.setOnTemplateChangedListener(this);  // 添加模板变换的监听类
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Opens or closes the adjust panel and then offers an interstitial.
     */
    public void showAdjustPanelEntry() {
        showAdjustPanel();
        showInterstitial();
    }

    /**
     * Toggles the adjust panel. When opening, it fills the sliders from the view's outer width,
     * inner width, corner radius and rotation, and then attaches AdjustListener.
     */
    private void showAdjustPanel() {
        if (adjustView != null) {
            clearSubFunction();
        } else {
            clearSubFunction();
            isSubFunctionShowing = true;
            adjustView = new AdjustView(this);
            try {
                functionContainer.addView(adjustView);
                adjustView.setOuterValue((int) templateView.getOuterWidth());
                adjustView.setInnerValue((int) templateView.getInnerWidth());
                adjustView.setCornerValue((int) templateView.getRadius());
                // The rotation slider stores the angle plus 15, so 15 means no rotation. For
                // example, -5 degrees is shown as 10, and AdjustListener subtracts the 15 again.
                adjustView.setRotationValue(templateView.getRotationDegree() + 15);
                adjustView.valueListener = new AdjustListener();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    // 设置背景
    public void showBackgroundPanel() {
        // Toggles the background panel. Its picks go to BackgroundItemListener.
        if (backgroundView != null) {
            clearSubFunction();
        } else {
            try {
                clearSubFunction();
                isSubFunctionShowing = true;
                backgroundView = new BackgroundView(this, null);
                functionContainer.addView(backgroundView);
                backgroundView.setOnNewBgItemClickListener(new BackgroundItemListener());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Unlike the other panels, this one is not a toggle. It closes the current panel and opens a
     * new sticker chooser on each call.
     */
    public void showStickerPanel() {
        try {
            clearSubFunction();
            isSubFunctionShowing = true;
            stickerView = new StickerChooserView(this, null);
            functionContainer.addView(stickerView);
            stickerView.setOnStickerChooseListener(new StickerListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives background panel picks. The position is ignored, and only the sticker's type
     * decides what is applied.
     */
    class BackgroundItemListener implements BackgroundView.BackgroundItemClickListener {
        @Override
        public void onItemClick(Sticker sticker, int position) {
            applyBackgroundItem(sticker);
        }

        private void applyBackgroundItem(Sticker sticker) {

            // Only color, gradient and texture items are handled here. A texture item is rebuilt as
            // a new TextSticker that copies the file name, source and sticker type, and is set as
            // background layer 1.
            if (sticker instanceof ColorBackground) {
                ColorBackground item = (ColorBackground) sticker;
                templateView.endEditing();
                templateView.setBackgroundColor(item.getColor());
            } else if (sticker instanceof GradientItem) {
                GradientItem item = (GradientItem) sticker;
                templateView.endEditing();
                templateView.setViewGradientBackground(item.getGradientDrawable());
            } else if (sticker instanceof TextSticker) {
                // The picked item is rebuilt rather than reused. Sources other than ASSERT and
                // CACHE, and sticker types other than TITLE and SCALE, are not copied, so the new
                // item keeps its own defaults for them.
                StickerItem item = (StickerItem) sticker;
                StickerItem newItem = new TextSticker();
                newItem.attach(CollageEditorActivity.this);
                newItem.setImageFileName(item.getImageFileName());
                if (item.getSource() == Sticker.Source.ASSERT) {
                    newItem.setSource(Sticker.Source.ASSERT);
                } else if (item.getSource() == Sticker.Source.CACHE) {
                    newItem.setSource(Sticker.Source.CACHE);
                }

                if (item.getStickerType() == StickerItem.StickerType.TITLE) {
                    newItem.setStickerType(StickerItem.StickerType.TITLE);
                } else if (item.getStickerType() == StickerItem.StickerType.SCALE) {
                    newItem.setStickerType(StickerItem.StickerType.SCALE);
                }

                templateView.setBackgroundItem(1, newItem);
            }

        }
    }

    /**
     * Opens or closes the common options panel and then offers an interstitial.
     */
    private void showCommonPanel() {
        toggleCommonPanelInternal();
        showInterstitial();
    }

    /**
     * Toggles the common panel. Its clicks reach onCommonClicked in this activity.
     */
    private void toggleCommonPanelInternal() {
        if (commonPanelView != null) {
            clearSubFunction();
            commonPanelView = null;
        } else {
            clearSubFunction();
            if (commonPanelView == null) {
                commonPanelView = new CommonPanelView(this);
                commonPanelView.setOnCommonClickedListener(this);
            }
            isSubFunctionShowing = true;
            // Checks the container first, so the panel is not added twice.
            if (functionContainer.indexOfChild(commonPanelView) < 0) {
                functionContainer.addView(commonPanelView);
            }
        }

    }


    /**
     * Maps each bottom-bar item to its panel method. Items not listed here do nothing.
     */
    class BottomBarListener implements ViewTemplateBottomBar.OnBottomItemClickListener {

        @Override
        public void onItemClick(ViewTemplateBottomBar.BottomItem item) {

            if (item == ViewTemplateBottomBar.BottomItem.Template) {

                showTemplatePanel();

            } else if (item == ViewTemplateBottomBar.BottomItem.Adjust) {

                showAdjustPanelEntry();

            } else if (item == ViewTemplateBottomBar.BottomItem.Background) {

                showBackgroundPanel();

            } else if (item == ViewTemplateBottomBar.BottomItem.label) {

                showTextPanel();

            } else if (item == ViewTemplateBottomBar.BottomItem.Frame) {

                showFramePanel();

            } else if (item == ViewTemplateBottomBar.BottomItem.Sticker) {

                showStickerPanel();

            } else if (item == ViewTemplateBottomBar.BottomItem.Common) {

                showCommonPanel();

            }

        }
    }

    /**
     * Closes any open panel, then opens the full-screen text dialog when the text view exists. An
     * interstitial is offered afterwards.
     */
    public void showTextPanel() {  // 启动编辑文字Dialog
        clearSubFunction();
        if (instaTextView != null) {
            showTextDialog();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                } catch (Exception e) {
                    Log.e("Erorrr..", e.toString());
                    e.printStackTrace();

                }

            }
        }, 500);
        showInterstitial();
    }

    /**
     * Toggles the frame panel. A pick is cast to FrameTemplate and applied, and positions 0, 3, 6
     * and so on also offer an interstitial.
     */
    public void showFramePanel() {

        if (frameSelectorView != null) {
            clearSubFunction();
        } else {
            clearSubFunction();
            isSubFunctionShowing = true;
            frameSelectorView = new FrameSelectorView(this, null);
            functionContainer.addView(frameSelectorView);
            frameSelectorView.setOnTemplateFrameSelectorListener(new FrameSelectorView.FrameSelectListener() {
                @Override
                public void onFrameSelected(Sticker sticker, int position) {
                    if (position % 3 == 0) {
                        applyFrame(sticker);
                        showInterstitial();
                    } else {
                        applyFrame(sticker);
                    }
                }

                private void applyFrame(Sticker sticker) {
                    templateView.endEditing();
                    if (sticker != null) {
                        // Stored statically so that changeScale can apply the frame again after
                        // the ratio changes.
                        selectedFrameTemplate = (FrameTemplate) sticker;
                        templateView.applyFrame(selectedFrameTemplate);

                    }

                }
            });
        }

    }

    /**
     * Only the share action is handled. It saves the collage, opens the share screen on success,
     * and offers an interstitial.
     */
    class TopBarListener implements TemplateTopBar.OnTopBarListener {

        @Override
        public void onTopBarAction(TemplateTopBar.Action item) {
            if (item == TemplateTopBar.Action.TOP_SHARE) {
                saveAndShare();
                showInterstitial();
            }

        }
    }


    /**
     * Hides the exchange hint whenever the view asks for it.
     */
    class HideHintListener implements TemplateView.HintHideListener {

        @Override
        public void onHideHint(View v, String key) {
            messageText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Receives the decoded photos. On success it keeps the list, makes one copy of each bitmap for
     * reset, builds the single-photo template manager if it is needed, applies the first template,
     * opens the template panel and hides the loading view.
     */
    class CollageLoadListener implements PhotoLoader.ImageLoadCallback {

        @Override
        public void onLoadSuccess(List<Bitmap> bitmaps) {
            collageBitmaps = bitmaps;
            // The copies are separate objects, so later edits to collageBitmaps do not change what
            // the reset handler restores.
            originalBitmaps = new ArrayList<Bitmap>();
            for (int j = 0; j < collageBitmaps.size(); j++) {
                originalBitmaps.add(collageBitmaps.get(j).copy(collageBitmaps.get(j).getConfig(), true));
            }


            if (collageBitmaps != null && collageBitmaps.size() >= 1) {
                if (collageBitmaps.size() == 1) {
                    if (bitmaps.get(0) != null && bitmaps.get(0).getWidth() > 0) {
                        // For one photo the manager also gets the decoded width and height, as
                        // long as the bitmap exists and has a positive width.
                        templateManager = new TemplateManager(CollageEditorActivity.this, collageBitmaps.size(), bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight());
                    } else {
                        templateManager = new TemplateManager(CollageEditorActivity.this, collageBitmaps.size());
                    }
                }

                try {
                    applyTemplate();
                    showTemplatePanel();
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CollageEditorActivity.this, "Image is not exist!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Hides the loading view and leaves the collage empty.
         */
        @Override
        public void onLoadFailed() {
            dismissLoading();
        }

        @Override
        public void onLoadStart() {
            showLoading();

        }

    }

    /**
     * Shows the exchange hint when the view reports one, unless exactly one photo was loaded.
     */
    class ExchangeHintListener implements TemplateView.HintShowListener {

        @Override
        public void onShowHint(View v, int index, String key) {
            messageText.setText(getString(R.string.exchangeimage));
            if (imageUris != null && imageUris.size() != 1)
                messageText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Closes the sticker chooser when the user closes it or after a sticker is added.
     */
    class StickerListener implements StickerChooserView.StickerListener {

        @Override
        public void onClose() {
            if (stickerView != null) {
                functionContainer.removeView(stickerView);
                stickerView.release();
            }
            stickerView = null;
        }

        @Override
        public void onStickerChosen(Sticker sticker) {
            chooseSticker(sticker);
        }

        private void chooseSticker(Sticker sticker) {
            if (!hasEdits)
                hasEdits = true;
            ((StickerItem) sticker).loadBitmap(CollageEditorActivity.this, new StickerItem.LoadCallback() {

                @Override
                public void onStickerLoaded(Bitmap bitmap) {
                    // At most 8 stickers are allowed. At that limit a toast appears, the bitmap is
                    // not added, and the chooser stays open.
                    if (templateView.getStickerCount() >= 8) {
                        Toast.makeText(CollageEditorActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("Sticker choose...", "...");
                        templateView.addSticker(bitmap);
                        if (stickerView != null) {
                            functionContainer.removeView(stickerView);
                            stickerView.release();
                        }
                        stickerView = null;
                    }
                }

                @Override
                public void onStickerLoadFailed() {
                    if (stickerView != null) {
                        functionContainer.removeView(stickerView);
                        stickerView.release();
                    }
                    stickerView = null;
                    Toast.makeText(CollageEditorActivity.this, "Resource Load faile !", Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * Asks before leaving, through confirmExit.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmExit();

        }

    }

    /**
     * The positive button, labelled from com_back_canel, only closes the dialog. The negative
     * button, labelled from com_back_yes, closes it and finishes the activity.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.com_back_title));
        builder.setMessage(getResources().getString(R.string.com_back_message));
        builder.setPositiveButton(getResources().getString(R.string.com_back_canel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.com_back_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * style 1 and style 2 set the two frame widths, with the other width given as -1 and the
     * radius given as twice the value. style 3 sets the corner radius in dp. Any other style is
     * rotation.
     */
    class AdjustListener implements AdjustView.AdjustValueListener {

        @Override
        public void onValueChanged(int style, int value) {
            templateView.endEditing();
            if (style == 1) {
                templateView.setFrameWidth(value, -1, value * 2);
                templateView.setRotationDegree(templateView.getRotationDegree());
            } else if (style == 2) {
                templateView.setFrameWidth(value, value * 2, -1);
                templateView.setRotationDegree(templateView.getRotationDegree());
            } else if (style == 3) {
                templateView.setCornerRadius(DensityUtil.dip2px(CollageEditorActivity.this, value));
            } else {
                // values near the middle snap to no rotation
                if (value >= 13 && value <= 17) {
                    value = 15;
                }

                // For example, a slider value of 20 gives 5 degrees. Values 13 to 17 become 15,
                // which gives 0 degrees.
                templateView.setRotationDegree(value - 15);

            }
        }

    }

    /**
     * Called by TemplateView and by the effect handler. Any open panel is closed first, so the
     * filter bar is the only thing in functionContainer.
     */
    @Override
    public void showFilterBar(RelativeLayout parentLayout) {
        try {
            clearSubFunction();
            functionContainer.addView(parentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the given filter layout from the container. Nothing else changes.
     */
    @Override
    public void hideFilterBar(RelativeLayout parentLayout) {
        functionContainer.removeView(parentLayout);
    }

    /**
     * Draws the text into a new bitmap that is 100 px wider than the measured text and 100 px
     * taller than its ascent plus descent. The 0.5 rounds to the nearest pixel. For example, a
     * measured width of 1000 with ascent -370 and descent 95 gives a bitmap of 1100 by 565. The
     * text starts at x 0 with its baseline at 370, so its top touches the top edge.
     */
    public Bitmap drawText(String text, float textSize, int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 100.5f);
        int height = (int) (paint.descent() + baseline + 100.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Builds the same canvas size as drawText, stretches the given bitmap to fill it, and draws
     * the text over it. scaleBitmap recycles the bitmap that was passed in, so the caller must not
     * use it afterwards.
     */
    public Bitmap drawTextOnBitmap(String text, float textSize, int textColor, Typeface typeface, Bitmap mutableBitmap) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 100.5f);
        int height = (int) (paint.descent() + baseline + 100.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        mutableBitmap = scaleBitmap(mutableBitmap, width, height);
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Builds the text editor dialog. It restores the last font, color and background from AppState
     * and selectedBackgroundRes, and wires the font grid, the background grid, the color picker
     * and the done and cancel buttons.
     */
    public void showTextDialog() {
        textDialog = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        textDialog.setView(getLayoutInflater().inflate(R.layout.layout_text, null));
        // The dialog is shown before its views are looked up, because findViewById on the dialog
        // finds nothing until its content view is created.
        textDialog.show();
        RelativeLayout ly = (RelativeLayout) textDialog.findViewById(R.id.fg_editor_text_control_rl);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The control area is made half the screen height and the full screen width, in pixels.
        ly.getLayoutParams().height = metrics.heightPixels / 2;
        ly.getLayoutParams().width = metrics.widthPixels;
        textDialog.show();
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        colorButton = (ImageView) textDialog.findViewById(R.id.tvcolor);

        textButton = (ImageView) textDialog.findViewById(R.id.ivtext);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);

        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.setHintTextColor(Color.WHITE);
        // Uses the font index saved from an earlier dialog, so the preview starts in the last
        // chosen font.
        textPreview.setTypeface(Typeface.createFromAsset(this.getAssets(), fonts[AppState.fontIndex]));
        final LinearLayout lly = (LinearLayout) textDialog.findViewById(R.id.edittextlayout);
        lly.setVisibility(View.VISIBLE);
        fontGrid.setVisibility(View.GONE);
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        textPreview.setHintTextColor(Color.WHITE);

        doneButton = (ImageView) textDialog.findViewById(R.id.action_done);
        cancelButton = (ImageView) textDialog.findViewById(R.id.action_cancel);
        fontButton = (ImageView) textDialog.findViewById(R.id.ivfont);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);
        backgroundGrid.setVisibility(View.VISIBLE);
        textPreview.setTextColor(AppState.textColor);
        textPreview.setBackgroundResource(selectedBackgroundRes);
        FontAdapter fontListAdapter = new FontAdapter();
        ColorBackgroundAdapter backgroundListAdapter = new ColorBackgroundAdapter();
        fontGrid.setAdapter(fontListAdapter);
        backgroundGrid.setAdapter(backgroundListAdapter);

        // Hides the soft keyboard, then swaps the input area and background grid for the font
        // grid.
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasEdits)
                    hasEdits = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                backgroundGrid.setVisibility(View.GONE);
                lly.setVisibility(View.GONE);
                fontGrid.setVisibility(View.VISIBLE);
            }
        });
        // Ok done button
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTextToCollage();
                showInterstitial();
            }

            // Renders the preview text at size 400, or at size 300 over the chosen background
            // image, and adds the bitmap to the collage. Empty text adds nothing, and the dialog
            // closes in both cases.
            private void applyTextToCollage() {
                Bitmap bitmap;
                Typeface tf = Typeface.createFromAsset(CollageEditorActivity.this.getAssets(), fonts[AppState.fontIndex]);
                if (textPreview.getText().toString().length() > 0) {
                    Log.e("background", "" + selectedBackgroundRes);
                    if (selectedBackgroundRes == 0) {
                        bitmap = drawText(textPreview.getText().toString(), 400, AppState.textColor, tf);
                    } else {
                        // The background drawable is decoded at full resource size, then
                        // drawTextOnBitmap stretches it to the text bitmap size and recycles it.
                        Bitmap background = BitmapFactory.decodeResource(getResources(), selectedBackgroundRes);
                        Log.e("background Bitmap", "" + background.toString());
                        bitmap = drawTextOnBitmap(textPreview.getText().toString(), 300, AppState.textColor, tf, background);
                    }
                    templateView.addTextBitmap(bitmap);
                }
                if (textPreview.getText().toString().length() > 0)
                    textDialog.dismiss();
                else
                    textDialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTextColor();
            }

        });

        // Copies the input into the preview after each change, so the preview always holds the
        // text that the done button renders.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                textPreview.setText(textInput.getText().toString());
            }
        });
        // Returns from the font grid to the text input and the background grid.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontGrid.setVisibility(View.GONE);
                lly.setVisibility(View.VISIBLE);
                backgroundGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows one grid cell per font asset, each reading "Font" in its own typeface. A tap sets the
     * preview typeface and saves the index in AppState.fontIndex, which the done button reads.
     */
    public class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fonts.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) CollageEditorActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.fontlayout, null);
            TextView fontTextView = (TextView) v.findViewById(R.id.grid_text);
            fontTextView.setText("Font");

            fontTextView.setTextSize(25);

            // The typeface is loaded from assets each time a cell is bound, and the same object is
            // captured for the click.
            Typeface face = Typeface.createFromAsset(CollageEditorActivity.this.getAssets(), fonts[position]);
            fontTextView.setTypeface(face);
            fontTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textPreview.setTypeface(face);
                    AppState.fontIndex = position; //selected font position
                }
            });
            return v;
        }
    }

    /**
     * Shows one grid cell per background resource. A tap sets selectedBackgroundRes and the
     * preview background, and position 0 clears both to 0.
     */
    public class ColorBackgroundAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return backgroundResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) CollageEditorActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.adapter_image_bg, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.grid_image);
            imageView.setImageResource(backgroundResIds[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        selectedBackgroundRes = 0;
                        textPreview.setBackgroundResource(0);
                    } else {
                        selectedBackgroundRes = backgroundResIds[position];
                        textPreview.setBackgroundResource(selectedBackgroundRes);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Opens a color picker that starts from the saved text color. OK stores the color in AppState
     * and applies it to the preview text and hint.
     */
    private void chooseTextColor() {


        ColorPicker.create(this)
                .setTitle("Choose color")
                .setInitialColor(AppState.textColor)
                .setStyle(ColorPickerStyle.Style.FLOWER)
                .setDensity(12)
                .setOnColorChanged(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorSelectListener() {
                    @Override
                    public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        AppState.textColor = selectedColor;
                        textPreview.setTextColor(selectedColor);
                        textPreview.setTextColor(selectedColor);
                        textPreview.setHintTextColor(selectedColor);
                        StringBuilder sb = null;
                        // Any non-null entries in allColors are listed in a toast as upper-case
                        // hex. For example, the color -65536 appears as #FFFF0000.
                        if (allColors != null) {
                            for (Integer color : allColors) {
                                if (color == null)
                                    continue;
                                if (sb == null)
                                    sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                            if (sb != null)
                                Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setShowEdit(true)
                .setEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build().show();
    }

    /**
     * Scales by the ratio of the new size to the old size on each axis. For example, 200 by 100
     * scaled to 1100 by 565 uses factors 5.5 and 5.65. The source bitmap is recycled, so only the
     * returned bitmap is usable.
     */
    public Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
        originalBitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of w by h. Both sizes must be positive, or
     * createBitmap throws.
     */
    static public Bitmap captureView(View view, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.draw(c);
        return bmp;
    }

    /**
     * Clears the sticker selection and redraws before the capture, so the saved image shows the
     * canvas with no sticker selected. The whole collage container is captured, not just
     * templateView.
     */
    private void saveAndShare() {
        templateView.stickerCanvas.releaseSelection();
        templateView.stickerCanvas.invalidate();

        // 1. Create bitmap
        SharedData.previewBitmap = captureView(collageContainer, collageContainer.getWidth(), collageContainer.getHeight());

        savedBitmap = SharedData.previewBitmap;
        // Saves as JPEG into the pictures folder for this app and reports back through
        // SaveCallback.
        ImageSaver.save(this, SharedData.previewBitmap, SaveLocation.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {

            @Override
            public void onSaveFailed(Exception e) {
                // On error the captured bitmap is recycled and dropped. On success it is kept,
                // since SharedData.previewBitmap still holds it for the share screen.
                if (null != savedBitmap && !savedBitmap.isRecycled()) {
                    savedBitmap.recycle();
                }
                savedBitmap = null;

                saving = false;
                dismissLoading();
            }

            @Override
            public void onSaved(String path, Uri uri) {
                // A null URI still hides the loading view, but no share screen is opened.
                if (uri != null) {
                    SharedData.imagePath = path;
                    Log.e("File Path:", path);
                    Toast.makeText(CollageEditorActivity.this, "Photo saved Sucessfully", Toast.LENGTH_LONG).show();
                    Intent shareIntent = new Intent(CollageEditorActivity.this, ShareActivity.class);
                    startActivity(shareIntent);
                }
                dismissLoading();

            }
        });


    }

    /**
     * Result codes 256 and 257 set the two flip flags for any request. Request 12345 with
     * RESULT_OK puts the picked gallery image into the selected slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        flipYApplied = false;
        flipXApplied = false;

        if (resultCode == 256) {

            flipXApplied = true;
        }
        if (resultCode == 257) {
            flipYApplied = true;
        }



        if (resultCode == RESULT_OK && requestCode == 12345) {
            try {
                // Decoded no larger than the editor's own photos, as the loader does.
                Bitmap bitmap = PhotoLoader.decode(this, data.getData(), getSizeForTemplate(maxBitmapSize, imageUris.size()));
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + data.getData());
                }
                for (int j = 0; j < collageBitmaps.size(); j++) {
                    if (collageBitmaps.get(j) == templateView.getSelBitmap()) {
                        collageBitmaps.set(j, bitmap);
                        // The same new bitmap goes into both lists, so a later reset for this slot
                        // restores this picture and not the photo it replaced.
                        originalBitmaps.set(j, bitmap);
                    }
                }
                templateView.selectedBitmap = templateView.getSelBitmap();
                templateView.selectedImage.setImageBitmapWithStatKeep(null);
                templateView.selectedImage.setPictureBitmap(bitmap, false);
                templateView.selectedImage.invalidate();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fits a collage of the given height-to-width ratio inside maxWidth by maxHeight. For example,
     * with 1080 by 1500 available, 4/3 gives 1080 by 1440 and 0.75 gives 1080 by 810. With only
     * 1200 of height, 4/3 gives 1200 high and 900 wide.
     */
    public void changeScale(float scale) {
        try {
            this.scaleFactor = scale;
            if (maxHeight > (int) (maxWidth * scaleFactor + 0.5f)) {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) templateView.getLayoutParams();
                lp.width = maxWidth;
                lp.height = (int) (maxWidth * scaleFactor + 0.5f);

                collageWidth = lp.width;
                collageHeight = lp.height;

            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) templateView.getLayoutParams();
                lp.width = (int) (maxHeight / scaleFactor + 0.5f);
                lp.height = maxHeight;

                collageWidth = lp.width;
                collageHeight = lp.height;

            }
            // Lays the current layout out again at the new size by passing a null template with
            // the new height and width.
            templateView.setTemplate((TemplateData) null, collageHeight, collageWidth);
            templateView.setRotationDegree(templateView.getRotationDegree());
            // The frame and the rotation are applied again 10 ms later on the main handler, not
            // inline. The stored frame is used if there is one.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (selectedFrameTemplate != null) {
                        templateView.setFrame(selectedFrameTemplate, collageWidth, collageHeight);
                    }
                    templateView.setRotationDegree(templateView.getRotationDegree());
                }
            }, 10);
        } catch (Exception ex) {
            Log.e("changeScale", ex.toString());
        }
    }

    /**
     * Handles the common panel options: 0 gives a white background with no shadow, 1 changes the
     * ratio, 3 opens the gradient panel and 4 turns on the shadow and shows its slider. Any other
     * option, such as 2, only removes the sliders.
     */
    @Override
    public void onCommonClicked(int option) {
        // The shadow seek bars are removed on every common-panel click, so the shadow slider stays
        // visible only while option 4 was the last choice.
        try {
            if (null != shadowSeekBar) {
                shadowSeekBar.destroyDrawingCache();
                seekBarLayout.removeView(shadowSeekBar);
                shadowSeekBar = null;
            }

            if (null != sharpenView) {
                sharpenView.destroyDrawingCache();
                seekBarLayout.removeView(sharpenView);
                sharpenView = null;
            }

            if (option == 0) {
                resetBackgroundView();
                showInterstitial();
            }
            if (option == 1) {
                // cycles the collage ratio 1:1 -> 4:3 -> 3:4
                if (scaleFactor == 1f) {
                    changeScale(4f / 3f);
                } else if (scaleFactor == 4f / 3f) {
                    changeScale(0.75f);
                } else {
                    changeScale(1f);
                }
            } else if (option == 3)

            {
                showGradientPanel();
            } else if (option == 4) {
                shadowEnabled = true;
                // The slider runs from 0 to 25 and starts from shadowValue, so a rebuilt slider
                // shows the last strength chosen. Each change is stored there and sent to
                // templateView.
                if (shadowSeekBar == null) {
                    shadowSeekBar = new SeekBar(this);
                    shadowSeekBar.setMax(25);
                    shadowSeekBar.setProgress(shadowValue);
                    shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            shadowValue = progress;
                            templateView.setShadowValue(progress);
                        }

                    });
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadowSeekBar.getLayoutParams();
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                // Added only when it is not already a child, so the slider is not placed twice.
                if (seekBarLayout.indexOfChild(shadowSeekBar) < 0) {
                    seekBarLayout.addView(shadowSeekBar, lp);
                }
                templateView.setShadow(shadowEnabled);

            }
        } catch (Exception ex) {
            Log.e("CommonClicked", ex.toString());
        }
    }

    /**
     * Used by option 0. It turns the shadow off, both in the saved setting and on the view, and
     * paints the background white.
     */
    private void resetBackgroundView() {
        shadowEnabled = false;
        templateView.setShadow(false);
        templateView.setBackgroundColor(Color.WHITE);

    }

    /**
     * Opens the gradient picker over the current panel, without calling clearSubFunction. It does
     * nothing if one is already open. onClose removes it, and positions 0, 3, 6 and so on also
     * offer an interstitial after the gradient is applied.
     */
    protected void showGradientPanel() {
        try {

            if (gradientView == null) {

                gradientView = new GradientBackgroundView(this, null);
                gradientView.setOnGradientBgChangedListener(new GradientBackgroundView.GradientBgChangedListener() {

                    @Override
                    public void onClose() {
                        if (gradientView != null) {
                            functionContainer.removeView(gradientView);
                            functionContainer.removeView(gradientView);
                            gradientView = null;
                        }
                    }

                    @Override
                    public void onGradientChanged(Sticker sticker, int position) {
                        if (position % 3 == 0) {
                            applyGradient(sticker);
                            showInterstitial();
                        } else {
                            applyGradient(sticker);
                        }
                    }

                    private void applyGradient(Sticker sticker) {
                        templateView.endEditing();
                        GradientItem item = (GradientItem) sticker;
                        templateView.setViewGradientBackground(item.getGradientDrawable());
                    }

                });
                functionContainer.addView(gradientView);

            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }


    }

    /**
     * For the back key, the text view handles it first if it can, then the scale gesture handler,
     * then an open panel is closed, and otherwise the exit dialog appears. The method returns
     * false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (instaTextView != null && instaTextView.handleBack()) {

            } else if (scaleGestureHandler != null && scaleGestureHandler.onKeyDown(keyCode, event)) {

            } else {

                if (isSubFunctionShowing) {
                    clearSubFunction();
                } else {
                    confirmExit();
                }
            }
        }
        return false;
    }

    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Creates a 50 dp banner and adds it to banner_container, which must already be inflated. Load
     * errors are only logged.
     */
    private void initBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.banner_container);
        bannerAdLayout.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }

    /**
     * Does nothing unless an interstitial has finished loading, so callers can invoke it freely.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Starts loading the first interstitial. The dismiss callback loads the next one, so another
     * ad can be ready for the next showInterstitial call.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Destroys both ad objects before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
