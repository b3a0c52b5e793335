// Facade over Universal Image Loader SimpleImageLoadingListener: the engine's onLoadingFailed is
// handed on to the overload taking LoadFailReason.
package imageloader;

import android.view.View;

public class ImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

    @Override
    public final void onLoadingFailed(String imageUri, View view,
                                      com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        onLoadingFailed(imageUri, view, LoadFailReason.of(failReason));
    }

    public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
