// Stand-in for the Audience Network ad service (part of the host, not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * Has only loadAd and destroy; the SDK's Ad also declares getPlacementId.
 */
public interface Ad {
    void loadAd();

    void destroy();
}
