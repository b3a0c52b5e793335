// Facade over Universal Image Loader under obfuscated names: Glide-style
// a_4(context).a(uri).a(view) request, handed on to displayImage.
package app.filters;

import android.content.Context;
import android.widget.ImageView;

import uilbridge.Request;

public class ja {

    private final Request request = new Request();

    /** with(context) */
    public static ja a_4(Context context) {
        return new ja();
    }

    /** load(uri) */
    public ja a(String uri) {
        request.load(uri);
        return this;
    }

    /** into(view) */
    public void a(ImageView view) {
        request.into(view);
    }
}
