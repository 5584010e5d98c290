// Stand-in for the Audience Network ad service (part of the host, not rebuilt): no ad ever loads,
// so the ad's texts and icon are empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }

    @Override
    public void destroy() {
    }

    /**
     * These getters always give null, where the SDK gives the loaded ad's texts and icon.
     */
    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Object getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Object image, ImageView view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
