// Facade over Universal Image Loader StorageUtils (final).
package app.filters;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class att {

    public static File a(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
