/*
 * Hosts the anaglyph and ellipse distortion editor as an overlay inside the activity's center
 * view, rendering the activity's bitmap through a GPUImage bound to a GLSurfaceView. Touches on
 * the surface go to whichever of three distortion controllers is selected, and those controllers
 * feed filters back through addFilter, updateFilterGroup and requestRender. Filters are stored in
 * pairs, so undo, redo and removeLast always move two entries at a time. show must run before
 * layout, bitmap-load or close callbacks, because it supplies the activity they all use. Applying
 * snapshots the filter chain, and a background worker turns it into a history action on the source
 * bitmap, with a shrinking-size reload path on OutOfMemoryError.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import app.filters.asg;
import app.filters.ash;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionBotomFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionLeftFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionTopFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifElipsFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageElipsFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFilterGroupLastDraw;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.GreedView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFingerShiftAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;

/**
 * Acts as the controllers' view callback, the click listener for every toolbar button, and the
 * bitmap-load listener, so the image can arrive after show has already attached the overlay.
 */
public class PhotoElipseViewFragment extends FrameLayout implements View.OnClickListener, PhotoIBitmapLoadListener, PhotoDiatortionView {

    /**
     * Entries always come in pairs of an identity GPUImageFilter followed by a distortion filter.
     * The list is synchronized because the apply path also reads it.
     */
    private List<GPUImageFilter> filters = Collections.synchronizedList(new ArrayList<GPUImageFilter>());
    /**
     * Redo stack; addFilter clears it, so any new distortion drops pending redos.
     */
    private List<GPUImageFilter> filtersRendo = Collections.synchronizedList(new ArrayList<GPUImageFilter>());

    protected GLSurfaceView glSurfaceView;
    protected GPUImage gpuImage;
    protected PhotoEditActivity activity;
    private View cancelView;
    private View applayView;
    private View lineAnaglifDistirtionView;
    private View elipseAnaglifDistirtionView;
    private View elipseDistirtionView;
    private View cancelLastDistortionView;
    private View rendoLastDistortionView;
    private GreedView greedViewCenter;
    private ImageView gridView;
    private PhotoDistortionControllerElipseAnaglif distortionControllerElipseAnaglif;
    private PhotoDistortionControllerElipse distortionControllerElipse;
    private PhotoDistortionControllerLineAnaglif distortionControllerLineAnaglif;
    /**
     * Built in init with its last flag true; its applyWithoutCache override runs onApplayOld, and
     * onApplayFinished reports back to it when the apply ends.
     */
    private CachedGlApply cachedGlApply;

    public PhotoElipseViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoElipseViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoElipseViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Pushes an identity filter before the given one, so one call adds two entries. Example:
     * starting empty, one call gives size 2 and undo stays disabled; a second call gives size 4
     * and enables it.
     */
    @Override
    public void addFilter(GPUImageFilter fillter) {
        filters.add(new GPUImageFilter());
        filters.add(fillter);
        filtersRendo.clear();
        notifyUndo();
    }

