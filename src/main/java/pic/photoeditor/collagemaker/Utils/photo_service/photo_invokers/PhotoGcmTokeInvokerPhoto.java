/*
 * Registers the device's push token with the server by POST and parses a boolean status reply for
 * the listener.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import com.google.gson.Gson;
import app.filters.aou;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoGcmTokeInvokerPhoto extends PhotoBaseInvoker<PhotoGcmTokeInvokerPhoto.Response> {

    public PhotoGcmTokeInvokerPhoto(Context context, PhotoApiListener<Response> listener) {
        super(context, listener);
    }

    public void sendToken(String pushToken) {
        RequestParams params = new RequestParams("token", pushToken);
        params.putFlag("service_id");
        // Because this address starts with http, PhotoBaseInvoker sends the request to serverUrl
        // rather than to the literal address.
        executePost("http://service.example/api/set", params);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        return (HttpResponse<Response>) new Gson().fromJson(new String(responseBody), new GcmTokenResponseToken().getType());
    }

    class GcmTokenResponseToken extends aou<HttpResponse<Response>> {
    }

    public static class Response {
        public Boolean status;
    }
}
