/*
 * Square FrameLayout base for collage layouts that holds the background color, border proportion
 * and corner proportion. Each setter stores its value, calls the updateBorder hook, requests
 * layout and invalidates. Subclasses place children through the measureChilds, updateBorder and
 * setBitmap hooks, which are empty here. createAction snapshots these settings plus every
 * PhotoImageViewTouchCollage child into a PhotoCollageAction, and applay renders the whole view
 * into a square bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import external.DisplayOptions;
import external.ImageCacheManager;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoCollageAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageActionData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoCollageView extends FrameLayout {

    private int color;
    /**
     * Proportion that getBorderWidth converts to pixels relative to the view width.
     */
    private double borderPercent = 0.5;

    protected DisplayOptions displayOptions;

    {
        // Instance initializer; it runs before each constructor body, so displayOptions is set
        // before init. The options cache images in memory and on disk and honour EXIF orientation.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = true;
        displayOptions = builder.build();
    }

    private double cornersPercent;
    private boolean isDirty = false;


    public PhotoCollageView(Context context) {
        super(context);
        // init calls the overridable setBackgroundColor, which reaches updateBorder and invalidate
        // before any subclass fields are assigned.
        init();
    }

    public PhotoCollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoCollageAction createAction() {
        PhotoCollageActionData data = new PhotoCollageActionData();
        data.setBgColor(color);
        data.setCorners(cornersPercent);
        data.setPadding(borderPercent);


        // Only PhotoImageViewTouchCollage children are recorded, in child order; other children
        // are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PhotoImageViewTouchCollage) {
                PhotoImageViewTouchCollage view2 = (PhotoImageViewTouchCollage) view;
                view2.getSelectedUrl();
                PhotoCollageViewData viewData = new PhotoCollageViewData();
                viewData.setChanged(view2.isUriChanged());
                viewData.setUri(view2.getSelectedUrl());
                viewData.setViewRect(view2.getViewRect());
                viewData.setDrawRect01(view2.getDrawRect01());
                data.getViews().add(viewData);
            }
        }


        PhotoCollageAction action = new PhotoCollageAction();
        action.setCollageActionData(data);
        return action;
    }

    public Bitmap applay() {
        return getResultImage();
    }

    public int getBorderWidth() {
        // Example: 0.5 on a 900 px wide view gives 0.5 * 900 * 30 / 450 = 30 px, truncated to an
        // int.
        return (int) (borderPercent * getWidth() * 30.0 / 450);
    }


    public int getColor() {
        return color;
    }

    public double getCornersPercent() {
        return cornersPercent;
    }

    /**
     * Renders at Utils.width_d square. On OutOfMemoryError it clears the image and SVG caches,
     * recycles any partial bitmap and retries at width_d/2, then /3, up to /8, so eight sizes are
     * attempted. Every failure leaves bitmap null or recycled, so running out of attempts always
     * ends in the thrown OutOfMemoryError.
     */
    private Bitmap getResultImage() {
        int size = Utils.width_d;
        Bitmap bitmap = null;
        int i = 2;
        while (i < 10) {
            try {
                // Measuring and laying out at the exact target size first makes children position
                // themselves for the bitmap rather than for the screen; this also changes the
                // view's own current layout.
                measure(measureExact(size), measureExact(size));
                layout(0, 0, size, size);
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                return bitmap;
            } catch (OutOfMemoryError e) {
                // free cached images before retrying with a smaller size
                ImageCacheManager.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                System.gc();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                e.printStackTrace();
                size = Utils.width_d / i;
                i++;
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            throw new OutOfMemoryError("no mem for bitmap size " + size + "x" + size);
        }
        return bitmap;
    }

    /**
     * Must be called off the main thread, because it blocks until the main looper runs the posted
     * draw. The post happens while holding synch, and wait releases it, so the runnable cannot
     * notify before the caller is waiting.
     */
    private Bitmap getResultImage(final int size) {
        final Object synch = new Object();
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        synchronized (synch) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synch) {
                        measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
                        layout(0, 0, size, size);
                        draw(new Canvas(bitmap));
                        synch.notifyAll();
                    }
                }
            });
            try {
                synch.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    protected void init() {
        setBackgroundColor(Color.WHITE);
    }


    /**
     * The base has no image views to check, so it reports false.
     */
    public boolean isAllViewsLoaded() {
        return false;
    }

    public boolean isDirty() {
        return isDirty;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // After the standard child measure, the parent's spec sizes are passed to measureChilds so
        // subclasses can re-measure children by their own rectangles.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        int width = MeasureSpec.getSize(parentWidthMeasureSpec);
        int height = MeasureSpec.getSize(parentHeightMeasureSpec);
        measureChilds(width, height);
    }

    protected void measureChilds(int width, int height) {
    }

    protected int measureExact(float mSize) {
        return MeasureSpec.makeMeasureSpec((int) mSize, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square of the smaller side. For example, 1080x1500 keeps width 1080 and sets
        // height to 1080, while 1200x900 trims width to 900.
        int h = (int) (height * 1.0f + 0.5);
        if (width > h) {
            width = h;
        } else {
            height = (int) (width / 1.0f + 0.5);
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Overrides View.setBackgroundColor so the color is kept for createAction and passed to
     * children by updateBorder.
     */
    public void setBackgroundColor(int color) {
        this.color = color;
        super.setBackgroundColor(color);
        updateBorder();
        requestLayout();
        invalidate();
    }


    public void setBitmap(Bitmap bitmap) {
    }

    protected void updateBorder() {

    }

    public void setBorderProportion(double borderPercent) {
        this.borderPercent = borderPercent;
        updateBorder();
        requestLayout();
        invalidate();
    }

    public void setCorners(double cornersPercent) {
        this.cornersPercent = cornersPercent;
        updateBorder();
        requestLayout();
        invalidate();
    }


    public void clearImages() {

    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }
} // PhotoCollageView
