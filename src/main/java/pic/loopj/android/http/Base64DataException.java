package pic.loopj.android.http;

import java.io.IOException;

/**
 * Exception class for any errors related to the parsing of Base64 encoded strings.
 */
public class Base64DataException extends IOException {
    /**
     * An IOException, so malformed Base64 is reported through ordinary IO handling.
     */
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
