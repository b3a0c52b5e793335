/*
 * Wraps a unit of work so that run() never lets a Throwable escape. Subclasses implement
 * execute(); run() catches anything it throws, prints the stack trace and passes the throwable to
 * LogUtils.log.
 */
package app.filters;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Utility runnable that catches all throwables.
 */
public abstract class SafeRunnable implements Runnable {

    private static final String TAG = "zz";
    PrintStream errorStream;
    PrintWriter errorWriter;

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable throwable) {
            // The stream is used before the writer; with neither set, the trace goes to standard
            // error.
            if (errorStream != null) {
                throwable.printStackTrace(errorStream);
            } else if (errorWriter != null) {
                throwable.printStackTrace(errorWriter);
            } else {
                throwable.printStackTrace();
            }

            // 6 is the error log priority
            LogUtils.log(6, TAG, "", throwable);
        }
    }

    public abstract void execute();
}
