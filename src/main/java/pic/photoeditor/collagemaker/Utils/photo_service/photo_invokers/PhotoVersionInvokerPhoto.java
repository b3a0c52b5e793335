/*
 * Checks for an app update by sending a parameterless GET to "version.check" and decoding the JSON
 * reply into an HttpResponse of VersionUpdate; PhotoBaseInvoker does the sending.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import app.filters.JsonConverter;
import app.filters.TypeHolder;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.VersionUpdate;

public class PhotoVersionInvokerPhoto extends PhotoBaseInvoker<VersionUpdate> {

    public PhotoVersionInvokerPhoto(Context context, PhotoApiListener<VersionUpdate> listener) {
        super(context, listener);
    }

    public void getVersion() {
        executeGet("version.check", null);
    }
    @Override
    protected HttpResponse<VersionUpdate> parseResponse(byte[] responseBytes) {
        // The platform default charset decodes the bytes before the converter reads them.
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new VersionTypeToken().getType());
    }

    class VersionTypeToken extends TypeHolder<HttpResponse<VersionUpdate>> {
    }
}
