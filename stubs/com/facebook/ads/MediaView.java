// Stand-in for the Audience Network ad service (part of the host, not rebuilt): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad and stays empty; the SDK's MediaView shows the ad's image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
