/*
 * Hosts an editing overlay that previews the editor's bitmap through GPUImage with a single
 * GPUImageAnaglifElipsFilter, where a drag on the GL surface sets the filter's start and current
 * points. show must run first: it stores the activity, loads its bitmap, attaches this view to the
 * activity's center view and adds a grid toggle to its header, and later callbacks such as
 * onLayout and onCancel dereference that activity. Apply renders the filtered bitmap into the
 * activity and closes. An OutOfMemoryError hands off to BitmapLoadRetryTask, which reloads the
 * undo image at smaller sizes on a worker thread and posts the result back to the main thread. The
 * cancel button, the back key and each finishing path go through close, which calls onCancel to
 * detach the view and restore the activity's header.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import imageloader.ImageLoadManager;
import imageloader.ImageOptions;
import imageloader.ImageScaleMode;
import imageloader.TargetSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifElipsFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoAnaglifElipseViewFragment extends FrameLayout implements View.OnClickListener, PhotoIBitmapLoadListener {

    public static final int        MAX_ANGLE = 25;
    protected GLSurfaceView        glSurfaceView;
    protected GPUImage             gpuImage;
    protected PhotoEditActivity    activity;
    private   View                 applayView;
    private   Context              context;
    private   FrameLayout          relative_banner_ad;
    private   AdView               adview_google;
    private   View                 cancelView;
    private   View                 greedViewCenter;
    private   View                 toolbarView;
    /**
     * One filter instance for the whole overlay: show installs it and the touch listener moves its
     * points. It is only assigned here, so its points persist between gestures until the next
     * ACTION_DOWN zeroes them.
     */
    private   GPUImageAnaglifElipsFilter filter        = new GPUImageAnaglifElipsFilter();
    private   ImageView            gridView;
    /**
     * Set by onCancel and never cleared. The retry task reads it on its worker thread and again on
     * the main thread, so a bitmap that arrives after the overlay closed is recycled or dropped.
     */
    private   boolean              isCanceled        = false;
    private   boolean              isGreedVisible;
    /**
     * Gate for onClick: onApplay clears it while a render or retry is in progress, and the retry
     * or reset task sets it back.
     */
    protected boolean              isClickable       = true;

    public PhotoAnaglifElipseViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoAnaglifElipseViewFragment(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoAnaglifElipseViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void close() {
        onCancel();
    }

    /**
     * Only the back key's down action is consumed, and it closes the overlay. Any other key
     * returns false here without reaching super.dispatchKeyEvent. show requests focus so that this
     * view receives these events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Reads one of the nine entries of the 3x3 Matrix in row-major order; for example,
     * Matrix.MTRANS_X is index 2.
     */
    private float getValue(Matrix m, int what) {
        float[] values = new float[9];
        m.getValues(values);
        return values[what];
    }

    /**
     * Requests a native app-install ad for the unit id Utils.Native. When it loads, the small
     * banner layout is inflated, filled and swapped in as the only child of relative_banner_ad. A
     * failed load leaves the container as it was.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(ad, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Each asset view is registered with the NativeAppInstallAdView before it is filled, and
     * setNativeAd comes after all of them. The first image is shown only when the ad's image list
     * is non-empty.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Called by all three constructors. It inflates the layout into this view and requests the ad
     * only when Utils.userOnlineOrNot reports a connection; any exception from that step is
     * swallowed. It then hides scrollerID and binds GPUImage to the GL surface with CENTER_INSIDE
     * scaling. No bitmap or filter is set here, because show supplies both.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_anaglif_distortion, this);
        context = getContext();
        relative_banner_ad = findViewById(R.id.relative_banner_ad);
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        findViewById(R.id.scrollerID).setVisibility(INVISIBLE);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        greedViewCenter = findViewById(R.id.greedViewCenter);
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        glSurfaceView.setOnTouchListener(new AnaglifTouchListener());
    }

    /**
     * The toggle is inflated into the activity's header rather than into this view, so onCancel
     * has to remove gridView from the header explicitly.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        gridView = activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }

    /**
     * After the normal measure, the GL surface and the grid overlay are remeasured to the largest
     * box with the bitmap's aspect ratio that fits the measured surface. This happens only once
     * GPUImage holds a source bitmap.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            Bitmap bitmap = gpuImage.getBitmapSrc();
            int width = glSurfaceView.getMeasuredWidth();
            int height = glSurfaceView.getMeasuredHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // imageHeight holds the width that fills the full height, and imageWidth holds the
            // height that fills the full width. Example: a 1000x800 surface and a 2000x1000 bitmap
            // give imageHeight 800/1000*2000 = 1600, clamped to 1000, and imageWidth
            // 1000/2000*1000 = 500, so both children become exactly 1000x500.
            int imageHeight = (int) ((height * 1d / bitmapHeight) * bitmapWidth);
            int imageWidth = (int) ((width * 1d / bitmapWidth) * bitmapHeight);
            if (imageHeight > width) {
                imageHeight = width;
            }
            if (imageWidth > height) {
                imageWidth = height;
            }
            // After the clamps above, both tests always hold, so the available sizes equal the
            // clamped values.
            int availableHeight = height;
            int availableWidth = width;
            if (imageWidth <= height) {
                availableHeight = imageWidth;
            }
            if (imageHeight <= width) {
                availableWidth = imageHeight;
            }
            int widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
            glSurfaceView.measure(widthSpec, heightSpec);
            greedViewCenter.measure(widthSpec, heightSpec);
        }

    }

    /**
     * Clears isClickable, renders, and copies the filtered bitmap into the activity before
     * closing. On OutOfMemoryError it empties the image and SVG caches, recycles the activity's
     * bitmap and starts BitmapLoadRetryTask on a new thread, leaving clicks disabled until that
     * task ends. Any other Throwable re-enables clicks and closes without a further setBitmap
     * call.
     */
    protected void onApplay() {
        isClickable = false;
        try {
            gpuImage.requestRender();
            activity.setBitmap(gpuImage.getBitmapWithFilterApplied());
            close();
        } catch (OutOfMemoryError e) {
            isClickable = true;
            ImageLoadManager.getInstance().clearMemoryCache();
            PhotoSvgHash.getInstance().getMap().clear();
            // Recycling the activity's bitmap here is why the retry task reloads from
            // getUndoBitmapUrl and onLayout skips recycled bitmaps.
            Utils.resycle(activity.getBitmap());
            System.gc();
            isClickable = false;
            new Thread(new BitmapLoadRetryTask()).start();
        } catch (Throwable e) {
            isClickable = true;
            e.printStackTrace();
            close();
        }
    }

    /**
     * Listener callback: pushes the activity's current bitmap into the preview and calls
     * hideWater.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    /**
     * Marks the overlay as canceled so that a running retry drops its result. It detaches this
     * view only when the parent is a ViewGroup, restores the back and share controls, removes the
     * header grid toggle and calls hideWater.
     */
    protected void onCancel() {
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        activity.setBackAndShareVisibility(VISIBLE);
        activity.getHeaderLayout().removeView(gridView);
        activity.hideWater();
    }

    /**
     * Ignored while isClickable is false, so taps during a render or retry do nothing.
     */
    @Override
    public void onClick(View v) {
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                close();
            }
            if (gridView == v) {
                switchGreed();
            }
        }
    }

    /**
     * Reloads the activity's bitmap into GPUImage whenever size or position changes, skipping a
     * null or recycled bitmap such as the one onApplay recycles before retrying.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                setBitmap(bitmap);
            }
        }

    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Entry point, needed before layout, clicks or cancel because they use the stored activity. It
     * hides the activity's back and share controls, takes focus so that dispatchKeyEvent sees the
     * back key, installs the filter and adds the grid toggle. When the activity has no bitmap yet,
     * it calls showWater.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        gpuImage.setFilter(filter);
        initGridSwitcher(activity);
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
    }

    /**
     * isGreedVisible starts false, so the first tap selects the "on" icon and makes
     * greedViewCenter VISIBLE. Each later tap flips both.
     */
    private void switchGreed() {
        isGreedVisible = !isGreedVisible;
        gridView.setImageResource(isGreedVisible ? R.drawable.edit_tool_mask_greed_on
                : R.drawable.edit_tool_mask_greed_off);
        greedViewCenter.setVisibility(isGreedVisible ? VISIBLE : GONE);
    }

    /**
     * Consumes every touch that reaches this view, so nothing passes through to views behind the
     * overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Maps a drag on the GL surface to the filter's two points as fractions of the view size: the
     * touch-down point and the current finger position. Example: on a 1000x500 view, a down at
     * (200,100) and a move to (600,400) give setPosition(0.2, 0.2, 0.6, 0.8).
     */
    class AnaglifTouchListener implements OnTouchListener {

        private int STATE_BOTTOM = 4;
        private int STATE_LEFT = 2;
        private int STATE_NONE = 0;
        private int STATE_RIGHT = 1;
        private int STATE_TOP = 3;
        private float TOUCH_SLOP = 0.03f;
        private float startX = 0;
        private float startY = 0;
        private int state = STATE_NONE;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
                // A new gesture first zeroes the filter's points and renders, clearing the
                // previous drag's points before any move arrives.
                filter.setPosition(0, 0, 0, 0);
                gpuImage.requestRender();
                state = STATE_NONE;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float startXNorm = startX / v.getWidth();
                float startYNorm = startY / v.getHeight();
                float centerXNorm = event.getX() / v.getWidth();
                float centerYNorm = event.getY() / v.getHeight();
                filter.setPosition(startXNorm, startYNorm, centerXNorm, centerYNorm);
                gpuImage.requestRender();
            }

            // Ending the gesture only clears the stored start; the filter keeps the last points
            // set by the drag, and those points are what onApplay renders.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                startX = 0;
                startY = 0;
                state = STATE_NONE;
            }

            return true;
        }

    }

    /**
     * Runs off the main thread. It reloads the undo image at shrinking sizes: maxSize =
     * getImageMaxSize * 5 / divider, with divider from 6 to 29. For a max of 3000 that is 2500 at
     * 6 and 517 at 29. divider grows when the load yields null or a recycled bitmap, and after an
     * OutOfMemoryError once caches are cleared.
     */
    class BitmapLoadRetryTask implements Runnable {

        @Override
        public void run() {
            activity.showWater();
            int divider = 6;
            Bitmap bitmap = null;
            // Exact scaling to the target size, with memory and disk caching and EXIF orientation
            // applied.
            ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
            optionsBuilder.cacheInMemory = true;
            optionsBuilder.cacheOnDisk = true;
            optionsBuilder.considerExifParams = true;
            optionsBuilder.scaleMode = ImageScaleMode.EXACTLY;
            ImageOptions options = optionsBuilder.build();
            while (divider < 30) {
                // Before each attempt, whatever the previous attempt returned is recycled (null on
                // the first pass) and the memory cache is cleared.
                Utils.resycle(bitmap);
                ImageLoadManager.getInstance().clearMemoryCache();
                System.gc();
                try {
                    // The view's context must be the PhotoEditActivity; this local shadows the
                    // activity field.
                    final PhotoEditActivity activity = (PhotoEditActivity) PhotoAnaglifElipseViewFragment.this.getContext();
                    final int maxSize = Utils.getImageMaxSize(PhotoAnaglifElipseViewFragment.this.getContext()) * 5 / divider;
                    bitmap = ImageLoadManager.getInstance().loadBitmapSync(activity.getUndoBitmapUrl(), new TargetSize(maxSize, maxSize), options);
                    if (isCanceled) {
                        Utils.resycle(bitmap);
                        return;
                    } else if (bitmap != null && !bitmap.isRecycled()) {
                        // The source is recycled only when the filtered result is a distinct
                        // object, so temp stays valid in either case.
                        final Bitmap temp = gpuImage.getBitmapWithFilterApplied(bitmap);
                        if (temp != bitmap) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                        // The result is applied on the main thread, and isCanceled is checked
                        // again there because the overlay may have closed while the post was
                        // queued.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            public void run() {
                                if (!isCanceled) {
                                    activity.setBitmap(temp);
                                    isClickable = true;
                                    close();
                                }
                            }
                        });
                        return;
                    } else {
                        divider++;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ImageLoadManager.getInstance().clearMemoryCache();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                    divider++;
                } catch (Throwable e) {
                    new Handler(Looper.getMainLooper()).post(new ResetStateTask());
                    return;
                }
            }
            // Reached only when every size fails: on the main thread, clicks are re-enabled and
            // the overlay closes.
            new Handler(Looper.getMainLooper()).post(new ResetStateTask());
        }

        /**
         * Any unexpected error returns to the main thread, re-enables clicks and closes. The
         * editor's bitmap, recycled before the retries, is loaded again from the last step.
         */
        class ResetStateTask implements Runnable {

            @Override
            public void run() {
                isClickable = true;
                close();
                activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
            }
        }
    }

}
