// Stand-in for the Google Mobile Ads SDK (not served here): an ad request, a plain holder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
