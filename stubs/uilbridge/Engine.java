// Helper for the image-loader facades: access to the one Universal Image Loader engine
// (ImageLoader.getInstance(), initialised by lib.PictureLoader) shared by every loader name.
package uilbridge;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public final class Engine {

    private Engine() {
    }

    public static ImageLoader loader() {
        return ImageLoader.getInstance();
    }

    /**
     * Clears the memory cache; does nothing while the engine has no configuration yet.
     */
    public static void clearMemoryCache() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }

    /**
     * The engine options behind a facade options object; null gives the configured defaults.
     */
    public static DisplayImageOptions options(Options options) {
        return options == null ? null : options.options;
    }

    /**
     * An image uri as the engine reads it: a bare absolute path gets the file scheme.
     */
    public static String uri(String uri) {
        if (uri != null && uri.startsWith("/")) {
            return "file://" + uri;
        }
        return uri;
    }

    /**
     * Any package's scale enum, mapped by constant name.
     */
    static ImageScaleType imageScaleType(Enum<?> scaleType) {
        return ImageScaleType.valueOf(scaleType.name());
    }

    /**
     * Any package's view scale enum (FIT_INSIDE, CROP), mapped by constant name.
     */
    public static ViewScaleType viewScaleType(Enum<?> scaleType) {
        return scaleType == null ? null : ViewScaleType.valueOf(scaleType.name());
    }
}
