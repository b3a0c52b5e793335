/*
 * Shows a full-screen blur tool over the photo editor. A seek bar picks a radius, and a background
 * HandlerThread blurs a copy of the photo with RenderScript's ScriptIntrinsicBlur, or with
 * PhotoBlur when RenderScript setup failed. The result is posted back to PhotoImageViewBlurRs,
 * whose mode is set to radial, linear or total by the toolbar buttons. The blur thread and the
 * apply thread share blurBitmap under blurLock. show must run first, because setBitmap builds the
 * thread, the RenderScript objects and the bitmaps that the blur passes use. Cancel, the back key
 * and a successful apply all end in onCancel, which detaches the view and frees everything.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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

import cache.MemoryCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurRsAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBaseAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoGaussianBlurViewFragmentRs extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PhotoIBitmapLoadListener {
    /**
     * One blur pass for a single radius, run on the blur thread. A newer pass cancels it through
     * the volatile flag, which is checked before the blur, after the RenderScript kernel and
     * before posting, so a stale result is not shown.
     */
    class BlurRunnable implements Runnable {
        /**
         * Fraction of the seek bar in 0..1, scaled to a pixel radius in run.
         */
        private double blurRadius;
        private volatile boolean isCancel = false;

        class ShowBlurResultRunnable implements Runnable {
            ShowBlurResultRunnable() {
            }

            /**
             * Runs on the main thread and does not hand a bitmap that recycleAll has already
             * recycled to the view.
             */
            public void run() {
                Bitmap blurBitmap = PhotoGaussianBlurViewFragmentRs.this.blurBitmap;
                if (blurBitmap == null || !blurBitmap.isRecycled()) {
                    PhotoGaussianBlurViewFragmentRs.this.imageView.setImageBlur(blurBitmap);
                }
            }
        }

        public BlurRunnable(double blurRadius) {
            this.blurRadius = blurRadius;
        }

        public void cancel() {
            this.isCancel = true;
        }

        public void run() {
            // Held for the whole pass so ApplyBlurRunnable never copies blurBitmap while it is
            // being rewritten.
            synchronized (PhotoGaussianBlurViewFragmentRs.this.blurLock) {
            if (!this.isCancel) {
                // Null RenderScript objects mean that part of the setup in setBitmap failed, so
                // PhotoBlur produces a new blurBitmap instead of writing into the existing one.
                if (PhotoGaussianBlurViewFragmentRs.this.theIntrinsic == null || PhotoGaussianBlurViewFragmentRs.this.tmpOut == null) {
                    // Maps the 0..1 fraction to 1..25. For example, 0.5 gives (int) 12.0 + 1 = 13.
                    PhotoGaussianBlurViewFragmentRs.this.blurBitmap = PhotoBlur.blur(PhotoGaussianBlurViewFragmentRs.this.bitmapForBlur, ((int) (this.blurRadius * 24.0d)) + 1);
                } else {
                    // Same mapping as a float, so the radius stays within 1..25, the range
                    // ScriptIntrinsicBlur accepts.
                    PhotoGaussianBlurViewFragmentRs.this.theIntrinsic.setRadius(((float) (this.blurRadius * 24.0d)) + 1.0f);
                    PhotoGaussianBlurViewFragmentRs.this.theIntrinsic.forEach(PhotoGaussianBlurViewFragmentRs.this.tmpOut);
                    // The kernel call can take a while, so the copy is skipped if a newer pass
                    // replaced this one.
                    if (this.isCancel) {
                        return;
                    }
                    // tmpOut was created from blurBitmap, so this writes the result back into that
                    // same bitmap.
                    PhotoGaussianBlurViewFragmentRs.this.tmpOut.copyTo(PhotoGaussianBlurViewFragmentRs.this.blurBitmap);
                }
                if (!this.isCancel) {
                    // Views may only be touched from the main thread, hence the post.
                    new Handler(Looper.getMainLooper()).post(new ShowBlurResultRunnable());
                }
            }
            }
        }
    }

    /**
     * Applies the current blur to the photo on a separate thread while the activity's progress
     * overlay is shown. Every exit path re-enables clicks and hides the overlay.
     */
    class ApplyBlurRunnable implements Runnable {
        ApplyBlurRunnable() {
        }

        public void run() {
            try {
                // Stops any pending preview pass so it does not rewrite blurBitmap after the copy
                // below.
                if (PhotoGaussianBlurViewFragmentRs.this.blurRunnable != null) {
                    PhotoGaussianBlurViewFragmentRs.this.blurRunnable.cancel();
                }
                Bitmap lastBitmap = PhotoGaussianBlurViewFragmentRs.this.imageView.getBitmap();
                PhotoAdjustBlurRsAction blur = new PhotoAdjustBlurRsAction();
                blur.setContext(PhotoGaussianBlurViewFragmentRs.this.getContext());
                blur.setMask(PhotoGaussianBlurViewFragmentRs.this.imageView.getMaskBitmap(lastBitmap));
                synchronized (PhotoGaussianBlurViewFragmentRs.this.blurLock) {
                    // Copied under the lock so a running preview pass cannot change the pixels
                    // mid-copy. The action gets its own bitmap because blurBitmap is recycled when
                    // this view closes.
                    blur.setBlur(PhotoGaussianBlurViewFragmentRs.this.blurBitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
                // Works on a mutable copy of the displayed bitmap rather than on the view's own
                // bitmap.
                final Bitmap bitmap = blur.apply(PhotoGaussianBlurViewFragmentRs.this.imageView.getBitmap().copy(Bitmap.Config.ARGB_8888, true));
                // A missing or recycled result leaves the photo and history unchanged and keeps
                // the tool open.
                if (bitmap == null || bitmap.isRecycled()) {
                    PhotoGaussianBlurViewFragmentRs.this.isClickable = true;
                    PhotoGaussianBlurViewFragmentRs.this.onApplayEnd();
                    return;
                }
                // Recorded in history only when a usable result exists.
                PhotoGaussianBlurViewFragmentRs.this.activity.getHistory().addAction(blur);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        PhotoGaussianBlurViewFragmentRs.this.isClickable = true;
                        // Set before onCancel so that recycleAll compares the view's bitmaps
                        // against the new photo rather than the old one.
                        PhotoGaussianBlurViewFragmentRs.this.activity.setBitmap(bitmap);
                        PhotoGaussianBlurViewFragmentRs.this.onCancel();
                        PhotoGaussianBlurViewFragmentRs.this.onApplayEnd();
                    }
                });
            } catch (final OutOfMemoryError oome) {
                if (PhotoGaussianBlurViewFragmentRs.this.blurRunnable != null) {
                    PhotoGaussianBlurViewFragmentRs.this.blurRunnable.cancel();
                }
                PhotoGaussianBlurViewFragmentRs.this.onApplayEnd();
                PhotoGaussianBlurViewFragmentRs.this.isClickable = true;
                MemoryCache.getInstance().clearMemory();
                PhotoSvgHash.getInstance().getMap().clear();
                System.gc();
            } catch (final Throwable e) {
                if (PhotoGaussianBlurViewFragmentRs.this.blurRunnable != null) {
                    PhotoGaussianBlurViewFragmentRs.this.blurRunnable.cancel();
                }
                PhotoGaussianBlurViewFragmentRs.this.onApplayEnd();
                PhotoGaussianBlurViewFragmentRs.this.isClickable = true;
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        PhotoGaussianBlurViewFragmentRs.this.close();
                        PhotoGaussianBlurViewFragmentRs.this.activity.showNoSpaceDialog(false, null, e);
                    }
                });
            }
        }
    }

    /**
     * Hides the activity's progress overlay. onApplayEnd posts it to the main thread.
     */
    class HideWaterRunnable implements Runnable {
        HideWaterRunnable() {
        }

        public void run() {
            try {
                PhotoGaussianBlurViewFragmentRs.this.activity.hideWater();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Holding the header button shows the unblurred photo. Action 0 (down) turns this on, and 1, 3
     * or 4 (up, cancel, outside) turn it off. Returning true keeps the rest of the gesture coming
     * to this listener.
     */
    class ShowOriginalTouchListener implements View.OnTouchListener {
        ShowOriginalTouchListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == 0) {
                PhotoGaussianBlurViewFragmentRs.this.imageView.showOriginal(true);
            }
            if (event.getAction() == 3 || event.getAction() == 4 || event.getAction() == 1) {
                PhotoGaussianBlurViewFragmentRs.this.imageView.showOriginal(false);
            }
            return true;
        }
    }

    /**
     * Handler on blurThread. It is null until setBitmap runs, which makes setBlurRadius a no-op
     * before then.
     */
    private Handler blurHandler;
    private final Object blurLock = new Object();
    /**
     * Latest preview pass, kept so it can be cancelled and removed from the queue.
     */
    private BlurRunnable blurRunnable;
    private HandlerThread blurThread;
    private View cancelView;
    private Context context;
    private FrameLayout relative_banner_ad;
    private AdView adview_google;
    private View applayView;
    private PhotoEditActivity activity;
    /**
     * Source photo the blur is computed from. It is also the RenderScript input.
     */
    private Bitmap bitmapForBlur;
    private PhotoImageViewBlurRs imageView;
    /**
     * False while an apply is running. It blocks clicks and seek bar input.
     */
    private boolean isClickable = true;
    private View linearView;
    private ImageView originalView;
    private View.OnTouchListener originalTouchListener = new ShowOriginalTouchListener();
    private View radialView;
    private RenderScript renderScript;
    private PhotoCustomSeekBar seekBarView;
    /**
     * Mutable ARGB_8888 copy of the source that receives each blur result. A non-null value also
     * marks setBitmap as already done.
     */
    private Bitmap blurBitmap = null;
    private ScriptIntrinsicBlur theIntrinsic;
    /**
     * tmpIn wraps the source bitmap and tmpOut wraps blurBitmap. Both exist only when RenderScript
     * setup got that far.
     */
    private Allocation tmpIn;
    private Allocation tmpOut;
    private View toolbarView;
    private View totalView;

    public PhotoGaussianBlurViewFragmentRs(Context context) {
        super(context);
        init();
    }

    public PhotoGaussianBlurViewFragmentRs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoGaussianBlurViewFragmentRs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are used, and not during an apply.
        if (this.isClickable && fromUser && seekBar == this.seekBarView) {
            // Progress becomes a 0..1 fraction. For example, 30 of 100 gives 0.3.
            setBlurRadius(((double) progress) * 1.0d / ((double) seekBar.getMax()));
        }
    }

    private void setBlurRadius(double blurRadius) {
        if (this.blurHandler != null) {
            // Only the newest radius matters while dragging. The old pass is flagged, and it is
            // dropped from the queue if it has not started.
            if (this.blurRunnable != null) {
                this.blurRunnable.cancel();
                this.blurHandler.removeCallbacks(this.blurRunnable);
            }
            this.blurRunnable = new BlurRunnable(blurRadius);
            this.blurHandler.post(this.blurRunnable);
        }
    }

    private void close() {
        // Used by cancel, the back key and apply errors.
        this.imageView.recycle();
        onCancel();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back-key press (action 0, key 4) is consumed. Every other key returns false
        // without being passed on to child views.
        if (event.getAction() != 0 || event.getKeyCode() != 4) {
            return false;
        }
        close();
        return true;
    }

    /**
     * Reads entry n of the matrix's nine values, laid out row by row as a 3x3 grid.
     */
    private float getValue(Matrix matrix, int n) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[n];
    }

    /**
     * Requests one native app-install ad. When it loads, it replaces whatever the banner frame
     * holds. Load failures are ignored.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(this.context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(PhotoGaussianBlurViewFragmentRs.this.getContext()).inflate(R.layout.item_download_small_banner, null);
                PhotoGaussianBlurViewFragmentRs.this.populateAppInstallAdView(appInstallAd, adView);
                PhotoGaussianBlurViewFragmentRs.this.relative_banner_ad.removeAllViews();
                PhotoGaussianBlurViewFragmentRs.this.relative_banner_ad.addView(adView);
            }
        });
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the inflated layout's subviews to the ad before filling them, then registers the ad on
     * the view.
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
        // Only the first image is shown. With no images, the image view is left untouched.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Inflates the tool, wires the listeners and adds the compare-with-original button to the
     * activity header. Any failure is only logged, which can leave later fields null.
     */
    private void init() {
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_blur_rs, this);
            this.context = getContext();
            this.relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
            try {
                // The ad is requested only when online, and ad errors do not stop the rest of
                // setup.
                if (Utils.userOnlineOrNot(this.context)) {
                    AppInstallAdSmall();
                }
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(e.getMessage());
            }
            this.imageView = (PhotoImageViewBlurRs) findViewById(R.id.blurView);
            this.toolbarView = findViewById(R.id.toolbar);
            this.cancelView = findViewById(R.id.tool_cancel);
            this.applayView = findViewById(R.id.tool_applay);
            this.radialView = findViewById(R.id.radial);
            this.linearView = findViewById(R.id.linear);
            this.totalView = findViewById(R.id.total);
            this.seekBarView = (PhotoCustomSeekBar) findViewById(R.id.seekBar);
            this.radialView.setSelected(true);
            this.applayView.setOnClickListener(this);
            this.cancelView.setOnClickListener(this);
            this.radialView.setOnClickListener(this);
            this.linearView.setOnClickListener(this);
            this.totalView.setOnClickListener(this);
            this.seekBarView.setOnSeekBarChangeListener(this);
            this.toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
            // The context must be a PhotoEditActivity. The button is inflated into its header, and
            // onCancel removes it again.
            LayoutInflater.from(getContext()).inflate(R.layout.view_edit_original, ((PhotoEditActivity) getContext()).getHeaderLayout());
            this.originalView = (ImageView) ((PhotoEditActivity) getContext()).getHeaderLayout().findViewById(R.id.curves_sections);
            this.originalView.setOnTouchListener(this.originalTouchListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onApplay() {
        // Apply proceeds only once the view reports its blur as loaded. Clicks stay blocked until
        // the worker thread finishes.
        if (this.imageView.isBlurLoaded()) {
            this.isClickable = false;
            this.activity.showWater();
            new Thread(new ApplyBlurRunnable()).start();
        }
    }

    private void onApplayEnd() {
        // Callers may be on the worker thread, so the overlay is hidden through the main looper.
        new Handler(Looper.getMainLooper()).post(new HideWaterRunnable());
    }

    public void onBitmapLoadedComplete() {
        setBitmap(this.activity.getBitmap());
    }

    /**
     * Detaches this view, restores the activity's back and share buttons (0 is VISIBLE), removes
     * the header button and frees all resources.
     */
    private void onCancel() {
        if (getParent() instanceof ViewGroup) {
            this.imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }
        this.activity.setBackAndShareVisibility(0);
        try {
            this.activity.getHeaderLayout().removeView(this.originalView);
        } catch (Throwable th) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(th.getMessage());
        }
        recycleAll();
    }

    private void recycleAll() {
        // The thread is stopped and joined first, so no blur pass is still using the RenderScript
        // objects when they are destroyed.
        if (this.blurThread != null) {
            try {
                this.blurThread.quit();
                if (Build.VERSION.SDK_INT >= 18) {
                    this.blurThread.quitSafely();
                }
                this.blurThread.join();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            // Each destroy has its own try, so one failure does not skip the others.
            if (this.tmpIn != null) {
                this.tmpIn.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.tmpOut != null) {
                this.tmpOut.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.theIntrinsic != null) {
                this.theIntrinsic.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.renderScript != null) {
                this.renderScript.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(this.blurHandler == null || this.blurRunnable == null)) {
            this.blurRunnable.cancel();
            this.blurHandler.removeCallbacks(this.blurRunnable);
        }
        // Bitmaps still owned by the activity are kept. Every other bitmap created or shown here
        // is recycled.
        if (!(this.blurBitmap == this.activity.getBitmap())) {
            Utils.resycle(this.blurBitmap);
        }
        if (!(this.bitmapForBlur == this.activity.getBitmap())) {
            Utils.resycle(this.bitmapForBlur);
        }
        if (!(this.imageView.getBitmap() == this.activity.getBitmap())) {
            Utils.resycle(this.imageView.getBitmap());
        }
    }

    public void onClick(View v) {
        try {
            if (this.isClickable) {
                if (this.applayView == v) {
                    onApplay();
                }
                if (this.cancelView == v) {
                    close();
                }
                // The three mode buttons act as a radio group: the chosen one is selected, the
                // others are cleared, and the view switches its mask type.
                if (this.radialView == v) {
                    this.totalView.setSelected(false);
                    this.linearView.setSelected(false);
                    this.radialView.setSelected(true);
                    this.imageView.setTypeRadial();
                }
                if (this.linearView == v) {
                    this.totalView.setSelected(false);
                    this.linearView.setSelected(true);
                    this.radialView.setSelected(false);
                    this.imageView.setTypeLinear();
                }
                if (this.totalView == v) {
                    this.totalView.setSelected(true);
                    this.linearView.setSelected(false);
                    this.radialView.setSelected(false);
                    this.imageView.setTypeTotal();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Consumes every touch so events do not reach the editor views underneath.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        // Runs once. A null or recycled bitmap, or an existing blurBitmap, makes this a no-op, so
        // calls from both show and onBitmapLoadedComplete do not rebuild the thread.
        if (!(bitmap == null || bitmap.isRecycled() || this.blurBitmap != null)) {
            this.blurThread = new HandlerThread("blurThread");
            this.blurThread.start();
            this.blurHandler = new Handler(this.blurThread.getLooper());
            // A failed copy leaves blurBitmap null, which closes the view below
            while (true) {
                try {
                    this.blurBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }
                break;
            }
            if (this.blurBitmap == null) {
                close();
                return;
            }
            this.bitmapForBlur = bitmap;
            try {
                // If any step before tmpOut throws, tmpOut stays null and BlurRunnable falls back
                // to PhotoBlur.
                this.renderScript = RenderScript.create(getContext());
                this.theIntrinsic = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
                this.tmpIn = Allocation.createFromBitmap(this.renderScript, bitmap);
                this.tmpOut = Allocation.createFromBitmap(this.renderScript, this.blurBitmap);
                this.theIntrinsic.setInput(this.tmpIn);
            } catch (RSRuntimeException e) {
                PhotoBaseAction.logRsException(getContext(), e);
                e.printStackTrace();
            }
            this.imageView.setImageBitmap(bitmap);
            // Starts with a mid-strength preview, radius 13.
            setBlurRadius(0.5d);
        }
    }

    private void setValue(Matrix matrix, int n, float val) {
        float[] values = new float[10];
        matrix.getValues(values);
        values[n] = val;
        matrix.setValues(values);
    }

    /**
     * setBitmap runs before the view is attached and builds the blur pipeline. The value 8 hides
     * the activity's back and share buttons (GONE). Focus is taken so that dispatchKeyEvent
     * receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        try {
            setActivity(activity);
            setBitmap(activity.getBitmap());
            activity.getCenterView().addView(this);
            activity.setBackAndShareVisibility(8);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            this.seekBarView.isFromCenter = false;
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
