/*
 * Runs a free-form collage editor screen. It reads image URIs from the launching intent, sizes a
 * square canvas and loads the photos at a crop size chosen by their count. The photos go to a
 * FreeView for layout and editing. The bottom and top bars send user actions to panels
 * (background, text, frame, sticker, common tools). These panels live in static containers, and
 * the methods that open them first tear down whatever is already open, usually through
 * clearOverlays. Text is drawn into bitmaps and added as stickers. Sharing exports the canvas
 * bitmap, saves it as JPEG and opens ShareActivity, and several actions also show an interstitial
 * ad when one has finished loading.
 */
package research.visulizations.photocollagemaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import research.visulizations.photocollagemaker.R;
import research.visulizations.photocollagemaker.data.extra.FreeView;
import research.visulizations.photocollagemaker.data.lib.LibCollageViewSelectorFilter;
import research.visulizations.photocollagemaker.data.view.TemplateTopBar;
import research.visulizations.photocollagemaker.data.view.ViewFreeBottomBar;

import unnamed.BaseCollageActivity;
import unnamed.BitmapBlur;
import unnamed.StickerGenerator;
import unnamed.TextSticker;
import unnamed.GradientPickerView;
import unnamed.BackgroundView;
import unnamed.FrameTemplate;
import unnamed.GradientItem;
import unnamed.SaveLocation;
import unnamed.PhotoEditorView;
import unnamed.ScaleGestureHandler;
import unnamed.SaveCallback;
import unnamed.ImageSaver;
import unnamed.DensityUtil;
import unnamed.StickerChooserView;
import unnamed.StickerLayer;
import unnamed.DeviceUtils;
import unnamed.Alignment;
import unnamed.CommonPanelView;
import unnamed.SharpenView;
import unnamed.ShadowHelper;
import unnamed.FrameSelectorView;
import unnamed.ColorBackground;
import unnamed.StickerItem;
import unnamed.Sticker;
import unnamed.PhotoLoader;
import unnamed.CollageConfig;
import unnamed.ColorPicker;
import unnamed.ColorChangeListener;
import unnamed.ColorSelectListener;
import unnamed.ColorPickerStyle;

public class FreeCollageActivity extends BaseCollageActivity implements CommonPanelView.CommonClickListener, PhotoLoader.ImageLoadCallback, FreeView.PanelListener {
    /**
     * Drawable IDs of the overlay masks that filterAdapter lists. Index 0 is handled apart by the
     * click handler, which applies R.drawable.blank instead of this array's first entry.
     */
    public static final Integer[] filterIcons = {
            R.drawable.i_mask_bokeh_1, R.drawable.i_mask_bokeh_2, R.drawable.i_mask_bokeh_3,
            R.drawable.i_mask_bokeh_4, R.drawable.i_mask_bokeh_5, R.drawable.i_mask_bokeh_6,
            R.drawable.i_mask_bokeh_7, R.drawable.i_mask_bokeh_8, R.drawable.i_mask_bokeh_9,
            R.drawable.i_mask_bokeh_10, R.drawable.i_mask_bokeh_11, R.drawable.i_mask_bokeh_12,
            R.drawable.i_mask_bokeh_13, R.drawable.i_mask_bokeh_14, R.drawable.i_mask_bokeh_15,
            R.drawable.i_mask_bokeh_16, R.drawable.i_mask_bokeh_17, R.drawable.i_mask_bokeh_18,
            R.drawable.i_mask_bokeh_19, R.drawable.i_mask_bokeh_20, R.drawable.i_mask_bokeh_21,
            R.drawable.i_mask_bokeh_22, R.drawable.i_mask_bokeh_23, R.drawable.i_mask_bokeh_24,
            R.drawable.i_mask_bokeh_25, R.drawable.i_mask_bokeh_26, R.drawable.i_mask_bokeh_27,
            R.drawable.i_mask_bokeh_28, R.drawable.i_mask_bokeh_29, R.drawable.i_mask_bokeh_30,
            R.drawable.i_mask_bokeh_31, R.drawable.i_mask_artistic_1, R.drawable.i_mask_artistic_2,
            R.drawable.i_mask_artistic_3, R.drawable.i_mask_artistic_4, R.drawable.i_mask_artistic_5,
            R.drawable.i_mask_artistic_6, R.drawable.i_mask_artistic_7, R.drawable.i_mask_artistic_8,
            R.drawable.i_mask_artistic_9, R.drawable.i_mask_artistic_10, R.drawable.i_mask_artistic_11,
            R.drawable.i_mask_artistic_12, R.drawable.i_mask_artistic_13, R.drawable.i_mask_artistic_14,
            R.drawable.i_mask_artistic_15, R.drawable.i_mask_artistic_16, R.drawable.i_mask_artistic_17,
            R.drawable.i_mask_lights_1, R.drawable.i_mask_lights_3, R.drawable.i_mask_lights_4,
            R.drawable.i_mask_lights_5, R.drawable.i_mask_lights_6, R.drawable.i_mask_lights_7,
            R.drawable.i_mask_lights_8, R.drawable.i_mask_lights_9, R.drawable.i_mask_lights_10,
            R.drawable.i_mask_lights_11, R.drawable.i_mask_lights_12, R.drawable.i_mask_lights_13,
            R.drawable.i_mask_lights_14, R.drawable.i_mask_lights_15, R.drawable.i_mask_lights_16,
            R.drawable.i_mask_lights_17, R.drawable.i_mask_lights_18, R.drawable.i_mask_lights_20,
            R.drawable.i_mask_lights_21, R.drawable.i_mask_lights_22, R.drawable.i_mask_lights_23,
            R.drawable.i_mask_lights_24, R.drawable.i_mask_lights_25, R.drawable.i_mask_lights_27,
            R.drawable.i_mask_lights_28, R.drawable.i_mask_lights_29, R.drawable.i_mask_lights_30,
            R.drawable.i_mask_lights_31, R.drawable.i_mask_lights_32, R.drawable.i_mask_lights_33,
            R.drawable.i_mask_lights_34, R.drawable.i_mask_lights_35, R.drawable.i_mask_lights_36,
            R.drawable.i_mask_lights_37, R.drawable.i_mask_lights_38};
    public static boolean flagF = false;
    /**
     * Flipped by common tool 6. When true, setStickerShadow turns the shadow flag on for every
     * sticker item on the canvas.
     */
    public static boolean stickerShadowEnabled = false;
    /**
     * Set to true whenever a mask is picked in filterAdapter. It is public static, so it can be
     * read without an instance of this activity.
     */
    public static boolean filterChanged = false;
    /**
     * The panel containers are static so that the static clearOverlays can empty them. They are
     * only valid after initViews has bound them.
     */
    private static FrameLayout highBarLayout;
    private static RelativeLayout subFunctionLayout;
    private static FrameLayout seekBarLayout;
    public static LibCollageViewSelectorFilter selectorFilterView;
    public static View offsetView;
    /**
     * Photos decoded by PhotoLoader at the crop size. Index 0 is also the source of every blurred
     * background built in this class.
     */
    public static List<Bitmap> bitmaps;
    /**
     * Mutable copies of each loaded bitmap, made in onLoadSuccess before any editing happens.
     */
    public static List<Bitmap> originalBitmaps;
    /**
     * Non-null only while the single-photo editor is shown. openPhotoEditor does nothing while
     * this is set.
     */
    public static PhotoEditorView photoEditor;
    public static RelativeLayout mainLayout;
    public static FreeView freeView;
    public static ViewFreeBottomBar bottomBar;
    /**
     * Photo shadow toggle, flipped by common tool 4 and then pushed to freeView.setShowShadow.
     */
    public static boolean shadowEnabled;
    /**
     * When set, it gets the first chance at the back key in onKeyDown. clearOverlays resets it to
     * null.
     */
    static ScaleGestureHandler keyHandler;
    /**
     * True while a panel opened by a toggle method or by openPhotoEditor is shown. onKeyDown reads
     * it to decide whether back closes panels or goes to confirmExit.
     */
    static boolean subPanelOpen;
    private static ShadowHelper photoTool;
    private static CommonPanelView commonPanel;
    private static SeekBar seekBar;
    private static SharpenView sharpenView;
    private static FrameSelectorView framePanel;
    private static StickerChooserView stickerView;
    public static BackgroundView backgroundPanel;
    EditText textInput;
    GridView backgroundGrid;
    GridView fontGrid;
    ImageView fontButton;
    ImageView doneButton;
    /**
     * Pixel height available for the canvas. It is compared with screenWidth to pick the canvas
     * side in initViews and setCanvasScale.
     */
    int canvasSize;
    int screenWidth;
    ImageView textIcon;
    AlertDialog textDialog;
    TextView textView;
    List<Uri> imageUris;
    ImageView cancelButton;
    ImageView colorButton;
    AlertDialog gradientDialog;
    GradientPickerView gradientView;
    /**
     * Drawable ID behind the text preview. The value 0 means no background, and applyText then
     * uses createTextBitmap instead of the background variant.
     */
    int textBackgroundRes = 0;
    /**
     * Text background choices. BackgroundAdapter maps entry 0, the "none" icon, to resource 0
     * rather than to this ID.
     */
    int[] backgroundIcons = {
            R.drawable.ic_none, R.drawable.ground_1, R.drawable.ground_2,
            R.drawable.ground_3, R.drawable.ground_4, R.drawable.ground_5,
            R.drawable.ground_6, R.drawable.ground_7, R.drawable.ground_8,
            R.drawable.ground_9, R.drawable.ground_10, R.drawable.ground_11,
            R.drawable.ground_12, R.drawable.ground_13, R.drawable.ground_14,
            R.drawable.ground_15, R.drawable.ground_16, R.drawable.ground_17,
            R.drawable.ground_18, R.drawable.ground_19, R.drawable.ground_20,
    };
    /**
     * Asset paths of the 29 fonts. CollageConfig.fontIndex indexes this array, so that index must
     * stay between 0 and 28.
     */
    String[] fontFiles = {"1.otf", "2.ttf", "3.ttf",
            "4.ttf", "5.ttf", "6.ttf", "7.ttf",
            "8.ttf", "9.ttf", "10.ttf", "11.ttf",
            "12.ttf", "13.ttf", "14.ttf",
            "15.ttf", "16.ttf", "17.ttf",
            "18.otf", "19.ttf", "20.ttf",
            "21.ttf", "22.ttf", "23.ttf",
            "24.otf", "25.ttf", "26.ttf",
            "27.ttf", "28.ttf", "29.ttf",};
    /**
     * Passed to cropSizeFor. It equals the largest size that method returns, the case of one image
     * on a screen that is not small.
     */
    int maxSize = 960;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Both flags are set in onActivityResult. They are reset first, so they only reflect the
     * latest result.
     */
    private boolean returnedFromEditor;
    private boolean returnedFromShare;

