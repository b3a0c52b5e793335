/*
 * Hosts a percent-driven image adjustment tool as an overlay inside the editing activity. The
 * activity's bitmap is fed into a GPUImage that renders to a GLSurfaceView, and each move of the
 * percent scroller goes to the subclass hook updatePercentage(float) and then triggers a
 * re-render. Drags on the GL surface update a shared motion matrix through the matrix controller,
 * and that matrix is mapped onto the renderer's cube vertices so the preview pans and zooms.
 * Applying runs the subclass's PhotoAdjustAction, with an optional paint mask, on a worker thread,
 * records it in the activity history and hands the result back on the main thread before closing.
 * show(...) must run before the first layout, because onLayout and setBitmap read the activity's
 * bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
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
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import imaging.DisplayOptions;
import imaging.ImageCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAlphaBlendFilter2;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint.PaintView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint.PaintViewController;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint.PhotoMatrixControllerBaseLight;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * Subclasses must supply applyFilterChild and getScreenTitleForTrack, and may override
 * updatePercentage(float), onImageSetted, getBaseLayout, isShowHolderOnStart and
 * onPaintViewTexureChanged.
 */
public abstract class PhotoBasePercentViewFragment extends FrameLayout implements View.OnClickListener, PercentScroller.Listener, PhotoIBitmapLoadListener {

    /**
     * Stays null until initMaskFilter succeeds, so every use of it is null-checked.
     */
    public PaintViewController paintViewController;
    public GPUImage gpuImage;
    private PaintView paintView;
    private View cancelView;
    private View applayView;
    private TextView toolNameView;
    private View toolbarView;
    private GLSurfaceView glSurfaceView;
    private PercentScroller percentScroller;
    private View sizeCenterView;
    private CachedGlApply cachedGlApply;
    private PhotoMatrixControllerBaseLight matrixController;

    /**
     * Shared transform: MatrixTouchListener hands it to the controller via setMatrix, and the
     * updateMatrix override maps the renderer cube through it.
     */
    private Matrix motionMatrix = new Matrix();
    public View.OnTouchListener originalTouchListener = new MatrixTouchListener();

    private Context context;
    private ImageView originalView;
    private FrameLayout relative_banner_ad;
    private AdView adview_google;
    private float[] mappedPoint;
    private String url;
    private boolean isPurchaseBySubscription;
    private DisplayOptions displayOptions;

    {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = true;
        displayOptions = builder.build();
    }

    public PhotoEditActivity activity;

    protected boolean isCanceled = false;
    /**
     * Gates onClick, and is set to false while an apply or close is running so a second tap can't
     * start another one.
     */
    protected boolean isClickable = true;
    private boolean isCloseInProcess = false;
    private boolean isShouldShowPurchaseBannerFromPaintMode = true;


    public PhotoBasePercentViewFragment(final Context context) {
        super(context);
        init();
    }

