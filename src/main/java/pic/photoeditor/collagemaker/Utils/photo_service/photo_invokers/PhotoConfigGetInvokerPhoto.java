/*
 * Fetches the app configuration from the server's config.get method by GET and parses the reply
 * into a PhotoConfig for the listener.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import java.util.Date;

import com.google.gson.Gson;
import app.filters.aou;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;

public class PhotoConfigGetInvokerPhoto extends PhotoBaseInvoker<PhotoConfig> {

    public PhotoConfigGetInvokerPhoto(Context context, PhotoApiListener<PhotoConfig> listener) {
        super(context, listener);
    }

    public void getConfig() {
        // Sends the current time in whole seconds as t, so 1500 ms since the epoch becomes 1, and
        // each request carries a fresh value.
        long time = new Date().getTime() / 1000;
        RequestParams params = new RequestParams("t", Long.valueOf(time));
        executeGet("config.get", params);
    }

    @Override
    protected HttpResponse<PhotoConfig> parseResponse(byte[] responseBody) {
        return (HttpResponse<PhotoConfig>) new Gson().fromJson(new String(responseBody), new ConfigGetResponseToken().getType());
    }

    class ConfigGetResponseToken extends aou<HttpResponse<PhotoConfig>> {
    }
}
