// Facade over Universal Image Loader IoUtils (final).
package imageloader;

import java.io.Closeable;

public class IoUtils {

    public static void closeSilently(Closeable closeable) {
        com.nostra13.universalimageloader.utils.IoUtils.closeSilently(closeable);
    }
}
