// Stand-in for the Facebook Audience Network SDK (not served here): a native banner ad, used only as a field type.
package com.facebook.ads;

public class NativeBannerAd {
}
