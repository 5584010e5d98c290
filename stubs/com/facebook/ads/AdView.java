// Stand-in for the Audience Network ad service (part of the host, not rebuilt): a banner that
// stays an empty view, because no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Always reports no fill; the SDK's AdView fetches and shows a banner.
        AdError.reportNoFill(this, listener);
    }

    @Override
    public void destroy() {
    }
}
