package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import imageloader.ViewScaleType;

/**
 * Image-loader target for an ImageView with a fixed decode size. A width or height above 0 is
 * reported instead of the view's own, so the image can be decoded before the view is laid out; a
 * given scale type replaces the one taken from the view.
 */
public class ImageViewAwareCenter extends ImageViewAware {

	private final int width;
	private final int height;
	private final ViewScaleType scaleType;

	public ImageViewAwareCenter(ImageView imageView) {
		this(imageView, 0, 0, null);
	}

	public ImageViewAwareCenter(ImageView imageView, int width, int height) {
		this(imageView, width, height, null);
	}

	public ImageViewAwareCenter(ImageView imageView, int width, int height, ViewScaleType scaleType) {
		super(imageView);
		this.width = width;
		this.height = height;
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return width > 0 ? width : super.getWidth();
	}

	@Override
	public int getHeight() {
		return height > 0 ? height : super.getHeight();
	}

	@Override
	public com.nostra13.universalimageloader.core.assist.ViewScaleType getScaleType() {
		if (scaleType != null) {
			return com.nostra13.universalimageloader.core.assist.ViewScaleType.valueOf(scaleType.name());
		}
		return super.getScaleType();
	}
}
