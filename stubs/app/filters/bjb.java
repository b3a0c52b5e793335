// Facade over httpclient 4.5.14: the response handler of the app's embedded async HTTP client,
// under its obfuscated name.
package app.filters;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads the whole body of a response and reports it on the main looper: every response that
 * arrives goes to onSuccess with its status code (the subclass judges the code), a failure to
 * send or read goes to onFailure.
 */
public abstract class bjb implements ResponseHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public boolean getUseSynchronousMode() {
        return false;
    }

    @Override
    public void sendCancelMessage() {
    }

    @Override
    public void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] responseBody,
                                   final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    @Override
    public void sendResponseMessage(final HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        final byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
        final int statusCode = response.getStatusLine().getStatusCode();
        final Header[] headers = response.getAllHeaders();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, body);
            }
        });
    }

    @Override
    public void sendFinishMessage() {
    }

    @Override
    public void sendProgressMessage(final int bytesWritten, final int bytesTotal) {
    }

    @Override
    public void sendStartMessage() {
    }

    @Override
    public void setRequestHeaders(final Header[] requestHeaders) {
    }

    @Override
    public void setRequestURI(final URI requestURI) {
    }
}
