/*
 * Measures the time between successive log calls through one static timestamp: each call builds a
 * message with the milliseconds since the previous call, then resets the timestamp.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

public class Logger {
    private static final String TAG = "PhotoLogger";
    private static long lastTime = System.currentTimeMillis();

    public static void log(String text) {
        logElapsedTime(TAG, text);
    }

    public static void logElapsedTime(String tag, String text) {
        new StringBuilder("(time = ").append(System.currentTimeMillis() - lastTime).append(")").append(text);
        lastTime = System.currentTimeMillis();
    }
}
