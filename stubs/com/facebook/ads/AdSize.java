// Stand-in for the Audience Network ad service (part of the host, not rebuilt): no ad ever loads.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
