/*
 * Base photo-picking screen: it loads the device's image albums into a folder list, opens a
 * folder's photos in a PhotoAlbumFragment when tapped, and collects chosen photos in a
 * PhotoChooseBarView whose count is echoed in the header. onCreate sets the layout, starts banner
 * and interstitial ads, then wires the views and starts an image loader whose callback fills the
 * list from SharedData.imageSet. Subclasses call setMaxCount and setPickMode after super.onCreate
 * and override onPhotosSelected to open an editor. Back navigation first closes an open album and
 * returns to the folder list, and only then leaves the screen.
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

import research.visulizations.photocollagemaker.R;
import research.visulizations.photocollagemaker.data.extra.PhotoChooseBarView;

import unnamed.BaseCollageActivity;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImageSet;
import unnamed.LegacyImageLoader;
import unnamed.LoaderConfig;
import unnamed.PhotoAlbumAdapter;
import unnamed.PhotoAlbumFragment;
import unnamed.PhotoItem;
import unnamed.SessionTracker;
import unnamed.SharedData;

public class MultiPhotoSelectorActivity extends BaseCollageActivity implements PhotoAlbumFragment.Callback, PhotoChooseBarView.OnChooseClickListener {
    RelativeLayout backButton;
    TextView okButton;
    PhotoAlbumAdapter adapter;
    PhotoChooseBarView chooseBar;
    FrameLayout container;
    TextView titleText;
    ListView listView;
    /**
     * Created on the first folder tap; afterwards it is only hidden and shown again, never
     * re-created.
     */
    PhotoAlbumFragment albumFragment;
    /**
     * Format string from resources taking two integers: the number of chosen photos, then the
     * maximum.
     */
    String selectedFormat;
    TextView countText;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * Limit shown in the header and given to the choose bar; stays 9 unless a subclass calls
     * setMaxCount.
     */
    int maxCount = 9;
    /**
     * Stored by setPickMode; defaults to 1.
     */
    int pickMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);

        // The layout must be set first because both ad setups and initViews look up views in it.
        initBannerAd();
        initInterstitialAd();
        initViews();
    }

    private void initViews() {
        // Paired with the start and stop calls in onStart and onStop.
        SessionTracker.start();
        listView = (ListView) findViewById(R.id.listView1);
        okButton = (TextView) findViewById(R.id.btOK);
        selectedFormat = getResources().getString(R.string.photo_selected);
        countText = (TextView) findViewById(R.id.tx_middle);
        container = (FrameLayout) findViewById(R.id.container);
        // The header starts at zero chosen out of the default maximum; setMaxCount rewrites it
        // when a subclass changes the limit.
        countText.setText(String.format(selectedFormat, 0, maxCount));
        okButton.setOnClickListener(new OkClickListener());

        // Very old API levels use the legacy loader
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API 10 and below a legacy loader is built with this activity as context, and its
            // callback has nothing to release.
            LegacyImageLoader imageLoader = new LegacyImageLoader(getActivityContext(), new LoaderConfig());
            imageLoader.setListener(new ImagesLoadCallback());
            imageLoader.load();
        } else {
            // Newer platforms use the ImageLoader singleton, which has to be initialised before
            // getInstance; its callback releases it once the albums are shown.
            ImageLoader.init(MultiPhotoSelectorActivity.this, new LoaderConfig());
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.setListener(new ImagesLoadCallbackWithClear());
            imageLoader.load();
        }

        titleText = (TextView) findViewById(R.id.tx_title);
        backButton = (RelativeLayout) findViewById(R.id.btBack);
        backButton.setOnClickListener(new BackClickListener());

        chooseBar = (PhotoChooseBarView) findViewById(R.id.photoChooseBarView1);
        chooseBar.setOnChooseClickListener(this);
        listView.setOnItemClickListener(new ItemClickListener());
    }


    /**
     * Builds a new adapter on each load result; a null set only produces a toast and leaves the
     * list empty.
     */
    private void showImages(ImageSet imageSet) {
        if (imageSet != null) {
            Log.v("lb", String.valueOf(imageSet.getAlbums().size()));
            adapter = new PhotoAlbumAdapter(this);
            if (listView != null) adapter.attachListView(listView);
            adapter.setImageSet(imageSet);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, "No picture!", Toast.LENGTH_SHORT).show();
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onStart() {
        SessionTracker.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        SessionTracker.stop();
        super.onStop();
    }

    /**
     * Uses countText and chooseBar, which initViews assigns during onCreate, so calling it before
     * super.onCreate has run would hit a null reference. Example: setMaxCount(4) formats the
     * header with 0 and 4 and tells the bar to accept four photos.
     */
    public void setMaxCount(int count) {
        countText.setText(String.format(selectedFormat, 0, count));
        chooseBar.setMax(count);
        maxCount = count;
    }

    public void setPickMode(int mode) {
        pickMode = mode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the options menu stays empty.
        return true;
    }

    /**
     * Called by the album fragment for each tapped photo; the bar receives the item and the header
     * is recomputed from the bar's own count. Example: the third photo with a maximum of 9 formats
     * the string with 3 and 9.
     */
    @Override
    public void onPhotoChosen(PhotoItem photoItem, View view) {
        chooseBar.addPhoto(photoItem);
        countText.setText(String.format(selectedFormat, chooseBar.getItemCount(), maxCount));
    }

    /**
     * Empty in this base class; each subclass shown overrides it to forward the URIs to its editor
     * screen.
     */
    @Override
    public void onPhotosSelected(List<Uri> photos) {
    }

    @Override
    public void onPhotosPicked(List<Uri> uris, List<PhotoItem> items) {
    }

    /**
     * Recomputes the header from the bar's current count, for callers that change the selection
     * outside onPhotoChosen.
     */
    @Override
    public void updateCountText() {
        countText.setText(String.format(selectedFormat, chooseBar.getItemCount(), maxCount));
    }

    /**
     * With the folder list visible, back falls through to the default behaviour; otherwise an
     * album is open, and the back button's logic hides it and restores the list.
     */
    @Override
    public void onBackPressed() {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
            super.onBackPressed();
        } else {
            new BackClickListener().onClick(backButton);
        }

    }

    /**
     * The banner is created with the application context and the ID from resources, placed in
     * banner_container, then loaded; errors are only logged.
     */
    private void initBannerAd() {

        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Banner Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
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
     * Shows the interstitial only once it has finished loading, so tapping OK before then simply
     * skips the ad.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void initInterstitialAd() {

        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a new ad after each dismissal so the next showInterstitial call can
                // find one loaded.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Interstitial Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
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


        interstitialAd.loadAd();
    }

    /**
     * Both ads are destroyed before the superclass teardown; the null checks cover onCreate ending
     * before they were assigned.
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

    /**
     * Three cases: with no fragment yet it falls back to onBackPressed; with the fragment hidden
     * and the list showing it closes the screen; with the fragment visible it hides it again and
     * resets the title to the album heading.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (albumFragment == null) {
                onBackPressed();
            } else {
                if (listView.getVisibility() == View.VISIBLE && albumFragment.isHidden()) {
                    finish();
                } else if (!albumFragment.isHidden()) {
                    titleText.setText(getResources().getString(research.visulizations.photocollagemaker.R.string.lib_album));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Reset and re-attached before hiding, matching the same calls
                    // ItemClickListener makes before showing it again.
                    albumFragment.reset();
                    albumFragment.attachContext(MultiPhotoSelectorActivity.this);
                    transaction.hide(albumFragment);
                    transaction.commitAllowingStateLoss();
                    // Brings back the folder list that ItemClickListener hid.
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns a folder's entry as a raw List, which is handed to the fragment
            // as its items.
            List items = (List) adapter.getItem(position);
            // The first tap adds the fragment to the container with setItems(items, false); later
            // taps reuse it, passing true and showing it instead of adding a second one.
            if (albumFragment == null) {
                albumFragment = new PhotoAlbumFragment();
                albumFragment.attachContext(MultiPhotoSelectorActivity.this);
                albumFragment.setCallback(MultiPhotoSelectorActivity.this);
                albumFragment.setItems(items, false);
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved, at the cost of it being lost if the activity is later restored.
                getSupportFragmentManager().beginTransaction()
                        .add(research.visulizations.photocollagemaker.R.id.container, albumFragment).commitAllowingStateLoss();
            } else {
                albumFragment.reset();
                albumFragment.attachContext(MultiPhotoSelectorActivity.this);
                albumFragment.setItems(items, true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(albumFragment);
                transaction.commitAllowingStateLoss();
            }
            // The title switches to the folder name and the list is hidden; onBackPressed and
            // BackClickListener test that visibility to know an album is open.
            titleText.setText(adapter.getFolderName(position));
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the set passed in and reads SharedData.imageSet instead, then hides the loading
     * indicator.
     */
    class ImagesLoadCallback implements ImageLoadListener {
        @Override
        public void onImagesLoaded(ImageSet imageSet) {
            showImages(SharedData.imageSet);
            dismissLoading();
        }
    }

    class ImagesLoadCallbackWithClear implements ImageLoadListener {
        @Override
        public void onImagesLoaded(ImageSet imageSet) {
            showImages(SharedData.imageSet);
            // The release happens after showImages has already read the shared set.
            ImageLoader.release();
            dismissLoading();
        }
    }

    class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The bar's submit runs first, then an interstitial is shown if one is ready.
            chooseBar.submit();
            showInterstitial();
        }
    }

}
