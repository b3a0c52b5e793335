// Stand-in for the Google Mobile Ads SDK (not served here): an app-install native ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * No ad is ever loaded here, so the listener is never called and nothing implements the getters.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
