/*
 * Collage made of one PhotoImageViewTouchCollage per PhotoViewRect, where each rect gives
 * fractions from 0 to 1 of the square view. The constructor creates the children in array order,
 * so views and viewRects share indices. measureChilds and onLayout scale those fractions to
 * pixels, and updateBorder pads each child. setBitmap only reaches children whose rect is flagged
 * main.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PhotoCollageView2 extends PhotoCollageView {

    /**
     * The default two halves are replaced in the constructor; field initializers run only after
     * the superclass constructor returns.
     */
    private PhotoViewRect[] viewRects = new PhotoViewRect[]{new PhotoViewRect(0f, 0f, 0.5f, 1f, true), new PhotoViewRect(0.5f, 0f, 1f, 1f, false)};
    private List<PhotoImageViewTouchCollage> views = new ArrayList<>();

    public PhotoCollageView2(Context context, PhotoViewRect[] viewRects) {
        super(context);
        this.viewRects = viewRects;
        for (int i = 0; i < viewRects.length; i++) {
            PhotoImageViewTouchCollage imageViewTouch = new PhotoImageViewTouchCollage(getContext());
            imageViewTouch.setViewRect(viewRects[i]);
            views.add(imageViewTouch);
            addView(imageViewTouch);
        }
        postInvalidate();
    }

    /**
     * Outer edges (fraction 0 or 1) get the full border and inner edges get half, so two
     * neighbours add up to one full gap; with a 30 px border, an edge at 0.5 gets 15.
     */
    private int getBorderPercent(float p, int value) {
        return p == 0 || p == 1 ? value : (int) (value / 2);
    }

    @Override
    public void invalidate() {
        // The superclass constructor can call this before views is assigned, hence the null check.
        if (views != null && views.size() > 0) {
            for (PhotoImageViewTouchCollage view : views) {
                if (view != null) {
                    view.invalidate();
                }
            }
        }
        super.invalidate();
    }

    @Override
    public boolean isAllViewsLoaded() {
        for (PhotoImageViewTouchCollage view : views) {
            if (!view.isImageLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void measureChilds(int width, int height) {
        for (int i = 0; i < viewRects.length; i++) {
            RectF rect = viewRects[i].getRect();
            PhotoImageViewTouchCollage v = views.get(i);
            int r = 0;
            int b = 0;
            // Both sizes scale by width, which equals height because the view is measured square;
            // for width 1000 and rect 0.5..1 by 0..1, this gives 500x1000.
            r = (int) (width * rect.right - width * rect.left);
            b = (int) (width * rect.bottom - width * rect.top);
            v.measure(measureExact((float) r), measureExact((float) b));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        // Run first so padding uses the current width, since getBorderWidth and the corner radius
        // depend on getWidth.
        updateBorder();
        for (int i = 0; i < viewRects.length; i++) {
            RectF rect = viewRects[i].getRect();
            PhotoImageViewTouchCollage v = views.get(i);
            // Example: a width of 1000 and a left fraction of 0.5 put the child's left edge at
            // 500.
            int left = (int) (width * rect.left);
            int top = (int) (height * rect.top);
            int right = (int) (width * rect.right);
            int bottom = (int) (height * rect.bottom);
            v.layout(left, top, right, bottom);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        for (int i = 0; i < viewRects.length; i++) {
            PhotoImageViewTouchCollage view = views.get(i);
            // Only main rects receive the bitmap; the other children keep their current image.
            if (viewRects[i].isMain()) {
                view.setBitmap(bitmap);
            }
        }
    }

    @Override
    protected void updateBorder() {
        // viewRects is still null when the superclass constructor reaches this through
        // setBackgroundColor.
        if (viewRects != null) {

            int mBorder = getBorderWidth();
            for (int i = 0; i < viewRects.length; i++) {
                RectF rect = viewRects[i].getRect();
                PhotoImageViewTouchCollage v = views.get(i);


                int padleft = getBorderPercent(rect.left, mBorder);
                int padright = getBorderPercent(rect.right, mBorder);
                int padtop = getBorderPercent(rect.top, mBorder);
                int padbottom = getBorderPercent(rect.bottom, mBorder);
                v.setBorder(padleft, padtop, padright, padbottom);
                // Corner radius is cornersPercent * width / 12, for example 0.5 * 1200 / 12 = 50.
                v.setCorners(getCornersPercent() * getWidth() / 12);
                v.setColor(getColor());
            }
        }
    }

}
