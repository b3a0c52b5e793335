/*
 * Fetches the latest news item with a parameterless GET to "news.get" and decodes the JSON reply
 * into an HttpResponse holding an id and a URL; PhotoNewsManager uses these two values to decide
 * whether to open the page.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

import android.content.Context;

import app.filters.JsonConverter;
import app.filters.TypeHolder;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.HttpResponse;

public class PhotoNewsInvokerPhoto extends PhotoBaseInvoker<PhotoNewsInvokerPhoto.Responce> {

    public PhotoNewsInvokerPhoto(Context context, PhotoApiListener<Responce> listener) {
        super(context, listener);
    }

    public void getNews() {
        executeGet("news.get", null);
    }

    @Override
    protected HttpResponse<Responce> parseResponse(byte[] responseBytes) {
        return (HttpResponse) new JsonConverter().fromJson(new String(responseBytes), new NewsTypeToken().getType());
    }

    /**
     * Subclassing records HttpResponse<Responce> as the generic superclass in the class file, so
     * getType can report the full type that erasure would otherwise hide.
     */
    class NewsTypeToken extends TypeHolder<HttpResponse<Responce>> {
    }

    public static class Responce {
        /**
         * These fields start at 0 and empty, but PhotoNewsManager still checks for a null id and
         * an empty URL before using them.
         */
        private Integer id = 0;
        private String url = "";

        public Integer getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
