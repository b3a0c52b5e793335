// Facade over Universal Image Loader: Glide-style with(context).load(uri).into(view) request.
package lib;

import android.content.Context;

import uilbridge.Request;

public class ImageRequests {

    public static Request with(Context context) {
        return new Request();
    }
}
