// Facade over Universal Image Loader SimpleImageLoadingListener.
package lib;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadingListenerAdapter extends SimpleImageLoadingListener implements ImageLoadingListener {
}
