// Stand-in for the Google Mobile Ads SDK (not served here): the ad event listener.
package com.google.android.gms.ads;

/**
 * Ad events. The bodies are empty; callers override the ones they need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
