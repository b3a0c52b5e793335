/*
 * Shows a full-screen color-balance editor: the user bends tone curves for the composite RGB, red,
 * green and blue channels and sees the result live in a GPUImage surface. Each curve edit stores
 * the changed model in the slot chosen by the current channel state, then pushes the channels'
 * control points into one shared tone-curve filter and re-renders. Apply either goes through a
 * cached GL apply or renders the edit on a worker thread, records it in the activity's history and
 * hands the bitmap back on the main thread. show must run before layout, because onLayout and the
 * apply paths read the activity's bitmap.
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
import android.view.animation.Animation;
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

import imageloader.ImageCacheLoader;
import imageloader.LoadOptions;
import imageloader.ScaleMode;
import imageloader.TargetSize;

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
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * Listens to its own buttons, the percent scroller, the curve editor and bitmap loading, and
 * implements all of them in this one view.
 */
public class PhotoBalanceViewFragment extends FrameLayout implements View.OnClickListener, PercentScroller.Listener, PhotoCurveEditorView.OnCurveChangeListener, PhotoIBitmapLoadListener {

    private FrameLayout relative_banner_ad;
    private PhotoEditActivity activity;
    /**
     * Set only by onCancel; the out-of-memory retry checks it so it can discard a bitmap once the
     * editor has gone.
     */
    private boolean isCanceled = false;

    private GLSurfaceView glSurfaceView;
    private LinearLayout subPanelView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private View sizeCenterView;
    private ImageView gridView;
    private ImageView originalView;
    private ImageView redView;
    private ImageView greenView;
    private ImageView blueView;
    private ImageView rgbView;
    private PhotoCurveEditorView curveEditor;
    protected GPUImage gpuImage;
    /**
     * Gates onClick and the original-preview touch; cleared while an apply or close runs and set
     * again by the failure and retry paths.
     */
    private boolean isClickable = true;
    /**
     * Lets closeSmooth start its closing apply only once, even if back and cancel both fire.
     */
    private boolean isCloseInProcess = false;
    private PhotoShopNotifyControllerOnlyPro shopController;

    /**
     * Created on the first curve change and reused afterwards, so the channels' points build up on
     * one filter instance.
     */
    private GPUImageToneCurveFilter filter;

    /**
     * One curve model per channel; state picks which of them the curve editor shows and which one
     * a curve change overwrites.
     */
    private PhotoCurveModel percentageBlue = new PhotoCurveModel();
    private PhotoCurveModel percentageGreen = new PhotoCurveModel();
    private PhotoCurveModel percentageRed = new PhotoCurveModel();
    private PhotoCurveModel percentageRgb = new PhotoCurveModel();
    private State state = State.rgb;
    private AdView adview_google;
    /**
     * Cached apply path used by onApplay; when it cannot use its cache it falls back to
     * applayStandart.
     */
    private CachedGlApply cachedGlApply;
    private Context context;

    public PhotoBalanceViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoBalanceViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoBalanceViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Handles devices that need the GPUImage Galaxy Y workaround: hides the surface under a black
     * cover, sizes the GL surface to the bitmap's pixel size, and after a second applies the edit
     * and restores the old size.
     */
    public void applayGalexy() {
        final View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);

