// Facade over Universal Image Loader LruMemoryCache.
package lib;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class LruBitmapCache extends LruMemoryCache {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
}
