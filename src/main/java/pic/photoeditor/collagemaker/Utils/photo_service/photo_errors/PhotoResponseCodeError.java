/*
 * IOException subtype that PhotoBaseInvoker reports to its listener when a reply arrives with a
 * status code other than 200.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import java.io.IOException;

public class PhotoResponseCodeError extends IOException {
    public PhotoResponseCodeError(String detailMessage) {
        super(detailMessage);
    }

    public PhotoResponseCodeError(String message, Throwable cause) {
        super(message, cause);
    }

    public PhotoResponseCodeError(Throwable cause) {
        super(cause);
    }
}
