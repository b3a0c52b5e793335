/*
 * IOException subtype that PhotoBaseInvoker reports when parsing the reply body throws; the
 * original throwable is kept as its cause.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import java.io.IOException;

public class PhotoResponseParseError extends IOException {
    public PhotoResponseParseError(String detailMessage) {
        super(detailMessage);
    }

    public PhotoResponseParseError(String message, Throwable cause) {
        super(message, cause);
    }

    public PhotoResponseParseError(Throwable cause) {
        super(cause);
    }
}
