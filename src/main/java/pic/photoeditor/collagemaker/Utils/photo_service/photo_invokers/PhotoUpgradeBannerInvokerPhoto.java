/*
 * Loads upgrade banner data with a GET to a target string obtained from CipherClient.service1()
 * and parses the JSON reply into an HttpResponse of UpgradeBannerModel.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import net.idik.lib.cipher.so.CipherClient;

import app.filters.JsonConverter;
import app.filters.TypeHolder;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;

public class PhotoUpgradeBannerInvokerPhoto extends PhotoBaseInvoker<UpgradeBannerModel> {
    /**
     * Filled once in the constructor and then used unchanged by every getData call.
     */
    public String value_sticker;

    public PhotoUpgradeBannerInvokerPhoto(Context context, PhotoApiListener<UpgradeBannerModel> listener) {
        super(context, listener);
        this.value_sticker = CipherClient.service1();
    }

    public void getData() {
        executeGet(value_sticker, null);
    }
    @Override
    protected HttpResponse<UpgradeBannerModel> parseResponse(byte[] responseBytes) {
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new UpgradeBannerTypeToken().getType());
    }

    class UpgradeBannerTypeToken extends TypeHolder<HttpResponse<UpgradeBannerModel>> {
    }
}
