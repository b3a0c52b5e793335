// Facade over Universal Image Loader StorageUtils (final).
package app.filters;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CacheStorage {

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
