package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

/**
 * Swipe-to-remove for the rows of a list. A row reports its touch-down through
 * onScrollerDispatchTouchEventListener; the activity passes every touch through
 * onRootDispatchTouchEventListener, which moves the row's "TopView" child to the right. Released
 * past a third of its width, or flung to the right, the top view slides out and the listener
 * hears it is hidden; otherwise it slides back. Rows whose PhotoItemWrapper tag is not deletable,
 * or already deleted, do not move.
 */
public class PhotoJBHorizontalSwipe {

	private static final String TAG_TOP_VIEW = "TopView";
	private static final long ANIMATION_DURATION = 200;

	public interface IJBHorizontalSwipe {
		void onReposition(float dragDistance, boolean moveToRight, float velocityX);

		void onTopViewVisibilityChange(View topView, boolean visible);
	}

	public interface IJBHorizontalSwipeAdapter {
		View getSelectedView();
	}

	private final IJBHorizontalSwipe listener;
	private View rowView;
	private View topView;
	private float downRawX, downRawY;
	private boolean isSwiping = false;
	private VelocityTracker velocityTracker;

	public PhotoJBHorizontalSwipe(IJBHorizontalSwipe listener) {
		this.listener = listener;
	}

	/**
	 * Called by a row with each touch it receives; only the touch-down is used, to learn which
	 * row and top view the gesture starts on.
	 */
	public void onScrollerDispatchTouchEventListener(View view, MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || isSwiping) {
			return;
		}
		rowView = view;
		topView = null;
		// The adapter remembers the top view under the finger; it must belong to this row.
		IJBHorizontalSwipeAdapter adapter = findAdapter(view);
		if (adapter != null) {
			View selected = adapter.getSelectedView();
			if (selected != null && selected.getParent() == view) {
				topView = selected;
			}
		}
		if (topView == null) {
			topView = view.findViewWithTag(TAG_TOP_VIEW);
		}
	}

	/**
	 * Called with every touch of the window, before the views see it.
	 */
	public void onRootDispatchTouchEventListener(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				rowView = null;
				topView = null;
				isSwiping = false;
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				if (velocityTracker != null) {
					velocityTracker.clear();
				} else {
					velocityTracker = VelocityTracker.obtain();
				}
				addMovement(event);
				break;
			case MotionEvent.ACTION_MOVE:
				addMovement(event);
				onMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				addMovement(event);
				if (isSwiping) {
					onRelease(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
				}
				isSwiping = false;
				rowView = null;
				topView = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Slides a hidden top view back in; the listener hears it is visible once it is in place.
	 */
	public void showTopView(View view) {
		animateTopView(view, 0, true);
	}

	private void onMove(MotionEvent event) {
		if (topView == null || rowView == null) {
			return;
		}
		float dx = event.getRawX() - downRawX;
		float dy = event.getRawY() - downRawY;
		if (!isSwiping) {
			int touchSlop = ViewConfiguration.get(rowView.getContext()).getScaledTouchSlop();
			if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) && isSwipeable()) {
				isSwiping = true;
				cancelListTouch();
			} else {
				return;
			}
		}
		topView.setX(Math.max(0, dx));
	}

	private void onRelease(boolean canceled) {
		float dx = topView.getX();
		float velocityX = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000);
			velocityX = velocityTracker.getXVelocity();
		}
		int minFling = ViewConfiguration.get(topView.getContext()).getScaledMinimumFlingVelocity();
		boolean hide = !canceled && (dx > topView.getWidth() / 3f || (velocityX > minFling * 8 && dx > 0));
		listener.onReposition(dx, hide, velocityX);
		if (hide) {
			animateTopView(topView, topView.getWidth(), false);
		} else {
			// Back into place: the row was never hidden, so no visibility change is reported.
			topView.animate().x(0).setDuration(ANIMATION_DURATION).setListener(null);
		}
	}

	private void animateTopView(final View view, float x, final boolean visible) {
		view.animate().x(x).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.animate().setListener(null);
				if (!canceled) {
					listener.onTopViewVisibilityChange(view, visible);
				}
			}
		});
	}

	private boolean isSwipeable() {
		Object tag = rowView.getTag();
		if (tag instanceof PhotoItemWrapper) {
			PhotoItemWrapper item = (PhotoItemWrapper) tag;
			return item.deletable && !item.deleted;
		}
		return false;
	}

	// Once the row moves sideways, the list must neither scroll, click nor long-press.
	private void cancelListTouch() {
		ViewParent parent = rowView.getParent();
		if (parent instanceof AbsListView) {
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			((AbsListView) parent).onTouchEvent(cancel);
			cancel.recycle();
			((ViewGroup) parent).requestDisallowInterceptTouchEvent(true);
		}
	}

	private void addMovement(MotionEvent event) {
		if (velocityTracker == null) {
			return;
		}
		// Raw coordinates, since the rows under the finger move with the swipe.
		MotionEvent copy = MotionEvent.obtain(event);
		copy.setLocation(event.getRawX(), event.getRawY());
		velocityTracker.addMovement(copy);
		copy.recycle();
	}

	private static IJBHorizontalSwipeAdapter findAdapter(View row) {
		ViewParent parent = row.getParent();
		if (!(parent instanceof AdapterView)) {
			return null;
		}
		Adapter adapter = ((AdapterView<?>) parent).getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof IJBHorizontalSwipeAdapter ? (IJBHorizontalSwipeAdapter) adapter : null;
	}
}
