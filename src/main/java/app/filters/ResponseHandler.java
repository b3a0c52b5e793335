/*
 * Declares the callbacks an HTTP request uses to report start, byte progress, response, failure
 * with status, headers and body, cancel and finish, plus setters for request headers and URI;
 * getEntity passes one to each entity.
 */
package app.filters;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Callbacks for the progress and result of an HTTP request.
 */
public interface ResponseHandler {

    public boolean getUseSynchronousMode();

    public void sendCancelMessage();

    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void sendResponseMessage(HttpResponse response) throws IOException;

    public void sendFinishMessage();

    public void sendProgressMessage(int bytesWritten, int bytesTotal);

    public void sendStartMessage();

    public void setRequestHeaders(Header[] requestHeaders);

    public void setRequestURI(URI requestURI);
}
