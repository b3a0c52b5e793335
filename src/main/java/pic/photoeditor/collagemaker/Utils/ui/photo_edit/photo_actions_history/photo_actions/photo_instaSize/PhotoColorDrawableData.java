/*
 * Supplies a solid colour background, white unless setColor changes it, and returns a new
 * ColorDrawable on each call.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class PhotoColorDrawableData {
    private int color;

    public PhotoColorDrawableData() {
        color = Color.WHITE;
    }

    public Drawable getDrawable(){
        return new ColorDrawable(color);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
