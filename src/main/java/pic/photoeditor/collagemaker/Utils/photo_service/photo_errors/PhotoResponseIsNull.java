/*
 * IOException subtype that PhotoBaseInvoker reports when parsing a 200 reply body gives a null
 * response object.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import java.io.IOException;

public class PhotoResponseIsNull extends IOException {
    public PhotoResponseIsNull(String detailMessage) {
        super(detailMessage);
    }

    public PhotoResponseIsNull(String message, Throwable cause) {
        super(message, cause);
    }

    public PhotoResponseIsNull(Throwable cause) {
        super(cause);
    }
}
