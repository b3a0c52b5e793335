/*
 * Adapts PhotoItemWrapper items for a swipe-to-delete list. Each row is a PhotoCustomListItem
 * whose top view slides aside to reveal a bottom view with an undo button. getView places the top
 * view from the item's deleted flag and arms the undo button via onItemSwiped, and the undo
 * listener clears the flag and has the swipe handler show the top view again. animateRemoval
 * removes an item and, on the next pre-draw, slides the remaining visible rows from their recorded
 * old tops, matching rows by stable ids keyed on each item's toString.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import pic.photoeditor.collagemaker.R;

public abstract class PhotoItemAdapter extends ArrayAdapter<PhotoItemWrapper> implements PhotoJBHorizontalSwipe.IJBHorizontalSwipeAdapter {
	private final String TAG_LOG = "PersonAdapter";
	private final int INVALID_ID = -1;
	private final String TAG_TOP_VIEW = "TopView";
	private final String TAG_BOTTOM_VIEW = "BottomView";

	private List<PhotoItemWrapper> mItems;
	/**
	 * Maps each item's toString to its index in the constructor's list. getItemId reads it, so an
	 * item keeps its id after earlier items are removed, and equal toString values share the last
	 * index.
	 */
	private HashMap<String, Integer> mIDHashMap = new HashMap<String, Integer>();
	private Context mContext;
	private PhotoJBHorizontalSwipe mJBHorizontalSwipe;
	private PhotoItemListViewOrder mListview;
	private IListItemControls mIListItemControls;
	/**
	 * Old top of each visible row, keyed by item id, recorded before a removal and cleared on the
	 * next pre-draw.
	 */
	private HashMap<Long, Integer> mListItemTopPosMap = new HashMap<Long, Integer>();
	private View mSelectedView;
	private static final int MOVE_DURATION = 150;
	private PhotoListViewItemBackground mListViewItemBackground;

	public interface IListItemControls {
		void onUndoClicked(View view);
	}

	public PhotoItemAdapter(Context context, int textViewResourceId,
                            List<PhotoItemWrapper> objects, PhotoJBHorizontalSwipe jbHorizontalSwipe,
                            PhotoItemListViewOrder listView, IListItemControls listItemControls) {
		super(context, textViewResourceId, objects);

		this.mItems = objects;
		this.mContext = context;
		this.mJBHorizontalSwipe = jbHorizontalSwipe;
		this.mIListItemControls = listItemControls;
		this.mListview = listView;
		// The list view's direct parent must be a PhotoListViewItemBackground, or this cast fails.
		this.mListViewItemBackground = (PhotoListViewItemBackground) this.mListview.getParent();

		for (int i = 0; i < objects.size(); ++i)
			mIDHashMap.put(objects.get(i).toString(), i);
	}

	public abstract int getLayoutResId(int position);

	public abstract void bindView(View rowView,
                                     PhotoItemWrapper item, int position,
                                     View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItemWrapper newsData = mItems.get(position);
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A row is inflated only when no recycled view is given, and the subclass picks the
			// layout per position.
			rowView = inflater.inflate(getLayoutResId(position), null);
		}
		PhotoCustomListItem cl = (PhotoCustomListItem) rowView;
		cl.setJBHeaderRef(mJBHorizontalSwipe);
		rowView.setTag(newsData);
		// The swipable top view and the bottom view are looked up by their tags
		View topView = rowView.findViewWithTag(TAG_TOP_VIEW);
		View bottomView = rowView.findViewWithTag(TAG_BOTTOM_VIEW);

		bindView(rowView, newsData, position, convertView, parent);
		topView.setOnTouchListener(onTouchListenerTopView);
		// Recycled rows carry the previous item's offset, so the top view is always reset. A
		// deleted item shows the bottom view fully with the top view pushed right by its own
		// width, and any other item hides it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (newsData.deleted == true) {
				topView.setX(topView.getWidth());
				bottomView.setAlpha(1);
			} else {
				topView.setX(0);
				bottomView.setAlpha(0);
			}

		} else {
			// Without setX and setAlpha, margins of +width and -width shift the top view, and
			// layout is requested on it and up to two parent levels.
			if(newsData.deleted == true) {
				((FrameLayout.LayoutParams)topView.getLayoutParams()).leftMargin = topView.getWidth();
				((FrameLayout.LayoutParams)topView.getLayoutParams()).rightMargin = -topView
						.getWidth();
				topView.setLayoutParams(((FrameLayout.LayoutParams)topView.getLayoutParams()));
				topView.requestLayout();
				topView.getParent().requestLayout();
				((View)topView.getParent()).invalidate();
				if (((View)topView.getParent()).getParent() != null) {
					((View)topView.getParent()).getParent().requestLayout();
					((View)((View)topView.getParent()).getParent()).invalidate();
				}
			} else {
				((FrameLayout.LayoutParams)topView.getLayoutParams()).leftMargin = 0;
				((FrameLayout.LayoutParams)topView.getLayoutParams()).rightMargin = 0;
				topView.setLayoutParams(((FrameLayout.LayoutParams)topView.getLayoutParams()));
				topView.requestLayout();
				topView.getParent().requestLayout();
				((View)topView.getParent()).invalidate();
				if (((View)topView.getParent()).getParent() != null) {
					((View)topView.getParent()).getParent().requestLayout();
					((View)((View)topView.getParent()).getParent()).invalidate();
				}
			}
		}
		// A reused undo button may still be pressed, so it is reset, then enabled only for deleted
		// items.
		PhotoButtonBottomView control1 = (PhotoButtonBottomView) rowView.findViewById(R.id.btnUndo);
		control1.setPressed(false);
		onItemSwiped(newsData, control1);

		return rowView;
	}

	/**
	 * A deleted item's undo button takes touches and clicks; otherwise it ignores motion events
	 * and has no click listener.
	 */
	public void onItemSwiped(PhotoItemWrapper item, PhotoButtonBottomView control) {
		if (item.deleted) {
			control.setIgnoreMotionEvents(false);
			control.setOnClickListener(onUndoClickListener);
		} else {
			control.setIgnoreMotionEvents(true);
			control.setOnClickListener(null);
		}
	}

	/**
	 * Relies on the undo control sitting exactly three levels below the row root, whose tag holds
	 * the item set in getView.
	 */
	private View getItemRootViewFromBottomControl(View bottomControl) {
		return (View) bottomControl.getParent().getParent().getParent();
	}

	public void animateRemoval(final View viewToRemove) {
		// Despite its name, this first holds the removed row's position. If it is the last visible
		// row the background is hidden, otherwise it is shown behind that row.
		int firstVisiblePosition = mListview.getPositionForView(viewToRemove);
		if (firstVisiblePosition == mListview.getLastVisiblePosition()) { // last item
			mListViewItemBackground.hideBackground();
		} else {
			mListViewItemBackground.showBackground(viewToRemove);
		}

		// Snapshots the tops of all other visible rows before the data changes; ids stay with
		// items, so they still match after positions shift.
		firstVisiblePosition = mListview.getFirstVisiblePosition();
		for (int i = 0; i < mListview.getChildCount(); ++i) {
			View child = mListview.getChildAt(i);
			if (child != viewToRemove && child != null) {
				int position = firstVisiblePosition + i;
				long itemId = getItemId(position);
				mListItemTopPosMap.put(itemId, child.getTop());
			}
		}
		int position = mListview.getPositionForView(viewToRemove);
		PhotoItemWrapper item = getItem(position);
		remove(item);

		// From Jelly Bean on the rows animate, and the listener removes itself so it runs for one
		// frame only.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			final ViewTreeObserver observer = this.mListview.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					observer.removeOnPreDrawListener(this);
					// Only the first row that moves gets the end action, so cleanup runs once when
					// its animation finishes.
					boolean firstAnimation = true;
					int firstVisiblePosition = PhotoItemAdapter.this.mListview.getFirstVisiblePosition();
					for (int i = 0; i < PhotoItemAdapter.this.mListview.getChildCount(); ++i) {
						final View child = PhotoItemAdapter.this.mListview.getChildAt(i);
						if (child != null) {
							child.setPressed(false);
							int position = firstVisiblePosition + i;
							long itemId = getItemId(position);
							Integer startTop = mListItemTopPosMap.get(itemId);
							int top = child.getTop();
							// A row with no recorded top was off screen before, so it starts one
							// row height plus divider away. For example, with height 100, divider
							// 2, top 300 and i > 0 it starts at 402, is translated by 102 and
							// slides up to 0 over MOVE_DURATION; at i = 0 it would start from 198.
							if (startTop == null) {
								int childHeight = child.getHeight() + PhotoItemAdapter.this.mListview.getDividerHeight();
								startTop = top + (i > 0 ? childHeight : -childHeight);
								int delta =  startTop - top;
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
									child.setTranslationY(delta);
									child.animate().setDuration(MOVE_DURATION).translationY(0);
								}
								if (firstAnimation) {
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
										child.animate().withEndAction(new Runnable() {
											public void run() {
												mListViewItemBackground.hideBackground();
												mListview.setEnabled(true);
												mListview.externalUpdate();
											}
										});
									} else {
										mListViewItemBackground.hideBackground();
										mListview.setEnabled(true);
										mListview.externalUpdate();
									}

									firstAnimation = false;
								}

							} else {
								// Rows that kept their top are left alone; the others start at
								// their old top and slide to the new one.
								if (startTop != top) {
									int delta = startTop - top;
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
										child.setTranslationY(delta);
										child.animate().setDuration(MOVE_DURATION).translationY(0);
									}
									if (firstAnimation) {
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
											child.animate().withEndAction(new Runnable() {
												public void run() {
													mListViewItemBackground.hideBackground();
													mListview.setEnabled(true);
													mListview.externalUpdate();
												}
											});
										} else {
											mListViewItemBackground.hideBackground();
											mListview.setEnabled(true);
											mListview.externalUpdate();
										}

										firstAnimation = false;
									}

								}
							}
						}
					}
					// This runs whether or not any row moved, and returning true lets this frame
					// draw.
					mListview.setPressed(false);
					mListItemTopPosMap.clear();
					PhotoItemAdapter.this.mListview.externalUpdate();
					return true;
				}
			});

		} else {
			mListViewItemBackground.hideBackground();
			mListview.setEnabled(true);
			mListview.setPressed(false);
			mListItemTopPosMap.clear();
			this.mListview.externalUpdate();
			((PhotoItemAdapter)this.mListview.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= mItems.size()) {
			return INVALID_ID;
		}
		PhotoItemWrapper item = mItems.get(position);
		// Ids are looked up by toString, so they follow items rather than positions, as
		// hasStableIds promises.
		return mIDHashMap.get(item.toString());

	}


	private View.OnClickListener onUndoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			// Notifies the callback first, then clears the item's deleted flag through the row
			// root's tag and lets the swipe handler slide the top view back.
			mIListItemControls.onUndoClicked(view);
			final View rootView = getItemRootViewFromBottomControl(view);
			((PhotoItemWrapper)rootView.getTag()).deleted = false;
			mJBHorizontalSwipe.showTopView(rootView.findViewWithTag(TAG_TOP_VIEW));
		}
	};
	private View.OnTouchListener onTouchListenerTopView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer index bits, and the touched top view is recorded for
			// getSelectedView.
			if ((event.getAction() & MotionEvent.ACTION_MASK)
					== MotionEvent.ACTION_DOWN) {
				mSelectedView = v;
			}
			// Returning false never consumes the event, so the view's other touch handling still
			// runs.
			return false;
		}
	};

}
