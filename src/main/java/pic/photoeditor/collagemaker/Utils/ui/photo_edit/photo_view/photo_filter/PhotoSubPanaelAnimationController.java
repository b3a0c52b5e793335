/*
 * Toggles one panel view between shown and hidden with the up_fast and down_fast animations, or
 * switches it at once without animation. An AtomicBoolean holds the intended state: it flips as
 * soon as an animation starts, and each animation's end listener reads it, so a later toggle or
 * forced change made during the animation decides the final visibility.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleAnimationListener;

public class PhotoSubPanaelAnimationController {
    private View view;
    /**
     * Intended state; it differs from the view's actual visibility while a hide animation is
     * running.
     */
    private AtomicBoolean isVisible;

    public PhotoSubPanaelAnimationController(View view) {
        this.view = view;
        isVisible = new AtomicBoolean(false);
    }

    public PhotoSubPanaelAnimationController(View view, boolean isVisible) {
        this.view = view;
        this.isVisible = new AtomicBoolean(isVisible);
    }

    /**
     * A hide keeps the view VISIBLE for the length of the animation and sets GONE at its end only
     * if the flag is still false. Example: hide, then show before the end; the flag is now true,
     * so the end listener leaves the view visible. clearAnimation first stops any animation still
     * running from an earlier toggle.
     */
    private static void switchSubPanel(final View view1, final AtomicBoolean isVisible) {
        view1.clearAnimation();
        if (isVisible.get()) {
            view1.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(view1.getContext(), R.anim.down_fast);
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (!isVisible.get()) {
                        view1.setVisibility(View.GONE);
                    }
                }
            });
            view1.startAnimation(anim);
            isVisible.set(false);
        } else {
            view1.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(view1.getContext(), R.anim.up_fast);
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (isVisible.get()) {
                        view1.setVisibility(View.VISIBLE);
                    }
                }
            });
            view1.startAnimation(anim);
            isVisible.set(true);
        }
    }

    public void switchSubPanel() {
        switchSubPanel(view, isVisible);
    }

    /**
     * Returns the intended state: true right after a show toggle starts and false right after a
     * hide toggle starts.
     */
    public boolean isVisibleVaraible() {
        return isVisible.get();
    }

    /**
     * Returns the actual visibility, which stays true during a hide animation until its end
     * listener runs.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * hideForce and showForce change the flag and the visibility together, with no animation. A
     * cleared animation may still report its end later; its listener then sees the new flag and
     * leaves the view alone.
     */
    public void hideForce() {
        view.clearAnimation();
        isVisible.set(false);
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void showForce() {
        view.clearAnimation();
        isVisible.set(true);
        view.setVisibility(View.VISIBLE);
    }
}
