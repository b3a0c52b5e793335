/*
 * Sends an order id to the "gmv.track" endpoint by POST, under the parameter name "token", and
 * decodes the JSON reply into an HttpResponse that wraps a single status flag; PhotoBaseInvoker
 * performs the request itself.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import app.filters.JsonConverter;
import app.filters.TypeHolder;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoGvmTrackInvokerPhoto extends PhotoBaseInvoker<PhotoGvmTrackInvokerPhoto.Response> {
    public PhotoGvmTrackInvokerPhoto(Context context, PhotoApiListener<Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBytes) {
        // The bytes are decoded with the platform default charset, and the element type of the raw
        // HttpResponse comes from the GvmTrackTypeToken below.
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new GvmTrackTypeToken().getType());
    }

    public void sendOrderId(String orderId) {
        executePost("gmv.track", new RequestParams("token", orderId));
    }

    class GvmTrackTypeToken extends TypeHolder<HttpResponse<Response>> {
    }

    public static class Response {
        public Boolean status;
    }
}
