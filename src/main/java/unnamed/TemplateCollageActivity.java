/*
 * Runs the collage editor screen. It decodes the photo URIs passed in the launching intent, lays
 * them into a template view, and lets the user change template, frame, background, stickers, text
 * and per-photo edits before saving a JPEG and opening the share screen. onCreate starts ad
 * loading and then initData, which wires every view and listener in initViews before photo loading
 * begins; PhotoLoadListener then stores the decoded bitmaps, builds the first template and opens
 * the template panel. Bottom-bar panels share one container, subFunctionLayout, and each show
 * method calls clearPanels first, so panels replace one another. Per-photo tools work on a mutable
 * copy, templateView.editedBitmap, that their OK handlers write back into photoBitmaps and their
 * Cancel handlers discard.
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
 * The activity is also the listener for the common panel, template changes and the template view's
 * filter bar, so those callbacks land in onCommonClicked, onTemplateChanged and
 * showFilterBar/hideFilterBar below.
 */
public class TemplateCollageActivity extends BaseCollageActivity implements CommonPanelView.CommonClickListener, TemplatePanelView.TemplateChangedListener, TemplateView.FilterOnClickListener {
	/**
	 * Static so code outside the activity can reach the live template view; initViews reassigns it
	 * each time an instance is created.
	 */
	public static TemplateView templateView;
	/**
	 * Filled in initData from the "uris" extra. Its size picks the decode size, decides whether
	 * the TemplateManager is built in initViews, and controls whether the exchange hint may show.
	 */
	List<Uri> photoUris;
	/**
	 * Working bitmaps, one per photo slot, as delivered by the loader. Tool OK handlers, Reset and
	 * photo replacement find a slot by object identity with templateView.getSelBitmap() and
	 * overwrite it.
	 */
	public static List<Bitmap> photoBitmaps;
	private InstaTextView instaTextView;
	/**
	 * Mutable copies of the loaded bitmaps, index-aligned with photoBitmaps, that Reset copies
	 * back from; a photo replaced through the picker is written into both lists.
	 */
	public static List<Bitmap> originalPhotoBitmaps;
	private TemplateTopBar topBar;
	private View backButton;
	private TemplateManager templateManager;
	private TextView messageView;
	public static ViewTemplateBottomBar bottomBar;

	// templatePanelView.
	public static TemplatePanelView templatePanel;
	private SeekBar shadowSeekBar;

	// adjustView.
	public static AdjustView adjustView;

	// frame View.
	public static FrameSelectorView frameSelectorView;
	public static StickerChooserView stickerView;
	public static GradientBackgroundView gradientView;

	// BackgroundView.
	public static BackgroundView backgroundView;
	/**
	 * templateWidth and templateHeight hold the template view's pixel size as set in initViews and
	 * applyZoom, and are passed on to every setTemplate and setFrame call.
	 */
	private int templateWidth;
	int templateHeight;
	/**
	 * True while a bottom-bar panel is open. The back key closes panels while it is set and asks
	 * to exit otherwise; clearPanels resets it.
	 */
	public static boolean panelOpen;
	/**
	 * A null value means the common panel is closed, which is what showCommonPanel tests to decide
	 * between opening and closing.
	 */
	public static CommonPanelView commonPanel;
	/**
	 * Last frame applied through the frame panel; applyZoom re-applies it after each resize.
	 */
	public static FrameTemplate selectedFrame;
	int pendingPhotos = 0;

	// view container.
	public static View imageContainer;
	/**
	 * Recycled and cleared by clearPanels when it is still live.
	 */
	public static Bitmap cachedBitmap;
	private boolean cropReturned;
	/**
	 * Released and cleared by clearPanels like the panel views.
	 */
	public static ShadowHelper shadowHelper;
	private boolean saveReturned;
	public LinearLayout effectButton, rotateButton, mirrorButton, dismissButton, contrastButton, blendButton, resetButton , changePhotoButton,swapButton, blurButton,sharpenButton;
	public static ImageView okBlurButton, okContrastButton,okBlendButton,closeBlendButton , cancelBlurButton,cancelContrastButton;
	public static ImageView okSharpnessButton, cancelSharpnessButton ;
	public static HorizontalListView blendListView;
	public static FrameLayout seekBarLayout ;
	public static RelativeLayout subFunctionLayout , swipLayout;
	public static RelativeLayout contrastLayout, blurLayout , blendLayout, sharpnessLayout ;
	public static LinearLayout bottomSubFunctions ;
	public static SeekBar contrastSeekBar, blurSeekBar , sharpnessSeekBar;
	/**
	 * Consulted by onKeyDown for the back key before panels are closed, and cleared by
	 * clearPanels.
	 */
	public static ScaleGestureHandler scaleHandler;
	public static ShadowHelper effectView ;
	public static SharpenView sharpenView ;
	FrameLayout mainLayout;
	public static boolean photoToolOpen = false;

	int screenWidth , frameHeight;
	private int layoutFlag = 291;

	Bitmap savedBitmap = null;
	/**
	 * Aspect multiplier for the template view. onCommonClicked cycles it through 1, 4/3 and 0.75
	 * by exact float comparison, which matches because it passes those same literals to applyZoom.
	 */
	float zoomScale = 1.0f;
	int defaultTemplateSize = 300;
	boolean saving = false;
	private AdType adType = AdType.TopAD;
	private int adBarHeight = 50;
	int selectedPosition = 0;
	/**
	 * Created with the activity, so applyZoom's delayed frame update runs on the main thread.
	 */
	Handler handler = new Handler();
	/**
	 * frameTag and templateTag record the name of the last frame and template applied, as prefixed
	 * strings such as "template_" followed by the template name.
	 */
	private String frameTag = "";
	private String templateTag = "";


	/**
	 * Blend mask drawables for the blend strip, in display order. The adapter position indexes
	 * this array directly, except that position 0 applies R.drawable.blank instead of its entry.
	 */
	public static final Integer[] blendResIds = new Integer[] {
		R.drawable.i_mask_bokeh_1,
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
		R.drawable.i_mask_lights_38

};

	public static int drawIndex = 0 ;
	public static int pendingCount = 0 ;



	/**
	 * Adapter for the horizontal blend strip. It inflates a fresh cell on every call instead of
	 * reusing convertView, and each cell carries its own click handler bound to its position.
	 */
	private BaseAdapter blendAdapter = new BaseAdapter() {
		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return blendResIds.length ;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());

			View view = layoutInflater.inflate(R.layout.adapter_blend,null);
			
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView_filter);
			imageView.setImageResource(blendResIds[position]);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Every third mask (positions 0, 3, 6 and so on) also tries to show an
					// interstitial after the mask is applied; showInterstitial does nothing when
					// no ad has loaded.
					if(position%3 == 0)
					{
						selectBlend(position);
						showInterstitial();
						
					}
					else
						selectBlend(position);
				}
				
				private void selectBlend(int position) {
					
					// blendChosen is static and is set on any pick, including the blank mask at
					// position 0.
					blendChosen = true ;
					
					if(position == 0)
						templateView.setBlendMask(R.drawable.blank);
					else
					templateView.setBlendMask(blendResIds[position]);

				}
			});
return view;
}
};







