package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

/**
 * The envelope of every server answer: {"error":{"code":0,"message":""},"data":{...}}. Filled by
 * Gson; a code other than 0 is an error.
 */
public class HttpResponse<T> {
    private T data;
    private Error error;

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
