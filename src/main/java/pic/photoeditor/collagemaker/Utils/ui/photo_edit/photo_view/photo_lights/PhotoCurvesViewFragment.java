/*
 * Edits tone curves on the activity's bitmap, with a live preview. The bitmap is drawn by GPUImage
 * into a GLSurfaceView, and one curve per channel (composite RGB, red, green, blue) is edited in a
 * curve editor and fed to a tone curve filter. show() must run after construction: it attaches the
 * activity, the bitmap and the header controls, and most later methods use that activity. Applying
 * runs a history action on a background thread, posts the result to the main thread and closes the
 * panel; on out-of-memory it reloads the undo image at shrinking sizes. The isClickable flag gates
 * input and is cleared once applying or closing starts.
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

import app.filters.asg;
import app.filters.ash;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustColorBalanceAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view.PhotoCurveEditorView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view.PhotoCurveModel;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyPro;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyProNoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoCurvesViewFragment extends FrameLayout implements View.OnClickListener,
        PercentScroller.Listener, PhotoCurveEditorView.OnCurveChangeListener, PhotoIBitmapLoadListener {

    private FrameLayout relative_banner_ad;
    private AdView adview_google;
    /**
     * Set by onCancel and read by the background retry loop, so a bitmap loaded after the panel
     * closed is recycled instead of being shown.
     */
    private boolean isCanceled = false;
    private ImageView rgbView, redView, greenView, blueView, gridView, sectionsSwitchView, originalView;
    private GPUImageToneCurveFilter filter;
    private GLSurfaceView glSurfaceView;
    private View toolbarView, cancelView, applayView, sizeCenterView;
    private PhotoCurveEditorView curveEditor;
    /**
     * Each channel keeps its own model. The editor edits the one that state selects, and all four
     * go to the filter on every change and to the action on apply.
     */
    private PhotoCurveModel percentageBlue = new PhotoCurveModel();
    private PhotoCurveModel percentageGreen = new PhotoCurveModel();
    private PhotoCurveModel percentageRed = new PhotoCurveModel();
    private LinearLayout subPanelView;
    private PhotoEditActivity activity;
    private PhotoCurveModel percentageRgb = new PhotoCurveModel();
    /**
     * Chooses which model field onCurveChanged replaces with the editor's model.
     */
    private State state = State.rgb;
    /**
     * While false, onClick and the original-view touch listener ignore input. Apply and close set
     * it false; only some retry paths set it true again.
     */
    private boolean isClickable = true;
    private CachedGlApply cachedGlApply;
    private PhotoShopNotifyControllerOnlyPro shopController;
    /**
     * Makes repeated back or cancel presses start only one closing pass.
     */
    private boolean isCloseInProcess = false;
    private Context context;

    /**
     * Every constructor ends in init, so the layout, views and GPUImage exist before show is
     * called.
     */
    public PhotoCurvesViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoCurvesViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoCurvesViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * After the normal measure, re-measures the GL view and the cache image so they keep the
     * bitmap's aspect ratio inside the GL view's measured box. Example: box 1080x1500 and bitmap
     * 2000x1000 give newWidth 1500/1000*2000 = 3000, clamped to 1080, and newHeight 1000*1080/2000
     * = 540, so both views get exactly 1080x540.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);

        // Skipped until GPUImage holds a source bitmap.
        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            Bitmap bitmap = gpuImage.getBitmapSrc();
            int parentWidth = glSurfaceView.getMeasuredWidth();
            int parentHeight = glSurfaceView.getMeasuredHeight();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int newWidth = (int)(parentHeight * 1.0 / height * width);
            int newHeight = (int)(height * (parentWidth * 1.0 / width));

            if (newHeight > parentHeight) {
                newHeight = parentHeight;
            }
            if (newWidth > parentWidth) {
                newWidth = parentWidth;
            }

            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            // If measuring either view throws, the error is printed and layout goes on with the
            // sizes from the normal measure.
            try {
                findViewById(R.id.gl_surface_view).measure(newWidthMeasureSpec,
                        newHeightMeasureSpec);
                findViewById(R.id.cache_gl_view).measure(newWidthMeasureSpec, newHeightMeasureSpec);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes every touch, so views under this full-screen panel get none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Used instead of the cached apply when GPUImage.needsGalaxyYHack() is true. It covers the
     * center area with a black view and sizes the GL surface to the bitmap's full pixel size with
     * no margins. After 500 ms it resets the image; after 1000 ms it starts the standard apply,
     * restores the old size and removes the cover.
     */
    public void applayGalexy() {
        final View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        final FrameLayout frameLayout = (FrameLayout)findViewById(R.id.size_center);
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        Bitmap bitmap = activity.getBitmap();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)glSurfaceView.getLayoutParams();

        int oldWidth = params.width;
        int oldHeight = params.height;

        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();

        params.width = newWidth;
        params.height = newHeight;
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();
        this.isClickable = false;
        // Copied into finals so the delayed runnable can restore the layout size it had before.
        final int finalOldWidth = oldWidth;
        final int finalOldHeight = oldHeight;

        // Both handlers use the looper of the calling thread; this is reached from onClick, so the
        // runnables run on the main thread in delay order.
        new Handler().postDelayed(new ResetImageRunnable(), 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoCurvesViewFragment.this.applayStandart();
                ViewGroup.LayoutParams params = glSurfaceView.getLayoutParams();
                params.width = finalOldWidth;
                params.height = finalOldHeight;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                frameLayout.removeView(view);
            }
        }, 1000);
    }

    /**
     * Also the fallback in cachedGlApply's applyWithoutCache. The waiting indicator shown here is
     * hidden by whichever result runnable the background thread posts.
     */
    public void applayStandart() {
        activity.showWater();
        new Thread(new BackgroundApplyRunnable()).start();
    }

    /**
     * The null check covers calls made before init assigns cachedGlApply.
     */
    private void onApplayFinished() {
        if (cachedGlApply != null) {
            cachedGlApply.onApplyFinished();
        }
    }

    /**
     * Replaces the model of the current channel, then pushes all four curves into one lazily
     * created filter and re-renders. Channels never edited keep their default-constructed models,
     * so the filter always receives four point sets.
     */
    @Override
    public void onCurveChanged(PhotoCurveModel model) {
        if (filter == null) {
            filter = new GPUImageToneCurveFilter();
        }
        if (state == State.rgb) {
            percentageRgb = model;
        }
        if (state == State.red) {
            percentageRed = model;
        }
        if (state == State.green) {
            percentageGreen = model;
        }
        if (state == State.blue) {
            percentageBlue = model;
        }
        filter.setRedControlPoints(getDotsPercentage(percentageRed));
        filter.setGreenControlPoints(getDotsPercentage(percentageGreen));
        filter.setBlueControlPoints(getDotsPercentage(percentageBlue));
        filter.setRgbCompositeControlPoints(getDotsPercentage(percentageRgb));
        gpuImage.setFilter(filter);
        gpuImage.requestRender();
    }

    @Override
    public void onPercentChanged(double percent) {
        if (isClickable) {
            return;
        }
        updatePercentage();
    }

    /**
     * Resets all four channel buttons to their unselected icons, so onClick can then mark only the
     * chosen one.
     */
    private void clearColors() {
        rgbView.setImageResource(R.drawable.edit_tool_lights_balance_rgb_free);
        redView.setImageResource(R.drawable.edit_tool_lights_balance_red_free_curves);
        greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_free_curves);
        blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_free_curves);
    }

    /**
     * Applying and cancelling both end in this same teardown.
     */
    private void close() {
        onCancel();
    }

    /**
     * One value per channel model. The initial value rgb makes the composite curve the first one
     * edited.
     */
    enum State {
        rgb, red, green, blue
    }

    /**
     * Created in init. It renders the preview and supplies the source bitmap for the apply action.
     */
    protected GPUImage gpuImage;

    /**
     * Back on key-down closes the panel and consumes the event. Other keys return false without
     * calling super, so child views get no key events through this method.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closeSmooth();
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the model's curve points into the array form that both the tone curve filter setters
     * and PhotoAdjustColorBalanceAction take.
     */
    private PointF[] getDotsPercentage(PhotoCurveModel model) {
        List<PointF> dots = model.getCurveLinePoints255();
        return dots.toArray(new PointF[dots.size()]);
    }

    /**
     * Maps a percentage linearly to a progress value. Example: 0.2 gives -2.55*0.2 = -0.51, then
     * (1-0.51)/2 = 0.245; 0 gives 0.5.
     */
    private double getProgressByPercentage(float percentage) {
        return (1.0 + (-2.55f * percentage)) / 2.0;
    }
    /**
     * Loads a small native app-install ad into the banner container.
     */

    public void AppInstallAdSmall() {
        // Uses the context field, so init must assign it before calling this, which it does just
        // above the call.
        AdLoader.Builder builderSmall = new AdLoader.Builder(context, Utils.Native);
        builderSmall.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(appInstallAd, adView);
                // Clearing first means a later load replaces the shown ad instead of stacking a
                // second one.
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });

        // Load failures are ignored and the banner container simply stays empty.
        AdLoader adLoader = builderSmall.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset view before setNativeAd so the ad view knows which child shows which asset.
     * The large image is set only when the ad has at least one image.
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

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Builds the panel but does not read the activity field, which is still unset; show supplies
     * it. GPUImage draws into the GL view with CENTER_INSIDE scaling, matching the aspect fit done
     * in measureChildWithMargins.
     */
    protected void init() {
        inflate(getContext(), R.layout.view_edit_lites_curves, this);
        context = getContext();
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        // Any exception from the online check or the ad setup is swallowed, so the editor views
        // below are still set up.
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
        glSurfaceView = (GLSurfaceView)findViewById(R.id.gl_surface_view);
        subPanelView = (LinearLayout)findViewById(R.id.toolbar_subpanel);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        sizeCenterView = findViewById(R.id.size_center);
        rgbView = (ImageView)findViewById(R.id.balance_rgb);
        redView = (ImageView)findViewById(R.id.balance_red);
        greenView = (ImageView)findViewById(R.id.balance_green);
        blueView = (ImageView)findViewById(R.id.balance_blue);
        curveEditor = (PhotoCurveEditorView)findViewById(R.id.curve_editor);

        ((PhotoEditActivity)getContext()).getBitmap();
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        // The applyWithoutCache override routes to applayStandart, which does the real work on a
        // background thread.
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView)findViewById(R.id.cache_gl_view), true) {
            @Override
            public void applyWithoutCache() {
                PhotoCurvesViewFragment.this.applayStandart();
            }
        };

        // Every sub-panel child gets this listener; onClick ignores any view it does not match.
        for (int i = 0; i < subPanelView.getChildCount(); ++i) {
            View item = subPanelView.getChildAt(i);
            item.setOnClickListener(this);
        }

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        rgbView.setOnClickListener(this);
        redView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        curveEditor.setOnCurveChangeListener(this);

        subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
    }


    /**
     * Runs a one-off CachedGlApply whose showWaiter does nothing, so no waiting indicator appears.
     * Its applyWithoutCache tears the panel down and reports completion. The flag makes any call
     * after the first a no-op.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
        } else {
            return;
        }
        isClickable = false;
        new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {
            @Override
            public void showWaiter() {
            }
            @Override
            public void applyWithoutCache() {
                PhotoCurvesViewFragment.this.close();
                onApplyFinished();
            }
        }.onApplay();
    }

    /**
     * Takes the delayed Galaxy path when GPUImage asks for it; otherwise the cached apply handles
     * it, and its override leads to applayStandart.
     */
    private void onApplay() {
        if (GPUImage.needsGalaxyYHack()) {
            applayGalexy();
            return;
        }
        if (cachedGlApply != null) {
            cachedGlApply.onApplay();
        }
    }

    /**
     * Reloads the activity's bitmap into GPUImage and hides the indicator that show displays while
     * the bitmap is null.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    /**
     * Frees the GPU image and detaches only while a ViewGroup parent exists. The header views and
     * shop controller are then cleaned up regardless, so show must have run first, since it sets
     * activity.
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
        activity.getHeaderLayout().removeView(gridView);
        activity.getHeaderLayout().removeView(originalView);
        activity.getHeaderLayout().removeView(sectionsSwitchView);
        activity.hideWater();
        if (shopController != null) {
            shopController.hide();
        }
    }

    /**
     * Posted by applayGalexy to reload the bitmap after the GL surface was resized.
     */
    class ResetImageRunnable implements Runnable {
        @Override
        public void run() {
            gpuImage.setImage(activity.getBitmap());
        }
    }

    /**
     * Runs on its own thread; every UI change it makes is posted to the main looper.
     */
    class BackgroundApplyRunnable implements Runnable {
        /**
         * Posted when the action gives no usable bitmap or throws something other than
         * OutOfMemoryError. It closes without adding to history.
         */
        class ApplyErrorRunnable implements Runnable {
            @Override
            public void run() {
                activity.hideWater();
                onApplayFinished();
                close();
            }
        }

        @Override
        public void run() {
            Bitmap result = null;
            try {
                isClickable = false;
                PhotoAdjustColorBalanceAction action = new PhotoAdjustColorBalanceAction(
                        getDotsPercentage(percentageRgb),
                        getDotsPercentage(percentageRed),
                        getDotsPercentage(percentageGreen),
                        getDotsPercentage(percentageBlue),
                        getContext());
                // The curves go to the action as four point arrays, and it runs on the unfiltered
                // source bitmap, not on the preview.
                result = action.apply(gpuImage.getBitmapSrc());
                // The action is added to history only when the result is usable.
                if (result != null && !result.isRecycled()) {
                    activity.getHistory().addAction(action);
                    final Bitmap finalResult = result;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setBitmap(finalResult);
                            activity.hideWater();
                            close();
                            onApplayFinished();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new ApplyErrorRunnable());
                }
            } catch (OutOfMemoryError e) {
                isClickable = true;
                ash.a().a_5();
                PhotoSvgHash.getInstance().getMap().clear();
                Utils.resycle(activity.getBitmap());
                System.gc();
                isClickable = false;
                activity.showWater();
                asg.a builder = new asg.a();
                builder.b_4 = true;
                builder.c_5 = true;
                builder.d_4 = true;
                builder.a_6 = ImageScaleType.EXACTLY;
                asg options = builder.a();
                // Retry loading the undo image at progressively smaller sizes
                for (int times = 6; times < 30; ++times) {
                    Utils.resycle(result);
                    ash.a().a_5();
                    System.gc();
                    try {
                        final PhotoEditActivity activity = (PhotoEditActivity)getContext();
                        String backUri = activity.getUndoBitmapUrl();
                        int maxSize = Utils.getImageMaxSize(getContext());
                        // Multiplying before dividing keeps integer precision. With a max size of
                        // 2048, 2048*5 = 10240 gives 1706 at times 6 and 353 at times 29, over 24
                        // attempts.
                        maxSize *= 5;
                        maxSize /= times;
                        result = ash.a().a(backUri, new ImageSize(maxSize, maxSize), options);
                        // Checked right after the load, so a cancel during the load drops the
                        // bitmap.
                        if (isCanceled) {
                            Utils.resycle(result);
                            return;
                        }
                        if (result != null && !result.isRecycled()) {
                            // Applies the filter GPUImage currently holds to the reloaded image.
                            // The input is recycled only when a different bitmap came back.
                            final Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(result);
                            if (bitmap != result && result != null) {
                                result.recycle();
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread, since a cancel can land
                                    // between the post and the run.
                                    if (isCanceled) {
                                        return;
                                    }
                                    activity.setBitmap(bitmap);
                                    isClickable = true;
                                    activity.hideWater();
                                    onApplayFinished();
                                    close();
                                }
                            });
                            return;
                        }
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                        ash.a().a_5();
                        PhotoSvgHash.getInstance().getMap().clear();
                        System.gc();
                    } catch (Throwable e1) {
                        new Handler(Looper.getMainLooper()).post(new ApplyRetryErrorRunnable());
                        return;
                    }
                }
                // Reached only when all 24 sizes failed with out-of-memory or returned no usable
                // bitmap.
                isClickable = true;
                new Handler(Looper.getMainLooper()).post(new ApplyRetriesFailedRunnable());
            } catch (Throwable e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new ApplyErrorRunnable());
                return;
            }
        }

        /**
         * Same as ApplyErrorRunnable except that it makes the panel clickable again first.
         */
        class ApplyRetryErrorRunnable implements Runnable {
            @Override
            public void run() {
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                close();
            }
        }

        /**
         * Unlike the other result runnables, this one leaves the panel open.
         */
        class ApplyRetriesFailedRunnable implements Runnable {
            @Override
            public void run() {
                activity.hideWater();
                onApplayFinished();
                // The editor's bitmap was recycled before the retries, so it is loaded again.
                activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
            }
        }
    }

    /**
     * Does nothing while isClickable is false. A channel button selects its icon, sets state and
     * loads that channel's stored model into the editor, so later edits land in the matching
     * field. gridView and sectionsSwitchView exist only after show, so they match nothing before
     * it.
     */
    @Override
    public void onClick(View v) {
        if (!isClickable) {
            return;
        }
        if (applayView == v) {
            onApplay();
        }
        if (cancelView == v) {
            closeSmooth();
        }
        if (rgbView == v) {
            clearColors();
            rgbView.setImageResource(R.drawable.edit_tool_lights_balance_rgb_select);
            state = State.rgb;
            curveEditor.setModel(percentageRgb);
            curveEditor.invalidate();
        }
        if (redView == v) {
            clearColors();
            redView.setImageResource(R.drawable.edit_tool_lights_balance_red_select_curves);
            state = State.red;
            curveEditor.setModel(percentageRed);
            curveEditor.invalidate();
        }
        if (blueView == v) {
            clearColors();
            blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_select_curves);
            state = State.blue;
            curveEditor.setModel(percentageBlue);
            curveEditor.invalidate();
        }
        if (greenView == v) {
            clearColors();
            greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_select_curves);
            state = State.green;
            curveEditor.setModel(percentageGreen);
            curveEditor.invalidate();
        }

        if (gridView == v) {
            switchGreed();
        }
        if (sectionsSwitchView == v) {
            switchCurveTypes();
        }
    }

    /**
     * Toggles the selected state and then always re-sends the editor's current model through
     * onCurveChanged. When deselected, each stored channel model is passed through setModel in
     * turn before the current one is set back.
     */
    private void switchCurveTypes() {
        sectionsSwitchView.setSelected(!sectionsSwitchView.isSelected());
        PhotoCurveModel current = curveEditor.getModel();
        if (sectionsSwitchView.isSelected()) {
            curveEditor.invalidate();
            onCurveChanged(current);
        } else {
            curveEditor.setModel(percentageRgb);
            curveEditor.setModel(percentageRed);
            curveEditor.setModel(percentageGreen);
            curveEditor.setModel(percentageBlue);
            curveEditor.setModel(current);
            curveEditor.invalidate();
            onCurveChanged(current);
        }
    }

    /**
     * The icon comes from the editor, so it follows the section count just switched.
     */
    private void switchGreed() {
        curveEditor.switchSectionsCount();
        gridView.setImageResource(curveEditor.getIconResId());
    }

    /**
     * A changed layout reloads the bitmap so GPUImage fits it to the new size. This needs
     * activity, which show sets before adding the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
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
     * Order matters here: activity is set before adding the view to the center area, because
     * onLayout reads it. If the bitmap is still null, a waiting indicator is shown until
     * onBitmapLoadedComplete. The header controls and shop controller added here are removed or
     * hidden by onCancel.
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
        initGridSwitcher(activity);
        this.shopController = new PhotoShopNotifyControllerOnlyProNoHistory();
        this.shopController.show(activity.getCenterView());
    }

    /**
     * Inflates three header layouts into the activity header and finds each view by id there. The
     * original button uses a touch listener, so it works only while held.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        inflate(getContext(), R.layout.photo_view_edit_curves_sections, activity.getHeaderLayout());
        sectionsSwitchView = (ImageView)activity.getHeaderLayout().findViewById(R.id.curves_sections);
        sectionsSwitchView.setOnClickListener(this);
        inflate(getContext(), R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        gridView = (ImageView)activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
        inflate(getContext(), R.layout.view_edit_mask_original, activity.getHeaderLayout());
        originalView = (ImageView)activity.getHeaderLayout().findViewById(R.id.curves_original);
        originalView.setOnTouchListener(new OriginalViewTouchListener());
    }

    /**
     * Re-sends the editor's current model, which rebuilds the tone curve filter and replaces
     * whatever filter was set in the meantime.
     */
    private void updatePercentage() {
        onCurveChanged(curveEditor.getModel());
    }

    /**
     * While pressed, a plain GPUImageFilter shows the unedited image. Release, cancel or outside
     * restores the curves. Every event is consumed, including those ignored while isClickable is
     * false.
     */
    class OriginalViewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isClickable) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gpuImage.setFilter(new GPUImageFilter());
                    gpuImage.requestRender();
                    curveEditor.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    curveEditor.updateSectionsCount();
                    updatePercentage();
                }
            }
            return true;
        }
    }

}
