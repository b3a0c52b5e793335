// Facade over android.util.Log: the logger of the outside code in this package.
package app.filters;

import android.util.Log;

public class LogUtils {

    /** Logs msg at the given priority, followed by the throwable's stack trace when there is one. */
    public static void log(final int priority, final String tag, final String msg, final Throwable throwable) {
        Log.println(priority, tag, throwable == null ? msg : msg + '\n' + Log.getStackTraceString(throwable));
    }
}
