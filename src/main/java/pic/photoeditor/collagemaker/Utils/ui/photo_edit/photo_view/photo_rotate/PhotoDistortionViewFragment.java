/*
 * Full-screen panel that previews one adjustable image filter on the editor's bitmap through a
 * GPU-rendered surface. show() connects it to the editor activity and an adjuster, and GPUImage
 * renders the adjuster's filter. Moving the seek bar or the percent scroller passes a fraction to
 * the adjuster and requests a redraw. Apply records a history action from the adjuster's title and
 * the scroller percent, then hands the filtered bitmap back to the activity; on OutOfMemoryError a
 * background task retries at smaller sizes. Cancel, back and a successful apply all go through
 * close(), which detaches the view and sets isCanceled so pending reload work is dropped.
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
import android.widget.SeekBar;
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
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import loader.ImageLoadManager;
import loader.ImageLoadOptions;
import loader.ImageScaleMode;
import loader.TargetSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoDistortionViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PercentScroller.Listener, PhotoIBitmapLoadListener {

    public static final int MAX_ANGLE = 25;
    protected PercentScroller percentScroller;
    protected GLSurfaceView glSurfaceView;
    protected PhotoEditActivity activity;
    /**
     * Checked by onClick; cleared while an apply or reload is in progress so repeated taps can't
     * start a second one.
     */
    protected boolean isClickable = true;
    protected GPUImage gpuImage;
    /**
     * Set by onCancel; the background reload checks it after loading and again before posting its
     * result, and drops the bitmap once the panel is closed.
     */
    private boolean isCanceled = false;
    private View toolbarView, cancelView, applayView, greedViewCenter;
    private ImageView gridView;
    private boolean isGreedVisible;  // default is false
    /**
     * Null until show() assigns it, so seek bar and scroller callbacks before that do nothing.
     */
    private PhotoAdjuster adjuster;
    private SeekBar seekBar;
    private Context context;
    private AdView adview_google;
    private FrameLayout relative_banner_ad;
    public PhotoDistortionViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoDistortionViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDistortionViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void close() {
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a BACK key-down is handled; it closes the panel like the cancel button, and any
        // other key returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                close();
                return true;
            }
        }
        return false;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps don't fall through to views under this overlay.
        return true;
    }

    /**
     * Returns one of the nine values of a 3x3 Matrix by its index in getValues order, e.g. 0 for
     * the x scale.
     */
    private float getValue(Matrix matrix, int v) {
        float[] data = new float[9];
        matrix.getValues(data);
        return data[v];
    }


    /**
     * Requests a native app-install ad; when one arrives, inflates the small banner layout, fills
     * it and replaces whatever the banner container held.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(appInstallAd, adView);

                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);

            }

        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view is registered by id before it is filled; the image view is filled only when
     * the ad has at least one image, and setNativeAd runs last, after all views are registered.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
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
     * Order matters: every findViewById needs the inflated layout, and the listeners need the
     * views found here.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion, this);
        context=getContext();
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // The ad is requested only when Utils reports the device online; an exception from this is
        // caught so the panel is still built.
        try {
            if (Utils.userOnlineOrNot(context)) {

                {

                    AppInstallAdSmall();

                }
            }
        }

        catch (Exception e)
        {

            String erre= String.valueOf(e.getMessage());
        }
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        greedViewCenter = findViewById(R.id.greedViewCenter);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // Starts the seek bar at its midpoint, matching the adjust(0.5) in show(); the change
        // listener is attached later, so this sets no filter value.
        seekBar.setProgress(seekBar.getMax() / 2);

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));

        seekBar.setOnSeekBarChangeListener(this);
        percentScroller.setListener(this);
        // Pressing the preview temporarily shows the image without the filter; see
        // PreviewTouchListener.
        glSurfaceView.setOnTouchListener(new PreviewTouchListener());

    }

    /**
     * Adds the grid toggle button to the activity's header; onCancel removes it again.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }

    // Fits the preview surface and grid overlay to the source bitmap's aspect ratio.
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        // Until a bitmap is set, the children keep their normal measured size.
        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            Bitmap bitmap = gpuImage.getBitmapSrc();
            int mWidth = glSurfaceView.getMeasuredWidth();
            int mHeight = glSurfaceView.getMeasuredHeight();
            int iW = bitmap.getWidth();
            int iH = bitmap.getHeight();
            int w, h;
            // Two candidates: full height with matching width, or full width with matching height;
            // clamping each to the box keeps the one that fits. E.g. a 1000x800 surface and a
            // 2000x1000 bitmap give w=1600 and h=500, clamped to 1000x500.
            w = (int) (mHeight * 1.0 / iH * iW);
            h = (int) (mWidth * 1.0 / iW * iH);

            h = h > mHeight ? mHeight : h;
            w = w > mWidth ? mWidth : w;

            int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            glSurfaceView.measure(wSpec, hSpec);
            // The grid overlay gets the same exact size, so its lines cover only the image area.
            greedViewCenter.measure(wSpec, hSpec);
        }

    }

    protected void onApplay() {
        // Blocks further taps; a successful apply ends in close(), so the flag isn't reset on that
        // path.
        isClickable = false;
        try {
            activity.getHistory().addAction(getAdjustAction());
            activity.setBitmap(gpuImage.getBitmapWithFilterApplied());
            close();
        } catch (OutOfMemoryError e) {
            isClickable = true;
            ImageLoadManager.getInstance().clearMemoryCache();
            PhotoSvgHash.getInstance().getMap().clear();
            pic.photoeditor.collagemaker.Utils.photo_utils.Utils.resycle(activity.getBitmap());
            System.gc();
            isClickable = false;
            new Thread(new ReloadBitmapTask()).start();
        } catch (Throwable e) {
            // Any other failure re-enables taps, logs the error and closes the panel.
            isClickable = true;
            e.printStackTrace();
            close();
        }
    }

    /**
     * The history step: the adjuster's filter title names the effect type that the applyer
     * replays, with the scroller's percent as its value.
     */
    protected PhotoAction getAdjustAction() {
        return new PhotoAdjustAction(adjuster.getFilterTitle(), percentScroller.getPercent(), getContext());
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Pushes the editor's newly loaded bitmap into the preview and calls hideWater to end the
        // wait started by showWater.
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    // Reloads the undo bitmap at shrinking sizes until the filter can be applied without running out of memory.
    class ReloadBitmapTask implements Runnable {


        @Override
        public void run() {
            activity.showWater();
            ImageLoadOptions.Builder optionsBuilder = new ImageLoadOptions.Builder();
            optionsBuilder.cacheInMemory = true;
            optionsBuilder.cacheOnDisk = true;
            optionsBuilder.considerExifParams = true;
            optionsBuilder.scaleMode = ImageScaleMode.EXACTLY;
            ImageLoadOptions imageOptions = optionsBuilder.build();
            Bitmap imageBitmap = null;
            // Divisor for the target size, which is max size * 5 / i. For a max of 1200, i=6 asks
            // for 1000, and each failure shrinks the target, down to 206 at i=29; when i reaches
            // 30 the loop gives up.
            int i = 6;
            while (i < 30) {
                // Frees the bitmap from the previous attempt (null on the first pass) and clears
                // caches before each load.
                pic.photoeditor.collagemaker.Utils.photo_utils.Utils.resycle(imageBitmap);
                ImageLoadManager.getInstance().clearMemoryCache();
                System.gc();
                try {
                    // Reads the activity from the view's context, which must be a
                    // PhotoEditActivity; this local shadows the field.
                    PhotoEditActivity activity = (PhotoEditActivity) PhotoDistortionViewFragment.this.getContext();
                    int target = Utils.getImageMaxSize(getContext()) * 5 / i;
                    imageBitmap = ImageLoadManager.getInstance().loadBitmap(activity.getUndoBitmapUrl(), new TargetSize(target, target), imageOptions);
                    // If the panel was closed while loading, the result is freed and discarded.
                    if (isCanceled) {
                        Utils.resycle(imageBitmap);
                        return;
                    }
                    // A null or recycled load counts as a failed attempt and moves on to a smaller
                    // size.
                    if (imageBitmap == null || imageBitmap.isRecycled()) {
                        i++;
                        continue;
                    }
                    Bitmap filterBitmap = gpuImage.getBitmapWithFilterApplied(imageBitmap);
                    final Bitmap temp = filterBitmap;
                    // The loaded copy is freed only when filtering produced a separate bitmap; if
                    // the filter returned the same object, it must stay alive.
                    if (filterBitmap != imageBitmap && imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    // The result goes to the activity on the main thread, where the cancel flag is
                    // checked again because close() may have run in the meantime.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isCanceled)
                                return;
                            activity.setBitmap(temp);
                            isClickable = true;
                            close();
                        }
                    });
                    return;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ImageLoadManager.getInstance().clearMemoryCache();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                    i++;
                } catch (Throwable throwable) {
                    // Errors other than memory exhaustion end the retries and close the panel on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(new ResetAndCloseRunnable());
                    return;
                }

            }
            // Reached only after every size from i=6 to i=29 failed.
            isClickable = true;
            // The editor's bitmap was recycled above, so it is loaded again from the last step.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
                }
            });
        }

        /**
         * Re-enables taps and closes; it is posted to the main thread because views may only be
         * removed there.
         */
        class ResetAndCloseRunnable implements Runnable {

            @Override
            public void run() {
                isClickable = true;
                close();
            }
        }
    }


    protected void onCancel() {
        // Set first so a running ReloadBitmapTask sees it and drops its result; it is also set
        // after a successful apply, since that path ends in close() too.
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        // Removes the grid toggle that initGridSwitcher put in the header.
        activity.getHeaderLayout().removeView(gridView);
        activity.hideWater();
    }

    @Override
    public void onClick(View v) {
        // While an apply or reload is running, every button is ignored.
        if (!isClickable)
            return;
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

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After a size change, re-sends the editor bitmap to GPUImage so the render matches the
        // new surface. This reads the activity field, so setActivity or show must run before the
        // first layout.
        if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled())
                setBitmap(bitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Turns progress into a fraction from 0 to 1, e.g. progress 50 of max 100 gives 0.5; the
        // seek bar and the percent scroller drive the same adjuster.
        float percent = 1.0f * i / seekBar.getMax();
        if (adjuster != null) {
            adjuster.adjust(percent);
            gpuImage.requestRender();
        }
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void show(PhotoEditActivity activity, PhotoAdjuster adjuster) {
        setActivity(activity);

        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        PhotoDistortionViewFragment.this.setFocusable(true);
        PhotoDistortionViewFragment.this.setFocusableInTouchMode(true);
        PhotoDistortionViewFragment.this.requestFocus();
        // The adjuster is set to 0.5 before its filter is handed to GPUImage; the field is
        // assigned only afterwards, so progress callbacks before this point do nothing.
        adjuster.adjust(0.5);
        gpuImage.setFilter(adjuster.getFilter());
        this.adjuster = adjuster;
        initGridSwitcher(activity);
        // With no bitmap yet, the wait shown by showWater stays until hideWater runs, e.g. from
        // onBitmapLoadedComplete or onCancel.
        if (activity.getBitmap() == null)
            activity.showWater();
    }

    private void switchGreed() {
        // Each tap toggles both the header icon and the grid overlay on the preview; the grid
        // starts hidden.
        isGreedVisible = !isGreedVisible;
        gridView.setImageResource(isGreedVisible ? R.drawable.edit_tool_mask_greed_on : R.drawable.edit_tool_mask_greed_off);
        greedViewCenter.setVisibility(isGreedVisible ? VISIBLE : GONE);
    }

    @Override
    public void onPercentChanged(double percent) {
        // Scroller callback with the same effect as the seek bar; the percent is passed straight
        // to the adjuster.
        if (adjuster != null) {
            adjuster.adjust(percent);
            gpuImage.requestRender();
        }
    }

    // Shows the unfiltered image while the preview is pressed and restores the filter on release.
    class PreviewTouchListener implements OnTouchListener {

        /**
         * The filter active before the press, restored on release; null until the first
         * ACTION_DOWN.
         */
        private GPUImageFilter filterTemp = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                filterTemp = gpuImage.getFilter();
                // A plain GPUImageFilter renders the source unchanged, giving a before view while
                // pressed.
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (filterTemp != null) {
                    gpuImage.setFilter(filterTemp);
                    // Reapplies the scroller's current percent to the restored filter and triggers
                    // the redraw.
                    onPercentChanged(percentScroller.getPercent());
                }
            }
            return true;
        }
    }
}
