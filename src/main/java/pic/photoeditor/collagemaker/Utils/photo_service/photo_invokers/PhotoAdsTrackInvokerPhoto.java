/*
 * Reports a single ad identifier to the server's ad.track method. It posts through
 * PhotoBaseInvoker and parses the reply into a Response whose status the listener receives.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import com.google.gson.Gson;
import app.filters.aou;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoAdsTrackInvokerPhoto extends PhotoBaseInvoker<PhotoAdsTrackInvokerPhoto.Response> {

    public static class Response {
        public Boolean status;
    }

    public PhotoAdsTrackInvokerPhoto(Context context, PhotoApiListener<Response> listener) {
        super(context, listener);
    }

    /**
     * The identifier is sent as the only parameter. The call throws IllegalStateException if
     * cancel() was called on this invoker earlier.
     */
    public void send(String ident) {
        RequestParams params = new RequestParams("ident", ident);
        executePost("ad.track", params);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] bytes) {
        return (HttpResponse<Response>) new Gson().fromJson(new String(bytes), new AdsTrackResponseToken().getType());
    }

    class AdsTrackResponseToken extends aou<HttpResponse<Response>> {
    }
}
