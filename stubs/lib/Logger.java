// Facade over Universal Image Loader L (final): the loader's log.
package lib;

import com.nostra13.universalimageloader.utils.L;

public class Logger {

    public static void warn(String message) {
        L.w(message);
    }
}
