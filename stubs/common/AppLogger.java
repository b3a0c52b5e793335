// Facade over Universal Image Loader L (final): the loader's log.
package common;

import com.nostra13.universalimageloader.utils.L;

public class AppLogger {

    public static void logError(String message) {
        L.e(message);
    }

    public static void logWarning(String message) {
        L.w(message);
    }
}
