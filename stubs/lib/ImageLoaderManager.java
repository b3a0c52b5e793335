// Facade over Universal Image Loader ImageLoader: resume and memory release on the one engine.
package lib;

import uilbridge.Engine;

public class ImageLoaderManager {

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void resume() {
        Engine.loader().resume();
    }

    /**
     * Clears the memory cache and returns this manager.
     */
    public ImageLoaderManager release() {
        Engine.clearMemoryCache();
        return this;
    }
}
