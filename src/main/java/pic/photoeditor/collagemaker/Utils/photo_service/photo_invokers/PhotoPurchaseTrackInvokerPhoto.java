/*
 * Reports a purchase to the "order.track" endpoint by POST, sending its order id and SKU, and
 * decodes the JSON reply into an HttpResponse that carries a status flag; PhotoBaseInvoker
 * performs the request itself.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import app.filters.JsonConverter;
import app.filters.TypeHolder;
import app.filters.RequestParams;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoPurchaseTrackInvokerPhoto extends PhotoBaseInvoker<PhotoPurchaseTrackInvokerPhoto.Response> {

    public PhotoPurchaseTrackInvokerPhoto(Context context, PhotoApiListener<Response> listener) {
        super(context, listener);
    }
    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBytes) {
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new PurchaseTrackTypeToken().getType());
    }

    public void send(String oid, final String sku) {
        // Both values go into the request as parameters named sku and oid.
        RequestParams params = new RequestParams();
        params.put("sku", sku);
        params.put("oid", oid);

        executePost("order.track", params);
    }

    class PurchaseTrackTypeToken extends TypeHolder<HttpResponse<Response>> {
    }

    public static class Response {
        public Boolean status;
    }
}
