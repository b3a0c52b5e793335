/*
 * Unchecked exception whose message reports a non-200 HTTP status code and the URL that returned
 * it.
 */
package pic.bugsnag.http;

public class BadResponseException extends RuntimeException {
    private int responseCode;
    private String url;

    @Override
    public String getMessage() {
        return String.format("Got non-200 response code (%d) from %s", this.responseCode, this.url);
    }
}
