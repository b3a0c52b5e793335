/*
 * Lays out two children: child 0, the pager, and child 1, the indicator. The pager gets the
 * largest rectangle with the 1220:1160 aspect that fits, capped at that size and centred. The
 * indicator sits below the pager when the view is taller than wide and to its right otherwise,
 * spanning the matching pager edge. All child measuring happens in onLayout, so at least two
 * children must be present.
 */
package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PhotoProLayout extends ViewGroup {
	/**
	 * Used directly as pixel bounds; they also fix the pager's aspect ratio.
	 */
	private int MAX_PAGER_HEIGNT = 580*2;
	private int MAX_PAGER_WIDTH = 610*2;
	
	public PhotoProLayout(Context context) {
		super(context);
	}

	public PhotoProLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoProLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		int w = r - l;
		// A square view takes the side-by-side branch.
		boolean vertical = (w < h);
		
		View pager = getChildAt(0);
		View indicator = getChildAt(1);
		
		// Mode 0 is UNSPECIFIED, so the indicator reports its natural size in both directions.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
		indicator.measure(widthSpec, widthSpec);
		
		int indicatorWidth = indicator.getMeasuredWidth();
		int indicatorHeight = indicator.getMeasuredHeight();
				
		Rect pagerRect = null;
		Rect indicatorRect = null;
		
		if (vertical){
			pagerRect = calculatePagerSize(w, h - indicatorHeight);
			indicatorRect = new Rect(pagerRect.left, pagerRect.bottom, pagerRect.right, pagerRect.bottom + indicatorHeight);

			measureChild(pager, pagerRect);
			measureChild(indicator, indicatorRect);
			
			pager.layout(pagerRect.left, pagerRect.top, pagerRect.right, pagerRect.bottom);
			indicator.layout(indicatorRect.left, indicatorRect.top, indicatorRect.right, indicatorRect.bottom);
		}else{
			pagerRect = calculatePagerSize(w - indicatorWidth, h);
			indicatorRect = new Rect(pagerRect.right, pagerRect.top, pagerRect.right + indicatorWidth, pagerRect.bottom);
			
			measureChild(pager, pagerRect);
			measureChild(indicator, indicatorRect);
			
			pager.layout(pagerRect.left, pagerRect.top, pagerRect.right, pagerRect.bottom);
			indicator.layout(indicatorRect.left, indicatorRect.top, indicatorRect.right, indicatorRect.bottom);
		}
		
	}
	
	/**
	 * Example: w=1080, h=1700 caps to 1080x1160; fitting 1220x1160 inside gives a scale of about
	 * 0.885, so about 1080x1027 at top 66; dy=(1700-1160)/2=270 gives about (0,336,1080,1363).
	 */
	private Rect calculatePagerSize(int w, int h) {
		int showW = Math.min(w, MAX_PAGER_WIDTH);
		int showH = Math.min(h, MAX_PAGER_HEIGNT);

		RectF showRect = new RectF(0, 0,showW,showH);
		RectF maxRect = new RectF(0, 0,MAX_PAGER_WIDTH,MAX_PAGER_HEIGNT);

		Matrix matrix = new Matrix();
		matrix.setRectToRect(maxRect, showRect, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(maxRect);

		// Casting to int drops the fractional parts of the mapped edges.
		Rect rect = new Rect((int)maxRect.left, (int)maxRect.top, (int)maxRect.right, (int)maxRect.bottom);
		int dx = (w - showW) / 2;
		int dy = (h - showH) / 2;

		// The offsets are positive only when the space exceeds the cap, and they centre the capped
		// area inside the full space.
		if (dx > 0){
			rect.left += dx;
			rect.right += dx;
		}

		if (dy > 0){
			rect.top += dy;
			rect.bottom += dy;
		}

		return rect;
	}

	/**
	 * Forces each child to exactly the rectangle's size before it is laid out there.
	 */
	private void measureChild(View view, Rect rect) {
		view.measure(
				MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
