package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List whose rows are reordered by dragging. A long press lifts the row: a picture of it (the
 * hover cell) follows the finger while the row itself is hidden. When the hover cell's centre
 * passes into the row above or below, the two items swap places in the person list, which is
 * the list the adapter shows. Dragging near the top or bottom edge scrolls the list.
 */
public class PhotoItemListViewOrder extends ListView {

	public interface onDragListener {
		void onDradCellStart();

		void onDradCellEnd();
	}

	public interface IVerticalScrollCallback {
		void onVerticalScroll();
	}

	private static final int SCROLL_STEP_DP = 8;

	private ArrayList<PhotoItemWrapper> personList;
	private onDragListener dragListener;
	private IVerticalScrollCallback verticalScrollCallback;
	private PhotoItemWrapper mobileItem;
	private Bitmap hoverBitmap;
	private final Rect hoverBounds = new Rect();
	private int hoverOriginalTop;
	private int downY = -1;
	private int lastY = -1;
	private boolean isLayoutPending = false;
	private final Paint hoverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int scrollStep;

	public PhotoItemListViewOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoItemListViewOrder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		scrollStep = (int) (SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	/**
	 * The list the adapter shows; dragging reorders it in place.
	 */
	public void setPersonList(ArrayList<PhotoItemWrapper> personList) {
		this.personList = personList;
	}

	public void setDragListener(onDragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setVerticalScrollCallback(IVerticalScrollCallback verticalScrollCallback) {
		this.verticalScrollCallback = verticalScrollCallback;
	}

	/**
	 * True while a row is being dragged.
	 */
	public boolean isHoverCellEnable() {
		return mobileItem != null;
	}

	/**
	 * Shows the rows again after the items changed from outside, for example after a removal.
	 */
	public void externalUpdate() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		invalidate();
	}

	private boolean startDrag(View view, int position) {
		if (personList == null || position < 0 || position >= personList.size() || view == null
				|| view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		try {
			hoverBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(hoverBitmap));
		} catch (Throwable e) {
			e.printStackTrace();
			hoverBitmap = null;
			return false;
		}
		mobileItem = personList.get(position);
		hoverOriginalTop = view.getTop();
		hoverBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		// Without a touch-down seen here, the drag starts from the row's centre.
		if (downY < 0) {
			downY = (view.getTop() + view.getBottom()) / 2;
		}
		lastY = downY;
		view.setVisibility(View.INVISIBLE);
		if (dragListener != null) {
			dragListener.onDradCellStart();
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = (int) event.getY();
		}
		if (isHoverCellEnable()) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isHoverCellEnable()) {
					lastY = (int) event.getY();
					moveHoverCell();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isHoverCellEnable()) {
					endDrag();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void moveHoverCell() {
		hoverBounds.offsetTo(hoverBounds.left, hoverOriginalTop + lastY - downY);
		invalidate();
		if (!isLayoutPending) {
			swapIfCrossed();
		}
		scrollIfAtEdge();
	}

	// Swaps the dragged item with a neighbour whose area the hover cell's centre has entered.
	private void swapIfCrossed() {
		int position = personList.indexOf(mobileItem);
		if (position < 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		View above = position - 1 >= first ? getChildAt(position - 1 - first) : null;
		View below = getChildAt(position + 1 - first);
		int center = hoverBounds.centerY();
		int target = -1;
		if (below != null && position + 1 < personList.size() && center > below.getTop()) {
			target = position + 1;
		} else if (above != null && center < above.getBottom()) {
			target = position - 1;
		}
		if (target < 0) {
			return;
		}
		Collections.swap(personList, position, target);
		// The rows are bound again on the next layout; until then the children still show the
		// old order, so no further swap is checked.
		isLayoutPending = true;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	private void scrollIfAtEdge() {
		int distance = 0;
		if (hoverBounds.top < 0) {
			distance = -scrollStep;
		} else if (hoverBounds.bottom > getHeight()) {
			distance = scrollStep;
		}
		if (distance != 0) {
			smoothScrollBy(distance, 0);
			if (verticalScrollCallback != null) {
				verticalScrollCallback.onVerticalScroll();
			}
		}
	}

	private void endDrag() {
		mobileItem = null;
		if (hoverBitmap != null) {
			hoverBitmap.recycle();
			hoverBitmap = null;
		}
		downY = -1;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
		if (dragListener != null) {
			dragListener.onDradCellEnd();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		isLayoutPending = false;
		// The row that now shows the dragged item stays hidden under the hover cell.
		if (isHoverCellEnable()) {
			int first = getFirstVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				Object item = getItemAtPosition(first + i);
				getChildAt(i).setVisibility(item == mobileItem ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverBitmap != null && !hoverBitmap.isRecycled()) {
			canvas.drawBitmap(hoverBitmap, null, hoverBounds, hoverPaint);
		}
	}
}
