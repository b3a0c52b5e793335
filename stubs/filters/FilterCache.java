// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package filters;

import uilbridge.Engine;

public class FilterCache {

    private static final FilterCache INSTANCE = new FilterCache();

    public static FilterCache getInstance() {
        return INSTANCE;
    }

    public void release() {
        Engine.clearMemoryCache();
    }
}
