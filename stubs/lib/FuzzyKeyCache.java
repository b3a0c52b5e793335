// Facade over Universal Image Loader FuzzyKeyMemoryCache.
package lib;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;

import java.util.Comparator;

public class FuzzyKeyCache extends FuzzyKeyMemoryCache {

    public FuzzyKeyCache(MemoryCache cache, Comparator<String> keyComparator) {
        super(cache, keyComparator);
    }
}
