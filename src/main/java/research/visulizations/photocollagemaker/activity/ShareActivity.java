/*
 * Final screen after a collage is saved: it shows SharedData.previewBitmap and sends the file at
 * SharedData.imagePath to WhatsApp, Facebook, Instagram or Twitter, or to any app through a
 * chooser. Each share or home tap also tries to show a preloaded interstitial, and a native ad
 * fills its container when it arrives. onCreate sets a full-screen window, starts both ad loads,
 * wires the buttons and may show a rate dialog. Both ads are destroyed with the activity.
 */
package research.visulizations.photocollagemaker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.R;

import unnamed.PrefsUtils;
import unnamed.RateUsDialog;
import unnamed.SharedData;

public class ShareActivity extends AppCompatActivity {
    ImageView shareImage;
    ImageView whatsappIcon;
    ImageView facebookIcon;
    ImageView instagramIcon;
    ImageView twitterIcon;
    RelativeLayout shareButton;
    /**
     * Kept as a field because the load listener reads its title, body and images once it arrives.
     */
    NativeAd nativeAd;
    LinearLayout nativeAdContainer;
    /**
     * Inflated view holding the native ad; null until the ad has loaded.
     */
    LinearLayout nativeAdView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, or the platform throws; the
        // fullscreen flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_share);

        initNativeAd();
        initInterstitialAd();
        setupButtons();

        showRateDialog();

    }

    private void showRateDialog() {

        // The dialog is built on every creation while the "SetRateUs" preference is missing or
        // false; this class never writes that key, so only other code ends the prompts.
        boolean isShown = PrefsUtils.getBoolean(ShareActivity.this, "SetRateUs", false);
        if (!isShown) {
            new RateUsDialog.Builder(ShareActivity.this).build().show();
        }

    }

    private void setupButtons() {

        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                // Home navigation is issued before the interstitial check, the same order the
                // share buttons use after starting their share intent.
                showInterstitial();
            }

            private void goHome() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, so back from
                // home does not return to this screen or the editor.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ShareActivity.this.finish();
            }
        });

        shareImage = (ImageView) findViewById(R.id.ivshareimage);
        whatsappIcon = (ImageView) findViewById(R.id.sharewhatsapp);
        facebookIcon = (ImageView) findViewById(R.id.share_facebook);
        instagramIcon = (ImageView) findViewById(R.id.share_instagram);
        twitterIcon = (ImageView) findViewById(R.id.share_twitter);
        shareButton = (RelativeLayout) findViewById(R.id.btShare);


        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp();
                showInterstitial();
            }

            private void shareToWhatsapp() {
                // Checked first because startActivity on an intent bound to a package that is not
                // installed would throw ActivityNotFoundException.
                if (isAppInstalled("com.whatsapp")) {
                    Uri uri = Uri.fromFile(new File(SharedData.imagePath));
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/jpeg");
                    // WhatsApp is targeted directly, without a chooser, unlike the other named
                    // apps.
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                } else {
                    Toast.makeText(ShareActivity.this, "Sorry You have No Application Installed", Toast.LENGTH_SHORT).show();
                }
            }

        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
                showInterstitial();
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToInstagram();
                showInterstitial();
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTwitter();
                showInterstitial();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGeneric();
                showInterstitial();
            }
        });

        // The preview bitmap must already be in SharedData when this screen opens; it is not read
        // from the saved file.
        shareImage.setImageBitmap(SharedData.previewBitmap);
    }

    /**
     * Tests for installation through getPackageInfo: the result is discarded, and only a
     * NameNotFoundException makes it false.
     */
    private boolean isAppInstalled(String packageName) {
        boolean isAvailable = true;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Same pattern for Facebook, Instagram and Twitter: the later setType call replaces the
     * earlier "text" type, so the intent goes out as image/jpeg with the file URI, the app name as
     * title and a read grant, limited to the one package.
     */
    private void shareToFacebook() {

        if (isAppInstalled("com.facebook.katana")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text");
            intent.putExtra(Intent.EXTRA_TITLE, "" + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SharedData.imagePath)));
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.facebook.katana");
            // The chooser wraps an intent already limited to one package, so it lists only that
            // app's targets.
            startActivity(Intent.createChooser(intent, "send"));
        } else {
            Toast.makeText(ShareActivity.this, "Sorry You have No Application Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToInstagram() {

        if (isAppInstalled("com.instagram.android")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text");
            intent.putExtra(Intent.EXTRA_TITLE, "" + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SharedData.imagePath)));
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(intent, "send"));
        } else {
            Toast.makeText(ShareActivity.this, "Sorry You have No Application Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToTwitter() {

        if (isAppInstalled("com.twitter.android")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text");
            intent.putExtra(Intent.EXTRA_TITLE, "" + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SharedData.imagePath)));
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.twitter.android");
            startActivity(Intent.createChooser(intent, "send"));
        } else {
            Toast.makeText(ShareActivity.this, "Sorry You have No Application Installed", Toast.LENGTH_SHORT).show();
        }

    }

    private void shareGeneric() {
        Intent i = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(SharedData.imagePath));
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(i, "Share image using"));
    }

    /**
     * The native ad is requested here but rendered only in onAdLoaded; if loading fails, the error
     * is logged and the container stays empty.
     */
    private void initNativeAd() {

        nativeAd = new NativeAd(getApplicationContext(), getResources().getString(R.string.native_fb));

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Native Error:: ", error.getErrorMessage() + " " + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                LayoutInflater inflater = LayoutInflater.from(ShareActivity.this);

                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                // Inflated with attachToRoot false and then added explicitly, so the view is added
                // exactly once.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                ImageView adIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                // The icon is loaded into its ImageView by the SDK helper, while the media view
                // takes the ad object directly.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                // The AdChoices view goes into its own container outside the inflated ad layout.
                AdChoicesView adChoicesView = new AdChoicesView(ShareActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as clickable, so
                // other parts of the container do not trigger the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    /**
     * Does nothing until an ad has loaded, so early taps never wait for one.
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

            // Reloads after dismissal so a later share tap can show an ad again.
            @Override
            public void onInterstitialDismissed(Ad ad) {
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
     * Both ad objects are destroyed before the superclass; the null checks cover onCreate ending
     * before they were created.
     */
    @Override
    protected void onDestroy() {

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

}
