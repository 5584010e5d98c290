// Stand-in for the Audience Network ad service (part of the host, not rebuilt): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Both arguments are ignored and nothing appears, whereas the SDK's view shows the
        // AdChoices icon.
        super(context);
    }
}
