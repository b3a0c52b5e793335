package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import java.io.IOException;

/**
 * Passed to the listener when the server reports an error with a code other than 0.
 */
public class PhotoResponseError extends IOException {
    private final int code;

    public PhotoResponseError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
