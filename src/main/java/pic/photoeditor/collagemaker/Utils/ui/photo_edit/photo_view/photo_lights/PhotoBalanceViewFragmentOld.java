/*
 * Shows a full-screen color balance editor over the photo. A scroller sets a red, green or blue
 * offset, and each offset becomes a two-point tone curve in a GPU filter that previews live on a
 * GL surface. Applying runs the same curves as a history action on a background thread, then posts
 * the result back to the activity on the main thread. If that runs out of memory, it reloads the
 * undo image at shrinking sizes. Closing and applying both route through CachedGlApply, and a
 * small native app-install ad is loaded into a banner slot when the device is online.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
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
import android.widget.LinearLayout;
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
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import app.filters.BitmapLoader;
import app.filters.LoadOptions;
import app.filters.ScaleMode;
import app.filters.TargetSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustColorBalanceAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * Consumes every touch itself and shares click, cancel and close flags between the main thread and
 * the apply thread, so those flags decide which path may still act.
 */
public class PhotoBalanceViewFragmentOld extends FrameLayout implements View.OnClickListener, PercentScroller.Listener, PhotoIBitmapLoadListener {
    private LinearLayout subPanelView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private View sizeCenterView;
    private ImageView redView;
    private ImageView greenView;
    private ImageView blueView;
    private ImageView showOriginalView;
    private PercentScroller percentScroller;
    protected GPUImage gpuImage;
    private GLSurfaceView glSurfaceView;
    private PhotoEditActivity activity;

    private CachedGlApply cachedGlApply;
    private GPUImageToneCurveFilter filter;

    /**
     * Curve offsets per channel, each in about -0.392..0.392; 0 leaves the channel unchanged.
     */
    float percentageBlue = 0;
    float percentageGreen = 0;
    float percentageRed = 0;
    /**
     * Selects which channel's offset the scroller currently writes in updatePercentage(float).
     */
    private State state = State.red;
    private Context context;
    private AdView adview_google;
    private FrameLayout relative_banner_ad;

    public PhotoBalanceViewFragmentOld(Context context) {
        super(context);
        init();
    }

    public PhotoBalanceViewFragmentOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoBalanceViewFragmentOld(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * cachedGlApply is created in init, so the null check only matters if this runs before init.
     */
    private void onApplayFinished() {
        if (cachedGlApply != null) {
            cachedGlApply.onApplyFinished();
        }
    }

    /**
     * Used instead of the cached path when needsGalaxyYHack() is true. A black cover hides the
     * surface while it is resized to the bitmap's pixel size with zero margins, and clicks are
     * disabled for the whole sequence.
     */
    public void applayGalexy() {
        final View vitwR = new View(getContext());
        vitwR.setBackgroundColor(Color.BLACK);
        final FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.size_center);
        frameLayout.addView(vitwR, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Dereferenced right away, so the activity's bitmap must already be loaded here.
        Bitmap bitmap = activity.getBitmap();
        final LayoutParams layoutParams = ((LayoutParams) glSurfaceView.getLayoutParams());
        final int width = layoutParams.width;
        final int height = layoutParams.height;

        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();

        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;

        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();
        isClickable = false;

        // At 500 ms the image is reloaded into the resized surface. At 1000 ms the apply thread
        // starts, the saved width and height are restored and the cover is removed.
        new Handler().postDelayed(new SetImageRunnable(), 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                applayStandart();

                ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                frameLayout.removeView(vitwR);

            }
        }, 1000);
    }

    /**
     * Shows the waiter first; ApplyBalanceRunnable then hides it from the main thread on every
     * path it finishes.
     */
    public void applayStandart() {
        activity.showWater();
        new Thread(new ApplyBalanceRunnable()).start();
    }


    /**
     * Set by onCancel and read by the apply thread's retry loop, so a closed editor stops loading
     * or posting bitmaps.
     */
    private boolean isCanceled = false;

    /**
     * The argument is ignored; updatePercentage reads the scroller's current value itself.
     */
    @Override
    public void onPercentChanged(double percentage) {
        updatePercentage();
    }

    /**
     * Resets all three channel icons to unselected before the clicked one is marked selected.
     */
    private void clearColors() {
        redView.setImageResource(R.drawable.edit_tool_lights_balance_red_free);
        greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_free);
        blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_free);
    }

    private void close() {
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes the same way as the cancel button and consumes the event; any
        // other key event returns false here.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    closeSmooth();
                    return true;
            }
        }
        return false;
    }

    enum State {
        red, green, blue
    }

    /**
     * Negative offsets lift the dark end and positive ones lower the bright end. For example,
     * -0.196 gives (0,0.196),(1,1) and 0.196 gives (0,0),(1,0.804).
     */
    private PointF[] getDotsPercentage(float percentage) {
        PointF post1 = new PointF(0, 0);
        PointF post2 = new PointF(1, 1);

        if (percentage < 0) {
            post1.set(0, Math.abs(percentage));
        } else {
            post2.set(1, 1 - Math.abs(percentage));
        }

        return new PointF[]{post1, post2};
    }

    /**
     * Inverse of the mapping in updatePercentage. For example, an offset of 0.196 gives (1 - 0.5)
     * / 2 = 0.25, and 0 gives 0.5, the neutral middle.
     */
    private double getProgressByPercentage(float percentage) {
        return (1 + (double) (-percentage * 2.55f)) / 2;
    }

    /**
     * isClickable gates onClick; isCloseInProcess makes closeSmooth run only once.
     */
    private boolean isClickable = true;
    private boolean isCloseInProcess = false;

    public PercentScroller getSeekBar() {
        return percentScroller;
    }

    /**
     * Fits both the GL view and the cache view to the source bitmap's aspect ratio within the GL
     * view's measured box. For example, in a 1000x800 box a 2000x1000 bitmap gives width 1600
     * capped to 1000 and height 500, so both views measure 1000x500.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);

        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            Bitmap src = gpuImage.getBitmapSrc();

            int maxWidth = glSurfaceView.getMeasuredWidth();
            int maxHeight = glSurfaceView.getMeasuredHeight();
            int newWidthTarget = maxWidth, newHeightTarget = maxHeight;


            int w = src.getWidth();
            int h = src.getHeight();

            newWidthTarget = (int) ((double) maxHeight * 1.d / ((double) h) * w);
            newHeightTarget = (int) ((double) maxWidth * 1.d / ((double) w) * h);

            if (newHeightTarget > maxHeight) {
                newHeightTarget = maxHeight;
            }
            if (newWidthTarget > maxWidth) {
                newWidthTarget = maxWidth;
            }


            int measureWidth = MeasureSpec.makeMeasureSpec(newWidthTarget, MeasureSpec.EXACTLY);
            int measureHeight = MeasureSpec.makeMeasureSpec(newHeightTarget, MeasureSpec.EXACTLY);

            // Any measuring failure is only printed, so layout continues.
            try {
                findViewById(R.id.gl_surface_view).measure(measureWidth, measureHeight);
                findViewById(R.id.cache_gl_view).measure(measureWidth, measureHeight);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a loader for the ad unit in Utils.Native. Each loaded ad replaces whatever the banner
     * slot held.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                NativeAppInstallAdView adView = (NativeAppInstallAdView)
                        LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(ad, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);

            }
        });

        // A load failure is ignored, leaving the banner slot as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view before filling it, then binds the ad last with
     * setNativeAd.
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown, and only when the ad supplies at least one.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Called from every constructor. It requires the context to be a PhotoEditActivity, since it
     * casts it to reach the header layout.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_lights_balance_old, this);
        context = getContext();
        relative_banner_ad = (FrameLayout) this.findViewById(R.id.relative_banner_ad);

        // Ads load only when Utils reports the device online; any exception here is swallowed so
        // setup still finishes.
        try {

            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }

        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        subPanelView = (LinearLayout) findViewById(R.id.toolbar_subpanel);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        sizeCenterView = findViewById(R.id.size_center);

        redView = (ImageView) findViewById(R.id.balance_red);
        greenView = (ImageView) findViewById(R.id.balance_green);
        blueView = (ImageView) findViewById(R.id.balance_blue);
        gpuImage = new GPUImage(getContext());

        gpuImage.setGLSurfaceView(glSurfaceView);
        // CENTER_INSIDE keeps the whole photo visible inside the surface.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        // Its no-cache case runs the full apply thread through applayStandart.
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), true) {
            @Override
            public void applyWithoutCache() {
                applayStandart();
            }
        };


        // Every child of the sub-panel reports to onClick, which then matches the view against the
        // known buttons.
        for (int i = 0; i < subPanelView.getChildCount(); i++) {
            View view = subPanelView.getChildAt(i);
            view.setOnClickListener(this);
        }

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        redView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);

        subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));


        percentScroller.setListener(this);
        // 0.5 is the neutral position, so the preview starts with all offsets at 0.
        percentScroller.setPercent(0.5f);

        // One listener serves both the preview surface and the header's show-original button.
        final PreviewTouchListener tochListener = new PreviewTouchListener();

        glSurfaceView.setOnTouchListener(tochListener);


        // Adds the show-original button to the activity header; onCancel removes it again.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_original, ((PhotoEditActivity) getContext()).getHeaderLayout());

        showOriginalView = (ImageView) ((PhotoEditActivity) getContext()).getHeaderLayout().findViewById(R.id.curves_sections);
        showOriginalView.setOnTouchListener(tochListener);
    }

    /**
     * A separate non-caching CachedGlApply whose no-cache case closes the editor and then finishes
     * that apply.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
            isClickable = false;

            new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {
                @Override
                public void applyWithoutCache() {
                    PhotoBalanceViewFragmentOld.this.close();

                    onApplyFinished();
                }

                // Overridden empty so closing shows no waiter.
                @Override
                public void showWaiter() {

                }
            }.onApplay();


        }
    }

    /**
     * Chooses the delayed resize path on devices that need the hack, otherwise the cached apply.
     */
    private void onApplay() {
        if (GPUImage.needsGalaxyYHack()) {
            applayGalexy();
        } else if (cachedGlApply != null) {
            cachedGlApply.onApplay();
        }
    }

    /**
     * Completes show() when the activity's bitmap was still null at that time.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    /**
     * Marks the editor cancelled first so the apply thread stops posting. The GL image is only
     * freed and the view detached while a ViewGroup parent exists.
     */
    private void onCancel() {
        isClickable = false;
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            glSurfaceView.setVisibility(View.GONE);
            sizeCenterView.setVisibility(View.GONE);
            ((ViewGroup) getParent()).removeView(this);

        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
        // The header button may already be gone; the failure is only printed.
        try {
            activity.getHeaderLayout().removeView(showOriginalView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Ignored while an apply or close is running. The checks are separate ifs, but a view matches
     * at most one of them.
     */
    @Override
    public void onClick(View v) {
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                closeSmooth();
            }
            // Moves the scroller to this channel's stored offset, so each channel keeps its own
            // value.
            if (redView == v) {
                clearColors();
                redView.setImageResource(R.drawable.edit_tool_lights_balance_red_select);
                state = State.red;
                percentScroller.setPercent(getProgressByPercentage(percentageRed));
            }
            if (blueView == v) {
                clearColors();
                blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_select);
                state = State.blue;
                percentScroller.setPercent(getProgressByPercentage(percentageBlue));
            }
            if (greenView == v) {
                clearColors();
                greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_select);
                state = State.green;
                percentScroller.setPercent(getProgressByPercentage(percentageGreen));
            }
        }
    }

    /**
     * Reloads the image whenever bounds change, so setActivity or show must come before the first
     * layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            gpuImage.setImage(activity.getBitmap());
        }
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Focus is requested so dispatchKeyEvent receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();


        // With no bitmap yet, the waiter stays up until onBitmapLoadedComplete.
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
    }

    /**
     * Maps scroller 0..1 to -1..1, inverted, then scales it by 100/255. For example, 0.25 gives
     * 0.5 * 0.392 = 0.196, and 0.5 gives 0.
     */
    private void updatePercentage() {
        double progress = percentScroller.getPercent() * 2;
        double percentage = -(progress - 1);

        double curvePercentage = percentage * 0.3921568691730499; // 100/255

        // The filter is created once and then updated in place on each change.
        if (filter == null) {
            filter = new GPUImageToneCurveFilter();
        }
        updatePercentage((float) curvePercentage);

        gpuImage.setFilter(filter);
        gpuImage.requestRender();
    }

    /**
     * Stores the value for the selected channel only.
     */
    protected void updatePercentage(float curvePercentage) {
        if (state == State.red) {
            percentageRed = curvePercentage;
        }
        if (state == State.green) {
            percentageGreen = curvePercentage;
        }
        if (state == State.blue) {
            percentageBlue = curvePercentage;
        }

        // All three curves are rebuilt each time, so the unselected channels keep their stored
        // offsets.
        PointF[] redControlPoints = getDotsPercentage(percentageRed);
        PointF[] greenControlPoints = getDotsPercentage(percentageGreen);
        PointF[] blueControlPoints = getDotsPercentage(percentageBlue);

        filter.setRedControlPoints(redControlPoints);
        filter.setGreenControlPoints(greenControlPoints);
        filter.setBlueControlPoints(blueControlPoints);
    }

    /**
     * Returning true keeps touches from reaching views under this overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Main-thread finish used when a reload attempt throws a non-memory error; it re-enables
     * clicks before closing.
     */
    class RetryFailedRunnable implements Runnable {
        @Override
        public void run() {
            isClickable = true;
            activity.hideWater();
            close();

            onApplayFinished();
        }
    }

    /**
     * Main-thread finish for failed applies; clicks stay disabled since the editor closes.
     */
    class ErrorFinishRunnable implements Runnable {
        @Override
        public void run() {
            activity.hideWater();
            close();

            onApplayFinished();
        }
    }

    /**
     * Runs on a worker thread; every path that finishes posts its UI work through the main looper.
     */
    class ApplyBalanceRunnable implements Runnable {
        @Override
        public void run() {
            Bitmap newBitmap = null;

            try {
                isClickable = false;
                // Holds the blue curve and is passed third, after red and green.
                PointF[] redControlPoints = getDotsPercentage(percentageBlue);
                PhotoAdjustColorBalanceAction action = new PhotoAdjustColorBalanceAction(null,
                        getDotsPercentage(percentageRed),
                        getDotsPercentage(percentageGreen),
                        redControlPoints, getContext());

                // Applies to the GPU image's source bitmap, not the activity's current bitmap.
                newBitmap = action.apply(gpuImage.getBitmapSrc());

                // Only a usable bitmap is recorded in history and handed to the activity.
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    activity.getHistory().addAction(action);
                    final Bitmap finalBitmap = newBitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setBitmap(finalBitmap);
                            activity.hideWater();
                            close();

                            onApplayFinished();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new ErrorFinishRunnable());
                }

            } catch (OutOfMemoryError e) {
                // Frees the loader cache, the SVG cache and the editor's bitmap before retrying
                // from the undo image.
                isClickable = true;
                BitmapLoader.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                // After this the activity's bitmap cannot be drawn, so every retry outcome must
                // replace it.
                Utils.resycle(activity.getBitmap());
                System.gc();

                isClickable = false;
                activity.showWater();

                // Exact scaling makes the loader honor each attempt's target size.
                LoadOptions.Builder builder = new LoadOptions.Builder();
                builder.cacheInMemory = true;
                builder.cacheOnDisk = true;
                builder.considerExifParams = true;
                builder.imageScaleType = ScaleMode.EXACTLY;
                LoadOptions options = builder.build();

                // reload the undo image at a smaller size on each attempt
                for (int i = 6; i < 30; i++) {
                    Utils.resycle(newBitmap);
                    BitmapLoader.getInstance().clearMemoryCache();
                    System.gc();

                    try {
                        final PhotoEditActivity activity = (PhotoEditActivity) getContext();
                        // The size shrinks as max*5/i. For example, with a max of 1200, attempt
                        // i=6 asks for 1000 and i=29 asks for 206.
                        int maxSize = Utils.getImageMaxSize(getContext()) * 5 / i;
                        newBitmap = BitmapLoader.getInstance().loadBitmap(activity.getUndoBitmapUrl(),
                                new TargetSize(maxSize, maxSize), options);

                        // Stops if the user closed the editor while the load was running.
                        if (isCanceled) {
                            Utils.resycle(newBitmap);
                            return;
                        }

                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            // Renders the loaded bitmap through the GPU image's current filter.
                            // The loaded bitmap is recycled only if a different bitmap came back.
                            final Bitmap copy = gpuImage.getBitmapWithFilterApplied(newBitmap);
                            if (copy != newBitmap && newBitmap != null) {
                                newBitmap.recycle();
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because cancel may happen between posting and
                                    // running.
                                    if (isCanceled) {
                                        return;
                                    }

                                    activity.setBitmap(copy);
                                    isClickable = true;
                                    activity.hideWater();
                                    close();

                                    onApplayFinished();
                                }
                            });
                            return;
                        }
                    } catch (OutOfMemoryError error) {
                        // Clears caches and falls through to the next, smaller attempt.
                        error.printStackTrace();
                        BitmapLoader.getInstance().clearMemoryCache();
                        PhotoSvgHash.getInstance().getMap().clear();
                        System.gc();
                    } catch (Throwable e1) {
                        // Any other failure stops retrying and closes with clicks re-enabled.
                        new Handler(Looper.getMainLooper()).post(new RetryFailedRunnable());
                        return;
                    }

                }

                // Reached only when every size up to i=29 ran out of memory; the editor stays open
                // with clicks enabled.
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                // The editor's bitmap was recycled above, so it is loaded again from the last step.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
                    }
                });

            } catch (Throwable e) {
                // Failures outside the memory path close the editor without changing the bitmap.
                e.printStackTrace();

                new Handler(Looper.getMainLooper()).post(new ErrorFinishRunnable());
            }
        }
    }

    /**
     * Holding down shows the unfiltered photo, and releasing restores the tone curve.
     */
    class PreviewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A plain GPUImageFilter replaces the tone curve while pressed.
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
            }
            // Rebuilds and reapplies the tone-curve filter from the scroller's position.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                onPercentChanged(percentScroller.getPercent());
            }
            return true;
        }
    }

    /**
     * Reloads the activity's bitmap into the surface after the delayed resize on the hack path.
     */
    class SetImageRunnable implements Runnable {
        @Override
        public void run() {
            gpuImage.setImage(activity.getBitmap());
        }
    }

}
