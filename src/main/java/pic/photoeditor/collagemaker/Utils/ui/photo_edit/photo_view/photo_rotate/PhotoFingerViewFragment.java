/*
 * Provides a full-screen panel for finger-driven distortion of the editor's current photo,
 * rendered live through GPUImage on a GLSurfaceView. Touches on the surface go to whichever
 * distortion controller switchTo installed; controllers push filters through addFilter, and the
 * list is drawn as a GPUImageFilterGroupLastDraw, with filtersRendo holding undone filters for
 * redo. show must run after construction, because onLayout and the apply path read the activity
 * field. Applying goes through CachedGlApply, whose fallback runs onApplayOld: it snapshots the
 * filters and starts FingerShiftApplyTask on a worker thread, which records a history action and
 * hands the result bitmap back on the main thread. isClickable gates clicks, touches and filter
 * edits while an apply or close is running, and isCanceled stops late results from touching the
 * activity after the panel is gone.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import imageloader.BitmapLoadOptions;
import imageloader.BitmapCacheLoader;
import imageloader.BitmapScaleType;
import imageloader.TargetSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFilterGroupLastDraw;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.GreedView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFingerShiftAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyPro;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoFingerViewFragment extends FrameLayout implements View.OnClickListener, PhotoIBitmapLoadListener, PhotoDiatortionView {
    protected PhotoEditActivity activity;
    private CachedGlApply cachedGlApply;
    private PhotoDistortionController distortionController;
    private PhotoDistortionControllerElipse distortionControllerElipse;
    private PhotoDistortionControllerElipseAnaglif distortionControllerElipseAnaglif;
    private PhotoDistortionControllerLineAnaglif distortionControllerLineAnaglif;
    /**
     * Filters are added in pairs, a plain GPUImageFilter and then the real one, so removeLast
     * drops two entries at a time. Each single list call is synchronized, but two-call steps such
     * as removeLast are not one atomic step.
     */
    private List<GPUImageFilter> filters = Collections.synchronizedList(new ArrayList<GPUImageFilter>());
    /**
     * Undone filters waiting for redo; addFilter clears it, so any new edit discards the redo
     * chain.
     */
    private List<GPUImageFilter> filtersRendo = Collections.synchronizedList(new ArrayList<GPUImageFilter>());
    protected GLSurfaceView glSurfaceView;
    protected GPUImage gpuImage;
    private ImageView gridView;
    private GreedView greedViewCenter;
    /**
     * Set only by onCancel; the worker's main-thread callbacks check it and do nothing once the
     * panel has been cancelled.
     */
    private boolean isCanceled = false;
    protected boolean isClickable = true;
    /**
     * Set once by closeSmooth so repeated back presses or cancel clicks start only one close;
     * nothing in this class resets it.
     */
    private boolean isCloseInProcess = false;
    private boolean isGreedVisible;
    private PhotoShopNotifyControllerOnlyPro shopController;
    private View cancelView, applayView;
    private View lineAnaglifDistirtionView;
    private View elipseAnaglifDistirtionView;
    private View elipseDistirtionView;
    private View cancelLastDistortionView;
    private View rendoLastDistortionView;
    private Context context;

    private FrameLayout relative_banner_ad;
    private AdView adview_google;

    /**
     * Each constructor calls init, so views, GPUImage and controllers exist right after
     * construction, while activity stays null until setActivity or show.
     */
    public PhotoFingerViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoFingerViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoFingerViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Delegates to the CachedGlApply built in init; its applyWithoutCache override routes to
     * onApplayOld.
     */
    protected void onApplay() {
        cachedGlApply.onApplay();
    }

    /**
     * Closes through a second CachedGlApply with the waiter suppressed. Inside that anonymous
     * subclass, onApplyFinished resolves to CachedGlApply's own method, not this class's
     * onApplayFinished.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
            isClickable = false;
            new CachedGlApply(gpuImage, glSurfaceView, (ImageView) PhotoFingerViewFragment.this.findViewById(R.id.cache_gl_view), false) {
                public void showWaiter() {
                }

                public void applyWithoutCache() {
                    PhotoFingerViewFragment.this.close();
                    onApplyFinished();
                }
            }.onApplay();
        }
    }

    public void addFilter(GPUImageFilter filter) {
        // The plain filter goes first so each edit occupies two slots; notifyUndo and removeLast
        // both count on this pairing.
        this.filters.add(new GPUImageFilter());
        this.filters.add(filter);
        this.filtersRendo.clear();
        notifyUndo();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK, so only a back press is
        // consumed. Every other key event returns false without calling super, so it never reaches
        // the children.
        if (event.getAction() != 0 || event.getKeyCode() != 4) {
            return false;
        }
        closeSmooth();
        return true;
    }

    /**
     * Callback for a deferred bitmap load: show turns the waiter on when the activity has no
     * bitmap yet, and this hides it once the bitmap is in GPUImage.
     */
    public void onBitmapLoadedComplete() {
        setBitmap(this.activity.getBitmap());
        this.activity.hideWater();
    }

    public void onClick(View v) {
        // Any click stops the controller demo animations, even while clicks are otherwise blocked.
        this.distortionControllerLineAnaglif.canceAnimation();
        this.distortionControllerElipseAnaglif.canceAnimation();
        this.distortionControllerElipse.canceAnimation();
        if (!this.isClickable) {
            return;
        }
        // The tests are separate ifs rather than else-ifs; they act as a switch only because each
        // field holds a different view.
        if (this.applayView == v) {
            onApplay();
        }
        if (this.cancelView == v) {
            closeSmooth();
        }
        if (this.gridView == v) {
            switchGreed();
        }
        if (this.cancelLastDistortionView == v) {
            undoFilter();
        }
        if (this.rendoLastDistortionView == v) {
            redoFilter();
        }
        // Selecting a mode switches the touch target, plays that mode's animation and keeps
        // exactly one of the three mode buttons selected.
        if (this.lineAnaglifDistirtionView == v) {
            switchTo(this.distortionControllerLineAnaglif);
            this.distortionControllerLineAnaglif.animate();
            this.lineAnaglifDistirtionView.setSelected(true);
            this.elipseAnaglifDistirtionView.setSelected(false);
            this.elipseDistirtionView.setSelected(false);
        }
        if (this.elipseAnaglifDistirtionView == v) {
            switchTo(this.distortionControllerElipseAnaglif);
            this.distortionControllerElipseAnaglif.animate();
            this.lineAnaglifDistirtionView.setSelected(false);
            this.elipseAnaglifDistirtionView.setSelected(true);
            this.elipseDistirtionView.setSelected(false);
        }
        if (this.elipseDistirtionView == v) {
            switchTo(this.distortionControllerElipse);
            this.distortionControllerElipse.animate();
            this.lineAnaglifDistirtionView.setSelected(false);
            this.elipseAnaglifDistirtionView.setSelected(false);
            this.elipseDistirtionView.setSelected(true);
        }
    }

    public void removeLast() {
        if (this.isClickable) {
            // A list with fewer than two entries is left unchanged, but the undo and redo buttons
            // are still refreshed.
            if (!(this.filters == null || this.filters.size() < 2)) {
                this.filters.remove(this.filters.size() - 1);
                this.filters.remove(this.filters.size() - 1);
            }
            notifyUndo();
        }
    }

    public void requestRender() {
        this.gpuImage.requestRender();
    }

    public void setActivity(PhotoEditActivity activity2) {
        this.activity = activity2;
    }

    public void setBitmap(Bitmap bitmap) {
        this.gpuImage.setImage(bitmap);
    }

    /**
     * Call order matters: the activity must be set before setBitmap reads it, and focus is
     * requested so dispatchKeyEvent gets the back key. switchTo uses the ellipse controller that
     * init preselected, matching the animation started below.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        switchTo(this.distortionController);
        initGridSwitcher(activity);
        // With no bitmap yet, the waiter stays up until onBitmapLoadedComplete arrives.
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
        this.distortionControllerElipse.animate();
        // A new shop notice is made on each show and hidden again in onCancel.
        this.shopController = new PhotoShopNotifyControllerOnlyPro();
        this.shopController.show(activity.getMainLayout());
    }

    public void switchTo(final PhotoDistortionController controller) {
        // Ignored while an apply or close is running. Otherwise it re-inits the controller and
        // replaces the surface's touch listener, which still checks isClickable on every event.
        if (this.isClickable) {
            this.distortionController = controller;
            controller.init();
            this.glSurfaceView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (PhotoFingerViewFragment.this.isClickable) {
                        return controller.onTouch(v, event);
                    }
                    return false;
                }
            });
        }
    }

    public void updateFilterGroup() {
        if (this.isClickable) {
            // Wraps the live list itself, not a copy, so later changes to filters feed the same
            // group.
            this.gpuImage.setFilter(new GPUImageFilterGroupLastDraw(this.filters));
        }
    }

    protected void close() {
        onCancel();
    }

    public void AppInstallAdSmall() {
        // Reads the context field, so init must assign it before calling this method.
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(nativeAppInstallAd, adView);

                // Any earlier ad is cleared so the banner holds only the latest one. On a failed
                // load the listener below does nothing and the banner keeps what it had.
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

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // Each asset view is registered with the ad view before it is filled in, and setNativeAd
        // runs last, after every asset is bound.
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
        // Only the first image is shown, and only if the ad supplies one.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);


    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_finger, this);
        // Assigned before the ad request, which reads this field.
        this.context = getContext();

        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Ads load only when the device is online; any exception from the check or the request is
        // swallowed so the editor still opens.
        try {

            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }

        this.glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        this.cancelView = findViewById(R.id.tool_cancel);
        this.applayView = findViewById(R.id.tool_applay);
        this.lineAnaglifDistirtionView = findViewById(R.id.lineAnaglifDistortion);
        this.elipseAnaglifDistirtionView = findViewById(R.id.elipseAnaglifDistortion);
        this.elipseDistirtionView = findViewById(R.id.elipseDistortion);
        this.elipseDistirtionView = findViewById(R.id.elipseDistortion);
        this.cancelLastDistortionView = findViewById(R.id.clearDistortion);
        this.rendoLastDistortionView = findViewById(R.id.redoDistortion);
        this.greedViewCenter = (GreedView) findViewById(R.id.greedViewCenter);

        // CENTER_INSIDE fits the whole photo inside the surface, matching the aspect-fit sizing in
        // measureChildWithMargins.
        this.gpuImage = new GPUImage(getContext());
        this.gpuImage.setGLSurfaceView(this.glSurfaceView);
        this.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        this.cachedGlApply = new CachedGlApply(this.gpuImage, this.glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), true) {
            public void applyWithoutCache() {
                PhotoFingerViewFragment.this.onApplayOld();
            }
        };
        this.applayView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.lineAnaglifDistirtionView.setOnClickListener(this);
        this.elipseAnaglifDistirtionView.setOnClickListener(this);
        this.elipseDistirtionView.setOnClickListener(this);
        this.cancelLastDistortionView.setOnClickListener(this);
        this.rendoLastDistortionView.setOnClickListener(this);
        this.elipseDistirtionView.setSelected(true);
        findViewById(R.id.toolbar).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        this.distortionControllerElipse = new PhotoDistortionControllerElipse(this);
        this.distortionControllerElipseAnaglif = new PhotoDistortionControllerElipseAnaglif(this);
        this.distortionControllerLineAnaglif = new PhotoDistortionControllerLineAnaglif(this);
        // Ellipse is the starting mode, which is why its button is preselected above and show
        // animates it.
        this.distortionController = this.distortionControllerElipse;
        // The help overlay is hidden unless the finger-animation setting is on.
        if (!new SettingsApp(getContext()).getFingerAnimation()) {
            findViewById(R.id.help_view).setVisibility(GONE);
        }
    }

    /**
     * Runs for each child after its default measure and, once a source bitmap exists, re-measures
     * the GL surface and the grid overlay to exactly the photo's aspect-fitted size. Example: a
     * 1080x1500 surface and a 2000x1000 bitmap give a height-based width of 1500/1000*2000 = 3000,
     * clamped to 1080, and a width-based height of 1080/2000*1000 = 540, so both views become
     * 1080x540.
     */
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        if (this.gpuImage != null && this.gpuImage.getBitmapSrc() != null) {
            Bitmap ximageBitmap = this.gpuImage.getBitmapSrc();
            int glSurfaceViewMeasuredWidth = this.glSurfaceView.getMeasuredWidth();
            int glSurfaceViewMeasuredHeight = this.glSurfaceView.getMeasuredHeight();
            int xwidthOriginalsType = ximageBitmap.getWidth();
            int xheightOriginalsType = ximageBitmap.getHeight();
            double glSurfaceViewMeasureHeightLong = (double) glSurfaceViewMeasuredHeight;
            double xheightOriginalsTypeLong = (double) xheightOriginalsType;
            Double.isNaN(glSurfaceViewMeasureHeightLong);
            Double.isNaN(xheightOriginalsTypeLong);
            double widthFixedFromHeightLong = (double) xwidthOriginalsType;
            Double.isNaN(widthFixedFromHeightLong);
            int widthFixedFromHeight = (int) ((glSurfaceViewMeasureHeightLong * 1.0d) / xheightOriginalsTypeLong * widthFixedFromHeightLong);
            double glSurfaceViewMeasuredWidthLong = (double) glSurfaceViewMeasuredWidth;
            Double.isNaN(glSurfaceViewMeasuredWidthLong);
            Double.isNaN(widthFixedFromHeightLong);
            Double.isNaN(xheightOriginalsTypeLong);
            int heightFixedFromWidthLong = (int) (((glSurfaceViewMeasuredWidthLong * 1.0d) / widthFixedFromHeightLong) * xheightOriginalsTypeLong);
            if (heightFixedFromWidthLong > glSurfaceViewMeasuredHeight) {
                heightFixedFromWidthLong = glSurfaceViewMeasuredHeight;
            }
            if (widthFixedFromHeight > glSurfaceViewMeasuredWidth) {
                widthFixedFromHeight = glSurfaceViewMeasuredWidth;
            }
            // Both sizes are turned into EXACTLY specs, so the surface and the grid match the
            // fitted rectangle precisely.
            widthFixedFromHeight = MeasureSpec.makeMeasureSpec(widthFixedFromHeight, MeasureSpec.EXACTLY);
            heightFixedFromWidthLong = MeasureSpec.makeMeasureSpec(heightFixedFromWidthLong, MeasureSpec.EXACTLY);
            this.glSurfaceView.measure(widthFixedFromHeight, heightFixedFromWidthLong);
            this.greedViewCenter.measure(widthFixedFromHeight, heightFixedFromWidthLong);
        }
    }

    /**
     * Lets the shared CachedGlApply finish its cycle; it is null-checked because it may run from a
     * cancel path.
     */
    private void onApplayFinished() {
        if (this.cachedGlApply != null) {
            this.cachedGlApply.onApplyFinished();
        }
    }

    protected void onApplayOld() {
        // Blocks further clicks and edits until a ResetStateTask or a result callback runs.
        if (this.isClickable) {
            this.isClickable = false;
            this.activity.showWater();
            // A snapshot of the current filters is rendered as a plain group, so later changes to
            // the live list do not reach this apply.
            List<GPUImageFilter> filtersTemp = new ArrayList();
            filtersTemp.addAll(this.filters);
            this.gpuImage.setFilter(new GPUImageFilterGroup(filtersTemp));
            this.gpuImage.requestRender();
            final Runnable runnable = new FingerShiftApplyTask();
            // The worker thread is started from the main looper 500 ms after the render request.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    new Thread(runnable).start();
                }
            }, 500);
        }
    }

    protected void onCancel() {
        // Set first so that any worker result still in flight sees the cancel before it touches
        // the activity.
        this.isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.activity.setBackAndShareVisibility(VISIBLE);
        // Removes the grid switcher that initGridSwitcher added to the shared header.
        this.activity.getHeaderLayout().removeView(this.gridView);
        this.activity.hideWater();
        this.distortionControllerElipseAnaglif.canceAnimation();
        this.distortionControllerElipse.canceAnimation();
        this.distortionControllerLineAnaglif.canceAnimation();
        onApplayFinished();
        if (this.shopController != null) {
            this.shopController.hide();
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a real size or position change does it reload the activity's bitmap, when still
        // usable, and rebuild the filter group; this needs activity to be set, as show does first.
        if (changed) {
            Bitmap bitmap = this.activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                setBitmap(bitmap);
            }
            this.gpuImage.setFilter(new GPUImageFilterGroupLastDraw(this.filters));
        }
    }

    private void initGridSwitcher(PhotoEditActivity activity) {
        // The layout is inflated straight into the activity's header, so the switcher is looked up
        // there rather than in this view.
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_grid, activity.getHeaderLayout());
        this.gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        this.gridView.setOnClickListener(this);
    }

    private void notifyUndo() {
        // Undo needs more than two entries, which under the pairing rule is at least two pairs;
        // redo needs any stored filter.
        this.cancelLastDistortionView.setEnabled(this.filters.size() > 2);
        this.rendoLastDistortionView.setEnabled(this.filtersRendo.size() > 0);
    }

    /**
     * Redo rebuilds the tail: with filters [p,A,p,B] and filtersRendo [C], removeLast leaves
     * [p,A], addFilter(C) gives [p,A,p,C] and clears filtersRendo, and the blank addFilter gives
     * [p,A,p,C,p,x]. The copied redo list is then restored without C.
     */
    private void redoFilter() {
        if (this.filtersRendo.size() > 0) {
            List<GPUImageFilter> filtersTemp = new ArrayList(this.filtersRendo);
            GPUImageFilter filter = (GPUImageFilter) this.filtersRendo.get(this.filtersRendo.size() - 1);
            removeLast();
            addFilter(filter);
            addFilter(new GPUImageFilter());
            updateFilterGroup();
            // Re-inits the active controller so it picks up the changed list.
            switchTo(this.distortionController);
            this.filtersRendo.clear();
            this.filtersRendo.addAll(filtersTemp);
            this.filtersRendo.remove(filter);
        }
        notifyUndo();
    }

    /**
     * Cycles the overlay's section count and updates the header icon to match.
     */
    private void switchGreed() {
        this.greedViewCenter.switchSectionsCount();
        this.gridView.setImageResource(this.greedViewCenter.getIconResId());
    }

    private void undoFilter() {
        try {
            if (this.filters.size() > 0) {
                // removeLast drops the last pair; the filter now at the end is pushed onto the
                // redo list. Example: [p,A,p,B,p,x] becomes [p,A,p,B], and B is stored for redo.
                removeLast();
                if (this.filters.size() > 0) {
                    // The redo list is rebuilt from a copy, and any failure during undo is only
                    // printed.
                    List<GPUImageFilter> filtersTemp = new ArrayList(this.filtersRendo);
                    filtersTemp.add(this.filters.get(this.filters.size() - 1));
                    switchTo(this.distortionController);
                    this.filtersRendo.clear();
                    this.filtersRendo.addAll(filtersTemp);
                    notifyUndo();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }


    }

    /**
     * Consumes every touch that reaches this frame, so touches never fall through to views behind
     * the panel.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Runs on the worker thread that onApplayOld starts; every UI change is posted back to the
     * main looper.
     */
    class FingerShiftApplyTask implements Runnable {
        FingerShiftApplyTask() {
        }

        public void run() {
            Bitmap bitmap = null;
            try {
                PhotoFingerViewFragment.this.activity.clearFingerMaskCache();
                // The action is built from the GPUImage state and applied to the full source
                // bitmap; on success it is added to history from this worker thread.
                PhotoFingerShiftAction action = PhotoElipseViewFragment.getFingerShiftAction(PhotoFingerViewFragment.this.gpuImage, PhotoFingerViewFragment.this.getContext());
                bitmap = action.apply(PhotoFingerViewFragment.this.gpuImage.getBitmapSrc());
                if (bitmap != null && !bitmap.isRecycled()) {
                    PhotoFingerViewFragment.this.activity.getHistory().addAction(action);
                    final Bitmap finalBitmap = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (!PhotoFingerViewFragment.this.isCanceled) {
                                PhotoFingerViewFragment.this.activity.setBitmap(finalBitmap);
                                PhotoFingerViewFragment.this.activity.hideWater();
                                PhotoFingerViewFragment.this.close();
                                PhotoFingerViewFragment.this.onApplayFinished();
                            }
                        }
                    });
                } else {
                    // A null or recycled result unblocks the UI and closes without changing the
                    // photo.
                    new Handler(Looper.getMainLooper()).post(new ResetStateTask());
                }
            } catch (OutOfMemoryError e) {
                PhotoFingerViewFragment.this.isClickable = true;
                BitmapCacheLoader.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                Utils.resycle(PhotoFingerViewFragment.this.activity.getBitmap());
                System.gc();
                PhotoFingerViewFragment.this.isClickable = false;
                BitmapLoadOptions.Builder optionsBuilder = new BitmapLoadOptions.Builder();
                optionsBuilder.cacheInMemory = true;
                optionsBuilder.cacheOnDisk = true;
                optionsBuilder.considerExifParams = true;
                optionsBuilder.scaleType = BitmapScaleType.EXACTLY;
                BitmapLoadOptions options = optionsBuilder.build();
                // Reload the undo bitmap at decreasing sizes until it fits in memory
                for (int i = 6; i < 30; i++) {
                    // Frees the previous attempt's bitmap before the next load.
                    Utils.resycle(bitmap);
                    BitmapCacheLoader.getInstance().clearMemoryCache();
                    System.gc();
                    try {
                        // Requires this view's context to be the PhotoEditActivity itself.
                        PhotoEditActivity activity = (PhotoEditActivity) PhotoFingerViewFragment.this.getContext();
                        int minSize = (Utils.getImageMaxSize(PhotoFingerViewFragment.this.getContext()) * 5) / i;
                        bitmap = BitmapCacheLoader.getInstance().loadBitmap(activity.getUndoBitmapUrl(), new TargetSize(minSize, minSize), options);
                        // After a cancel, the freshly loaded bitmap is recycled and no result is
                        // posted.
                        if (PhotoFingerViewFragment.this.isCanceled) {
                            Utils.resycle(bitmap);
                            return;
                        }
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                // Applies GPUImage's current filter, the snapshot group set in
                                // onApplayOld, to the smaller bitmap. The input is recycled only
                                // when a separate bitmap comes back.
                                final Bitmap copy = PhotoFingerViewFragment.this.gpuImage.getBitmapWithFilterApplied(bitmap);
                                if (!(copy == bitmap || bitmap == null)) {
                                    bitmap.recycle();
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        if (!PhotoFingerViewFragment.this.isCanceled) {
                                            activity.setBitmap(copy);
                                            PhotoFingerViewFragment.this.isClickable = true;
                                            activity.hideWater();
                                            PhotoFingerViewFragment.this.close();
                                            PhotoFingerViewFragment.this.onApplayFinished();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                        BitmapCacheLoader.getInstance().clearMemoryCache();
                        PhotoSvgHash.getInstance().getMap().clear();
                        System.gc();
                    } catch (Throwable t) {
                        new Handler(Looper.getMainLooper()).post(new ResetStateTask());
                        return;
                    }
                }
                // Reached only when every size failed; the panel stays open with clicks enabled
                // again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        PhotoFingerViewFragment.this.isClickable = true;
                        PhotoFingerViewFragment.this.activity.hideWater();
                        PhotoFingerViewFragment.this.onApplayFinished();
                        // The editor's bitmap was recycled before the retries, so it is loaded
                        // again from the last step.
                        PhotoFingerViewFragment.this.activity.getFilterViewFragment().setUrlQuaiet(PhotoFingerViewFragment.this.activity.getHistory().getLastPreviewUrl());
                    }
                });
            } catch (final Throwable th) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        PhotoFingerViewFragment.this.isClickable = true;
                        th.printStackTrace();
                        PhotoFingerViewFragment.this.activity.hideWater();
                        PhotoFingerViewFragment.this.close();
                        PhotoFingerViewFragment.this.onApplayFinished();
                    }
                });
            }
        }

        /**
         * Shared main-thread cleanup for failed applies: it unblocks clicks, hides the waiter,
         * closes the panel and finishes the CachedGlApply cycle.
         */
        class ResetStateTask implements Runnable {
            ResetStateTask() {
            }

            public void run() {
                PhotoFingerViewFragment.this.isClickable = true;
                PhotoFingerViewFragment.this.activity.hideWater();
                PhotoFingerViewFragment.this.close();
                PhotoFingerViewFragment.this.onApplayFinished();
            }
        }
    }
}
