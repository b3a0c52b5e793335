/*
 * Requests the filter pack catalogue with a GET to the inherited serverUrl and parses the JSON
 * reply into an HttpResponse of FilterPacks.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import app.filters.JsonConverter;
import app.filters.TypeHolder;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoShopInvokerPhoto extends PhotoBaseInvoker<FilterPacks> {

    public PhotoShopInvokerPhoto(Context context, PhotoApiListener<FilterPacks> listener) {
        super(context, listener);
    }

    public void getList() {
        executeGet(serverUrl, null);
    }
    @Override
    protected HttpResponse<FilterPacks> parseResponse(byte[] responseBytes) {
        // Clearing the inherited context here means that, once a reply has been parsed, this
        // invoker no longer holds a context.
        context = null;
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new ShopTypeToken().getType());
    }

    class ShopTypeToken extends TypeHolder<HttpResponse<FilterPacks>> {
    }
}
