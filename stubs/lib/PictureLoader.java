// Facade over Universal Image Loader: the one engine (ImageLoader.getInstance()) and the only
// loader name that is initialised (PhotoBaseApplication).
package lib;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureLoader {

    private static final PictureLoader INSTANCE = new PictureLoader();

    public static PictureLoader getInstance() {
        return INSTANCE;
    }

    /**
     * A configuration already in place (a previous Application in the same process) is destroyed
     * first, so the new one takes effect.
     */
    public void init(PictureLoaderConfig config) {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.destroy();
        }
        loader.init(config.configuration);
    }
}
