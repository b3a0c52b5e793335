/*
 * Holds one collage window's rectangle together with a flag marking it as the main window; the
 * constructor replaces the default unit rectangle with the given edges.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

import android.graphics.RectF;

/**
 * Описатель одного окна
 */
public class PhotoViewRect {
	private RectF rect = new RectF(0f, 0f, 1f, 1f);
	private boolean isMain = false;
	
	public PhotoViewRect(float left, float top, float right, float bottom, boolean isMain) {
		this.rect = new RectF(left, top, right, bottom);
		this.isMain = isMain;
	}

	
	public RectF getRect() {
		return rect;
	}
	
	public boolean isMain(){
		return isMain;
	}
}
