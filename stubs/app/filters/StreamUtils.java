// Outside code: the stream helper of the app's embedded async HTTP client, over the JDK streams.
package app.filters;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /** Closes the stream, ignoring null and any failure to close. */
    public static void closeQuietly(final Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
