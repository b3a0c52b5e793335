/*
 * Maps a mask id to a new mask drawable, creating a fresh instance on each call.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import filters.MemoryManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoMaskFactory {
  /**
   * Ids 0, 2, 3, 4 and 5 give path shapes: rectangle, upward triangle, downward triangle, diamond
   * and plus. Ids 1 and 6 to 9 each wrap a bitmap pattern loaded from resources, and any other id
   * gives the plain rectangle.
   */
  public PhotoMaskDrawable getMaskById(int id, Context context) {
    switch (id){
      case 0:
        return new PhotoMaskDrawable();
      case 1:
        return new PhotoMaskDrawableImage(
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_2));
      case 2:
        return new PhotoMaskDrawable2();
      case 3:
        return new PhotoMaskDrawable3();
      case 4:
        return new PhotoMaskDrawable4();
      case 5:
        return new PhotoMaskDrawable5();
      case 6:
        return new PhotoMaskDrawableImage(
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_7));
      case 7:
        return new PhotoMaskDrawableImage(
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_8));
      case 8:
        return new PhotoMaskDrawableImage(
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_9));
      case 9:
        return new PhotoMaskDrawableImage(
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_10));
    }
    // If building the default throws, the MemoryManager cache and the PhotoSvgHash map are cleared
    // and a collection is requested. Creation is then retried once.
    try {
      return new PhotoMaskDrawable();
    } catch (Throwable e) {
      e.printStackTrace();
      MemoryManager.getInstance().clearCache();
      PhotoSvgHash.getInstance().getMap().clear();
      System.gc();
      return new PhotoMaskDrawable();
    }
  }
}
