// Facade over Universal Image Loader SimpleImageLoadingListener: the engine's onLoadingFailed is
// handed on to the overload taking this package's FailReason.
package lib;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SimpleLoadingListener extends SimpleImageLoadingListener {

    @Override
    public final void onLoadingFailed(String imageUri, View view,
                                      com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        onLoadingFailed(imageUri, view, FailReason.of(failReason));
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