    private TemplateTopBar topBar;
    /**
     * Grid adapter for the mask icons. It inflates a new item view on each getView call. Each
     * item's click writes the chosen mask straight to the static freeView.
     */
    private BaseAdapter filterAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return filterIcons.length;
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
        public View getView(final int position, View view, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter, null);
            ((ImageView) itemView.findViewById(R.id.imageView_filter)).setImageResource(FreeCollageActivity.filterIcons[position].intValue());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeCollageActivity.filterChanged = true;
                    // Position 0 applies the blank drawable. All other positions apply their own
                    // icon ID as the filter resource.
                    if (position == 0) {
                        FreeCollageActivity.freeView.setFilterResource(R.drawable.blank);
                    } else {
                        FreeCollageActivity.freeView.setFilterResource(FreeCollageActivity.filterIcons[position].intValue());
                    }
                }
            });
            return itemView;
        }
    };
    int frameCount;
    int thumbSize;
    /**
     * Cleared by both save callbacks once the export finishes, whether it worked or failed.
     */
    boolean saving;
    Handler handler;
    /**
     * Starting progress of the blur seek bar. applyBlur divides progress by 10 to get the radius,
     * so the default 20 gives radius 2.
     */
    int defaultBlur;
    int blurOffset;
    /**
     * blurOffset and blurStep are set in the constructor.
     */
    int blurStep;
    private int canvasWidth;
    /**
     * Holds the exported canvas bitmap from exportBitmap's callback until the save ends. It is
     * recycled and cleared on success, on failure and before a new export starts.
     */
    Bitmap pendingBitmap;
    /**
     * Last frame chosen in FrameSelectListener. setCanvasScale re-applies it after resizing the
     * canvas.
     */
    FrameTemplate frame;
    int canvasHeight;
    /**
     * Canvas aspect factor. Common tool 1 cycles it through 1.0, 4/3 and 0.75.
     */
    float scale;
    /**
     * Set to "FrameUse_" plus the frame's name whenever a frame is applied. exportCollage checks
     * it when the export starts.
     */
    private String frameUseName;
    private String templateUseName;

    /**
     * Resets the static flags here because static fields outlive any one activity instance.
     * Without this, a new screen would start with shadow toggles left on by an earlier one.
     */
    public FreeCollageActivity() {
        subPanelOpen = false;
        shadowEnabled = false;
        stickerShadowEnabled = false;
        this.frameCount = 0;
        this.pendingBitmap = null;
        this.frame = null;
        this.canvasHeight = 0;
        this.scale = 1.0f;
        this.thumbSize = 300;
        this.saving = false;
        this.handler = new Handler();
        this.defaultBlur = 20;
        this.blurOffset = 0;
        this.blurStep = 10;
        this.frameUseName = "";
        this.templateUseName = "";
    }

    /**
     * The layout must be set first, because the ad setup and loadImagesFromIntent both look up
     * views in it. The ads are set up before the photos start loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collage);
        initBannerAd();
        initInterstitialAd();
        loadImagesFromIntent();
    }

    /**
     * The launching intent must carry a string list extra named "uris", because the loop
     * dereferences it. Each string is parsed into a Uri in the same order. Results come back
     * through onLoadStart, onLoadSuccess and onLoadFailed, since this activity is passed to
     * PhotoLoader as the callback.
     */
    private void loadImagesFromIntent() {
        List<String> uris = getIntent().getStringArrayListExtra("uris");
        this.imageUris = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            this.imageUris.add(Uri.parse(uris.get(i)));
        }
        // initViews binds the static freeView, so it has to run before setCropSize below.
        initViews();
        adjustImageMargin();
        // Example: four URIs give 600 on a screen that is not small and 400 on a small one. The
        // same value goes to freeView and to the loader.
        int size = cropSizeFor(this.maxSize, this.imageUris.size());
        freeView.setCropSize(size);
        PhotoLoader.loadPhotos(this, this.imageUris, size, this);
    }

    /**
     * Releases and detaches the sticker chooser if it is present, then clears the static
     * reference. After that, confirmExit and the sticker callbacks treat the chooser as closed.
     */
    private void removeStickerView() {
        if (stickerView != null) {
            stickerView.release();
            highBarLayout.removeView(stickerView);
        }
        stickerView = null;
    }

    // Crop size per image shrinks as the number of images grows.
    public int cropSizeFor(int maxSize, int count) {
        int size = 612;
        boolean largeScreenMode = !DeviceUtils.isSmallScreen();
        int i;
        // Example: three images give 700 on a screen that is not small and 500 on a small one. A
        // small screen always gets the smaller size for the same count. Counts outside 1–9,
        // including 0, fall back to 612.
        switch (count) {
            case 1:
                if (largeScreenMode) {
                    i = 960;
                } else {
                    i = 800;
                }
                return i;
            case 2:
                if (largeScreenMode) {
                    i = 800;
                } else {
                    i = 600;
                }
                return i;
            case 3:
                if (largeScreenMode) {
                    i = 700;
                } else {
                    i = 500;
                }
                return i;
            case 4:
                if (largeScreenMode) {
                    i = 600;
                } else {
                    i = 400;
                }
                return i;
            case 5:
                if (largeScreenMode) {
                    i = 520;
                } else {
                    i = 340;
                }
                return i;
            case 6:
                if (largeScreenMode) {
                    i = 460;
                } else {
                    i = 300;
                }
                return i;
            case 7:
                if (largeScreenMode) {
                    i = 450;
                } else {
                    i = 300;
                }
                return i;
            case 8:
                if (largeScreenMode) {
                    i = 430;
                } else {
                    i = 280;
                }
                return i;
            case 9:
                if (largeScreenMode) {
                    i = 400;
                } else {
                    i = 260;
                }
                return i;
            default:
                return size;
        }
    }

    /**
     * Binds the static views, wires the top and bottom bars to their listeners and sizes freeView
     * as a square. It also puts a default sticker in slot 1. The canvasWidth and canvasHeight set
     * here are what refreshFreeView and tool 5 later pass to freeView.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        subFunctionLayout = (RelativeLayout) findViewById(R.id.ly_sub_function);
        seekBarLayout = (FrameLayout) findViewById(R.id.seekbarlayout);
        highBarLayout = (FrameLayout) findViewById(R.id.highbarlayout);
        bottomBar = (ViewFreeBottomBar) findViewById(R.id.viewTemplateBottomBar1);
        bottomBar.setOnFreeBottomBarItemClickListener(new BottomBarClickListener());
        topBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
        topBar.setOnTemplateTopBarListener(new TopBarClickListener());
        freeView = (FreeView) findViewById(R.id.freeView);
        freeView.setViewFreePhotoEditorBarOnClickListener(this);
        this.canvasSize = DensityUtil.dip2px(this, DensityUtil.getScreenHeightDp(this) - 240);
        this.screenWidth = DensityUtil.getScreenWidth(this);
        FrameLayout.LayoutParams photolay;
        // Both branches give a square canvas whose side is the smaller of the screen width and
        // canvasSize. canvasSize is the screen height minus 240, passed through dip2px. Example:
        // width 1080 and canvasSize 1500 give 1080 × 1080.
        if (this.canvasSize > ((int) (((float) this.screenWidth) + 0.5f))) {
            photolay = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            photolay.width = this.screenWidth;
            photolay.height = (int) (((float) this.screenWidth) + 0.5f);
            // The canvas starts at scale 1.0, the first state of the aspect cycle in
            // onCommonClicked.
            this.scale = 1.0f;
            this.canvasWidth = photolay.width;
            this.canvasHeight = photolay.height;
        } else {
            photolay = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            photolay.width = (int) (((float) this.canvasSize) + 0.5f);
            photolay.height = this.canvasSize;
            this.scale = 1.0f;
            this.canvasWidth = photolay.width;
            this.canvasHeight = photolay.height;
        }
        // Slot 1 gets the generator entry 11 places before its end. BackgroundSelectListener later
        // replaces this same slot when a texture is chosen.
        StickerGenerator generator = new StickerGenerator(this, 2, null);
        freeView.setSticker(1, generator.create(generator.count() - 11));
        selectorFilterView = (LibCollageViewSelectorFilter) findViewById(R.id.viewSelectorFilter);
        // Tapping outside the canvas deselects photos and stickers, closes every panel and brings
        // back the bottom bar.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeView.deselectAll();
                FreeCollageActivity.clearOverlays();
                bottomBar.setVisibility(View.VISIBLE);
                freeView.stickerLayer.releaseSelection();
                freeView.stickerLayer.invalidate();
            }
        });
    }

    /**
     * Sets a 150 dp bottom margin, converted to pixels, on the view with id image. If that view
     * has no layout params, nothing changes.
     */
    protected void adjustImageMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.image).getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = DensityUtil.dip2px(this, 150.0f);
        }
    }

    /**
     * Sends the loaded bitmaps and their URIs to freeView before the canvas size. An empty list
     * leaves freeView untouched. bitmaps must already be set, so this runs only after
     * onLoadSuccess.
     */
    private void refreshFreeView() {
        if (bitmaps.size() > 0) {
            freeView.imageCount = bitmaps.size();
            freeView.setImages(bitmaps, imageUris);
            freeView.setCanvasSize(this.canvasWidth, this.canvasHeight);
        }
    }

    /**
     * Tears down every panel. It empties the three containers, calls release on each panel object
     * that is set except commonPanel, which is only dropped, and nulls the static references so
     * the toggle methods see them as closed. It also clears subPanelOpen and keyHandler, and
     * restores offsetView's bottom margin. Being static, it can be called without an activity
     * reference, but the containers must already be bound.
     */
    public static void clearOverlays() {
        subFunctionLayout.removeAllViews();
        seekBarLayout.removeAllViews();
        highBarLayout.removeAllViews();
        seekBar = null;
        sharpenView = null;
        if (photoTool != null) {
            photoTool.release();
            photoTool = null;
        }
        if (framePanel != null) {
            framePanel.release();
            framePanel = null;
        }
        if (stickerView != null) {
            stickerView.release();
            stickerView = null;
        }
        if (backgroundPanel != null) {
            backgroundPanel.release();
            backgroundPanel = null;
        }
        if (commonPanel != null) {
            commonPanel = null;
        }
        if (photoEditor != null) {
            photoEditor.release();
            photoEditor = null;
        }
        subPanelOpen = false;
        keyHandler = null;
        if (offsetView != null) {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) offsetView.getLayoutParams();
            // The margin of 180 is set directly in pixels, without dip2px.
            llp.bottomMargin = 180;
            offsetView.setLayoutParams(llp);
        }
    }

    /**
     * A non-null backgroundPanel means the panel is open, so a second tap only runs clearOverlays
     * and closes it.
     */
    public void toggleBackgroundPanel() {
        if (backgroundPanel != null) {
            clearOverlays();
        } else {
            clearOverlays();
            subPanelOpen = true;
            backgroundPanel = new BackgroundView(this, null);
            highBarLayout.addView(backgroundPanel);
            backgroundPanel.setOnNewBgItemClickListener(new BackgroundSelectListener());
        }
    }


    /**
     * Unlike the toggle methods, this always rebuilds the chooser and leaves subPanelOpen false.
     * Back then goes to confirmExit, which closes the chooser instead of asking to exit.
     */
    public void showStickerPanel() {
        clearOverlays();
        stickerView = new StickerChooserView(this, null);
        stickerView.setOnStickerChooseListener(new StickerChooseListener());
        // The width matches the parent. The height comes from DensityUtil.chooserHeight.
        highBarLayout.addView(stickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.chooserHeight(this)));
    }

    /**
     * Closes any panel, opens the full-screen text dialog and then tries to show an interstitial.
     * subPanelOpen stays false here.
     */
    public void showTextPanel() {
        clearOverlays();
        showTextEditor();
        new Handler().postDelayed(new DelayedAction(), 500);
        showInterstitialAd();
    }

    /**
     * Same toggle pattern as toggleBackgroundPanel, keyed on framePanel.
     */
    public void toggleFramePanel() {
        if (framePanel != null) {
            clearOverlays();
        } else {
            clearOverlays();
            subPanelOpen = true;
            framePanel = new FrameSelectorView(this, null);
            highBarLayout.addView(framePanel);
            framePanel.setOnTemplateFrameSelectorListener(new FrameSelectListener());
        }
    }

    /**
     * Entry point for the Common bottom-bar action. onLoadSuccess also calls it, so an
     * interstitial may be shown once the photos load.
     */
    private void onCommonClicked() {
        toggleCommonPanel();
        showInterstitialAd();
    }

    /**
     * clearOverlays nulls commonPanel, so a new CommonPanelView is built on each open. This
     * activity receives its tool clicks through onCommonClicked(int).
     */
    private void toggleCommonPanel() {
        if (commonPanel != null) {
            clearOverlays();
            commonPanel = null;
        } else {
            clearOverlays();
            if (commonPanel == null) {
                commonPanel = new CommonPanelView(this);
                commonPanel.setOnCommonClickedListener(this);
            }
            subPanelOpen = true;
            highBarLayout.addView(commonPanel);
        }
    }

    /**
     * The back key goes first to keyHandler when one is set, and nothing else runs if it consumes
     * the key. Otherwise an open panel is closed, or with no panel open the exit dialog is shown.
     * The method returns false for every key, so the event is reported as not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (keyHandler == null || !keyHandler.onKeyDown(keyCode, event))) {
            if (subPanelOpen) {
                clearOverlays();
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                confirmExit();
            }
        }
        return false;
    }

    @Override
    public void onLoadStart() {
        showLoading();
    }

    /**
     * Keeps the loaded list and makes an editable copy of each bitmap. When blur is enabled, it
     * builds the background from the first photo, cropped to a square, scaled to 300×300 and
     * blurred at radius 10. Then it lays out the photos and resets panels and selection.
     */
    @Override
    public void onLoadSuccess(List<Bitmap> list) {
        bitmaps = list;
        originalBitmaps = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            // copy with the mutable flag set gives separate bitmaps, so later edits to bitmaps do
            // not change these copies.
            originalBitmaps.add(bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true));
        }
        if (CollageConfig.blurEnabled && bitmaps.size() > 0) {
            // Radius 10 here gives the same blur as seek bar progress 100 in applyBlur, which
            // divides progress by 10.
            BitmapBlur blur = new BitmapBlur(scaleBitmap(centerCropSquare(bitmaps.get(0)), 300, 300));
            blur.setRadius(10);
            Log.i("blur", "BlurEnd");
            if (!(blur.getResult() == null || blur.getResult().isRecycled())) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blur.getResult());
                drawable.setDither(true);
                freeView.setBlurBackground(drawable, blur.getResult());
            }
        }
        if (bitmaps == null || bitmaps.size() < 1) {
            Toast.makeText(this, "Image is not exist!", Toast.LENGTH_LONG).show();
            return;
        }
        // refreshFreeView reads the bitmaps field assigned above.
        refreshFreeView();
        onCommonClicked();
        dismissLoading();
        freeView.deselectAll();
        clearOverlays();
        bottomBar.setVisibility(View.VISIBLE);
        freeView.stickerLayer.releaseSelection();
        freeView.stickerLayer.invalidate();
    }

    @Override
    public void onLoadFailed() {
        dismissLoading();
    }

    /**
     * Closes panels, frees any bitmap left from a previous export and asks freeView for the final
     * image with middle alignment. FrameSaveListener continues the save from there.
     */
    private void exportCollage() {
        clearOverlays();
        if (!(this.frameUseName == null || this.frameUseName == "")) {
            Map<String, String> params = new HashMap<>();
            params.put("FrameUse", this.frameUseName);
        }
        if (!(this.templateUseName == null || this.templateUseName == "")) {
            Map<String, String> params = new HashMap<>();
            params.put("TemplateUse", this.templateUseName);
        }
        int alignment = Alignment.resolve("middle");
        // A bitmap still held from an earlier export is recycled before the new export replaces
        // it.
        if (this.pendingBitmap != null) {
            if (!this.pendingBitmap.isRecycled()) {
                this.pendingBitmap.recycle();
            }
            this.pendingBitmap = null;
        }
        freeView.exportBitmap(alignment, new FrameSaveListener());
    }

    /**
     * Result code 256 sets returnedFromEditor and 257 sets returnedFromShare. Any other code
     * leaves both false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.returnedFromShare = false;
        this.returnedFromEditor = false;
        if (resultCode == 256) {
            this.returnedFromEditor = true;
        }
        if (resultCode == 257) {
            this.returnedFromShare = true;
        }
    }

    /**
     * Resizes freeView for an aspect factor. If screenWidth × scale, rounded, is below canvasSize,
     * the width stays at screen width and the height becomes width × scale. Otherwise the height
     * is canvasSize and the width is canvasSize ÷ scale. Example: width 1080, canvasSize 1500 and
     * scale 4/3 give 1080 × 1440, and scale 0.75 gives 1080 × 810.
     */
    public void setCanvasScale(final float newScale) {
        this.scale = newScale;
        FrameLayout.LayoutParams layoutParams;
        if (this.canvasSize > ((int) (((float) this.screenWidth) * this.scale + 0.5f))) {
            layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            layoutParams.width = this.screenWidth;
            layoutParams.height = (int) ((((float) this.screenWidth) * this.scale) + 0.5f);
            this.canvasWidth = layoutParams.width;
            this.canvasHeight = layoutParams.height;
            freeView.setLayoutParams(layoutParams);
        } else {
            layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            layoutParams.width = (int) ((((float) this.canvasSize) / this.scale) + 0.5f);
            layoutParams.height = this.canvasSize;
            this.canvasWidth = layoutParams.width;
            this.canvasHeight = layoutParams.height;
            freeView.setLayoutParams(layoutParams);
        }
        // The current frame, which may still be null, is applied again through the handler 5 ms
        // later.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeView.setFrame(frame);
            }
        }, 5);
    }

    // Tools of the common panel: 0 white background, 1 aspect ratio, 2 blur, 3 gradient,
    // 4 shadow, 5 reset, 6 sticker shadow.
    @Override
    public void onCommonClicked(int tool) {
        // Any open blur seek bar or sharpen view is removed before the tool runs, so each tool
        // starts with an empty seek bar area.
        if (seekBar != null) {
            seekBar.destroyDrawingCache();
            seekBarLayout.removeView(seekBar);
            seekBar = null;
        }
        if (sharpenView != null) {
            sharpenView.destroyDrawingCache();
            seekBarLayout.removeView(sharpenView);
            sharpenView = null;
        }
        if (tool == 0) {
            resetBackground();
            showInterstitialAd();
        }
        if (tool == 1) {
            // The cycle is 1.0 → 4/3 → 0.75 → 1.0. Exact float comparison matches because this
            // class only calls setCanvasScale with these three literal values.
            if (this.scale == 1.0f) {
                setCanvasScale(1.3333334f);
            } else if (this.scale == 1.3333334f) {
                setCanvasScale(0.75f);
            } else {
                setCanvasScale(1.0f);
            }
        } else if (tool == 2) {
            // The seek bar's maximum is 400, so applyBlur receives radii from 0 to 40. The blur is
            // applied only when the user releases the thumb, not during dragging.
            if (seekBar == null) {
                seekBar = new SeekBar(this);
                seekBar.setMax(400);
                seekBar.setThumb(getResources().getDrawable(R.drawable.xml_seekblue));
                seekBar.setProgress(this.defaultBlur);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        applyBlur(seekBar.getProgress());
                    }
                });
            }
            // The bar is added only when it is not already in the container, so it is never
            // attached twice.
            if (seekBarLayout.indexOfChild(seekBar) < 0) {
                seekBarLayout.addView(seekBar);
            }
            showInterstitialAd();
        } else if (tool == 3) {
            showGradientDialog();
        } else if (tool == 5) {
            // Reset clears freeView and then applies the current canvas size again before
            // redrawing.
            freeView.clear();
            freeView.setCanvasSize(this.canvasWidth, this.canvasHeight);
            freeView.invalidate();
        } else if (tool == 4) {
            // setStickerShadow(false) turns every sticker's shadow off and forces freeView's
            // shadow off. setShowShadow must therefore come after it, or the new photo shadow
            // state would be overwritten.
            if (shadowEnabled) {
                shadowEnabled = false;
            } else {
                shadowEnabled = true;
            }
            setStickerShadow(false);
            freeView.setShowShadow(shadowEnabled);
        } else if (tool == 6) {
            // Turning sticker shadow on or off also switches the photo shadow off in freeView, but
            // shadowEnabled keeps its value.
            if (stickerShadowEnabled) {
                stickerShadowEnabled = false;
            } else {
                stickerShadowEnabled = true;
            }
            setStickerShadow(stickerShadowEnabled);
            showInterstitialAd();
        }
    }

    /**
     * Forces freeView's photo shadow off, sets each sticker item's shadow flag and redraws the
     * sticker layer once at the end.
     */
    public void setStickerShadow(boolean enabled) {
        freeView.setShowShadow(false);
        List<StickerLayer> stickers = freeView.stickerLayer.getStickers();
        int i = 0;
        while (i < stickers.size()) {
            stickers.get(i).getItem().setShadowEnabled(enabled);
            i++;
        }
        freeView.stickerLayer.invalidate();
    }

    /**
     * Rebuilds the blurred background from the first photo: a square crop, scaled to 300×300, with
     * radius value / 10 by integer division. Example: progress 255 gives radius 25. Nothing
     * changes when there are no photos or the blur result is missing or recycled.
     */
    private void applyBlur(int value) {
        if (bitmaps != null && bitmaps.size() > 0) {
            Bitmap tempbackgroundbitmap = scaleBitmap(centerCropSquare(bitmaps.get(0)), 300, 300);
            Log.e("Value:", "" + value);
            BitmapBlur blur = new BitmapBlur(tempbackgroundbitmap);
            blur.setRadius(value / 10);
            Log.i("blur", "BlurEnd");
            if (blur.getResult() != null && !blur.getResult().isRecycled()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blur.getResult());
                drawable.setDither(true);
                freeView.setBlurBackground(drawable, blur.getResult());
            }
        }
    }

    /**
     * Common tool 0: replaces the current background with plain white.
     */
    private void resetBackground() {
        freeView.setBackgroundColor(Color.WHITE);
    }

    /**
     * The dialog is built once and reused, and later calls run gradientView.reset() before showing
     * it again. OK copies the picker's gradient drawable to freeView. Cancel only closes the
     * dialog.
     */
    protected void showGradientDialog() {
        if (this.gradientDialog == null) {
            this.gradientView = new GradientPickerView(this, new int[]{getResources().getColor(R.color.gradient_start_color), getResources().getColor(R.color.gradient_end_color)});
            this.gradientDialog = new AlertDialog.Builder(this).setTitle(null).setView(this.gradientView).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    freeView.setViewGradientBackground(gradientView.getGradientDrawable());
                }
            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
        } else {
            this.gradientView.reset();
        }
        this.gradientDialog.show();
    }

    /**
     * Listener method registered on freeView in initViews. It is ignored while an editor is
     * already open. Otherwise it hides the bottom bar, does the same teardown as clearOverlays but
     * leaves offsetView's margin alone, then adds the editor to subFunctionLayout and marks a
     * panel as open.
     */
    @Override
    public void openPhotoEditor(Bitmap bitmap, Uri imageUri) {
        if (photoEditor == null) {
            bottomBar.setVisibility(View.GONE);
            subFunctionLayout.removeAllViews();
            seekBarLayout.removeAllViews();
            highBarLayout.removeAllViews();
            seekBar = null;
            sharpenView = null;
            if (photoTool != null) {
                photoTool.release();
                photoTool = null;
            }
            if (framePanel != null) {
                framePanel.release();
                framePanel = null;
            }
            if (stickerView != null) {
                stickerView.release();
                stickerView = null;
            }
            if (backgroundPanel != null) {
                backgroundPanel.release();
                backgroundPanel = null;
            }
            if (commonPanel != null) {
                commonPanel = null;
            }
            if (photoEditor != null) {
                photoEditor.release();
                photoEditor = null;
            }
            subPanelOpen = false;
            keyHandler = null;
            photoEditor = new PhotoEditorView(this, bitmap);
            photoEditor.setImageUri(imageUri);
            photoEditor.setOnViewFreePhotoEditorBarListener(new PhotoEditorView.EditorBarListener() {
                // The two reset callbacks send 0 to freeView's preview scale and preview angle.
                @Override
                public void onScaleReset() {
                    freeView.setPreviewScale(0.0f);
                }

                @Override
                public void onAngleReset() {
                    freeView.setPreviewAngle(0.0f);
                }

                // clearOverlays already removes, releases and nulls the editor. closePhotoEditor
                // then finds photoEditor null and only shows the bottom bar again.
                @Override
                public void onClosed() {
                    FreeCollageActivity.clearOverlays();
                    closePhotoEditor();
                }
            });
            subFunctionLayout.addView(photoEditor);
            subPanelOpen = true;
        }
    }

    /**
     * Shows the bottom bar in every case. Detaching and releasing happen only when an editor is
     * still referenced.
     */
    @Override
    public void closePhotoEditor() {
        bottomBar.setVisibility(View.VISIBLE);
        if (photoEditor != null) {
            bottomBar.setVisibility(View.VISIBLE);
            subFunctionLayout.removeView(photoEditor);
            photoEditor.release();
            photoEditor = null;
        }
    }

    /**
     * If the sticker chooser is attached, back closes it instead of asking. Otherwise a dialog
     * asks about leaving. Its positive button only dismisses the dialog, and its negative button
     * finishes the activity.
     */
    private void confirmExit() {
        // When stickerView is null, indexOfChild finds no match and returns -1, so the dialog path
        // is taken.
        if (highBarLayout.indexOfChild(stickerView) < 0) {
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
            builder.create().show();
            return;
        }
        removeStickerView();
    }

    /**
     * Shows a full-screen dialog for text entry. The dialog is shown before its views are looked
     * up, because its content view is only installed once the dialog is created on show. The
     * control area is sized to half the display height and the full width. Typing mirrors into the
     * preview TextView, and the font grid, background grid and color picker change that preview
     * and the shared CollageConfig values.
     */
    public void showTextEditor() {
        this.textDialog = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        this.textDialog.setView(getLayoutInflater().inflate(R.layout.layout_text, null));
        this.textDialog.show();
        RelativeLayout textsettinglayout = (RelativeLayout) this.textDialog.findViewById(R.id.fg_editor_text_control_rl);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        textsettinglayout.getLayoutParams().height = metrics.heightPixels / 2;
        textsettinglayout.getLayoutParams().width = metrics.widthPixels;
        this.textDialog.show();
        this.textView = (TextView) this.textDialog.findViewById(R.id.TextviewName);
        this.colorButton = (ImageView) this.textDialog.findViewById(R.id.tvcolor);
        this.textIcon = (ImageView) this.textDialog.findViewById(R.id.ivtext);
        this.fontGrid = (GridView) this.textDialog.findViewById(R.id.gridViewFont);
        this.backgroundGrid = (GridView) this.textDialog.findViewById(R.id.gridViewBackground);
        this.textInput = (EditText) this.textDialog.findViewById(R.id.edittext);
        this.textInput.setHintTextColor(Color.WHITE);
        // The preview starts in the font last chosen, kept in CollageConfig.fontIndex from one
        // dialog to the next.
        this.textView.setTypeface(Typeface.createFromAsset(getAssets(), this.fontFiles[CollageConfig.fontIndex]));
        final LinearLayout editLayout = (LinearLayout) this.textDialog.findViewById(R.id.edittextlayout);
        editLayout.setVisibility(View.VISIBLE);
        this.fontGrid.setVisibility(View.GONE);
        this.textView = (TextView) this.textDialog.findViewById(R.id.TextviewName);
        this.textView.setHintTextColor(Color.WHITE);
        this.doneButton = (ImageView) this.textDialog.findViewById(R.id.action_done);
        this.cancelButton = (ImageView) this.textDialog.findViewById(R.id.action_cancel);
        this.fontButton = (ImageView) this.textDialog.findViewById(R.id.ivfont);
        this.fontGrid = (GridView) this.textDialog.findViewById(R.id.gridViewFont);
        this.backgroundGrid = (GridView) this.textDialog.findViewById(R.id.gridViewBackground);
        this.backgroundGrid.setVisibility(View.VISIBLE);
        this.textView.setTextColor(CollageConfig.textColor);
        this.textView.setBackgroundResource(this.textBackgroundRes);
        FontAdapter fontAdapter = new FontAdapter();
        BackgroundAdapter backAdapter = new BackgroundAdapter();
        this.fontGrid.setAdapter(fontAdapter);
        this.backgroundGrid.setAdapter(backAdapter);
        // Font mode hides the keyboard, the input row and the background grid, and shows only the
        // font grid.
        this.fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                backgroundGrid.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                fontGrid.setVisibility(View.VISIBLE);
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyText();
                showInterstitialAd();
            }

            // Builds a sticker bitmap from the preview text. With no background it draws at text
            // size 800. With a background it draws at size 300 over the chosen image, decoded from
            // resources. Empty text adds no sticker, and the dialog closes either way.
            private void applyText() {
                Typeface font = Typeface.createFromAsset(getAssets(), FreeCollageActivity.this.fontFiles[CollageConfig.fontIndex]);
                Bitmap textBitmap;
                if (FreeCollageActivity.this.textView.getText().toString().length() > 0) {
                    if (FreeCollageActivity.this.textBackgroundRes == 0) {
                        textBitmap = FreeCollageActivity.this.createTextBitmap(FreeCollageActivity.this.textView.getText().toString(), 800.0f, CollageConfig.textColor, font);
                    } else {
                        textBitmap = FreeCollageActivity.this.createTextBitmapWithBackground(FreeCollageActivity.this.textView.getText().toString(), 300.0f, CollageConfig.textColor, font, BitmapFactory.decodeResource(FreeCollageActivity.this.getResources(), FreeCollageActivity.this.textBackgroundRes));
                    }
                    freeView.addSticker(textBitmap);
                }
                if (FreeCollageActivity.this.textView.getText().toString().length() > 0) {
                    FreeCollageActivity.this.textDialog.dismiss();
                } else {
                    FreeCollageActivity.this.textDialog.dismiss();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });
        // Only afterTextChanged does work: it copies the whole input into the preview, so the
        // preview always shows the current text.
        this.textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                FreeCollageActivity.this.textView.setText(FreeCollageActivity.this.textInput.getText().toString());
            }
        });
        // Text mode brings back the input row and the background grid and hides the font grid.
        this.textIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeCollageActivity.this.fontGrid.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                FreeCollageActivity.this.backgroundGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The picked color is stored in CollageConfig.textColor, so both the current preview and the
     * next text dialog use it. Color changes while the picker is still open do not affect the
     * preview.
     */
    private void showColorPicker() {
        ColorPicker.create(this).setTitle("Choose color").setInitialColor(CollageConfig.textColor).setStyle(ColorPickerStyle.Style.FLOWER).setDensity(12).setOnColorChanged(new ColorChangeListener() {
            @Override
            public void onColorChanged(int selectedColor) {
            }
        }).setPositiveButton("ok", new ColorSelectListener() {
            @Override
            public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                CollageConfig.textColor = selectedColor;
                FreeCollageActivity.this.textView.setTextColor(selectedColor);
                FreeCollageActivity.this.textView.setTextColor(selectedColor);
                FreeCollageActivity.this.textView.setHintTextColor(selectedColor);
                if (allColors != null) {
                    StringBuilder sb = null;
                    for (Integer color : allColors) {
                        if (color != null) {
                            if (sb == null) {
                                sb = new StringBuilder("Color List:");
                            }
                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                        }
                    }
                }
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setShowEdit(true).setEditTextColor(getResources().getColor(android.R.color.holo_blue_bright)).build().show();
    }

    /**
     * Draws one line of text with its baseline at -ascent, so the tallest glyphs start at the top
     * edge. The bitmap is the measured width and ascent + descent high, each plus 100 px and
     * rounded. Example: a 400.2 px wide line gives a 500 px wide bitmap, with the extra
     * transparent space on the right and at the bottom.
     */
    public Bitmap createTextBitmap(String text, float textSize, int textColor, Typeface font) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float height = -textPaint.ascent();
        Bitmap image = Bitmap.createBitmap((int) (textPaint.measureText(text) + 100.5f), (int) ((height + textPaint.descent()) + 100.5f), Bitmap.Config.ARGB_8888);
        new Canvas(image).drawText(text, 0.0f, height, textPaint);
        return image;
    }

    /**
     * Uses the same sizing as createTextBitmap, but measures the text padded with two spaces on
     * each side. The background image is stretched to exactly the bitmap's size and drawn first,
     * so the text lies on top of it.
     */
    public Bitmap createTextBitmapWithBackground(String text, float textSize, int textColor, Typeface font, Bitmap background) {
        String spacedString = "  " + text + "  ";
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float height = -textPaint.ascent();
        int width = (int) (textPaint.measureText(spacedString) + 100.5f);
        int bitmapHeight = (int) ((textPaint.descent() + height) + 100.5f);
        Bitmap image = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The text paint is reused for the background, so the alpha of textColor also applies to
        // the background image.
        canvas.drawBitmap(scaleBitmap(background, width, bitmapHeight), 0.0f, 0.0f, textPaint);
        canvas.drawText(spacedString, 0.0f, height, textPaint);
        return image;
    }

    /**
     * Stretches to the target size with separate x and y factors, so the aspect ratio is not kept,
     * and filtering is off. Example: 600×400 to 300×300 scales by 0.5 horizontally and 0.75
     * vertically.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        float scaleX = ((float) newWidth) / ((float) width);
        float scaleY = ((float) newHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
    }

    /**
     * ThumbnailUtils.extractThumbnail keeps the centre at the shorter side's length. Example: a
     * 1200×800 photo becomes 800×800.
     */
    public static Bitmap centerCropSquare(Bitmap bmp) {
        int smallestSide = Math.min(bmp.getWidth(), bmp.getHeight());
        return ThumbnailUtils.extractThumbnail(bmp, smallestSide, smallestSide);
    }

    /**
     * Creates a 50 dp tall banner with the ID from resources, adds it to banner_container and
     * starts loading it. Of the listener events, only errors are logged.
     */
    private void initBannerAd() {
        this.bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.bannerAd);
        this.bannerAd.setAdListener(new AdListener() {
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
        this.bannerAd.loadAd();
    }

    /**
     * Shows an interstitial only when one has finished loading. Otherwise the call does nothing.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Loads one interstitial at startup and starts loading the next each time one is dismissed, so
     * that a later showInterstitialAd can find one ready.
     */
    private void initInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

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
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Destroys both ad objects before the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * Receives the exported canvas bitmap, keeps it as pendingBitmap and saves it as JPEG to the
     * PICTURESAPPDIR location. SaveResultCallback ends the save by freeing that bitmap.
     */
    class FrameSaveListener implements FreeView.BitmapCallback {
        FrameSaveListener() {
        }

        @Override
        public void onFrameBitmapReady(Bitmap bitmap) {
            // SharedData.previewBitmap is a separate copy, so recycling pendingBitmap after the save leaves it
            // usable.
            unnamed.SharedData.previewBitmap = bitmap.copy(bitmap.getConfig(), true);
            pendingBitmap = bitmap;
            ImageSaver.save(FreeCollageActivity.this, bitmap, SaveLocation.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveResultCallback());
        }

        class SaveResultCallback implements SaveCallback {
            SaveResultCallback() {
            }

            @Override
            public void onSaveFailed(Exception e) {
                // On failure the export bitmap is recycled too. Only SharedData.previewBitmap
                // keeps the rendered image.
                if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
                    pendingBitmap.recycle();
                }
                pendingBitmap = null;
                saving = false;
                dismissLoading();
            }

            /**
             * With a non-null URI, it records the file path in SharedData and starts ShareActivity
             * with the URI string as the "uri" extra. With a null URI no screen opens, but the
             * same cleanup still runs.
             */
            @Override
            public void onSaved(String filePath, Uri savedUri) {
                if (savedUri != null) {
                    unnamed.SharedData.imagePath = filePath;
                    Intent intent = new Intent(FreeCollageActivity.this, ShareActivity.class);
                    intent.putExtra("uri", savedUri.toString());
                    FreeCollageActivity.this.startActivity(intent);
                }
                if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
                    pendingBitmap.recycle();
                    pendingBitmap = null;
                }
                pendingBitmap = null;
                saving = false;
                dismissLoading();
            }
        }
    }

    /**
     * Loads the chosen sticker's bitmap asynchronously through its item. The chooser is closed
     * once the bitmap is added or loading fails.
     */
    class StickerChooseListener implements StickerChooserView.StickerListener {
        StickerChooseListener() {
        }

        @Override
        public void onClose() {
            removeStickerView();
        }

        @Override
        public void onStickerChosen(Sticker sticker) {
            StickerItem item = (StickerItem) sticker;
            item.loadBitmap(FreeCollageActivity.this, new StickerLoadCallback());

        }

        class StickerLoadCallback implements StickerItem.LoadCallback {
            StickerLoadCallback() {
            }

            @Override
            public void onStickerLoaded(Bitmap bitmap) {
                // At 18 or more stickers a toast is shown and the chooser stays open, so the user
                // can close it.
                if (freeView.getStickerCount() >= 18) {
                    Toast.makeText(FreeCollageActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
                } else {
                    freeView.addSticker(bitmap);
                    if (stickerView != null) {
                        stickerView.release();
                        highBarLayout.removeView(stickerView);
                    }
                    stickerView = null;
                }
            }

            @Override
            public void onStickerLoadFailed() {
                Toast.makeText(FreeCollageActivity.this, "Resource Load faile !", Toast.LENGTH_LONG).show();
                if (stickerView != null) {
                    stickerView.release();
                    highBarLayout.removeView(stickerView);
                }
                stickerView = null;
            }
        }
    }

    /**
     * Share exports the canvas and then tries to show an interstitial. Back goes to confirmExit,
     * the same dialog the back key shows when no panel is open.
     */
    class TopBarClickListener implements TemplateTopBar.OnTopBarListener {
        TopBarClickListener() {
        }

        @Override
        public void onTopBarAction(TemplateTopBar.Action action) {
            if (action == TemplateTopBar.Action.TOP_SHARE) {
                exportCollage();
                showInterstitialAd();
            }
            if (action == TemplateTopBar.Action.TOP_BACK) {
                confirmExit();
            }
        }
    }

    class FrameSelectListener implements FrameSelectorView.FrameSelectListener {
        FrameSelectListener() {
        }

        @Override
        public void onFrameSelected(Sticker frame, int position) {
            // Every third position also shows an interstitial ad.
            if (position % 3 == 0) {
                applyFrame(frame);
                showInterstitialAd();
                return;
            }
            applyFrame(frame);
        }

        /**
         * Stores the frame in the activity's frame field so setCanvasScale can apply it again. A
         * null selection changes nothing.
         */
        private void applyFrame(Sticker frameSticker) {
            if (frameSticker != null) {
                frame = (FrameTemplate) frameSticker;
                freeView.setFrame(frame);
                frameUseName = "FrameUse_" + frameSticker.getName();
            }
        }
    }

    class BottomBarClickListener implements ViewFreeBottomBar.Listener {
        BottomBarClickListener() {
        }

        /**
         * Maps each bottom-bar action to its panel method. Any other action is ignored.
         */
        @Override
        public void onBottomBarAction(ViewFreeBottomBar.Action action) {
            if (action == ViewFreeBottomBar.Action.Background) {
                toggleBackgroundPanel();
            } else if (action == ViewFreeBottomBar.Action.label) {
                showTextPanel();
            } else if (action == ViewFreeBottomBar.Action.Frame) {
                toggleFramePanel();
            } else if (action == ViewFreeBottomBar.Action.Sticker) {
                showStickerPanel();
            } else if (action == ViewFreeBottomBar.Action.Common) {
                onCommonClicked();
            }
        }
    }

    /**
     * Applies a background by its type: a solid color, a gradient drawable, or a texture rebuilt
     * as a sticker. Other types change nothing.
     */
    class BackgroundSelectListener implements BackgroundView.BackgroundItemClickListener {
        @Override
        public void onItemClick(Sticker background, int position) {
            applyBackground(background);
        }

        private void applyBackground(Sticker background) {
            if (background instanceof ColorBackground) {
                freeView.setBackgroundColor(((ColorBackground) background).getColor());
            } else if (background instanceof GradientItem) {
                freeView.setViewGradientBackground(((GradientItem) background).getGradientDrawable());
            } else if (background instanceof TextSticker) {
                // A texture background is rebuilt as a new TextSticker with the same image file,
                // source and sticker type. It replaces slot 1, the slot initViews fills with the
                // default. Sources other than ASSERT and CACHE, and types other than TITLE and
                // SCALE, keep the new sticker's defaults.
                StickerItem chosenItem = (StickerItem) background;
                StickerItem newItem = new TextSticker();
                newItem.attach(FreeCollageActivity.this);
                newItem.setImageFileName(chosenItem.getImageFileName());
                if (chosenItem.getSource() == Sticker.Source.ASSERT) {
                    newItem.setSource(Sticker.Source.ASSERT);
                } else if (chosenItem.getSource() == Sticker.Source.CACHE) {
                    newItem.setSource(Sticker.Source.CACHE);
                }
                if (chosenItem.getStickerType() == StickerItem.StickerType.TITLE) {
                    newItem.setStickerType(StickerItem.StickerType.TITLE);
                } else if (chosenItem.getStickerType() == StickerItem.StickerType.SCALE) {
                    newItem.setStickerType(StickerItem.StickerType.SCALE);
                }
                freeView.setSticker(1, newItem);
            }
        }
    }

    /**
     * Each cell shows the word "Font" in its own typeface, loaded from assets on every getView
     * call. Tapping a cell sets the preview font and stores the index in CollageConfig.fontIndex,
     * which applyText and later dialogs read.
     */
    public class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FreeCollageActivity.this.fontFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) FreeCollageActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.fontlayout, null);
            TextView textView = (TextView) gridView.findViewById(R.id.grid_text);
            textView.setText("Font");
            textView.setTextSize(25.0f);
            final Typeface font = Typeface.createFromAsset(FreeCollageActivity.this.getAssets(), FreeCollageActivity.this.fontFiles[position]);
            textView.setTypeface(font);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeCollageActivity.this.textView.setTypeface(font);
                    CollageConfig.fontIndex = position;
                }
            });
            return gridView;
        }
    }

    /**
     * Tapping a cell sets textBackgroundRes and the preview's background. Cell 0 stores 0, which
     * clears the background and makes applyText draw plain text.
     */
    public class BackgroundAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FreeCollageActivity.this.backgroundIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) FreeCollageActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View gridView = inflater.inflate(R.layout.adapter_image_bg, null);
            final ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_image);
            imageView.setImageResource(FreeCollageActivity.this.backgroundIcons[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        FreeCollageActivity.this.textBackgroundRes = 0;
                        FreeCollageActivity.this.textView.setBackgroundResource(0);
                    } else {
                        FreeCollageActivity.this.textBackgroundRes = FreeCollageActivity.this.backgroundIcons[position];
                        FreeCollageActivity.this.textView.setBackgroundResource(FreeCollageActivity.this.textBackgroundRes);
                    }
                }
            });
            return gridView;
        }
    }

    class DelayedAction implements Runnable {
        DelayedAction() {
        }

        @Override
        public void run() {
            try {
                FreeCollageActivity mainActivityMarshmallow = FreeCollageActivity.this;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
