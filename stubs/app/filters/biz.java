// Facade over httpclient 4.5.14: the app's embedded async HTTP client, under its obfuscated name. It
// resolves a relative method name (e.g. "gmv.track") against PhotoBaseInvoker.serverUrl.
package app.filters;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoBaseInvoker;

/**
 * One DefaultHttpClient with its context and the headers sent on every request. Requests run on a
 * worker thread and report to their handler; a relative URL is resolved against
 * PhotoBaseInvoker.serverUrl.
 */
public class biz {

    /** Daemon workers: a request in flight does not keep the process alive. */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable task) {
            final Thread thread = new Thread(task, "biz-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The context of every request; the caller sets the cookie store on it. */
    public HttpContext httpContext;
    public DefaultHttpClient httpClient;
    /** Timeout in ms. */
    public int timeout = 10 * 1000;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public biz() {
        // A pooled connection manager, so that requests running at the same time may share a client.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        httpContext = new BasicHttpContext();
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
    }

    /** Adds a header to every request sent from now on; the same name again replaces the value. */
    public void addHeader(final String name, final String value) {
        headers.put(name, value);
    }

    /** The request body built from the params, or null after the handler was told of a failure. */
    public HttpEntity paramsToEntity(final RequestParams params, final bjb handler) {
        try {
            return params.getEntity(handler);
        } catch (IOException e) {
            handler.sendFailureMessage(0, null, null, e);
            return null;
        }
    }

    /** Sends a GET with the params as the query string. */
    public void get(final String url, final RequestParams params, final bjb handler) {
        String fullUrl = url;
        if (params != null) {
            final String query = params.getParamString().trim();
            if (!query.isEmpty()) {
                fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
            }
        }
        final HttpGet get;
        try {
            get = new HttpGet(fullUrl);
        } catch (IllegalArgumentException e) {
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        sendRequest(httpClient, httpContext, get, handler);
    }

    /** Sends the request on a worker thread and hands the response or the failure to the handler. */
    public void sendRequest(final DefaultHttpClient client, final HttpContext context, final HttpUriRequest request,
                            final bjb handler) {
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final URI uri = request.getURI();
                    if (!uri.isAbsolute() && request instanceof HttpRequestBase) {
                        ((HttpRequestBase) request).setURI(URI.create(PhotoBaseInvoker.serverUrl).resolve(uri));
                    }
                    handler.setRequestURI(request.getURI());
                    handler.setRequestHeaders(request.getAllHeaders());
                    handler.sendStartMessage();
                    final HttpResponse response = client.execute(request, context);
                    handler.sendResponseMessage(response);
                } catch (Exception e) {
                    // IO failures, and a server URL that cannot be resolved, reach the handler
                    // instead of ending the worker silently.
                    handler.sendFailureMessage(0, null, null, e);
                }
                handler.sendFinishMessage();
            }
        });
    }
}