public static boolean blendChosen =false ; 
	
	// default.
	int sharpnessDefault = 20;

	int blurLevel = 0;
	int shadowValue = 10;
	private boolean shadowEnabled = false ;

	/**
	 * panelOpen, selectedFrame and templatePanel are static and outlive an activity instance, so
	 * they are reset for each new one.
	 */
	public TemplateCollageActivity() {
		panelOpen = false;
		selectedFrame = null;
		templatePanel = null;
	}

	// init activity.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initBannerAd, which looks up banner_container in the
		// inflated layout, and before initData, which looks up every other view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_collage_frame);
		initBannerAd() ;
		initInterstitialAd() ;
		initData();
	}

	private void initData() {
		// The launching intent must supply "uris" as a string list. Each entry is parsed with
		// Uri.parse in order, and that order becomes the slot order of photoBitmaps.
		List<String> imageUris = getIntent().getStringArrayListExtra("uris");
		photoUris = new ArrayList<Uri>();
		for (int i = 0; i < imageUris.size(); i++) {
			photoUris.add(Uri.parse(imageUris.get(i)));
		}
		 // Every font from FontProvider is loaded into a static list on InstaTextView, so the text
		 // view looked up below can offer them.
		 List<Typeface> tfs = new LinkedList<Typeface>();
         FontProvider fontProvider = new FontProvider();
         for (int i = 0, size = fontProvider.getCount(); i < size; i++) {
             tfs.add(fontProvider.getFont(i).getTypeface(this));
         }
         InstaTextView.setTfList(tfs);
		
		// initViews must run before loading starts, because the load callback uses templateView,
		// templateManager and the panel containers that it sets up.
		initViews();
		// The decode size depends only on the photo count (see computeImageSize); results arrive
		// on PhotoLoadListener, which also shows and dismisses the loading dialog.
		PhotoLoader.loadPhotos(TemplateCollageActivity.this, photoUris,
				computeImageSize(maxImageSize, photoUris.size()),
				new PhotoLoadListener());
		 instaTextView = (InstaTextView)findViewById(R.id.instaTextView);
		 // The text view is pointed at the template view's sticker canvas and then registered as
		 // one of the template view's text layers.
		 instaTextView.getShowTextView().setStickerCanvasView(templateView.getStickerCanvas());
		 templateView.addTextLayer(instaTextView.getShowTextView());
		// Margins are set before applyAdLayout, so when that method does run, its seek bar margin
		// of 135 dp (80 + 55) replaces the 110 dp set here.
		adjustLayoutMargins();
		hideBottomItems();
		applyAdLayout();
	}

	private void applyAdLayout() {
        try {
            // hasAd() returns false and getAdType() returns NoAD in this class, so this block is
            // skipped unless a subclass overrides both. When it runs, both bars become 80 dp tall
            // and adBarHeight becomes 80.
            if (hasAd() && getAdType() == AdType.TopAD) {
                final float adAreaHeight = 80;

                RelativeLayout.LayoutParams topTemplateBar = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topTemplateBar.height = DensityUtil.dip2px(this, adAreaHeight);

                RelativeLayout.LayoutParams bottomTemplateBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                bottomTemplateBar.height = DensityUtil.dip2px(this, adAreaHeight);
                
                
                FrameLayout.LayoutParams seekBarLayout1 = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
                seekBarLayout1.bottomMargin = DensityUtil.dip2px(this, adAreaHeight+55);
                

                
                adBarHeight = (int) adAreaHeight;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Applies an optional list of bottom-bar items to hide; getHiddenItems returns null here,
	 * which leaves the bar unchanged.
	 */
	private void hideBottomItems() {
        final List<ViewTemplateBottomBar.BottomItem> hiddenItems = getHiddenItems();
        if (hiddenItems != null) {
            bottomBar.setHiddenItems(hiddenItems);
        }
    }
	
    
    /**
     * Also read by initViews to size the template area: any value other than NoAD reserves 225 dp
     * instead of 175 dp.
     */
    public AdType getAdType() {
        return AdType.NoAD; // No Ads Required
    }
	
    public boolean hasAd() {
        return false;
    }

    public List<ViewTemplateBottomBar.BottomItem> getHiddenItems() {
        return null;
    }

	
	
	/**
	 * Picks the decode size in pixels from the photo count and the screen class, with fewer photos
	 * getting larger bitmaps. For example, four photos decode at 600 on a large screen and 400 on
	 * a small one. Counts outside 1 to 9, including 0, fall through to 612.
	 */
	public int computeImageSize(int maxSize, int collageNum) {
		boolean largeScreenMode = !DeviceUtils.isSmallScreen();

		switch (collageNum) {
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
		}
		return 612;
	}

	// //////ini views.////////
	private void initViews() {
		// subFunctionLayout hosts every bottom-bar panel and the filter bar, and seekBarLayout
		// hosts the shadow slider and sharpen view; clearPanels empties both.
		mainLayout = (FrameLayout) findViewById(R.id.main);
		subFunctionLayout = (RelativeLayout) findViewById(R.id.ly_sub_function);
		seekBarLayout = (FrameLayout) findViewById(R.id.seekbarlayout);


		// With one photo the manager is built later, in onLoadSuccess, from that photo's size.
		if (photoUris.size() > 1) {
			templateManager = new TemplateManager(this, photoUris.size());
		}
		bottomBar = (ViewTemplateBottomBar) findViewById(R.id.viewTemplateBottomBar1);
		bottomSubFunctions = (LinearLayout)findViewById(R.id.bottomSubFunctions) ;
		swipLayout = (RelativeLayout) findViewById(R.id.swiplayout);
		effectButton = (LinearLayout) findViewById(R.id.effect);
		rotateButton = (LinearLayout) findViewById(R.id.rorate);
		mirrorButton = (LinearLayout) findViewById(R.id.mirror);
		dismissButton = (LinearLayout)findViewById(R.id.dismis);
		contrastButton = (LinearLayout)findViewById(R.id.contrast);
		blendButton = (LinearLayout)findViewById(R.id.blend);
		resetButton = (LinearLayout) findViewById(R.id.reset);
		changePhotoButton = (LinearLayout)findViewById(R.id.changePhoto);
		swapButton = (LinearLayout)findViewById(R.id.swip);
		blurButton = (LinearLayout)findViewById(R.id.blur);
		sharpenButton = (LinearLayout)findViewById(R.id.sharpen);
		blendLayout = (RelativeLayout)findViewById(R.id.blend_horizontalListView);
		blendListView = (HorizontalListView)findViewById(R.id.blend_scrollView) ;
		blendCloseButton = (ImageView)findViewById(R.id.ivCloseBlend);
		blendListView.setAdapter(blendAdapter);
		contrastLayout = (RelativeLayout)findViewById(R.id.contrast_seekbar);
		contrastSeekBar = (SeekBar)findViewById(R.id.contrast_seekbar1);
		blurSeekBar = (SeekBar)findViewById(R.id.blur_seekbar1);
		// Blur strength runs from 0 to 400, and each progress change is passed straight to
		// templateView.setBlur.
		blurSeekBar.setMax(400);
		sharpnessSeekBar = (SeekBar)findViewById(R.id.Sharpness_seekbar1) ;
		
		sharpnessLayout = (RelativeLayout)findViewById(R.id.Sharpness_seekbar);
		blurLayout = (RelativeLayout)findViewById(R.id.blur_seekbar);
		okBlurButton = (ImageView)findViewById(R.id.ivOkBlur) ;
		okContrastButton = (ImageView)findViewById(R.id.ivOkcontrast);
		cancelBlurButton = (ImageView)findViewById(R.id.ivCancelBlur) ;
		cancelContrastButton = (ImageView)findViewById(R.id.ivCancelcontrast);
		okSharpnessButton = (ImageView)findViewById(R.id.ivOkSharpness) ;
		cancelSharpnessButton = (ImageView)findViewById(R.id.ivCancelSharpness);
		okBlendButton = (ImageView)findViewById(R.id.ivOkBlend);
		closeBlendButton = (ImageView)findViewById(R.id.ivCloseBlend) ;
		
		
		
		// Taps that reach the root layout drop any sticker selection and then run the Dismiss
		// handler, which closes open photo tools and brings back the bottom bar.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						
				templateView.stickerCanvas.releaseSelection();
				templateView.stickerCanvas.invalidate();
				dismissButton.performClick();				
			}
		});
		
		// Swap works on the slot at the shared AppState.selectedIndex. It closes tools through
		// Dismiss first, takes a fresh copy of the selected bitmap, and then asks the template
		// view to swap that slot.
		swapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateView.selectImage(AppState.selectedIndex);
				
				dismissButton.performClick();
				templateView.editedBitmap = null;
		        // copy(config, true) returns a new mutable bitmap, so later edits can draw into it
		        // without touching the bitmap shown in the slot.
		        templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);

			    Log.e("Selected:", ""+ AppState.selectedIndex);
						
				templateView.swapImage(AppState.selectedIndex);
			
			}
		});


		changePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			        // Opens the system image picker. The result arrives in onActivityResult under
			        // request code 12345, where the picked image replaces the selected slot.
			        Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		        startActivityForResult(i,12345);  
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     // Reset finds the slot whose working bitmap is the selected one and puts the
			     // saved original back; afterwards that slot and originalPhotoBitmaps hold the
			     // same Bitmap object. If no slot matches, selectedBitmap is just re-read from the
			     // selection.
			     for (int i = 0; i < photoBitmaps.size(); i++) {
	            		if (photoBitmaps.get(i) == templateView.getSelBitmap()) {

	              			photoBitmaps.set(i, originalPhotoBitmaps.get(i));
	            			templateView.selectedBitmap=originalPhotoBitmaps.get(i);
		            	}
		        }
		        templateView.selectedBitmap = templateView.getSelBitmap();
		        templateView.selectedImage.setImageBitmapWithStatKeep(null);
				templateView.selectedImage.setPictureBitmap(templateView.selectedBitmap, false);
				templateView.selectedImage.invalidate();

			}
		});


		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tool handler (rotate, effect, mirror, contrast, blur, blend, sharpen)
				// starts the same way. It selects the slot at AppState.selectedIndex, replaces
				// editedBitmap with a fresh mutable copy of selectedBitmap, closes any showing
				// tool panel through its OK button, and closes any effect view through the filter
				// library's close button. The copy sits in an empty catch, so with nothing
				// selected editedBitmap stays null.
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
                 if(blurLayout.isShown())
                        okBlurButton.performClick();
                 if(contrastLayout.isShown())
                        okContrastButton.performClick();
                 if(sharpnessLayout.isShown())
                 {
                	 okSharpnessButton.performClick();
                      Log.e("ivOkSharpen.clicked","..............");
                 }
                 if(blendLayout.isShown())
                        okBlendButton.performClick();
                 if (null != templateView.effectView) {
                	 LibCollageViewSelectorFilter.closeButton.performClick();
                 }

				// Rotate then hides every tool panel, turns the selected photo by 90 degrees on
				// each tap, and drops any effect view still attached.
				blendLayout.setVisibility(View.GONE);
				contrastLayout.setVisibility(View.GONE);
				blurLayout.setVisibility(View.GONE);
				sharpnessLayout.setVisibility(View.GONE);
				
                templateView.rotateImage(90.0f) ;
				
				if(templateView.effectView!=null)
				{
				templateView.effectView.release();
				templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			        templateView.effectView = null;
				}
			}
		});
		
		
		
		effectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
		                 if(blurLayout.isShown())
		                        okBlurButton.performClick();
		                 if(contrastLayout.isShown())
		                        okContrastButton.performClick();
		                 if(sharpnessLayout.isShown())
		                	 okSharpnessButton.performClick();
		                 if(blendLayout.isShown())
		                	 okBlendButton.performClick();
		         if (null != templateView.effectView) {

		        	 LibCollageViewSelectorFilter.closeButton.performClick();
		             
		             Log.e("ivCloseEffect.clicked","..............");
		         }
		        
		       
		        // photoToolOpen is true while a per-photo tool row or panel is open. OK, Cancel and
		        // Dismiss set it back to false.
		        photoToolOpen = true ;

		        // Opening the effect tool shows the per-photo tool row and swap area, enables
		        // long-click on the selected image, and hides the four slider and strip panels.
		        bottomSubFunctions.setVisibility(View.VISIBLE);
		        
		        
		        templateView.selectedImage.setlongclickEnable(true);
		        swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
		        
                // An effect view is only handled when the template view has a filter listener,
                // which initViews sets to this activity. With none attached, a ShadowHelper is
                // built on the selected bitmap and handed to showFilterBar; otherwise the existing
                // one is released and hidden, and the bottom bar is hidden too.
                if (null != templateView.filterOnClickListener) {

		             if(null == templateView.effectView) {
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
		             }
		         }
                
			}
		});
		

		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The copy is skipped when nothing is selected, because selectedBitmap is then
				// null.
				if(templateView.selectedBitmap!=null)
				{
				templateView.editedBitmap = null;
				try {
					templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
				} catch (Exception e) {
				}
				}
	                        // Open tool panels are closed through their OK buttons, so Dismiss
	                        // keeps whatever those handlers commit rather than reverting it.
	                        if(blurLayout.isShown())
	                        {
	                        	okBlurButton.performClick();
                                Log.e("ivOkBlur.clicked","..............");
	                        }
	                 if(contrastLayout.isShown())
	                        okContrastButton.performClick();
	                 if(sharpnessLayout.isShown())
	                	 okSharpnessButton.performClick();
	                 if(blendLayout.isShown())
	                	 okBlendButton.performClick();
	         if (null != templateView.effectView) {

	        	 LibCollageViewSelectorFilter.closeButton.performClick();
	             
	         }
	        // Dismiss is the only handler here that shows the bottom bar again and hides the tool
	        // row, which returns the screen to its normal state.
	        photoToolOpen = false ;
       
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
		        bottomBar.setVisibility(View.VISIBLE);
		        bottomSubFunctions.setVisibility(View.GONE);
		      
		     // selectedImage can be null when no photo is selected, so it is checked here
		     // unlike in the tool handlers.
		     if(templateView.selectedImage!=null)
                {
		         templateView.selectedImage.setlongclickEnable(false);
                }		      
		         swipLayout.setVisibility(View.GONE);
		         if(null != templateView.effectView) {
		             templateView.effectView.release();
		             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
		             templateView.effectView = null;
		             
		         } 


		
			}
		});

		

		mirrorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
		                        if(blurLayout.isShown())
		                        {
		                        	okBlurButton.performClick();
	                                Log.e("ivOkBlur.clicked","..............");
		                        }
		                 if(contrastLayout.isShown())
		                        okContrastButton.performClick();
		                 if(sharpnessLayout.isShown())
		                	 okSharpnessButton.performClick();
		                 if(blendLayout.isShown())
		                	 okBlendButton.performClick();
		         if (null != templateView.effectView) {

		        	 LibCollageViewSelectorFilter.closeButton.performClick();
		        
		             
		             Log.e("ivCloseEffect.clicked","..............");
		         }

				blendLayout.setVisibility(View.GONE);
				contrastLayout.setVisibility(View.GONE);
				blurLayout.setVisibility(View.GONE);
				sharpnessLayout.setVisibility(View.GONE);
				
                // Mirror follows the rotate handler's steps, calling templateView.mirrorImage in
                // place of rotateImage.
                templateView.mirrorImage(180.0f) ;
				
				if(templateView.effectView!=null)
				{
				templateView.effectView.release();
				templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			        templateView.effectView = null;
				}
			
			}
		});
		
		

		contrastButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel is set up before the interstitial attempt; showInterstitial does
				// nothing unless an ad has finished loading.
				showContrastPanel();
				showInterstitial();
			}

			private void showContrastPanel() {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
               if(blurLayout.isShown())
                      okBlurButton.performClick();
               if(contrastLayout.isShown())
                      okContrastButton.performClick();
               if(sharpnessLayout.isShown()) {
               okSharpnessButton.performClick();
                 Log.e("ivOkSharpen.clicked","..............");
               }
               if(blendLayout.isShown()) {
               okBlendButton.performClick();
                 Log.e("ivOkBlend.clicked","..............");
               }
               if (null != templateView.effectView) {

            	LibCollageViewSelectorFilter.closeButton.performClick();
             
                 Log.e("ivCloseEffect.clicked","..............");
               }
                 photoToolOpen = true ;

		        bottomSubFunctions.setVisibility(View.VISIBLE);
		        templateView.selectedImage.setlongclickEnable(true);
		        swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        // Only the contrast panel is made visible; its OK and Cancel buttons later decide
		        // whether editedBitmap is kept.
		        contrastLayout.setVisibility(View.VISIBLE);
		        sharpnessLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                
                if (null != templateView.effectView) {
                     templateView.effectView.release();

                     templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                     templateView.effectView = null;

                 }
		
			}
		});
		
		blurButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
                if(blurLayout.isShown()) {
                       okBlurButton.performClick();
                         Log.e("ivOkBlur.clicked","..............");
                       }
                if(contrastLayout.isShown()) {
                       okContrastButton.performClick();
                         Log.e("ivOkContrast.clicked","..............");
                       }
                if(sharpnessLayout.isShown()) {
                	okSharpnessButton.performClick();
                      Log.e("ivOkSharpen.clicked","..............");
                }
                if(blendLayout.isShown()) {
               okBlendButton.performClick();
                 Log.e("ivOkBlend.clicked","..............");
               }
        if (null != templateView.effectView) {

       	 LibCollageViewSelectorFilter.closeButton.performClick();
             
            Log.e("ivCloseEffect.clicked","..............");
        }

        		        photoToolOpen = true ;

        		        bottomSubFunctions.setVisibility(View.VISIBLE);
        		        templateView.selectedImage.setlongclickEnable(true);
        		        swipLayout.setVisibility(View.VISIBLE);
        		        blendLayout.setVisibility(View.GONE);
        		        contrastLayout.setVisibility(View.GONE);
        		        // Only the blur slider is made visible; okBlurButton commits and
        		        // cancelBlurButton redraws from selectedBitmap.
        		        blurLayout.setVisibility(View.VISIBLE);
        		        
        		        
        		        sharpnessLayout.setVisibility(View.GONE);
        		        
                
                if (null != templateView.effectView) {
                    templateView.effectView.release();

                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;

                }
			
			}
		});
		
		
		blendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
               if(blurLayout.isShown()) {
                      okBlurButton.performClick();
                        Log.e("ivOkBlur.clicked","..............");
                      }
               if(contrastLayout.isShown()) {
                      okContrastButton.performClick();
                        Log.e("ivOkContrast.clicked","..............");
                      }
               if(sharpnessLayout.isShown()) {
               	okSharpnessButton.performClick();
                     Log.e("ivOkSharpen.clicked","..............");
               }
               if(blendLayout.isShown())
               okBlendButton.performClick();
        				if (null != templateView.effectView) {

                    LibCollageViewSelectorFilter.closeButton.performClick();

                   
                }
                

        		        photoToolOpen = true ;

        		        bottomSubFunctions.setVisibility(View.VISIBLE);
        		        templateView.selectedImage.setlongclickEnable(true);
        		        swipLayout.setVisibility(View.VISIBLE);
        		        // Shows the mask strip. Picking a mask calls templateView.setBlendMask,
        		        // okBlendButton commits the result, and closeBlendButton discards it.
        		        blendLayout.setVisibility(View.VISIBLE);
        		        contrastLayout.setVisibility(View.GONE);
        		        blurLayout.setVisibility(View.GONE);
        		        sharpnessLayout.setVisibility(View.GONE);


                
                if (null != templateView.effectView) {

                    templateView.effectView.release();

                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;

                }
		
			}
		});
		

		
		sharpenButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSharpnessPanel();
				showInterstitial();
			}

			private void showSharpnessPanel() {
				templateView.selectImage(AppState.selectedIndex);
			        templateView.editedBitmap = null;
		        try {
		        	templateView.editedBitmap = templateView.selectedBitmap.copy(templateView.selectedBitmap.getConfig(), true);
		        } catch (Exception e) {
		        }
		        
                        if(blurLayout.isShown()) {
                        	okBlurButton.performClick();
                              Log.e("ivOkBlur.clicked","..............");
                              }
                       if(contrastLayout.isShown()) {
                        okContrastButton.performClick();
                          Log.e("ivOkContrast.clicked","..............");
                       }
                 if(sharpnessLayout.isShown()) {
                	 okSharpnessButton.performClick();
                       Log.e("ivOkSharpen.clicked","..............");
                 }
                 if(blendLayout.isShown()) {
                	 okBlendButton.performClick();
                       Log.e("ivOkBlend.clicked","..............");
                       }
                 if (null != templateView.effectView) {

                LibCollageViewSelectorFilter.closeButton.performClick();
                 }
                 photoToolOpen = true ;

		        bottomSubFunctions.setVisibility(View.VISIBLE);
		        templateView.selectedImage.setlongclickEnable(true);
		        swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        // Only the sharpness slider is made visible; its OK and Cancel buttons follow the
		        // same commit and discard pattern as blur.
		        sharpnessLayout.setVisibility(View.VISIBLE);
		        
		     
                 if (null != templateView.effectView) {
                     templateView.effectView.release();
                 	
                     templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                     templateView.effectView = null;

                 }
	
			}
		});
		
		
		// Progress values go to the template view unscaled. Contrast and sharpness keep the
		// SeekBar's layout maximum, since only blur's maximum is set in code.
		contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				templateView.setContrast(progress);
				
			}
		});

		blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setBlur receives the currently selected bitmap as its source on every change,
				// not editedBitmap.
				templateView.setBlur(templateView.getSelBitmap(), progress);
				
			}
		});

		sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				templateView.setSharpness(progress) ;

			}
		});
		
		
	
        okBlurButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;
        		        
				// Commits the edit: the slot holding the selected bitmap, found by identity, takes
				// editedBitmap. selectedBitmap is then re-read from the selection, so a later
				// Cancel restores the committed state.
				for (int i = 0; i < photoBitmaps.size(); i++) {
			                         if (photoBitmaps.get(i) == templateView.getSelBitmap())
			                               photoBitmaps.set(i, templateView.editedBitmap);
		                 }


        		        templateView.selectedBitmap = templateView.getSelBitmap();
        		        // After committing, the tool row and swap area stay visible and long-click
        		        // stays enabled so another tool can be chosen; only the slider and strip
        		        // panels are hidden.
        		        bottomSubFunctions.setVisibility(View.VISIBLE);
        		        templateView.selectedImage.setlongclickEnable(true);
		                swipLayout.setVisibility(View.VISIBLE);
        		        blendLayout.setVisibility(View.GONE);
        		        contrastLayout.setVisibility(View.GONE);
        		        blurLayout.setVisibility(View.GONE);
        		        sharpnessLayout.setVisibility(View.GONE);
		                
                        if (null != templateView.effectView) {
        		           templateView.effectView.release();

           		            templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                            templateView.effectView = null;

                 }        
			}
		});

        
        cancelBlurButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;
				
				// Cancel leaves photoBitmaps untouched and redraws the selection from
				// selectedBitmap, which drops the uncommitted blur preview.
				templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);

				bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
                if (null != templateView.effectView) {
                    templateView.effectView.release();

                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;

                }      		
			}
		});
        
		
        
        
        okContrastButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;
				

			        // Same commit as blur's OK: editedBitmap replaces the identity-matched slot,
			        // and selectedBitmap is then re-read from the selection.
			        for (int i = 0; i < photoBitmaps.size(); i++) {
		                         if (photoBitmaps.get(i) == templateView.getSelBitmap()) {

	                                    photoBitmaps.set(i, templateView.editedBitmap);
	                        }
	                }


			        templateView.selectedBitmap= templateView.getSelBitmap();
			        bottomSubFunctions.setVisibility(View.VISIBLE);
			        templateView.selectedImage.setlongclickEnable(true);
                    swipLayout.setVisibility(View.VISIBLE);
			        blendLayout.setVisibility(View.GONE);
			        contrastLayout.setVisibility(View.GONE);
			        blurLayout.setVisibility(View.GONE);
			        sharpnessLayout.setVisibility(View.GONE);
		          
		             if (null != templateView.effectView) {
			             templateView.effectView.release();

			             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			             templateView.effectView = null;

			         }        
			}
		});

        
        cancelContrastButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;
				
				// Contrast cancel works like blur cancel: photoBitmaps is not touched, and the
				// selection is redrawn from selectedBitmap.
				templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);

				bottomSubFunctions.setVisibility(View.VISIBLE);
                templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
                if (null != templateView.effectView) {
                    templateView.effectView.release();

                    templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
                    templateView.effectView = null;

                }      		
			}
		});
        
        
        
        
        okSharpnessButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;

			        // Same identity-matched commit as the blur and contrast OK handlers.
			        for (int i = 0; i < photoBitmaps.size(); i++) {
		                         if (photoBitmaps.get(i) == templateView.getSelBitmap()) {

	                                    photoBitmaps.set(i, templateView.editedBitmap);
	                        }
	                }


			        templateView.selectedBitmap= templateView.getSelBitmap();

			        bottomSubFunctions.setVisibility(View.VISIBLE);
			        templateView.selectedImage.setlongclickEnable(true);
                    swipLayout.setVisibility(View.VISIBLE);
			        blendLayout.setVisibility(View.GONE);
			        contrastLayout.setVisibility(View.GONE);
			        blurLayout.setVisibility(View.GONE);
			        sharpnessLayout.setVisibility(View.GONE);
		        
		             if (null != templateView.effectView) {
			             templateView.effectView.release();

			             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			             templateView.effectView = null;

			         }      
			}
		});

        
        cancelSharpnessButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        photoToolOpen = false ;

		        // Sharpness cancel redraws from selectedBitmap and leaves photoBitmaps as it was.
		        templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);
		        bottomSubFunctions.setVisibility(View.VISIBLE);
		        templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
		     
		             if (null != templateView.effectView) {
			             templateView.effectView.release();

			             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			             templateView.effectView = null;

			         }     		
			}
		});
        
		
		okBlendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoToolOpen = false ;


		        for (int i = 0; i < photoBitmaps.size(); i++) {
	                         if (photoBitmaps.get(i) == templateView.getSelBitmap()) {

                                photoBitmaps.set(i, templateView.editedBitmap);
                    }
            }


		        // Unlike the other OK handlers, selectedBitmap becomes editedBitmap itself rather
		        // than being re-read from the selection. This handler also leaves the panels'
		        // visibility unchanged.
		        templateView.selectedBitmap= templateView.editedBitmap;

		         if (null != templateView.effectView) {
		             templateView.effectView.release();

		             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
		             templateView.effectView = null;

		         }      
			}
		});
        
        
        closeBlendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        photoToolOpen = false ;

		        // Closing the blend strip acts as Cancel: the selection is redrawn from
		        // selectedBitmap and photoBitmaps is left unchanged.
		        templateView.setPictureImageBitmapNoReset(templateView.selectedBitmap);

		        bottomSubFunctions.setVisibility(View.VISIBLE);
		        templateView.selectedImage.setlongclickEnable(true);
                swipLayout.setVisibility(View.VISIBLE);
		        blendLayout.setVisibility(View.GONE);
		        contrastLayout.setVisibility(View.GONE);
		        blurLayout.setVisibility(View.GONE);
		        sharpnessLayout.setVisibility(View.GONE);
		     
		             if (null != templateView.effectView) {
			             templateView.effectView.release();

			             templateView.filterOnClickListener.hideFilterBar(templateView.effectView);
			             templateView.effectView = null;

			         }     		
			}
		});
			
	
		// The bottom bar, top bar and back button each get a small inner listener class defined
		// further down.
		bottomBar
				.setOnTemplateBottomBarItemClickListener(new BottomBarListener());
		
		topBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
		topBar.setOnTemplateTopBarListener(new TopBarListener());
		backButton = findViewById(R.id.btBack);
		backButton.setOnClickListener(new BackClickListener());

		templateView = (TemplateView) findViewById(R.id.templateView);
		templateView.setDrawingCacheEnabled(true);
		templateView.setFilterOnClickListener(this);
		messageView = (TextView) findViewById(R.id.txtmessage);
		// With one photo there is nothing to exchange, so the hint text stays hidden;
		// ExchangeHintListener checks the same count before showing it.
		if (photoUris != null && photoUris.size() == 1) {
			messageView.setVisibility(View.INVISIBLE);
		}

		templateView.hintHideListener = new HintHiddenListener();
		templateView.hintShowListener = new ExchangeHintListener();

		imageContainer = findViewById(R.id.collage_image_container);

		// The first argument to dip2px is screenHeight minus space kept for the bars. That is
		// 175, or 225 when an ad type is set, plus 112 more on a tablet. With the
		// NoAD default here, a screenHeight of 640 passes 465.
		int topControlsHeight = 175;
		if (getAdType() != AdType.NoAD) {
			topControlsHeight = 225;
		}

		if (ScreenUtil.isTablet(this)) {
			topControlsHeight += 112;
		}
		
        frameHeight = DensityUtil.dip2px(this, DensityUtil.getScreenHeightDp(this) - topControlsHeight);
        screenWidth = DensityUtil.getScreenWidth(this);
        
        // The template is square. When the free height exceeds the screen width it is screenWidth
        // by screenWidth, otherwise frameHeight by frameHeight. For example, a 1080 px wide screen
        // with 1400 px of free height gives 1080 x 1080, and with 900 px free it gives 900 x 900.
        if (frameHeight > (int) (screenWidth + 0.5f)) {
            FrameLayout.LayoutParams templateRl = (FrameLayout.LayoutParams) templateView.getLayoutParams();
            templateRl.width = screenWidth;
            templateRl.height = (int) (screenWidth + 0.5f);
            zoomScale = 1.0f;
            
            templateWidth = templateRl.width;
            templateHeight = templateRl.height;
          
        } else {
            FrameLayout.LayoutParams templateRl = (FrameLayout.LayoutParams) templateView.getLayoutParams();
            templateRl.width = (int) (frameHeight + 0.5f);
            templateRl.height = frameHeight;
            zoomScale = 1.0f;

            templateWidth = templateRl.width;
            templateHeight = templateRl.height;
          
        }
	}

	/**
	 * Sets bottom margins of 120 dp under the image container, 110 dp under the seek bar area and
	 * 0 under the bottom bar. Any cast or lookup failure is caught and only printed.
	 */
	protected void adjustLayoutMargins() {
		try {
			 FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
		        if (rl != null) {
		            rl.bottomMargin = DensityUtil.dip2px(this, 120);
		        }
		        final View seekBarContainer = findViewById(R.id.seekbarlayout);
		        FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) seekBarContainer.getLayoutParams();
		        if (slp != null) {
		            slp.bottomMargin = DensityUtil.dip2px(this, 110);
		        }

		        // Only the seek bar container has its params set back explicitly; the other two
		        // are changed in place and take effect on the next layout pass.
		        seekBarContainer.setLayoutParams(slp);

		        final View bottomTemplateBar = findViewById(R.id.viewTemplateBottomBar1);
		        LinearLayout.LayoutParams bmlp = (LinearLayout.LayoutParams) bottomTemplateBar.getLayoutParams();
		        if (bmlp != null) {
		            bmlp.bottomMargin = DensityUtil.dip2px(this, 0);
		        }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs photoBitmaps already set by the loader. It uses the manager's first template; when
	 * that is null or there are no photos, the template view is left untouched.
	 */
	private void loadTemplateBitmaps() {
		if (templateManager == null) {
			templateManager = new TemplateManager(this, photoBitmaps.size());
		}
		TemplateData sr = templateManager.getTemplate(0);
		if(sr == null ) {
			new HashMap<String, String>().put("TemplateResIsNull", "TemplateResIsNull_" + photoBitmaps.size());
		}
		if (sr != null && photoBitmaps.size() > 0) {
			templateView.imageCount = photoBitmaps.size();
			// setTemplate takes height before width, in every call in this class.
			templateView.setTemplate(sr, templateHeight, templateWidth);
			templateView.setBitmapList(photoBitmaps);
			templateView.refreshBitmaps(photoBitmaps, true);
		}
	}

	// ///////frame list listener. and implement class. 

	@Override
	public void onTemplateChanged(Bitmap newTemplateImage, Sticker template, int pos) {
	// Templates at positions 0, 3, 6 and so on also try an interstitial after being applied.
	// Frames, gradients and blend masks follow the same every-third rule.
	if(pos%3 == 0)
	{
		applyTemplate(template);
		showInterstitial();
		
	}
	else
	applyTemplate(template);
		
	}


/**
 * The Sticker passed in must be a TemplateData, or the cast throws. Rotation is reset to 0 for the
 * new template, and the stored shadow flag is applied again so the shadow choice carries over to
 * it.
 */
private void applyTemplate(Sticker template) {
	templateView.endEditing();
	TemplateData st = (TemplateData) template;
	templateTag = "template_" + template.getName();
	templateView.setTemplate(st, templateHeight,templateWidth);
	templateView.setRotationDegree(0);
	templateView.setShadow(shadowEnabled);
}

	// ///////start panelview./////////
	/**
	 * clear panels.
	 */
	public void clearPanels() {
		// This is the single teardown for the panel area. It removes every child of both
		// containers, releases the panels that have a release method, and nulls each static
		// reference. The show methods treat a null field as closed, so nulling is what lets the
		// next tap build a fresh panel.
		templateView.endEditing();
		subFunctionLayout.removeAllViews();
		seekBarLayout.removeAllViews();
		sharpenView = null;
		if (adjustView != null) {
			adjustView = null;
		}
		if (templatePanel != null) {
			try {
				templatePanel.release();
				templatePanel = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.toString();
			}
		}
		if(effectView != null)
		{
			effectView.release();
			effectView = null ;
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
		if (commonPanel != null) {
			commonPanel = null;
		}
		if (shadowHelper != null) {
			shadowHelper.release();
			shadowHelper = null;
		}
		if (gradientView != null) {
			gradientView = null;
		}
		
		// The bitmap is recycled only when still live, and the field is cleared in both cases, so
		// a repeated call does nothing further.
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
		}
		cachedBitmap = null;
		panelOpen = false;
		scaleHandler = null;

	}

	/**
	 * switch show the template panel.
	 */
	public void showTemplatePanel() {
		// Works as a toggle: a tap while the template panel is open just closes it. Otherwise
		// other panels are closed and a new panel is bound to the shared templateManager.
		if (templatePanel != null) {
			clearPanels();
		} else {
			clearPanels();
			panelOpen = true;
			templatePanel = new TemplatePanelView(TemplateCollageActivity.this, null);
			subFunctionLayout.addView(templatePanel);
			try {
				templatePanel.setManager(templateManager);
				templatePanel.setOnTemplateChangedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * show adjust panel.
	 */
	public void showAdjustPanel() {
			showAdjustView();
			showInterstitial();

	}

	/**
	 * Same toggle as the template panel. The rotation slider shows the degree plus 15, so 0
	 * degrees sits at 15 and AdjustListener subtracts 15 again; a template turned by -5 degrees
	 * shows 10.
	 */
	private void showAdjustView() {
		if (adjustView != null) {
			clearPanels();
	}
		else {

			clearPanels();
			panelOpen = true;
			adjustView = new AdjustView(TemplateCollageActivity.this);
			try {
				subFunctionLayout.addView(adjustView);
				adjustView.setOuterValue((int) (templateView.getOuterWidth()));
				adjustView.setInnerValue((int) (templateView.getInnerWidth()));
				adjustView.setCornerValue((int) templateView.getRadius());
				adjustView.setRotationValue(templateView
						.getRotationDegree() + 15);
				adjustView.valueListener = new AdjustListener();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}


	/**
	 * switch show background panel
	 */
	public void showBackgroundPanel() {
		
		// Toggles like the other panels; a chosen item is applied through BackgroundItemListener.
		if (backgroundView != null) {
			clearPanels();
			}
		else {
			try {
				clearPanels();
				panelOpen = true;
				backgroundView = new BackgroundView(TemplateCollageActivity.this, null);
				subFunctionLayout.addView(backgroundView);
				backgroundView.setOnNewBgItemClickListener(new BackgroundItemListener());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		


	}
	/**
	 * Background choices come in three kinds, checked in order: a plain color, a gradient, or a
	 * text sticker used as a background image. Any other item is ignored.
	 */
	class BackgroundItemListener implements BackgroundView.BackgroundItemClickListener {

		@Override
		public void onItemClick(Sticker item, int pos) {

			applyBackground(item);
		}

		private void applyBackground(Sticker item) {
			if (item instanceof ColorBackground) {
				final ColorBackground colorItem = (ColorBackground) item;
				
				templateView.endEditing();
				templateView.setBackgroundColor(colorItem.getColor());
			} else if (item instanceof GradientItem) {
				final GradientItem gi = (GradientItem) item;
				templateView.endEditing();
				templateView.setViewGradientBackground(gi.getGradientDrawable());
			} else if (item instanceof TextSticker) {
				// A fresh TextSticker is built rather than reusing the chosen one. It copies the
				// image file name, copies the source only when it is ASSERT or CACHE, and copies
				// the sticker type only when it is TITLE or SCALE; other values keep the new
				// sticker's defaults.
				StickerItem chosenItem = (StickerItem) item;
				StickerItem newItem = new TextSticker();
				newItem.attach(TemplateCollageActivity.this);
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

				templateView.setBackgroundItem(1, newItem);
		}
	}}


	/**
	 * sticker panel
	 */
	public void showStickerPanel() {
		// Unlike the other panels this is not a toggle: each call closes everything and builds a
		// new chooser.
		try {
			clearPanels();
			panelOpen = true;
			stickerView = new StickerChooserView(TemplateCollageActivity.this, null);
			subFunctionLayout.addView(stickerView);
			stickerView.setOnStickerChooseListener(new StickerListener());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The chooser stays open until a sticker is added, loading fails, or onClose is called. Each
	 * of those paths removes it from the container and releases it.
	 */
	class StickerListener implements StickerChooserView.StickerListener {

		@Override
		public void onClose() {
			if (stickerView != null) {
				subFunctionLayout.removeView(stickerView);
				stickerView.release();
			}
			stickerView = null;
		}

		@Override
		public void onStickerChosen(Sticker chosen) {
			StickerItem si = (StickerItem) chosen;
			si.loadBitmap(TemplateCollageActivity.this, new StickerResultListener());
			
		}
		



		class StickerResultListener implements StickerItem.LoadCallback {
			@Override
			public void onStickerLoaded(Bitmap bitmap) {
				
				// At most 8 stickers are kept. With 8 already placed, the toast is shown and the
				// chooser stays open; below that, the bitmap is added and the chooser is closed.
				if(templateView.getStickerCount() >= 8)
				{
					Toast.makeText(TemplateCollageActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
					
				}
				else {
					

					Log.e("Sticker choose...","...");
					templateView.addSticker(bitmap);
					if (stickerView != null) {
						subFunctionLayout.removeView(stickerView);
						stickerView.release();
					}
					stickerView = null;

				
			}}

			
			@Override
			public void onStickerLoadFailed() {

				if (stickerView != null) {
					subFunctionLayout.removeView(stickerView);
					stickerView.release();
				}
				stickerView = null;
				Toast.makeText(TemplateCollageActivity.this, "Resource Load faile !",Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * show title panel.
	 */
	public void showTextPanel() {
		// Panels are closed first so the area is empty behind the full-screen text dialog, which
		// is shown only when the layout contained an InstaTextView.
		clearPanels();
		if(instaTextView != null) {
			showTextDialog();
		}
		
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        showInterstitial();

	}

	/**
	 * show frame panel
	 */
	public void showFramePanel() {
		// Toggles like the other panels. Selecting a frame stores it in the static selectedFrame,
		// which applyZoom re-applies after the template view is resized.
		if (frameSelectorView != null) {
			clearPanels();
		} else {
			clearPanels();
			panelOpen = true;

			frameSelectorView = new FrameSelectorView(TemplateCollageActivity.this, null);
			subFunctionLayout.addView(frameSelectorView);
			frameSelectorView.setOnTemplateFrameSelectorListener(new FrameSelectorView.FrameSelectListener() {
				@Override
				public void onFrameSelected(Sticker frame, int pos) {
				if(pos%3 == 0)
				{
					applyFrame(frame);
					showInterstitial();
					
				}
				else
                applyFrame(frame);
					
				}

				private void applyFrame(Sticker frame) {

					templateView.endEditing();
					// A null frame is ignored, so the previous frame stays applied and frameTag
					// keeps its value.
					if (frame != null) {
						selectedFrame = (FrameTemplate) frame;

						templateView.applyFrame(selectedFrame);
						frameTag = "FrameUse_" + frame.getName();
					}

				}
			});
		}
	}

	/**
	 * show common panel
	 */
	private void toggleCommonPanel() {
		showCommonPanel();
	}

	/**
	 * Toggle. commonPanel is created with this activity as its click listener, so its options
	 * arrive in onCommonClicked.
	 */
	private void showCommonPanel() {
		if (commonPanel != null) {
			clearPanels();
			commonPanel = null;
		} else {
			clearPanels();
			if (commonPanel == null) {
				commonPanel = new CommonPanelView(this);
				commonPanel.setOnCommonClickedListener(this);
			}
			panelOpen = true;
			if (subFunctionLayout.indexOfChild(commonPanel) < 0) {
				subFunctionLayout.addView(commonPanel);
			}
			
			showInterstitial();
			
		}

	}

	// //////// inner listeners.///////////
	// bottom bar itemlistener.
	class BottomBarListener implements ViewTemplateBottomBar.OnBottomItemClickListener {

		/**
		 * Maps each bottom-bar item to its panel. The label item opens the text dialog, and any
		 * item not listed is ignored.
		 */
		@Override
		public void onItemClick(ViewTemplateBottomBar.BottomItem item) {
			if (item == ViewTemplateBottomBar.BottomItem.Template) {
				showTemplatePanel();
			} else if (item == ViewTemplateBottomBar.BottomItem.Adjust) {

				showAdjustPanel();
								
			} else if (item == ViewTemplateBottomBar.BottomItem.Background) {

				showBackgroundPanel();

			} else if (item == ViewTemplateBottomBar.BottomItem.label) {
				showTextPanel();
			} else if (item == ViewTemplateBottomBar.BottomItem.Frame) {
				showFramePanel();
			} else if(item == ViewTemplateBottomBar.BottomItem.Sticker)
			{
				showStickerPanel();
				
			} else if(item == ViewTemplateBottomBar.BottomItem.Common) {
				toggleCommonPanel();
			}
		}

	}

	class AdjustListener implements AdjustView.AdjustValueListener {

		/**
		 * type selects the control: 1 outer width, 2 inner width, 3 corner radius in dp, anything
		 * else rotation. For widths the value is passed together with its double; an outer value
		 * of 6 calls setFrameWidth(6, -1, 12), and an inner value of 6 calls setFrameWidth(6, 12,
		 * -1).
		 */
		@Override
		public void onValueChanged(int type, int value) {
			templateView.endEditing();

			if (type == 1) // outer width
			{
				templateView.setFrameWidth(value, -1, value * 2);

				templateView.setRotationDegree(templateView.getRotationDegree());

			} else if (type == 2) // inner width
			{
				templateView.setFrameWidth(value, value * 2, -1);

				templateView.setRotationDegree(templateView.getRotationDegree());
				
			} else if (type == 3) {
				templateView.setCornerRadius(DensityUtil.dip2px(TemplateCollageActivity.this,value));
			} else {
				// values near the middle snap to no rotation
				if (value >= 13 && value <= 17) {
					value = 15;
				}
				// For example, a slider value of 20 gives 5 degrees, 5 gives -10, and 14 or 16
				// both give 0.
				templateView.setRotationDegree(value - 15);
			}

		}

	}

	// top bar item listener.
	class TopBarListener implements TemplateTopBar.OnTopBarListener {

		/**
		 * Only the share action is handled; it saves and then tries an interstitial.
		 */
		@Override
		public void onTopBarAction(TemplateTopBar.Action item) {
			if (item == TemplateTopBar.Action.TOP_SHARE) {
				saveAndShare();
				showInterstitial();
			}

		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Back is handled here only when the text view does not use it itself and the scale
		// handler, if present, does not consume it. It then closes an open panel or asks whether
		// to leave. The method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && (instaTextView == null || (instaTextView != null && !instaTextView.handleBack())) && (scaleHandler == null || !scaleHandler.onKeyDown(keyCode, ev) )) {
			if (panelOpen) {
				clearPanels();
			} else {
				confirmExit();
			}
		}
		return false;
	}

	/**
	 * The sticker selection is released and the canvas invalidated before capture. imageContainer
	 * must already be laid out, since captureView creates a bitmap of its current width and height
	 * and Bitmap.createBitmap rejects zero sizes.
	 */
	private void saveAndShare() {
		templateView.stickerCanvas.releaseSelection();
	    templateView.stickerCanvas.invalidate();
		SharedData.previewBitmap = captureView(imageContainer, imageContainer.getWidth(),imageContainer.getHeight());
		savedBitmap = SharedData.previewBitmap;
		// Saves as JPEG into the app's pictures folder. On success with a non-null URI, the path
		// goes into SharedData.imagePath before ShareActivity starts; the loading dialog is
		// dismissed on both outcomes.
		ImageSaver.save(TemplateCollageActivity.this, SharedData.previewBitmap, SaveLocation.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {

			@Override
			public void onSaveFailed(Exception error) {
				// savedBitmap and SharedData.previewBitmap are the same object, so recycling it on
				// failure recycles the shared bitmap too.
				if (savedBitmap != null && !savedBitmap.isRecycled()) {
					savedBitmap.recycle();
				}
				savedBitmap = null;
				saving = false;
				dismissLoading();
			}

			@Override
			public void onSaved(String path, Uri uri) {
				
				if(uri != null) {
					SharedData.imagePath = path;
					Toast.makeText(TemplateCollageActivity.this, "Photo saved Sucessfully", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(TemplateCollageActivity.this, ShareActivity.class);
					startActivity(intent);
				}

				dismissLoading();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both flags are cleared on every result and set only for result codes 256 and 257.
		this.saveReturned = false;
		this.cropReturned = false;
		if (resultCode == 256) {
			this.cropReturned = true;
		}
		if (resultCode == 257) {
			this.saveReturned = true;
		}
	 // Only a successful pick for request 12345 replaces a photo. A null decode is turned into an
	 // IOException, which is caught and printed, so a failed decode leaves both lists and the view
	 // unchanged.
	 if (resultCode == RESULT_OK && requestCode == 12345) {  
	        try {  
	      	  Bitmap bitmap = PhotoLoader.decode(this, data.getData(), computeImageSize(maxImageSize, photoUris.size()));
	      	  if (bitmap == null) {
	      	      throw new IOException("Cannot decode " + data.getData());
	      	  }
	      	for (int i = 0; i < photoBitmaps.size(); i++) {
         		if (photoBitmaps.get(i) == templateView.getSelBitmap()) {

           			// The picked image replaces both the working slot and the original slot, so a
           			// later Reset goes back to this new photo rather than the first one. It is
           			// decoded at the size from computeImageSize, as the loader does.
           			photoBitmaps.set(i, bitmap);
           			originalPhotoBitmaps.set(i, bitmap);
         			}
	     	}
	        // Uses the same redraw steps as Reset, but the view is given the decoded bitmap
	        // directly.
	        templateView.selectedBitmap = templateView.getSelBitmap();
	        templateView.selectedImage.setImageBitmapWithStatKeep(null);
			templateView.selectedImage.setPictureBitmap(bitmap, false);
			templateView.selectedImage.invalidate();

	        } catch (IOException e) {  
	            e.printStackTrace();
  
	        } 
	    
	}}
	@Override
	public void showFilterBar(RelativeLayout view) {
		try {
			// Panels are cleared first so the filter view is the only child of the panel area.
			// hideFilterBar removes just that view.
			clearPanels();
			subFunctionLayout.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hideFilterBar(RelativeLayout view) {
	
		subFunctionLayout.removeView(view);
	}


	/**
	 * Resizes the template view to the new aspect and rebuilds its layout. With screenWidth 1080
	 * and frameHeight 1400: a scale of 4/3 gives a height of 1440, which is not below 1400, so the
	 * view becomes 1050 x 1400 (1400 / 1.333, rounded). A scale of 0.75 gives 810, so the view
	 * becomes 1080 x 810.
	 */
	public void applyZoom(float scale) {
		try {
			this.zoomScale = scale;
			if (frameHeight > (int) (screenWidth * zoomScale + 0.5f)) {
				
				FrameLayout.LayoutParams templateRl = (FrameLayout.LayoutParams) templateView.getLayoutParams();
	            templateRl.width = screenWidth;
	            templateRl.height = (int) (screenWidth * zoomScale + 0.5f);
	            templateWidth = templateRl.width;
	            templateHeight = templateRl.height;
	           
	        } else {
	        	FrameLayout.LayoutParams templateRl = (FrameLayout.LayoutParams) templateView.getLayoutParams();
	            templateRl.width = (int) (frameHeight / zoomScale + 0.5f);
	            templateRl.height = frameHeight;
	            templateWidth = templateRl.width;
	            templateHeight = templateRl.height;
	          
	        }
			
			// setTemplate takes height before width, unlike setFrame below, which takes width
			// before height.
			templateView.setTemplate((TemplateData) null, templateHeight, templateWidth);
			templateView.setRotationDegree(templateView.getRotationDegree());
			
	        // The frame is re-applied 10 ms later on the main thread, after the setTemplate call
	        // above, and only if a frame has been chosen; the rotation is applied again at both
	        // points.
	        handler.postDelayed(new Runnable() {
	            public void run() {
	                	if (selectedFrame != null) {
	        				templateView.setFrame(selectedFrame, templateWidth, templateHeight);
	        			}
	        			templateView.setRotationDegree(templateView.getRotationDegree());
	            }
	        }, 10);
			
     
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
  
	public ImageView blendCloseButton;
	
	
	@Override
	public void onCommonClicked(int option) {
		try {
			
			// Any shadow slider or sharpen view in the seek bar area is removed first. Each option
			// starts with that area empty, and the shadow slider shows only while option 4 is the
			// latest choice.
			if(shadowSeekBar != null)
			{
			    shadowSeekBar.destroyDrawingCache();
			    seekBarLayout.removeView(shadowSeekBar);
			    shadowSeekBar = null ;	
			}
			if(sharpenView != null)
			{
				sharpenView.destroyDrawingCache();
			    
			    seekBarLayout.removeView(sharpenView);
			    sharpenView = null ;	
			}
			
			
			// Option 0 turns the shadow off and resets the background to white. Option 1 cycles
			// the aspect 1 to 4/3 to 0.75 and back to 1. Option 3 opens the gradient panel, and
			// option 4 turns the shadow on with its slider. Other values only remove the sliders.
			if(option == 0 ) {
				resetShadow();
				showInterstitial() ;
			}
			if( option == 1) // screen zoom in. zoom out.	
			{
			     if(zoomScale == 1) {	
			           applyZoom(1.3333334f);
			        } else if(zoomScale == 1.3333334f) {
					applyZoom(0.75f);
				} else {
					applyZoom(1);
				}
				
			} 
		
			 else if (option == 3) // gradient background.
			{
				showGradientPanel();
			
			} else if (option == 4 ) {
				// shadow.				
				shadowEnabled = true;
				// The slider was removed and nulled above, so a new one is built each time. It
				// runs from 0 to 25 and starts at the last value kept in shadowValue, 10 at first.
				if(shadowSeekBar == null)
				{
					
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
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							shadowValue = progress		;
							templateView.setShadowValue(progress);
						}
					});
									
				}
				
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) shadowSeekBar.getLayoutParams();
				if (rl == null) {
					rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				if (seekBarLayout.indexOfChild(shadowSeekBar) < 0) {
					seekBarLayout.addView(shadowSeekBar, rl);
				}
				
				templateView.setShadow(shadowEnabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * Clears only the flag and resets the background to white; shadowValue is kept for the next
	 * time the shadow is turned on.
	 */
	private void resetShadow() {
		shadowEnabled = false;
		templateView.setShadow(false);
		templateView.setBackgroundColor(Color.WHITE);
	}
	
	protected void showGradientPanel() {
		try {
			// Built once and left in place on later calls. It is removed only by onClose
			// or by clearPanels, which null the field.
			if (gradientView == null) {
				gradientView = new GradientBackgroundView(this, null);
				gradientView.setOnGradientBgChangedListener(new GradientBackgroundView.GradientBgChangedListener() {
					
					@Override
					public void onClose() {
						
						if (gradientView != null) {
						    subFunctionLayout.removeView(gradientView);
							subFunctionLayout.removeView(gradientView);
							gradientView = null;
						}
						
					}

					@Override
					public void onGradientChanged(Sticker item, int pos) {
						if(pos%3 == 0)
						{
							applyGradient(item);
							showInterstitial();
							
						}
						else
	                    applyGradient(item);
						
					}

					private void applyGradient(Sticker item) {
						GradientItem gi = (GradientItem) item;
						templateView.endEditing();
						templateView.setViewGradientBackground(gi.getGradientDrawable());
					}
				});
				
				subFunctionLayout.addView(gradientView);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The positive button only dismisses the dialog and keeps the user here; the negative button
	 * dismisses and finishes the activity.
	 */
	private void confirmExit(){
		AlertDialog.Builder alert=new AlertDialog.Builder(TemplateCollageActivity.this);
		alert.setTitle(getResources().getString(R.string.com_back_title));
		alert.setMessage(getResources().getString(R.string.com_back_message));
		alert.setPositiveButton(getResources().getString(R.string.com_back_canel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		alert.setNegativeButton(getResources().getString(R.string.com_back_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		
	}
	
	
	
	
	/**
	 * Draws the text on a transparent bitmap with about 100 px of spare width and height. Width is
	 * the measured text plus 100.5, truncated, so text measuring 300.2 px gives 400. Height is the
	 * descent plus the ascent's magnitude plus 100.5. The baseline sits at the ascent's magnitude,
	 * so glyphs start at the top edge and the spare space falls on the right and bottom.
	 */
	public Bitmap renderText(String text, float textSize, int textColor, Typeface typeface) {
		Paint mPaintText = new Paint();
	    mPaintText.setTextSize(textSize);
	    mPaintText.setColor (textColor);
	    mPaintText.setTypeface (typeface);
	    mPaintText.setTextAlign(Paint.Align.LEFT);
	    float baseline = -mPaintText.ascent();
	    int width = (int) (mPaintText.measureText(text) + 100.5f);
	    int height = (int) (mPaintText.descent() + baseline + 100.5f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    canvas.drawText(text, 0, baseline, mPaintText);
		return image;
	}
	
	/**
	 * Sizes the output like renderText, then stretches bmp to fill it and draws the text on top.
	 * scaleBitmap recycles bmp, so the caller must not use it afterwards.
	 */
	public Bitmap renderTextOnBitmap(String text, float textSize, int textColor, Typeface typeface, Bitmap bmp) {
		Paint mPaintText = new Paint();
	    mPaintText.setTextSize(textSize);
	    mPaintText.setColor (textColor);
	    mPaintText.setTypeface (typeface);
	    mPaintText.setTextAlign(Paint.Align.LEFT);
	    float baseline = -mPaintText.ascent();
	    int width = (int) (mPaintText.measureText(text) + 100.5f);
	    int height = (int) (mPaintText.descent() + baseline + 100.5f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    Bitmap bmp2 = scaleBitmap(bmp, width, height);
	    canvas.drawBitmap(bmp2, 0, 0, mPaintText);
	    canvas.drawText(text, 0, baseline, mPaintText);
		return image;
	}
	
	 AlertDialog textDialog;
	 TextView textPreview;
	 ImageView colorButton, textIconButton, fontButton,cancelTextButton,doneButton;
	 EditText editText;
	 GridView fontGrid , backgroundGrid;
	 
	 
	 
	 /**
	  * Builds the full-screen text editor dialog. The preview follows the edit field, the font and
	  * background grids set its typeface and background, and Done renders the text to a bitmap for
	  * the template view.
	  */
	 public void showTextDialog() {
		 textDialog = new AlertDialog.Builder(TemplateCollageActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		 LayoutInflater inflater = TemplateCollageActivity.this.getLayoutInflater();
		 View v= inflater.inflate(R.layout.layout_text, null);
	     textDialog.setView(v);
	     // The dialog is shown before its views are looked up, because an AlertDialog installs its
	     // content only when created or shown, and findViewById returns null before that.
	     textDialog.show();

	     
	    
	     final RelativeLayout textControlLayout = (RelativeLayout)textDialog.findViewById(R.id.fg_editor_text_control_rl);
	    
	    
	     WindowManager wm = (WindowManager)TemplateCollageActivity.this.getSystemService(Context.WINDOW_SERVICE);
	     
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
         // The control area takes half the display height and the full width; a 1080 x 1920 px
         // display gives 1080 x 960.
         int h=dm.heightPixels/2;
         int w=dm.widthPixels;
         textControlLayout.getLayoutParams().height=h;
         textControlLayout.getLayoutParams().width=w;
  
			textDialog.show();
	     
		 
		 
		  textPreview = (TextView)textDialog.findViewById(R.id.TextviewName);
		  colorButton = (ImageView)textDialog.findViewById(R.id.tvcolor);
		  textIconButton = (ImageView)textDialog.findViewById(R.id.ivtext);
		  fontGrid = (GridView)textDialog.findViewById(R.id.gridViewFont);
		  backgroundGrid = (GridView)textDialog.findViewById(R.id.gridViewBackground);
		  editText = (EditText)textDialog.findViewById(R.id.edittext);
		  editText.setHintTextColor(Color.WHITE);
		  // The preview starts in the last chosen font and color, kept across dialogs in
		  // EditorState; fontIndex must be a valid index into fontFiles.
		  textPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[EditorState.fontIndex]));
		  final LinearLayout textInputLayout = (LinearLayout)textDialog.findViewById(R.id.edittextlayout);
		  
		  textInputLayout.setVisibility(View.VISIBLE);
		  fontGrid.setVisibility(View.GONE);
		  textPreview = (TextView)textDialog.findViewById(R.id.TextviewName);
		  textPreview.setHintTextColor(Color.WHITE);
		  doneButton = (ImageView)textDialog.findViewById(R.id.action_done);
		  cancelTextButton = (ImageView) textDialog.findViewById(R.id.action_cancel);
		  fontButton = (ImageView)textDialog.findViewById(R.id.ivfont);
		  fontGrid = (GridView)textDialog.findViewById(R.id.gridViewFont);
		  backgroundGrid = (GridView)textDialog.findViewById(R.id.gridViewBackground);
		  backgroundGrid.setVisibility(View.VISIBLE);
		  
		  textPreview.setTextColor(EditorState.textColor);
		  // A selectedBgRes of 0 clears the background. The value is kept on the activity, so the
		  // last choice carries into the next dialog.
		  textPreview.setBackgroundResource(selectedBgRes);
		  
		  FontAdapter fontAdapter = new FontAdapter();
		  BackgroundAdapter bgAdapter = new BackgroundAdapter();

		  fontGrid.setAdapter(fontAdapter);
		  backgroundGrid.setAdapter(bgAdapter);
		  
		  
		  fontButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden while the font grid replaces the input row and background
				// grid.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				backgroundGrid.setVisibility(View.GONE);
				textInputLayout.setVisibility(View.GONE);
				
				fontGrid.setVisibility(View.VISIBLE);
				
			}
		});
		  
		  
		  doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text adds nothing and just closes the dialog. Otherwise, text without a
				// background is rendered at a 400 px text size; with a background, the drawable is
				// decoded and the text is rendered over it at a 300 px text size.
				Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[EditorState.fontIndex]);
				Bitmap bitmapImage; 
				if(textPreview.getText().toString().length() > 0) {
					Log.e("background",""+selectedBgRes);
					if(selectedBgRes == 0) {
						bitmapImage = renderText(textPreview.getText().toString(), 400.0f, EditorState.textColor, typeface);
					} else {
						Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), selectedBgRes);
						bitmapImage = renderTextOnBitmap(textPreview.getText().toString(), 300.0f, EditorState.textColor, typeface, bgBitmap);
					}
					
					
				templateView.addTextBitmap(bitmapImage);
				}
				
				if(textPreview.getText().toString().length() > 0 )
					textDialog.dismiss();
				else {
					textDialog.dismiss();
				}
				
				showInterstitial() ;
			}

		});
		
		  cancelTextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							textDialog.dismiss();
				}
			});
		  
		  
		  colorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showColorPicker() ;
			}
		});
		  
		  
		  editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The preview mirrors the edit field, and Done reads its text from the preview.
				textPreview.setText(editText.getText().toString());
			}
		});
		   
		  
		  
		  textIconButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches back from the font grid to the input row and background grid.
				fontGrid.setVisibility(View.GONE);				
					
				textInputLayout.setVisibility(View.VISIBLE);
				
					
					backgroundGrid.setVisibility(View.VISIBLE);
			}
		});
	 }




	 /**
	  * Opens a flower-style color picker seeded with the current text color. Only the OK callback
	  * acts: it stores the color in EditorState and applies it to the preview's text and hint.
	  */
	 private void showColorPicker(){
		 ColorPicker.create(this)
		   .setTitle("Choose color")
		   .setInitialColor(EditorState.textColor)
		   .setStyle(ColorPickerStyle.Style.FLOWER)
		   .setDensity(12)
		   .setOnColorChanged(new ColorChangeListener() {
		         @Override
		         public void onColorChanged(int color) {
		          
		         }
		   })  
		   .setPositiveButton("ok", new ColorSelectListener() {
		         @Override  
		         public void onColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
		            EditorState.textColor = color;

		        	textPreview.setTextColor(color);	
	            	textPreview.setTextColor(color);
	            	textPreview.setHintTextColor(color);
		            
		            if (allColors == null) {  
		               
		            }  
		            else {  
		                StringBuilder colors = null;  
		               for (Integer eachColor : allColors) {  
		                  if (eachColor != null) {  
		                     if (colors == null) {  
		                        colors = new StringBuilder("Color List:");  
		                     }  
		                     colors.append("\r\n" + "#" + Integer.toHexString(eachColor).toUpperCase());  
		                  }  
		               }
		            }  
		         }  
		   }).setNegativeButton(       "cancel", new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  

		            }  
		         })  
	   .setShowEdit(true)
	   .setEditTextColor(getResources().getColor(android.R.color.holo_blue_bright))
	   .build()
	   .show();  
	 }
	 
	
	

	 /**
	  * One cell per fontFiles entry, each showing the word "Font" in that typeface. A tap sets the
	  * preview typeface and EditorState.fontIndex, which Done reads. A new Typeface is created
	  * from assets on every getView call, since convertView is not reused.
	  */
	 public class FontAdapter extends BaseAdapter {

		    @Override
		    public int getCount() {
		        return fontFiles.length;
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
		    
		
		        LayoutInflater inflater = (LayoutInflater)
		        		TemplateCollageActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     
		       
		        View gridView = inflater.inflate(R.layout.fontlayout, null);

		    	TextView textView = (TextView)gridView.findViewById(R.id.grid_text);
		    	textView.setText("Font");
		    	textView.setTextSize(25);
		    	
		    	
		    	final Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
		    	textView.setTypeface(typeface);
		    	
		    	textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						textPreview.setTypeface(typeface);
						
						EditorState.fontIndex = position;
						
					}
				});
		 
		        return gridView;
		    }
		 
		}
	 
	 
	 /**
	  * One cell per bgResIds entry. Position 0 clears the preview background and stores 0 as
	  * selectedBgRes; any other position stores that drawable's id for Done to decode.
	  */
	 public class BackgroundAdapter extends BaseAdapter {

			@Override
		    public int getCount() {
		        return bgResIds.length;
		    }

		    @Override
		    public Object getItem(int position) {
		        return null;
		    }

		    @Override
		    public long getItemId(int position) {
		        return position;
		    }

		    @SuppressWarnings("deprecation")
			@Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		    
		
		        LayoutInflater inflater = (LayoutInflater)
		        		TemplateCollageActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     
		       
		       
		    	View gridView = inflater.inflate(R.layout.adapter_image_bg, null);

		    	ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_image);
		    	imageView.setImageResource(bgResIds[position]);
		    
		    	imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					if(position == 0) {
					    selectedBgRes = 0;
						textPreview.setBackgroundResource(0);
					} else {
						selectedBgRes = bgResIds[position];
		    		    textPreview.setBackgroundResource(selectedBgRes);

					}
						
						
					}
				});
		 
		        return gridView;
		    }
		 
		}
	 
	 
	 
	 
	 /**
	  * 0 means no background; Done checks for it before decoding anything.
	  */
	 int selectedBgRes = 0;
	 
	 /**
	  * Entry 0 is the "none" icon and is never applied as a background; the rest are offered in
	  * order.
	  */
	 int[] bgResIds = new int[]{R.drawable.ic_none, R.drawable.ground_1 , R.drawable.ground_2 , R.drawable.ground_3, R.drawable.ground_4,R.drawable.ground_5,R.drawable.ground_6
			 ,R.drawable.ground_7,R.drawable.ground_8,R.drawable.ground_9,R.drawable.ground_10,R.drawable.ground_11,R.drawable.ground_12
			 ,R.drawable.ground_13,R.drawable.ground_14,R.drawable.ground_15,R.drawable.ground_16,R.drawable.ground_17,R.drawable.ground_18,R.drawable.ground_19
			 ,R.drawable.ground_20 }; 
     /**
      * Asset font paths, indexed by EditorState.fontIndex and by font grid position, so both must
      * stay within this array.
      */
     String [] fontFiles = new String[]{"1.otf", "2.ttf", "3.ttf", "4.ttf","5.ttf","6.ttf","7.ttf","8.ttf","9.ttf","10.ttf","11.ttf","12.ttf","13.ttf","14.ttf","15.ttf","16.ttf","17.ttf","18.otf"
     ,"19.ttf","20.ttf","21.ttf","22.ttf","23.ttf","24.otf","25.ttf","26.ttf","27.ttf","28.ttf","29.ttf"};
	 

	
	 /**
	  * getAdType returns one of these; initViews reserves extra height for any value except NoAD.
	  */
	 public enum AdType {TopAD, BottomAD, NoAD};

	 /**
	  * Passed to computeImageSize together with the photo count.
	  */
	 int maxImageSize = 960;
	class PhotoLoadListener implements PhotoLoader.ImageLoadCallback {

		@Override
		public void onLoadSuccess(List<Bitmap> photos) {
			// photos becomes the working list as is. The originals are separate mutable copies, so
			// edits committed to photoBitmaps leave them intact for Reset.
			photoBitmaps = photos;
			originalPhotoBitmaps = new ArrayList<Bitmap>();
			
			for(int i=0;i<photoBitmaps.size();i++){
				originalPhotoBitmaps.add(photoBitmaps.get(i).copy(photoBitmaps.get(i).getConfig(),true));

			}

		

			if (photoBitmaps != null && photoBitmaps.size() >= 1) {
				// With a single photo, the TemplateManager is built now from the photo's width and
				// height when those are known. With more photos, initViews already built it from
				// the count alone.
				if(photoBitmaps.size()==1){
					if(photos.get(0)!=null&&photos.get(0).getWidth()>0){
						templateManager = new TemplateManager(TemplateCollageActivity.this, photoBitmaps.size(), photos.get(0).getWidth(),photos.get(0).getHeight());
					}
					else{
					templateManager = new TemplateManager(TemplateCollageActivity.this, photoBitmaps.size());
					}
				}
				// Building the template, opening the template panel and dismissing the loading
				// dialog share one try, so an exception stops the later steps and is only printed.
				try {
				loadTemplateBitmaps();

				showTemplatePanel();
				// The loading dialog is dismissed here and in onLoadFailed, so either outcome
				// closes it.
				dismissLoading();
				} catch(Exception e) {
					e.printStackTrace(); 
				}


			} else {
				Toast.makeText(TemplateCollageActivity.this, "Image is not exist!",
						Toast.LENGTH_LONG).show();
			}

			
		}

		@Override
		public void onLoadFailed() {
			// The loader reports start and failure through these callbacks; the loading dialog is
			// shown on start and dismissed on failure.
			dismissLoading();

		}

		@Override
		public void onLoadStart() {
			showLoading();
		}

	}

	class HintHiddenListener implements TemplateView.HintHideListener {

		@Override
		public void onHideHint(View v, String tag) {
			// The hint text is hidden whenever the template view asks, whatever the tag.
			messageView.setVisibility(View.INVISIBLE);
		}

	}

	class ExchangeHintListener implements TemplateView.HintShowListener {

		@Override
		public void onShowHint(View v, int msgRes, String tag) {
			// The exchange message is set every time but shown only when photoUris is set and does
			// not hold exactly one photo.
			messageView.setText(getString(R.string.exchangeimage));
			if (photoUris != null && photoUris.size() != 1) {
				messageView.setVisibility(View.VISIBLE);
			}

		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		
			// The back arrow uses the same exit confirmation as the back key when no panel is
			// open.
			confirmExit();
		}

	}

	@Override
	protected void onDestroy() {
		// Both ads are destroyed before super.onDestroy; each is checked for null in case setup
		// stopped early.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	// ///////////////////Utilities//////////////////////

	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Stretches the bitmap to exactly newWidth by newHeight with independent x and y factors;
		// 200 x 100 to 400 x 300 uses 2.0 and 3.0. Filtering is off, and the source bitmap is
		// recycled before returning.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		bitmap.recycle();
		return scaledBitmap;
	}

	public static Bitmap captureView(View view, int w, int h) {
		// Renders the view into a new ARGB_8888 bitmap of w by h by calling draw, so it captures
		// what the view paints at its current layout. w and h must be positive.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		view.draw(c);
		return bmp;
	}
	
	
	// Ads
	private AdView bannerAd;
	private InterstitialAd interstitialAd;

	private void initBannerAd() {
    	// The banner is created with the application context and the placement id from resources,
    	// then added to banner_container and loaded at once; errors are only logged.
    	bannerAd = new AdView(this.getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
    	LinearLayout bannerLayout = (LinearLayout)findViewById(R.id.banner_container);
    	bannerLayout.addView(bannerAd);
    	bannerAd.setAdListener(new AdListener() {
			
			@Override
			public void onLoggingImpression(Ad arg0) {
			}
			
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
			}
			
			@Override
			public void onAdLoaded(Ad arg0) {
			}
			
			@Override
			public void onAdClicked(Ad arg0) {
			}
		});
    	bannerAd.loadAd();
    }
    
    private void showInterstitial() {
        // Shows an interstitial only when one has finished loading, so calls made before then do
        // nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
    
    private void initInterstitialAd() {
        // One interstitial is loaded at start, and another is requested each time one is
        // dismissed, so later showInterstitial calls can find a loaded ad.
        interstitialAd = new InterstitialAd(
                this.getApplicationContext(),
                getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad arg0) {
            }

            @Override
            public void onInterstitialDismissed(Ad arg0) {
               interstitialAd.loadAd(); 
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onLoggingImpression(Ad arg0) {
            }

            @Override
            public void onAdLoaded(Ad arg0) {
            }

            @Override
            public void onAdClicked(Ad arg0) {
            }

        });
        interstitialAd.loadAd();
    }

   
}
