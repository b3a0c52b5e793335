/*
 * Chooses the background drawable for a resized photo from whichever of three optional sources has
 * been set. removeFiles passes cleanup only to the blur source, the one of the three with a
 * removeFiles method.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class PhotoBackgroundDrawableData {
    private PhotoTextureDrawableData textureDrawableData;
    private PhotoBlurDrawableData blurDrawableData;
    private PhotoColorDrawableData colorDrawableData;

    public Drawable getDrawable(Context context, Bitmap bitmap){
        Drawable drawable;
        // Colour takes precedence over texture, and texture over blur, when more than one source
        // is set. When none is set, the result is plain white.
        if (colorDrawableData!=null)
            drawable = colorDrawableData.getDrawable();
        else if (textureDrawableData!=null)
            drawable = textureDrawableData.getDrawable(context);
        else if (blurDrawableData!=null)
            drawable = blurDrawableData.getDrawable(context, bitmap);
        else
            drawable = new ColorDrawable(Color.WHITE);
        return drawable;

    }

    public void setTextureDrawableData(PhotoTextureDrawableData textureDrawableData) {
        this.textureDrawableData = textureDrawableData;
    }

    public void setBlurDrawableData(PhotoBlurDrawableData blurDrawableData) {
        this.blurDrawableData = blurDrawableData;
    }

    public void setColorDrawableData(PhotoColorDrawableData colorDrawableData) {
        this.colorDrawableData = colorDrawableData;
    }

    public void removeFiles(){
        if (blurDrawableData!=null)
            blurDrawableData.removeFiles();
    }
}
