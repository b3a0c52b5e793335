// Facade over Universal Image Loader SimpleImageLoadingListener.
package library;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadingListenerAdapter extends SimpleImageLoadingListener {
}
