/*
 * Pairs an integer response code with a message field; a response of 0 counts as success and any
 * other value as failure, and toString puts a fixed label before whatever getMessage returns.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

public class IabResult {
    String mMessage;
    int mResponse;
    public IabResult(int response, String message) {
        mResponse = response;

        // the message is inspected but not stored
        if (message != null) {
            message.trim().length();
        }
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
