// Facade over Universal Image Loader ImageLoadingListener (a second name).
package lib;

public interface ImageLoadListener extends ImageLoadingListener {
}