        // The full-size black view hides the resized surface from the user for the whole delay.
        final FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.size_center);
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));

        final Bitmap bitmapForThread = activity.getBitmap();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // The old width and height are captured before they are overwritten so the delayed
        // runnable can restore them.
        final int w = layoutParams.width;
        final int h = layoutParams.height;
        final int bmWidth = bitmapForThread.getWidth();
        final int bmHeight = bitmapForThread.getHeight();
        layoutParams.width = bmWidth;
        layoutParams.height = bmHeight;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;

        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();

        // Clicks stay blocked from here until the apply path finishes or fails and sets the flag
        // again.
        isClickable = false;
        // After 500 ms the activity's bitmap is loaded into GPUImage again, so it is laid out at
        // the new surface size before the apply runs at 1000 ms.
        new Handler().postDelayed(new ResetImageRunnable(), 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applayStandart();
                ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = h;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();

                frameLayout.removeView(view);
            }
        }, 1000);
    }

    /**
     * Shows the activity's waiter, then renders off the main thread; ApplyBalanceRunnable closes
     * the editor and hides the waiter when it is done.
     */
    public void applayStandart() {
        activity.showWater();
        new Thread(new ApplyBalanceRunnable()).start();
    }

    /**
     * Tells the cached apply that rendering has ended; every success and failure path of
     * ApplyBalanceRunnable ends by calling it.
     */
    private void onApplayFinished() {
        if (cachedGlApply != null) {
            cachedGlApply.onApplyFinished();
        }
    }

    /**
     * Stores the edited model in the slot for the current state, then sends all four channels to
     * the filter, so switching channels never drops an earlier channel's curve.
     */
    @Override
    public void onCurveChanged(PhotoCurveModel percentage) {

        if (filter == null) {
            filter = new GPUImageToneCurveFilter();
        }

        if (state == State.rgb) {
            percentageRgb = percentage;
        }
        if (state == State.red) {
            percentageRed = percentage;
        }
        if (state == State.green) {
            percentageGreen = percentage;
        }
        if (state == State.blue) {
            percentageBlue = percentage;
        }

        // Every model is turned into 0-255 control points again on each change, not only the one
        // that was edited.
        filter.setRedControlPoints(getDotsPercentage(percentageRed));
        filter.setGreenControlPoints(getDotsPercentage(percentageGreen));
        filter.setBlueControlPoints(getDotsPercentage(percentageBlue));
        filter.setRgbCompositeControlPoints(getDotsPercentage(percentageRgb));


        // The filter is set again before rendering so that it takes the place of the plain filter
        // that the original-preview touch installs.
        gpuImage.setFilter(filter);
        gpuImage.requestRender();

    }

    @Override
    public void onPercentChanged(double percent) {
        // Re-renders from the editor's model only while clicks are blocked.
        if (!isClickable)
            updatePercentage();
    }

    private void clearColors() {
        rgbView.setImageResource(R.drawable.edit_tool_lights_balance_rgb_free);
        redView.setImageResource(R.drawable.edit_tool_lights_balance_red_free);
        greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_free);
        blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_free);
    }

    private void close() {
        onCancel();
    }

    /**
     * Back closes with the same smooth close as the cancel button and consumes the key; any other
     * key falls through as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    closeSmooth();
                    return true;
            }
        }
        return false;
    }

    /**
     * Consumes every touch so that touches on empty parts of the panel never reach the editor
     * screen below it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Turns a curve model into the PointF array the tone-curve filter takes, using the model's
     * points on the 0-255 scale.
     */
    private PointF[] getDotsPercentage(PhotoCurveModel percentage) {
        List<PointF> points = percentage.getCurveLinePoints255();
        PointF[] pointsArray = points.toArray(new PointF[points.size()]);
        return pointsArray;
    }

    private double getProgressByPercentage(float percentage) {
        double progress = -(percentage * 2.55F);
        progress += 1.0;
        progress = progress / 2.0;
        return progress;
    }

    /**
     * Which channel's curve the editor is showing and editing; it starts at rgb.
     */
    enum State {
        rgb,
        red,
        green,
        blue;
    }

    /**
     * Runs off the main thread: it renders the four curves onto the source bitmap, records the
     * action and swaps the activity's bitmap on the main thread. On running out of memory it
     * reloads a smaller undo bitmap and filters that.
     */
    class ApplyBalanceRunnable implements Runnable {

        public void run() {
            Bitmap bitmap = null;
            try {
                isClickable = false;
                // The point arrays are read once here, so edits made while the apply runs do not
                // change the action that is recorded.
                PointF[] rgbPoints = getDotsPercentage(percentageRgb);
                PointF[] redPoints = getDotsPercentage(percentageRed);
                PointF[] greenPoints = getDotsPercentage(percentageGreen);
                PointF[] bluePoints = getDotsPercentage(percentageBlue);
                PhotoAdjustColorBalanceAction action = new PhotoAdjustColorBalanceAction(rgbPoints, redPoints, greenPoints, bluePoints, getContext());
                bitmap = action.apply(gpuImage.getBitmapSrc());

                // A result is recorded in history and posted to the main thread only when it
                // exists and is not recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The action goes into history before the main thread sets the bitmap, so undo
                    // knows about it by the time the screen changes.
                    activity.getHistory().addAction(action);
                    Bitmap finalBitmap = bitmap;
                    // Activity and view calls need the main thread, so the result is posted to the
                    // main looper.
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
                    new Handler(Looper.getMainLooper()).post(new FailureRunnable());
                }
            } catch (OutOfMemoryError e) {
                isClickable = true;
                ImageCacheLoader.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                Utils.resycle(activity.getBitmap());
                System.gc();

                // Clicks stay blocked and the waiter shows again while the smaller reloads are
                // tried.
                isClickable = false;
                activity.showWater();
                LoadOptions.Builder optionsBuilder = new LoadOptions.Builder();
                optionsBuilder.cacheInMemory = true;
                optionsBuilder.cacheOnDisk = true;
                optionsBuilder.considerExifParams = true;
                optionsBuilder.scaleMode = ScaleMode.EXACTLY;

                LoadOptions loadOptions = optionsBuilder.build();
                // Reload the undo bitmap at shrinking sizes until it fits in memory.
                int scale = 6;
                // Tries scale values 6 to 29, which is 24 attempts, and leaves early on a loaded
                // bitmap, on cancel, or on any error other than out of memory.
                while (true) {
                    if (scale >= 30) {
                        break;
                    }

                    // Frees the bitmap from the previous attempt before asking for a new one,
                    // which lowers memory use each time round.
                    Utils.resycle(bitmap);
                    ImageCacheLoader.getInstance().clearMemoryCache();
                    System.gc();
                    try {
                        final PhotoEditActivity activity = (PhotoEditActivity) (getContext());
                        final String path = activity.getUndoBitmapUrl();
                        // The target side shrinks as scale grows; for a max size of 1200, scale 6
                        // asks for 1000 (1200*5/6) and scale 7 asks for 857.
                        int minSize = Utils.getImageMaxSize(getContext()) * 5 / scale;
                        bitmap = ImageCacheLoader.getInstance().loadBitmap(path, new TargetSize(minSize, minSize), loadOptions);

                        // If the editor was cancelled while the bitmap loaded, the bitmap is freed
                        // and nothing is posted.
                        if (isCanceled) {
                            Utils.resycle(bitmap);
                            return;
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Filtering with GPUImage's current filter, instead of building a new
                            // action, lets the smaller bitmap get the tone curves the user sees on
                            // screen.
                            final Bitmap copy = gpuImage.getBitmapWithFilterApplied(bitmap);

                            // When a separate filtered copy came back, the loaded source is
                            // recycled because only the copy is used from here on.
                            if (copy != bitmap && bitmap != null) {
                                bitmap.recycle();
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The cancel check runs again on the main thread, since the
                                    // editor may be cancelled after the post but before this runs.
                                    if (!isCanceled) {
                                        activity.setBitmap(copy);

                                        isClickable = true;
                                        activity.hideWater();
                                        onApplayFinished();
                                        close();
                                    }
                                }
                            });

                            return;
                        }

                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                        ImageCacheLoader.getInstance().clearMemoryCache();
                        PhotoSvgHash.getInstance().getMap().clear();
                        System.gc();
                    } catch (Throwable e2) {
                        new Handler(Looper.getMainLooper()).post(new FailureRunnable());
                        return;
                    }
                    scale++;
                }
                // Every scale failed or returned no bitmap: the flags and waiter are reset and the
                // preview is loaded again from the history's last preview url.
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
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new FailureRunnable());
            }
        }

        /**
         * Shared failure end: lets clicks through again, hides the waiter, ends the cached apply
         * and closes the editor.
         */
        class FailureRunnable implements Runnable {
            public void run() {
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                close();
            }
        }
    }

    /**
     * Loads a small native app-install ad and swaps it into the banner frame once it arrives; a
     * failed load leaves the frame as it was.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // The inflated ad layout must contain the headline, image, body, call-to-action
                // and icon ids that populateAppInstallAdView looks up.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(appInstallAd, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }
        }).build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, then fills in the text and images from the
     * loaded ad.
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

        // The main image is set only when the ad sends at least one image, so an ad with no images
        // keeps the layout's default.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // setNativeAd comes after the asset views are registered and filled, so the ad view is
        // bound to a fully set-up layout.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Inflates the layout, tries to load the ad, binds all the views, wires GPUImage to the GL
     * surface and plays the toolbar's entry animation. All three constructors call it.
     */
    protected void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_edit_lights_balance, this);
        context = getContext();
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        // Errors from the online check or the ad request are caught here, so a failed ad load does
        // not stop the editor from opening.
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(e.getMessage());
        }
        glSurfaceView = findViewById(R.id.gl_surface_view);

        subPanelView = findViewById(R.id.toolbar_subpanel);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        sizeCenterView = findViewById(R.id.size_center);

        rgbView = findViewById(R.id.balance_rgb);
        redView = findViewById(R.id.balance_red);
        greenView = findViewById(R.id.balance_green);
        blueView = findViewById(R.id.balance_blue);
        curveEditor = findViewById(R.id.curve_editor);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        // CENTER_INSIDE scales the image to fit inside the surface without cropping.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The cached apply renders through this editor's GPUImage; when it cannot use its cache it
        // runs the worker-thread apply.
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), true) {
            @Override
            public void applyWithoutCache() {
                applayStandart();
            }
        };

        // Every child of the sub-panel gets this click listener; onClick handles only the views it
        // knows about.
        final int count = subPanelView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = subPanelView.getChildAt(i);
            v.setOnClickListener(this);
        }

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        rgbView.setOnClickListener(this);
        redView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        curveEditor.setOnCurveChangeListener(this);

        // The sub-panel's touch listener is built with true, and touches on the panel go to it.
        subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
        Animation upAnim = AnimationUtils.loadAnimation(getContext(), R.anim.up);
        toolbarView.startAnimation(upAnim);
    }

    /**
     * Closes through a non-caching CachedGlApply whose fallback closes the editor, and it does so
     * only once because of isCloseInProcess.
     */
    private void closeSmooth() {
        if (isCloseInProcess)
            return;
        isCloseInProcess = true;
        isClickable = false;
        new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {
            @Override
            public void applyWithoutCache() {
                close();
                onApplyFinished();
            }

            @Override
            public void showWaiter() {
            }
        }.onApplay();
    }

    /**
     * Apply is blocked unless the shop controller allows it; devices that need the Galaxy Y
     * workaround take the delayed resize path instead of the cached apply.
     */
    private void onApplay() {
        if (!shopController.checkForApply())
            return;
        if (GPUImage.needsGalaxyYHack()) {
            applayGalexy();
            return;
        }
        if (cachedGlApply != null) {
            cachedGlApply.onApplay();
        }
    }

    /**
     * Once the activity's bitmap has loaded, it is put into GPUImage and the waiter is hidden.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    /**
     * Marks the editor cancelled and blocks clicks, then frees the GL image and detaches this view
     * when it has a parent, and undoes what show added to the activity.
     */
    private void onCancel() {
        isClickable = false;
        isCanceled = true;
        // The parent check stops a second call from deleting the image again or removing a view
        // that has already been detached.
        if (getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            glSurfaceView.setVisibility(GONE);
            sizeCenterView.setVisibility(GONE);
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(VISIBLE);
        activity.getHeaderLayout().removeView(gridView);
        activity.getHeaderLayout().removeView(originalView);
        activity.hideWater();
        // shopController exists only after show, so cancelling before show must not touch it.
        if (shopController != null) {
            shopController.hide();
        }
    }

    /**
     * Each channel button highlights itself, sets the state and loads that channel's model into
     * the editor; later curve changes then write into that channel's slot.
     */
    @Override
    public void onClick(View v) {
        if (!isClickable)
            return;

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
            redView.setImageResource(R.drawable.edit_tool_lights_balance_red_select);
            state = State.red;

            curveEditor.setModel(percentageRed);
            curveEditor.invalidate();
        }
        if (blueView == v) {
            clearColors();
            blueView.setImageResource(R.drawable.edit_tool_lights_balance_blue_select);
            state = State.blue;

            curveEditor.setModel(percentageBlue);
            curveEditor.invalidate();
        }
        if (greenView == v) {
            clearColors();
            greenView.setImageResource(R.drawable.edit_tool_lights_balance_green_select);
            state = State.green;

            curveEditor.setModel(percentageGreen);
            curveEditor.invalidate();
        }
        // The grid switcher is added to the activity's header by show, so this branch can only
        // match after show.
        if (gridView == v) {
            switchGreed();
        }
    }

    /**
     * Moves the editor to its next grid section count and shows the icon that matches it.
     */
    private void switchGreed() {
        curveEditor.switchSectionsCount();
        gridView.setImageResource(curveEditor.getIconResId());
    }

    /**
     * On each real layout change, the activity's bitmap is loaded into GPUImage again so it fits
     * the new size; setActivity must have run before that.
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
     * Order matters: the activity and bitmap are set before the view is added, since adding it can
     * trigger onLayout, which reads the activity's bitmap.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);

        // Focus is requested so that dispatchKeyEvent receives the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // With no bitmap yet, the waiter stays up until onBitmapLoadedComplete hides it.
        if (activity.getBitmap() == null)
            activity.showWater();

        initGridSwitcher(activity);

        shopController = new PhotoShopNotifyControllerOnlyPro();
        shopController.show(activity.getMainLayout());
    }

    /**
     * Inflates the grid switcher and the original-preview button into the activity's header;
     * onCancel removes both.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
            gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
            gridView.setOnClickListener(this);
        }

        {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.view_edit_mask_original, activity.getHeaderLayout());
            originalView = (ImageView) activity.getHeaderLayout().findViewById(R.id.curves_original);
            originalView.setOnTouchListener(new OriginalTouchListener());
        }
    }

    /**
     * Pressing shows the unfiltered image with the curve editor hidden; releasing, cancelling or
     * touching outside restores the editor's sections and renders the curves again.
     */
    class OriginalTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isClickable)
                return true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A plain GPUImageFilter takes the place of the tone-curve filter, so the image
                // renders without the edit while the button is held.
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
                curveEditor.setVisibility(GONE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                curveEditor.updateSectionsCount();
                updatePercentage();
            }
            return true;
        }
    }

    /**
     * Makes the filter if needed, writes the editor's current model into it and renders.
     */
    private void updatePercentage() {
        if (filter == null) {
            filter = new GPUImageToneCurveFilter();
        }
        updatePercentage(curveEditor.getModel());
        gpuImage.setFilter(filter);
        gpuImage.requestRender();
    }

    /**
     * Only the red, green and blue slots and points are set here; the filter keeps the composite
     * points it was last given.
     */
    protected void updatePercentage(PhotoCurveModel percentage) {
        if (state == State.red) {
            percentageRed = percentage;
        }
        if (state == State.green) {
            percentageGreen = percentage;
        }
        if (state == State.blue) {
            percentageBlue = percentage;
        }

        filter.setRedControlPoints(getDotsPercentage(percentageRed));
        filter.setGreenControlPoints(getDotsPercentage(percentageGreen));
        filter.setBlueControlPoints(getDotsPercentage(percentageBlue));
    }

    /**
     * Loads the activity's current bitmap into GPUImage again; applayGalexy posts it after it
     * resizes the surface.
     */
    class ResetImageRunnable implements Runnable {
        public void run() {
            gpuImage.setImage(activity.getBitmap());
        }
    }
}
