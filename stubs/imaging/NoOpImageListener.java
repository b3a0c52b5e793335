// Facade over Universal Image Loader SimpleImageLoadingListener.
package imaging;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NoOpImageListener extends SimpleImageLoadingListener {
}
