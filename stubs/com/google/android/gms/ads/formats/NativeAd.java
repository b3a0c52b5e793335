// Stand-in for the Google Mobile Ads SDK (not served here): base of the native ad formats.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * No native ad is ever loaded here, so nothing implements these.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
