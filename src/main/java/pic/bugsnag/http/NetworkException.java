/*
 * Checked IOException subtype for network failures; it carries no message or cause.
 */
package pic.bugsnag.http;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException() {
    }
}
