/*
 * Runs a 250 ms animation and passes onScale the ratio of each frame's target, 1 - 2t, to the
 * running product, so the product runs from 1 toward -1. Subclasses override onScale to apply each
 * ratio.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PhotoAnimationScale extends Animation {

	private static final long DURATION = 250;
	private float scaleOld = 1;

	public PhotoAnimationScale() {
		this.setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scale = 1 - (interpolatedTime * 2);

		float val = 1;
		// At t = 0.5 the target is 0, so the ratio becomes 1 rather than 0 and scaleOld never
		// reaches zero.
		if (this.scaleOld != 0) {
			val = scale / this.scaleOld;
		}
		if ((this.scaleOld * val) == 0) {
			val = 1;
		}
		this.scaleOld *= val;
		onScale(val);
	}

	@Override
	public void cancel() {
		super.cancel();
		applyTransformation(1, null);
	}

	public void onScale(float scale) {
	}

}
