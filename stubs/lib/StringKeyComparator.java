// Facade over Universal Image Loader MemoryCacheUtils.createFuzzyKeyComparator(): compares the
// uri part of "uri_WxH" memory cache keys.
package lib;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Comparator;

public class StringKeyComparator implements Comparator<String> {

    private final Comparator<String> comparator = MemoryCacheUtils.createFuzzyKeyComparator();

    @Override
    public int compare(String key1, String key2) {
        return comparator.compare(key1, key2);
    }
}