    /**
     * Only the back key's down event is consumed, and it closes the overlay; every other key event
     * is reported unhandled without reaching super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            closeSmooth();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when the activity's bitmap finishes loading after show found it null; the bitmap is
     * pushed into GPUImage and the waiter that show displayed is hidden.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    @Override
    public void onClick(View view) {
        distortionControllerLineAnaglif.canceAnimation();
        distortionControllerElipseAnaglif.canceAnimation();
        distortionControllerElipse.canceAnimation();
        if (isClickable) {
            if (applayView == view) {
                onApplay();
            }
            if (cancelView == view) {
                closeSmooth();
            }
            if (gridView == view) {
                switchGreed();
            }
            if (cancelLastDistortionView == view) {
                undoFilter();
            }
            if (rendoLastDistortionView == view) {
                redoFilter();
            }
            // The three mode buttons act as a radio group: the chosen controller is installed, its
            // animation plays, and only its button stays selected.
            if (lineAnaglifDistirtionView == view) {
                switchTo(distortionControllerLineAnaglif);
                distortionControllerLineAnaglif.animate();
                lineAnaglifDistirtionView.setSelected(true);
                elipseAnaglifDistirtionView.setSelected(false);
                elipseDistirtionView.setSelected(false);
            }
            if (elipseAnaglifDistirtionView == view) {
                switchTo(distortionControllerElipseAnaglif);
                distortionControllerElipseAnaglif.animate();

                lineAnaglifDistirtionView.setSelected(false);
                elipseAnaglifDistirtionView.setSelected(true);
                elipseDistirtionView.setSelected(false);
            }
            if (elipseDistirtionView == view) {
                switchTo(distortionControllerElipse);
                distortionControllerElipse.animate();

                lineAnaglifDistirtionView.setSelected(false);
                elipseAnaglifDistirtionView.setSelected(false);
                elipseDistirtionView.setSelected(true);
            }
        }
    }

    @Override
    public void removeLast() {
        if (isClickable) {
            if ((filters != null) && (filters.size() >= 2)) {
                filters.remove(filters.size() - 1);
                filters.remove(filters.size() - 1);
            }
            notifyUndo();
        }
    }

    @Override
    public void requestRender() {
        gpuImage.requestRender();
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Must be the first call after construction: it stores the activity that onLayout, onCancel
     * and the apply worker dereference.
     */
    public void show(final PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);
        // Focus is needed so dispatchKeyEvent receives the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // distortionController was set to the line anaglyph controller in init, so this installs
        // its touch handling to match the button preselected there.
        switchTo(distortionController);
        initGridSwitcher(activity);
        // With no bitmap yet, the waiter stays up until onBitmapLoadedComplete supplies the image.
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
        distortionControllerLineAnaglif.animate();
    }

    /**
     * Ignored while isClickable is false, so a close or apply in progress keeps the current
     * controller. The listener captures the given controller and forwards touches to it only while
     * isClickable holds.
     */
    public void switchTo(final PhotoDistortionController controller) {
        if (isClickable) {
            this.distortionController = controller;
            controller.init();
            glSurfaceView.setOnTouchListener(new OnTouchListener() {
                @SuppressLint({"NewApi", "ClickableViewAccessibility"})
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (isClickable) {

                        return controller.onTouch(view, motionEvent);

                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void updateFilterGroup() {
        if (isClickable) {
            gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
        }
    }

    /**
     * Set by onCancel and read by the apply worker's retry loop, which drops a loaded bitmap
     * instead of posting it once this is true.
     */
    private boolean isCanceled = false;
    /**
     * Gates clicks, touches, controller switching, removeLast and filter-group updates; cleared by
     * closeSmooth and onApplayOld and restored by the worker's recovery paths.
     */
    protected boolean isClickable = true;
    /**
     * Never reset, so closeSmooth runs at most once per instance.
     */
    private boolean isCloseInProcess = false;
    /**
     * Current controller; undo and redo reinstall it through switchTo.
     */
    private PhotoDistortionController distortionController;

    /**
     * Locks input first, then runs a CachedGlApply whose fallback closes the overlay and reports
     * the apply finished.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
            isClickable = false;
            // This instance uses false as its last flag, unlike the apply helper built in init.
            new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {

                @Override
                public void applyWithoutCache() {
                    PhotoElipseViewFragment.this.close();
                    onApplyFinished();
                }

                // Empty override, so this hook does nothing on the cancel path.
                @Override
                public void showWaiter() {

                }
            }.onApplay();
        }
    }

    protected void close() {
        // Closing is the same as cancelling: the overlay detaches itself and restores the activity
        // header.
        onCancel();
    }

    protected void init() {
        // Inflates into this FrameLayout, so every findViewById below searches that inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_anaglif_distortion, this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        lineAnaglifDistirtionView = findViewById(R.id.lineAnaglifDistortion);
        elipseAnaglifDistirtionView = findViewById(R.id.elipseAnaglifDistortion);
        elipseDistirtionView = findViewById(R.id.elipseDistortion);
        elipseDistirtionView = findViewById(R.id.elipseDistortion);
        cancelLastDistortionView = findViewById(R.id.clearDistortion);
        rendoLastDistortionView = findViewById(R.id.redoDistortion);
        greedViewCenter = (GreedView) findViewById(R.id.greedViewCenter);
        // CENTER_INSIDE keeps the whole image visible; measureChildWithMargins then shrinks the
        // surface to the image's aspect ratio.
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), true) {

            @Override
            public void applyWithoutCache() {
                PhotoElipseViewFragment.this.onApplayOld();
            }
        };

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        lineAnaglifDistirtionView.setOnClickListener(this);
        elipseAnaglifDistirtionView.setOnClickListener(this);
        elipseDistirtionView.setOnClickListener(this);
        cancelLastDistortionView.setOnClickListener(this);
        rendoLastDistortionView.setOnClickListener(this);
        // The line anaglyph button starts selected, matching the default controller set a few
        // lines below.
        lineAnaglifDistirtionView.setSelected(true);
        findViewById(R.id.toolbar).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        // Each controller gets this view so it can call addFilter, updateFilterGroup and
        // requestRender.
        distortionControllerElipse = new PhotoDistortionControllerElipse(this);
        distortionControllerElipseAnaglif = new PhotoDistortionControllerElipseAnaglif(this);
        distortionControllerLineAnaglif = new PhotoDistortionControllerLineAnaglif(this);
        distortionController = distortionControllerLineAnaglif;
        // The help overlay is hidden when the shift-channel animation setting is off.
        if (!new SettingsApp(getContext()).getShiftChannelAnimation()) {
            findViewById(R.id.help_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        // Runs only once GPUImage holds a source bitmap; before that the children keep the sizes
        // super measured.
        if ((gpuImage != null) && (gpuImage.getBitmapSrc() != null)) {
            Bitmap bitmap = gpuImage.getBitmapSrc();
            int containerWidth = glSurfaceView.getMeasuredWidth();
            int containerHeight = glSurfaceView.getMeasuredHeight();
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            // fit the surface into the container keeping the image aspect ratio
            int viewWidth = (int) (containerHeight * 1.0 / imageHeight * imageWidth);
            int viewHeight = (int) (imageHeight * (containerWidth * 1.0 / imageWidth));
            // Example: a 1080x1920 container and a 2000x1000 image give viewWidth 3840 and
            // viewHeight 540; the width is clamped to 1080, so the surface is 1080x540.
            if (viewHeight > containerHeight) {
                viewHeight = containerHeight;
            }
            if (viewWidth > containerWidth) {
                viewWidth = containerWidth;
            }
            int width = viewWidth;
            int height = viewHeight;
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // The grid is measured to the same exact size so its lines cover the image area only.
            glSurfaceView.measure(widthMeasureSpec, heightMeasureSpec);
            greedViewCenter.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void onApplay() {
        // Delegates to the helper built in init; its fallback is onApplayOld.
        cachedGlApply.onApplay();
    }

    /**
     * Runs once per click because it clears isClickable before doing work.
     */
    protected void onApplayOld() {
        if (isClickable) {
            isClickable = false;
            activity.showWater();
            // A snapshot of the list goes into a plain GPUImageFilterGroup, so
            // getFingerShiftAction's instanceof GPUImageFilterGroup check sees these filters.
            List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
            filters.addAll(this.filters);
            gpuImage.setFilter(new GPUImageFilterGroup(filters));
            gpuImage.requestRender();
            final Runnable runnable = new FingerShiftWorker();
            // The render request is issued first; 500 ms later a new thread is started for
            // FingerShiftWorker, keeping its bitmap work off the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    new Thread(runnable).start();
                }
            }, 500);
        }
    }

    /**
     * Runs off the main thread and reaches the UI only through main-looper posts; each path that
     * ends re-enables input or closes on the main thread.
     */
    class FingerShiftWorker implements Runnable {

        /**
         * Shared failure ending: re-enables input, hides the waiter, detaches the overlay and
         * notifies the apply helper.
         */
        class ErrorRecoveryRunnable implements Runnable {

            @Override
            public void run() {
                isClickable = true;
                activity.hideWater();
                close();
                onApplayFinished();
            }
        }

        @Override
        public void run() {
            try {
                // The finger-mask cache is cleared before the action is built and applied.
                activity.clearFingerMaskCache();
                // Built from the group onApplayOld installed, then run on GPUImage's source
                // bitmap.
                final PhotoFingerShiftAction action = getFingerShiftAction(gpuImage, getContext());
                final Bitmap bitmap = action.apply(gpuImage.getBitmapSrc());
                // Only a live bitmap goes into history and is handed to the activity.
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    activity.getHistory().addAction(action);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            activity.setBitmap(bitmap);
                            activity.hideWater();
                            close();
                            onApplayFinished();
                        }
                    });
                } else {
                    // A null or recycled result adds nothing to history and only closes the
                    // overlay.
                    new Handler(Looper.getMainLooper()).post(new ErrorRecoveryRunnable());
                }

            } catch (OutOfMemoryError e) {
                // OutOfMemoryError path: the activity's bitmap is passed to Utils.resycle, and the
                // worker then tries to rebuild the result from the undo image URL instead.
                isClickable = true;
                ash.a().a_5();
                Utils.resycle(activity.getBitmap());
                System.gc();
                isClickable = false;
                // Options reused for every reload attempt below, with ImageScaleType.EXACTLY.
                asg.a builder = new asg.a();
                builder.b_4 = true;
                builder.c_5 = true;
                builder.d_4 = true;
                builder.a_6 = ImageScaleType.EXACTLY;
                asg options = builder.a();
                Bitmap bitmap = null;
                // retry loading the undo image with a smaller size on each attempt
                for (int i = 6; i < 30; i++) {
                    // The bitmap from the previous attempt is passed to Utils.resycle before the
                    // next load.
                    final Bitmap old = bitmap;
                    Utils.resycle(old);
                    ash.a().a_5();
                    System.gc();
                    try {
                        // This cast needs the view's context to be a PhotoEditActivity; a
                        // ClassCastException falls into the Throwable catch below and ends with
                        // ErrorRecoveryRunnable.
                        final PhotoEditActivity activity = (PhotoEditActivity) getContext();
                        // Each step divides five times the maximum image size by i. Example: a
                        // maximum of 2048 gives 10240/6 = 1706 pixels at i = 6 and 10240/29 = 353
                        // at i = 29.
                        int max = Utils.getImageMaxSize(getContext()) * 5 / i;
                        bitmap = ash.a().a(activity.getUndoBitmapUrl(), new ImageSize(max, max), options);
                        // A cancel during the load stops the loop without posting anything to the
                        // main thread.
                        if (isCanceled) {
                            Utils.resycle(bitmap);
                            return;
                        }
                        // A null or recycled load moves on to the next, smaller size.
                        if (bitmap == null) {
                            continue;
                        }
                        if (bitmap.isRecycled()) {
                            continue;
                        }
                        Bitmap temp = bitmap;
                        // GPUImage applies its current filter to the reloaded image. The loaded
                        // bitmap is recycled only when the filtered copy is a distinct, live
                        // bitmap.
                        final Bitmap copy = gpuImage.getBitmapWithFilterApplied(bitmap);
                        if ((copy != null) && (!copy.isRecycled()) && (copy != temp) && (bitmap != null)) {
                            bitmap.recycle();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again on the main thread, because the overlay may have
                                // been cancelled after this was posted.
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
                    } catch (OutOfMemoryError error) {
                        // Out of memory at this size: after Utils.resycle's companion cleanup and
                        // a GC request, the loop continues with the next smaller size.
                        error.printStackTrace();
                        ash.a().a_5();
                        System.gc();
                        continue;
                    } catch (final Throwable throwable) {
                        // Any other failure ends the retries at once with the shared recovery.
                        new Handler(Looper.getMainLooper()).post(new ErrorRecoveryRunnable());
                        return;
                    }
                }
                // Reached only when all 24 sizes failed. The overlay is closed on the main
                // thread, and the editor's bitmap, recycled above, is loaded again from the last
                // step.
                new Handler(Looper.getMainLooper()).post(new ErrorRecoveryRunnable());
                // Posted right after the recovery runnable with no delay, so on the main looper it
                // runs after the overlay has closed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
                    }
                });
            } catch (final Throwable throwable) {
                // Any other failure in the main apply path: input is re-enabled and the overlay
                // closes on the main thread without a history entry.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        isClickable = true;
                        throwable.printStackTrace();
                        activity.hideWater();
                        close();
                        onApplayFinished();
                    }
                });
            }
        }

    }

    /**
     * Skipped when the apply helper was never built.
     */
    private void onApplayFinished() {
        if (cachedGlApply != null) {
            cachedGlApply.onApplyFinished();
        }
    }

    /**
     * Converts the installed filter group into a PhotoFingerShiftAction holding one named item per
     * recognized distortion filter, in group order. Any filter other than a GPUImageFilterGroup
     * yields an action with an empty list.
     */
    public static PhotoFingerShiftAction getFingerShiftAction(GPUImage gpuImage, Context context) {
        List<PhotoFingerShiftAction.FilterItem> list = new ArrayList<>();
        PhotoFingerShiftAction action = new PhotoFingerShiftAction(list, context);
        if (gpuImage.getFilter() instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) gpuImage.getFilter()).getFilters();
            // The identity spacer filters match none of these types and add no item. The checks
            // are separate ifs, so a filter that is an instance of more than one listed type adds
            // one item per match.
            for (GPUImageFilter filter : filters) {
                if (filter instanceof GPUImageAnaglifElipsFilter) {
                    float[] position = ((GPUImageAnaglifElipsFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_ANAGLIF_ELLIPSE");
                    list.add(item);
                }
                if (filter instanceof GPUImageAnaglifDistortionBotomFilter) {
                    float[] position = ((GPUImageAnaglifDistortionBotomFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_ANAGLIF_LINE_BOTTOM");
                    list.add(item);
                }
                if (filter instanceof GPUImageAnaglifDistortionLeftFilter) {
                    float[] position = ((GPUImageAnaglifDistortionLeftFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_ANAGLIF_LINE_LEFT");
                    list.add(item);
                }
                if (filter instanceof GPUImageAnaglifDistortionTopFilter) {
                    float[] position = ((GPUImageAnaglifDistortionTopFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_ANAGLIF_LINE_TOP");
                    list.add(item);
                }
                if (filter instanceof GPUImageAnaglifDistortionRightlFilter) {
                    float[] position = ((GPUImageAnaglifDistortionRightlFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_ANAGLIF_LINE_RIGHT");
                    list.add(item);
                }
                if (filter instanceof GPUImageElipsFilter) {
                    float[] position = ((GPUImageElipsFilter) filter).getPosition();
                    PhotoFingerShiftAction.FilterItem item = new PhotoFingerShiftAction.FilterItem();
                    item.setPoints(position);
                    item.setFilterName("FILTER_FINGER");
                    list.add(item);
                }
            }
        }
        return action;
    }

    /**
     * Sets isCanceled first so the worker's retry loop stops posting results, then detaches the
     * overlay and restores the header controls that show changed.
     */
    protected void onCancel() {
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(VISIBLE);
        // Removes the grid switcher that initGridSwitcher inflated into the activity header.
        activity.getHeaderLayout().removeView(gridView);
        activity.hideWater();
        distortionControllerElipseAnaglif.canceAnimation();
        distortionControllerElipse.canceAnimation();
        distortionControllerLineAnaglif.canceAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                setBitmap(bitmap);
            }
            gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
        }
    }

    /**
     * Consumes every touch that reaches the overlay so it does not fall through to views behind
     * it; drawing touches go through the GLSurfaceView listener set in switchTo.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The switcher is inflated into the activity header rather than into this view, which is why
     * onCancel must remove it explicitly.
     */
    private void initGridSwitcher(final PhotoEditActivity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_grid, activity.getHeaderLayout());
        gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }

    /**
     * Undo needs more than one pair (size above 2), so the first distortion cannot be undone from
     * the button; redo needs a non-empty stack.
     */
    private void notifyUndo() {
        cancelLastDistortionView.setEnabled(filters.size() > 2);
        rendoLastDistortionView.setEnabled(filtersRendo.size() > 0);
    }

    /**
     * Takes the top redo entry, drops the current last pair, and then adds the entry plus an
     * identity filter through addFilter. Both addFilter calls clear the redo stack, so a copy
     * taken beforehand restores it afterwards, minus the first entry equal to the one used.
     */
    private void redoFilter() {
        if (filtersRendo.size() > 0) {
            List<GPUImageFilter> filters = new ArrayList<>(filtersRendo);
            GPUImageFilter last = filtersRendo.get(filtersRendo.size() - 1);
            removeLast();
            addFilter(last);
            addFilter(new GPUImageFilter());
            updateFilterGroup();
            switchTo(distortionController);
            // Restores the redo stack that the addFilter calls just cleared.
            filtersRendo.clear();
            filtersRendo.addAll(filters);
            filtersRendo.remove(last);
        }
        notifyUndo();
    }

    /**
     * Advances the grid's section count and shows that state's icon on the header button.
     */
    private void switchGreed() {
        greedViewCenter.switchSectionsCount();
        gridView.setImageResource(greedViewCenter.getIconResId());
    }

    /**
     * Drops the last pair through removeLast, which does nothing while isClickable is false. If
     * entries remain, the redo stack is rebuilt as its old contents plus the entry now at the end
     * of filters, and the current controller is reinstalled.
     */
    private void undoFilter() {
        try {
            if (filters.size() > 0) {
                removeLast();
                if (filters.size() > 0) {
                    List<GPUImageFilter> filters = new ArrayList<>(filtersRendo);
                    GPUImageFilter last = this.filters.get(this.filters.size() - 1);
                    filters.add(last);
                    switchTo(distortionController);
                    filtersRendo.clear();
                    filtersRendo.addAll(filters);
                    notifyUndo();
                }
            }
        } catch (Throwable e) {
            // Failures during undo are printed and otherwise ignored, leaving both lists as they
            // were at that point.
            e.printStackTrace();
        }
    }
}
