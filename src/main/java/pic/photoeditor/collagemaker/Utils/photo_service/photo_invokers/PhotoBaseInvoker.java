/*
 * Base class for the app's server calls. A subclass calls executeGet or executePost with a method
 * name and parameters. This class then builds a fresh HTTP client carrying cookies, a user agent
 * and app headers, and sends the request with itself as the response handler. Replies arrive in
 * onSuccess or onFailure. There a 200 body goes to the subclass's parseResponse, and the outcome
 * becomes either data or a typed error for the one listener. A canceled invoker delivers nothing
 * and refuses new requests.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import net.idik.lib.cipher.so.CipherClient;

import app.filters.biz;
import o.biz$1;
import app.filters.bjb;
import app.filters.bjf;
import app.filters.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoResponseCodeError;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoResponseDataIsNull;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoResponseError;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoResponseIsNull;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoResponseParseError;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public abstract class PhotoBaseInvoker<T> extends bjb {
    /**
     * Shared by every invoker. A request whose address starts with http is sent here instead of to
     * that address.
     */
    public static String serverUrl = CipherClient.flag();
    private static final String TAG = "PhotoBaseInvoker";
    protected Context context;
    private bjf cookieStore;
    private PhotoApiListener<T> listener;
    /**
     * Set by cancel() and never cleared, so a cancelled instance cannot be reused.
     */
    private boolean isCanceled;
    private biz httpClient;
    private static final int TIMEOUT_BASE = 20 * 1000;


    /**
     * Posted to the main looper when offline, so the listener gets the no-connection error later,
     * as with a real reply, with status 0 and no headers or body.
     */
    class NoInternetRunnable implements Runnable {
        @Override
        public void run() {
            PhotoBaseInvoker.this.onFailure(0,null,null,new IOException("no internet connection"));
        }
    }


    public enum RequestType {
        post,
        get,
    }

    public PhotoBaseInvoker(Context context, PhotoApiListener<T> listener) {
        this.context = context;
        this.listener = listener;
        // One cookie store per invoker, attached to each client that getHttpClient builds, so
        // cookies carry across this instance's requests.
        cookieStore = new bjf(context);
    }

    /**
     * Only blocks callbacks and further requests; a request already in flight keeps running until
     * cancelRequest closes the client.
     */
    public void cancel() {
        isCanceled = true;
    }

    /**
     * Shuts down the current client's connections and runs the biz$1 task on a new thread when
     * called from the main thread, or inline otherwise. context is cleared at the end even when
     * closing throws, so this instance must not send further requests.
     */
    public void cancelRequest() {
        try {
            if (httpClient != null) {
                httpClient.httpClient.getConnectionManager().closeExpiredConnections();
                httpClient.httpClient.getConnectionManager().shutdown();
                if (null != context) {
                    final Runnable httpClientHiddenTask = new biz$1(httpClient,
                            context);
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        new Thread(httpClientHiddenTask).start();
                    } else {
                        httpClientHiddenTask.run();
                    }
                }
            }
        } catch (Throwable throwable) {
            // errors while closing are ignored
        }
        context = null;
    }

    private final void execute(
            final String urlArg,
            RequestParams params,
            final RequestType requestType) {
        if (isCanceled) {
            throw new IllegalStateException("Invoker is canceled");
        }

        String url = urlArg;

        TextUtils.isEmpty(url);

        // A null params becomes an empty RequestParams, so the client calls always receive an
        // object.
        if (params == null) {
            params = new RequestParams();
        }

        // Connectivity is checked before any client is built; when offline, nothing is sent.
        if (isOnline()) {
            httpClient = getHttpClient();


            // absolute urls are replaced by the configured server url
            if (url.toLowerCase().startsWith("http")) {
                url = serverUrl;
            }
            if (requestType == RequestType.post) {
                // builds the POST body from the params and sends it
                HttpEntity entity = httpClient.paramsToEntity(params, PhotoBaseInvoker.this);
                // URI.create throws IllegalArgumentException for a string that is not a valid URI,
                // before anything is sent.
                HttpPost post = new HttpPost(URI.create(url).normalize());
                if (entity != null) {
                    post.setEntity(entity);
                }
                httpClient.sendRequest(httpClient.httpClient, httpClient.httpContext, post, PhotoBaseInvoker.this);
            } else if (requestType == RequestType.get) {
                httpClient.get(url, params, PhotoBaseInvoker.this);
            } else {
                throw new IllegalArgumentException("unknown requestType");
            }

        } else {
            new Handler(Looper.getMainLooper()).post(new NoInternetRunnable());
        }
    }

    void executeGet(String urlArg, RequestParams params) {
        execute(urlArg, params, RequestType.get);
    }

    void executePost(String urlArg, RequestParams params) {
        execute(urlArg, params, RequestType.post);
    }

    public Context getContext(){
        return context;
    }

    /**
     * Builds a new client for each request. The user agent follows appName version (Android;
     * Android release; model; WIDTHxHEIGHT; locale); for example, a 1080 by 1920 display gives
     * 1080x1920.
     */
    protected biz getHttpClient() {
        biz client = new biz();
        client.httpContext.setAttribute("http.cookie-store", cookieStore);

        final String appName = context.getString(R.string.app_name_for_useragent);
        final String appVersion = Utils.getApplicationVersion(context);
        final String androidVersion = Build.VERSION.RELEASE;
        final String androidDevice = Build.MODEL;
        Rect window = Utils.getDisplaySize(context);
        String resolution = window.width() + "x" + window.height();

        client.httpClient.getParams().setParameter("http.useragent", String.format
                ("%s %s (Android; Android %s; %s; %s; %s)", appName, appVersion, androidVersion,
                        androidDevice, resolution, Utils.getLocale()));

        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.addHeader("X-App-Id", context.getString(R.string.x_app_id));
        client.addHeader("X-App-Version", appVersion);

        // The stored device id is sent in the uid header of each request.
        String deviceId = new SettingsApp(context).getDeviceId();

        client.addHeader("uid", deviceId);

        // The same 20000 ms is used as the pool wait, socket read and connect timeout.
        client.timeout = TIMEOUT_BASE;
        HttpParams params = client.httpClient.getParams();
        ConnManagerParams.setTimeout(params, client.timeout);
        HttpConnectionParams.setSoTimeout(params, client.timeout);
        // Timeout for initial connection
        HttpConnectionParams.setConnectionTimeout(params, client.timeout);

        return client;
    }

    /**
     * True only when an active network exists and reports itself both connected and available;
     * needs a non-null context.
     */
    private boolean isOnline() {
    final ConnectivityManager cm = (ConnectivityManager) context.getSystemService
            (Context.CONNECTIVITY_SERVICE);
        final NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        return nwInfo != null && nwInfo.isConnected() && nwInfo.isAvailable();
}

    /**
     * Single gate for listener calls: a result is dropped when the invoker is canceled or when no
     * listener was given.
     */
    private void onDataLoad(T data, Throwable throwable) {
        if (!isCanceled) {
            if (listener != null) {
                listener.onDataLoad(data, throwable);
            }
        }
    }

    /**
     * Network failures and the offline case reach the listener with null data and the original
     * throwable.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onDataLoad(null, error);
    }

    /**
     * Checks in order: cancellation, status code, parse result, server error code, then data. The
     * first problem found is the one reported. For example, a 204 reply reports
     * PhotoResponseCodeError "statusCode = 204", and a 200 body with error code 5 reports
     * PhotoResponseError with code 5 together with whatever data it had.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (isCanceled) {
            return;
        }
        if (statusCode != 200) {
            onDataLoad(null, new PhotoResponseCodeError("statusCode = " + statusCode));
        }else {
            HttpResponse<T> response;
            HttpResponse.Error error;
            T data;
            try {
                response = parseResponse(responseBody);
                if (response == null) {
                    onDataLoad(null, new PhotoResponseIsNull("response is null"));
                    return;
                }
                error = response.getError();
                data = response.getData();
            } catch (Throwable e) {
                // Only parsing is inside the try, so a listener Throwable is not caught here.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    onDataLoad(null, new PhotoResponseParseError(e));
                } else {
                    onDataLoad(null, new PhotoResponseParseError(e));
                }
                return;
            }
            // Error code 0 counts as no error, so a reply with code 0 and data is a success.
            if (error != null && error.getCode() != 0) {
                onDataLoad(data, new PhotoResponseError(error.getMessage(), error.getCode()));
            } else if (data == null) {
                onDataLoad(null, new PhotoResponseDataIsNull("Response data is null"));
            } else {
                onDataLoad(data, null);
            }
        }
    }

    /**
     * Turns raw body bytes into the response wrapper. Returning null is reported as
     * PhotoResponseIsNull, and throwing is reported as PhotoResponseParseError.
     */
    protected abstract HttpResponse<T> parseResponse(byte[] responseBody);

}
