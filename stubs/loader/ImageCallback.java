// Facade over Universal Image Loader ImageLoadingListener.
package loader;

public interface ImageCallback extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
