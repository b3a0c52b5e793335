/*
 * IOException subtype that PhotoBaseInvoker reports when a reply parses but has no data and no
 * nonzero error code.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import java.io.IOException;

public class PhotoResponseDataIsNull extends IOException {
    public PhotoResponseDataIsNull(String detailMessage) {
        super(detailMessage);
    }

    public PhotoResponseDataIsNull(String message, Throwable cause) {
        super(message, cause);
    }

    public PhotoResponseDataIsNull(Throwable cause) {
        super(cause);
    }
}
