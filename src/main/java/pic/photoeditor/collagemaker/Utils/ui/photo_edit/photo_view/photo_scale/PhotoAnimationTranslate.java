/*
 * Animates a move over 250 ms (50 units by default). onTranslate gets only the change since the
 * previous frame, so the deltas a subclass receives add up to the distance covered so far.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PhotoAnimationTranslate extends Animation {

	private static final long DURATION = 250;
	private float distance;
	private float translateOld = 0;

	public PhotoAnimationTranslate() {
		this(50);
	}

	public PhotoAnimationTranslate(float distance) {
		this.distance = distance;
		this.setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		float translate = distance * interpolatedTime;
		float delta = translate - translateOld;
		translateOld = translate;

		onTranslate(delta);
	}

	@Override
	public void cancel() {
		super.cancel();
		// Replays the final frame with t = 1, so the last delta is still delivered and the total
		// reaches the full distance.
		applyTransformation(1, null);
	}

	protected void onTranslate(float translate) {
	}

}
