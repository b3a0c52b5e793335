// Helper for the image-loader facades: the Glide-style with(context).load(..).into(view) request,
// handed on to Universal Image Loader displayImage.
package uilbridge;

import android.widget.ImageView;

public class Request {

    private String uri;

    public Request load(String uri) {
        this.uri = Engine.uri(uri);
        return this;
    }

    public Request load(int drawableId) {
        this.uri = "drawable://" + drawableId;
        return this;
    }

    public void into(ImageView view) {
        Engine.loader().displayImage(uri, view);
    }
}
