// Facade over Universal Image Loader SimpleImageLoadingListener: the engine's onLoadingFailed is
// handed on to the overload taking aso.
package app.filters;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class atn extends SimpleImageLoadingListener {

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadingFailed(imageUri, view, aso.of(failReason));
    }

    public void onLoadingFailed(String imageUri, View view, aso failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
