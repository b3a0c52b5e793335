/*
 * A lazily created process-wide singleton holding a weak-keyed map from item asset path to
 * rendered PictureDrawable; the item adapter reads and fills it, and the shop evicts entries on
 * purchase.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.graphics.drawable.PictureDrawable;

import java.util.Map;
import java.util.WeakHashMap;

public class PhotoSvgHash {
	private static PhotoSvgHash instance;

	public static PhotoSvgHash getInstance() {
		if (instance == null)
			instance = new PhotoSvgHash();
		return instance;
	}

	private Map<String, PictureDrawable> map = new WeakHashMap<String, PictureDrawable>();

	public Map<String, PictureDrawable> getMap() {
		return map;
	}
}