    public PhotoBasePercentViewFragment(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoBasePercentViewFragment(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Consumes every touch that no child handled, so touches never fall through to views beneath
     * the overlay in the activity's center view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    /**
     * Builds the bitmap-to-view transform and inverts it. The transform is a center-inside fit,
     * then a move into the controller's external rect, then the controller matrix applied between
     * two y-flips, then back to view bounds. Example: suppose the controller matrix is identity
     * and its external rect equals the view bounds. The flips then cancel, leaving only the fit. A
     * 2000x2000 bitmap on a 1000x500 view is scaled by 0.25 to 500x500 at x offset 250, so a tap
     * at (500,250) maps to (1000,1000).
     */
    protected PointF convertPointFromGlViewToBitmap(float x, float y) {
        //From the view bounds to the controller's external rect
        Matrix surface2gl = new Matrix();
        surface2gl.setRectToRect(new RectF(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight()), matrixController.getExternalRect(), Matrix.ScaleToFit.FILL);

        //From the controller's external rect back to the view bounds
        Matrix gl2surface = new Matrix();
        gl2surface.setRectToRect(matrixController.getExternalRect(), new RectF(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight()), Matrix.ScaleToFit.FILL);

        //Create init matrix. From bitmap to glSurfaceView.
        Matrix init = new Matrix(Utils.getMatrixRectToRectCenterInside(new RectF(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight()), new RectF(0, 0, gpuImage.getBitmapSrc().getWidth(), gpuImage.getBitmapSrc().getHeight())));
        init.postConcat(surface2gl);
        init.postScale(1, -1);
        init.postConcat(matrixController.getMatrix());
        init.postScale(1, -1);
        init.postConcat(gl2surface);

        Matrix step = new Matrix(init);

        //get invert matrix. transform from glSurfaceView to bitmap.
        Matrix stepIvert = new Matrix();
        step.invert(stepIvert);

        mappedPoint = new float[2];
        stepIvert.mapPoints(mappedPoint, new float[]{x, y});

        return new PointF(mappedPoint[0], mappedPoint[1]);
    }

    /**
     * A subscription purchase also switches off the purchase banner flag for paint mode, so both
     * fields always hold opposite values after this call.
     */
    protected void setPurchaseBySubscription(final boolean flag) {
        isShouldShowPurchaseBannerFromPaintMode = !flag;
        isPurchaseBySubscription = flag;
    }

    public View getApplayView() {
        return applayView;
    }

    /**
     * After the controller recomputes its matrix, GPUImageRenderer.CUBE is mapped through
     * motionMatrix into the renderer's live cube array and a render is requested. The paint
     * overlay is also invalidated so it stays aligned. The null guards cover calls made before
     * init has created gpuImage and paintView, since this controller is created first.
     */
    private PhotoMatrixControllerBaseLight createMatrixControllerBaseLight() {
        return new PhotoMatrixControllerBaseLight(getContext()) {
            @Override
            public void updateMatrix() {
                super.updateMatrix();
                if (motionMatrix != null && gpuImage != null) {
                    motionMatrix.mapPoints(gpuImage.getRenderer().getCube(), GPUImageRenderer.CUBE);
                    gpuImage.requestRender();
                }

                if (paintView != null) {
                    paintView.invalidate();
                }

            }
        };
    }

    /**
     * Used instead of the cached apply when GPUImage.needsGalaxyYHack() is true. A black cover
     * hides the GL surface while it is resized to the bitmap's exact pixel size. After 500 ms the
     * bitmap is reloaded into the renderer and the overlay. After 1000 ms applayStandart runs, the
     * saved size is restored and the cover is removed.
     */
    public void applayGalexy() {
        final View black = new View(getContext());
        black.setBackgroundColor(Color.BLACK);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.size_center);
        // -1 is MATCH_PARENT, so the cover fills the whole center frame.
        frameLayout.addView(black, new FrameLayout.LayoutParams(-1, -1));

        final Bitmap bitmap = activity.getBitmap();
        if (bitmap == null) {
            close();
            return;
        }
        // The original width and height are read before the same LayoutParams object is
        // overwritten, because the delayed runnable restores them from these locals.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;

        int width2 = bitmap.getWidth();
        int height2 = bitmap.getHeight();

        layoutParams.width = width2;
        layoutParams.height = height2;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;

        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();
        isClickable = false;
        // A Handler built without a Looper binds to the calling thread's looper, which is the main
        // thread when this runs from onClick.
        new Handler().postDelayed(new ReloadBitmapRunnable(), 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applayStandart();
                ViewGroup.LayoutParams layoutParams1 = glSurfaceView.getLayoutParams();
                layoutParams1.width = width;
                layoutParams1.height = height;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                frameLayout.removeView(black);
            }
        }, 1000);
    }

    /**
     * Source bitmap, mask and action are all built and applied on a new thread. A non-null,
     * unrecycled result is added to history there, and on the main thread it replaces the activity
     * bitmap before the tool closes. A null or recycled result only restores the overlay and
     * re-enables clicks, leaving the tool open.
     */
    public void applayStandart() {
        isClickable = false;
        activity.showWater();
        // Captured on the calling thread before the worker starts; the main-thread callbacks
        // restore this value later.
        final int oldVisibility = paintView.getVisibility();


        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final Bitmap bitmapSrc = gpuImage.getBitmapSrc();

                    // Without a paint controller the mask is null and is still passed to setMask.
                    Bitmap mask = paintViewController != null ? paintViewController.getMask(bitmapSrc) : null;

                    PhotoAdjustAction apply = applyFilterChild();
                    apply.setMask(mask);

                    final Bitmap bitmapResult = apply.apply(bitmapSrc);

                    if (bitmapResult != null && !bitmapResult.isRecycled()) {
                        activity.getHistory().addAction(apply);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setBitmap(bitmapResult);
                                paintView.setVisibility(oldVisibility);
                                activity.hideWater();
                                onApplayFinished();
                                close();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                paintView.setVisibility(oldVisibility);
                                isClickable = true;
                                activity.hideWater();
                                onApplayFinished();
                            }
                        });
                    }
                } catch (Throwable e) {
                    isClickable = true;
                    activity.hideWater();
                    onApplayFinished();
                    e.printStackTrace();
                    ImageCache.getInstance().clearMemoryCache();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                }
            }
        }).start();

    }

    /**
     * Only a back key press is consumed, and it starts closeSmooth. Every other key event returns
     * false without being passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closeSmooth();
                return true;
            }
        }
        return false;
    }

    public SurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public GPUImage getGpuImage() {
        return gpuImage;
    }

    public PercentScroller getSeekBar() {
        return percentScroller;
    }

    /**
     * Creates the paint controller bound to this view and attaches PaintTouchListener to its
     * original view. Any failure is printed and swallowed, so mask handling is simply absent
     * afterwards.
     */
    public void initMaskFilter() {
        try {
            paintViewController = new PaintViewController(getContext(), this);
            paintViewController.initMaskFilter();
            originalView = paintViewController.getOriginalView();
            originalView.setOnTouchListener(new PaintTouchListener());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the activity's bitmap has finished loading, which covers the case where show()
     * found no bitmap and displayed the waiter.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    @Override
    public void onClick(final View view) {

        if (isClickable) {
            if (applayView == view) {
                onApplay();
            }
            if (cancelView == view) {
                closeSmooth();
            }
        }
    }

    /**
     * The value argument is ignored; updatePercentage() reads the scroller's current percent
     * itself.
     */
    @Override
    public void onPercentChanged(double value) {
        updatePercentage();
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Order matters: the controller's bitmap size is read back from gpuImage.getBitmapSrc(), so
     * the image has to be set on gpuImage first. onImageSetted runs in between as a subclass hook.
     */
    public void setBitmap(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        paintView.setImageBitmap(bitmap);

        onImageSetted();
        matrixController.setBitmapSize(gpuImage.getBitmapSrc());
        matrixController.setViewSize(glSurfaceView);
    }

    public void setTitle(final int resourceId) {
        toolNameView.setText(resourceId);
    }

    /**
     * The activity is set before setBitmap and before the view is attached, because attaching
     * triggers onLayout, which reads activity.getBitmap(). Focus is requested so that
     * dispatchKeyEvent receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        if (activity.getBitmap() == null) {
            activity.showWater();
        }
        initMaskFilter();
    }

    /**
     * Loads a native app-install ad with the Utils.Native unit id. On success it inflates the
     * small banner layout, fills it and replaces whatever the banner container held. Load failures
     * are ignored.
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
     * The asset views are registered on the ad view before the ad's text and images are filled in.
     * setNativeAd is called last, once every asset view is in place.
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
        // An ad with no images leaves the image view as it was inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Subclasses may return another layout, but it must contain every id looked up in init().
     */
    protected int getBaseLayout() {
        return R.layout.view_edit_lights_sun;
    }

    /**
     * The matrix controller is created before inflation, before the GPUImage and before any touch
     * listener that uses it. The ad banner is only requested when Utils.userOnlineOrNot reports
     * the device is online.
     */
    protected void init() {
        matrixController = createMatrixControllerBaseLight();

        LayoutInflater.from(getContext()).inflate(getBaseLayout(), this);

        context = getContext();
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            if (Utils.userOnlineOrNot(context))
                AppInstallAdSmall();
        } catch (Exception e) {
            // the banner is optional, failures are ignored
        }

        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        paintView = (PaintView) findViewById(R.id.paint_view);

        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        toolNameView = (TextView) findViewById(R.id.tool_name);
        sizeCenterView = findViewById(R.id.size_center);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);

        gpuImage = new GPUImage(getContext()) {
            @Override
            public void setFilter(final GPUImageFilter filter) {
                // Once the current filter is a GPUImageFilterGroup, setFilter does nothing.
                // Replacing a group then requires setFilterForce, which PaintTouchListener uses.
                if (!(getFilter() instanceof GPUImageFilterGroup)) {
                    super.setFilter(filter);
                }
            }
        };
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // When the cached path can't be used, CachedGlApply falls back to applyWithoutCache, which
        // here runs the threaded applayStandart.
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), isShowHolderOnStart()) {
            @Override
            public void applyWithoutCache() {
                applayStandart();
            }
        };

        applayView.setOnClickListener(this);

        cancelView.setOnClickListener(this);
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        percentScroller.setListener(this);

        glSurfaceView.setOnTouchListener(originalTouchListener);
    }

    @Override
    protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec, final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    /**
     * Chooses between the delayed resize path, applayGalexy, and the cached GL apply, based on
     * GPUImage.needsGalaxyYHack().
     */
    protected void onApplay() {
        if (GPUImage.needsGalaxyYHack()) {
            applayGalexy();
        } else {
            cachedGlApply.onApplay();
        }
    }

    /**
     * Clears the mask and blocks further clicks. If the view is still attached, it also deletes
     * the GPU image, hides the surface and the center frame, and detaches itself. The activity's
     * back/share buttons and waiter are then restored. The logo lookup is wrapped because any
     * failure there must not stop the shop controller from being removed.
     */
    protected void onCancel() {
        if (paintViewController != null) {
            paintViewController.clearMaskFilter();
        }
        isClickable = false;
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            glSurfaceView.setVisibility(GONE);
            sizeCenterView.setVisibility(View.GONE);

            ((ViewGroup) getParent()).removeView(PhotoBasePercentViewFragment.this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
        try {
            activity.getHeaderLayout().findViewById(R.id.logo).setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (paintViewController != null) {
            paintViewController.removeShopController();
        }
    }

    /**
     * Only a bounds change reloads the bitmap, so the controller's bitmap and view sizes track the
     * new GL surface size. activity must already be set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setBitmap(activity.getBitmap());

            matrixController.setBitmapSize(gpuImage.getBitmapSrc());
            matrixController.setViewSize(glSurfaceView);
        }
    }

    /**
     * Linear interpolation per channel from original toward currentColor, written back into
     * currentColor with alpha forced to opaque. original must be at least as long as currentColor.
     * Example: red 100 to 200 at 0.25 gives 100 + 100 * 0.25 = 125. At 1.5, red 100 to 250 gives
     * 325, which is clamped to 255.
     */
    protected void percentageApplay(final int[] original, final int[] currentColor, double percentage) {
        for (int i = 0; i < currentColor.length; i++) {
            int or = original[i] >> 16 & 0xff;
            int og = original[i] >> 8 & 0xff;
            int ob = original[i] & 0xff;

            int cr = currentColor[i] >> 16 & 0xff;
            int cg = currentColor[i] >> 8 & 0xff;
            int cb = currentColor[i] & 0xff;


            int nr = (int) (or * 1.0 + (double) (cr - or) * percentage);
            int ng = (int) (og * 1.0 + (double) (cg - og) * percentage);
            int nb = (int) (ob * 1.0 + (double) (cb - ob) * percentage);

            // clamp each channel to 0..255
            nr = (nr < 0) ? 0 : nr;
            nr = (nr > 255) ? 255 : nr;
            ng = (ng < 0) ? 0 : ng;
            ng = (ng > 255) ? 255 : ng;
            nb = (nb < 0) ? 0 : nb;
            nb = (nb > 255) ? 255 : nb;
            currentColor[i] = 0xff000000 | nr << 16 | ng << 8 | nb;
        }
    }

    /**
     * Clamps a channel value into 0..255; for example -7 becomes 0 and 300 becomes 255.
     */
    protected int normalizeColor(int color) {
        color = (color < 0) ? 0 : color;
        color = (color > 255) ? 255 : color;
        return color;
    }

    protected void close() {
        onCancel();
    }

    /**
     * isCloseInProcess makes repeated back presses or cancel taps run this once. A temporary
     * CachedGlApply with no start holder and an empty showWaiter is used, and its
     * applyWithoutCache closes the view. The unqualified onApplyFinished there resolves to that
     * temporary object's own method, not to onApplayFinished.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
            isClickable = false;
            CachedGlApply cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {
                @Override
                public void applyWithoutCache() {
                    close();
                    onApplyFinished();
                }

                @Override
                public void showWaiter() {

                };
            };
            cachedGlApply.onApplay();
        }
    }

    /**
     * Posted to the main looper because applayStandart calls it from its worker thread.
     */
    protected void onApplayFinished() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cachedGlApply.onApplyFinished();
            }
        });
    }

    /**
     * Called on the worker thread inside applayStandart; the returned action is given the mask,
     * applied, and stored in history.
     */
    protected abstract PhotoAdjustAction applyFilterChild();

    public abstract String getScreenTitleForTrack();

    protected void onImageSetted() {
    }

    /**
     * Receives the scroller's percent as a float; the base class does nothing with it.
     */
    protected void updatePercentage(float sValue) {

    }

    /**
     * Pushes the scroller's current percent to the subclass hook and then re-renders, so every
     * filter change made in the hook becomes visible.
     */
    private void updatePercentage() {
        updatePercentage((float) (percentScroller.getPercent() * 1.0));
        gpuImage.requestRender();
    }

    /**
     * Passed to CachedGlApply when it is constructed in init().
     */
    protected boolean isShowHolderOnStart() {
        return true;
    }

    public void onPaintViewTexureChanged(final GPUImageAlphaBlendFilter2 filter) {

    }

    /**
     * While the original view is pressed, the current filter is swapped for a plain GPUImageFilter
     * and the paint overlay is hidden, so the unadjusted image shows. setFilterForce is used
     * because the overridden setFilter refuses to replace a filter group.
     */
    class PaintTouchListener implements OnTouchListener {
        public GPUImageFilter oldFilter;
        private int oldVisibility = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldFilter = gpuImage.getFilter();
                gpuImage.setFilterForce(new GPUImageFilter());
                gpuImage.requestRender();
                oldVisibility = paintView.getVisibility();
                paintView.setVisibility(View.INVISIBLE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                paintView.setVisibility(oldVisibility);
                // The saved filter is restored on the next main-loop turn, and updatePercentage
                // then reapplies the scroller's current value.
                new Handler(Looper.getMainLooper()).post(new RestoreFilterRunnable());
            }
            return true;
        }

        class RestoreFilterRunnable implements Runnable {
            @Override
            public void run() {
                gpuImage.setFilterForce(oldFilter);
                updatePercentage();
            }
        }
    }

    /**
     * Posted by applayGalexy after the GL surface is resized, so the renderer and overlay pick up
     * the bitmap at the new size.
     */
    class ReloadBitmapRunnable implements Runnable {
        public ReloadBitmapRunnable() {
        }

        @Override
        public void run() {
            gpuImage.setImage(activity.getBitmap());
            paintView.setImageBitmap(activity.getBitmap());
        }
    }

    class MatrixTouchListener implements OnTouchListener {
        private int oldVisibility = View.VISIBLE;

        /**
         * On every event the controller is rebound to the shared motionMatrix and the current
         * bitmap and view sizes, then updates that matrix from the gesture. The cube vertices are
         * remapped, and the controller is handed to the paint view so the overlay follows the same
         * transform. The controller is recreated if it is null.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (matrixController == null) {
                matrixController = createMatrixControllerBaseLight();
            }
            matrixController.setMatrix(motionMatrix);
            matrixController.setBitmapSize(gpuImage.getBitmapSrc());
            matrixController.setViewSize(glSurfaceView);

            matrixController.onTouchEvent(event);
            motionMatrix.mapPoints(gpuImage.getRenderer().getCube(), GPUImageRenderer.CUBE);

            paintView.setMatrixController(matrixController);
            gpuImage.requestRender();

            return true;
        }
    }
}
