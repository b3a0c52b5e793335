// Facade over Universal Image Loader ImageLoadingListener.
package lib;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
