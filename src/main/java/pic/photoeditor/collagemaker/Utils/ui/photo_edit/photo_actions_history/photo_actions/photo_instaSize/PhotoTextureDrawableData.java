/*
 * Builds a texture background from an asset SVG or a loaded bitmap. The result is wrapped in a
 * PhotoTextureDrawable that receives the repeat value for both of its count arguments, with plain
 * white used when SVG loading fails.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import lib.ImageLoader;
import lib.ImageLoadingListener;
import lib.ImageOptions;
import lib.SvgAsset;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSvgDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoTextureDrawable;

public class PhotoTextureDrawableData {
    private String uri;
    private int repeat;
    private transient ImageOptions options;

    public PhotoTextureDrawableData() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.cacheInMemory = false;
        builder.cacheOnDisk = false;
        builder.tag = "initialLoadCollage";
        options = builder.build();
        // The defaults are four repeats and an empty URI. An empty URI does not end in svg, so it
        // takes the ImageLoader branch in getDrawable.
        repeat = 4;
        uri = "";
    }

    public PhotoTextureDrawable getDrawable(Context context){
        Drawable drawable = new ColorDrawable(Color.WHITE);
        if (uri.endsWith("svg")) {
            try {
                SvgAsset svgAsset = SvgAsset.load(context.getAssets(), uri.replace("assets://", ""));
                drawable = new PhotoSvgDrawable(svgAsset.getSvg(), svgAsset.getWidth(), svgAsset.getHeight());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            // Every other URI is loaded through ImageLoader with neither memory nor disk caching,
            // and the result is wrapped as a BitmapDrawable.
            drawable = new BitmapDrawable(context.getResources(), ImageLoader.getInstance().load(uri, (ImageLoadingListener) null, options));
        }
        return new PhotoTextureDrawable(repeat, repeat, drawable);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
}
