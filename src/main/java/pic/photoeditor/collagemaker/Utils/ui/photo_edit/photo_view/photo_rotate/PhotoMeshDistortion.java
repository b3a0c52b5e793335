/*
 * Runs a full-screen mesh-distortion editor that the edit activity places over its centre view.
 * show() attaches it, loads the activity's bitmap into a PhotoImageViewMesh, hides the back and
 * share controls and adds a hold-to-compare button to the header. The toolbar buttons swap the
 * mesh controller and step the image view's undo and redo stacks, and updateUndo keeps those two
 * buttons in step with the stack sizes. Applying wraps the current mesh in a PhotoMeshAction and
 * runs it on a worker thread, which posts the new bitmap, the history entry's result and the
 * teardown back to the main thread. Each exit ends in onCancel, and setActivity or show must run
 * before layout, load callbacks or apply, because those read the activity field.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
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

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMeshAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;

public class PhotoMeshDistortion extends FrameLayout implements View.OnClickListener, PhotoIBitmapLoadListener {

    protected PhotoEditActivity activity;
    private PhotoImageViewMesh imageView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private ImageView originalView;

    private View linearBigView;
    private View linearSmallView;
    private View radialInnerView;
    private View radialExternalView;

    private View undoView;
    private View redoView;

    private boolean isCanceled = false;

    /**
     * Read by onClick to ignore taps. onApplay clears it while the worker thread runs, and only
     * the failure paths set it back to true; a successful apply closes the editor instead.
     */
    protected boolean isClickable = true;


    private Context context;
    private FrameLayout relative_banner_ad;
    private AdView adview_google;

    public PhotoMeshDistortion(Context context) {
        super(context);
        init();
    }

    public PhotoMeshDistortion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoMeshDistortion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the editor on key-down and consumes the event, which needs the focus
        // that show() requests. Every other key, and the back key-up, returns false without
        // calling super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    close();
                    return true;
            }

        }
        return false;
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Called once the activity finishes loading a bitmap. It fills the mesh view and reverses
        // the showWater() call that show() made when no bitmap was ready.
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares by identity. Picking a distortion type gives the image view a new
        // controller instance that replaces the previous one.
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                close();
            }
            if (linearBigView == v) {
                imageView.setMeshController(new PhotoMeshControllerLinearBig(getContext()));
            }

            if (linearSmallView == v) {
                imageView.setMeshController(new PhotoMeshControllerLinearSmall(getContext()));
            }

            if (radialExternalView == v) {
                imageView.setMeshController(new PhotoMeshControllerRadialOuter(getContext()));
            }

            if (radialInnerView == v) {
                imageView.setMeshController(new PhotoMeshControllerRadialInner(getContext()));
            }

            if (undoView == v) {
                imageView.undo();
                updateUndo();
            }
            if (redoView == v) {
                imageView.redo();
                updateUndo();
            }
        }
    }

    public void updateUndo() {
        // Undo is enabled only when the stack holds more than one entry: a size of 1 leaves it
        // disabled and a size of 2 enables it. Redo is enabled as soon as its stack holds any
        // entry. The image view gets this instance as its undo listener in init().
        undoView.setEnabled(imageView.undo.size() > 1);
        redoView.setEnabled(imageView.redo.size() > 0);
    }

    private void initHeaderViews(PhotoEditActivity activity) {
        // The button is inflated straight into the activity's header, so onCancel has to remove
        // originalView from that header again.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_original, activity.getHeaderLayout());
        originalView = (ImageView) activity.getHeaderLayout().findViewById(R.id.curves_original);
        originalView.setOnTouchListener(new MeshOriginalTouchListener());
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The activity is set before the view is attached, because a later onLayout and the load
     * callback read it. Focus is requested so that dispatchKeyEvent receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());

        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        if (activity.getBitmap() == null) {
            activity.showWater();
        }
        initHeaderViews(activity);

    }

    protected void close() {
        onCancel();
    }

    /**
     * Puts the image view's current mesh into a new PhotoMeshAction, which MeshApplyTask both
     * applies and records in history.
     */
    protected PhotoAction getAdjustAction() {
        PhotoMeshAction action = new PhotoMeshAction();
        action.setMesh01(imageView.getMesh01());
        return action;
    }


    /**
     * Loads a native app-install ad into the banner container.
     */

    public void AppInstallAdSmall() {
        // Requests one native app-install ad using the ad unit in Utils.Native. When it loads, it
        // replaces whatever the banner container holds; a failed load is ignored and leaves the
        // container as it was.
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
     * Each asset view is registered with the ad view first and then filled through the getters, so
     * the layout must contain every listed id with the cast types used here.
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // The main image is set only when the ad supplies at least one image; otherwise the
        // layout's image view keeps its default.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Runs from every constructor before any activity is set, so nothing in it may use activity.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_mesh, this);

        context = getContext();

        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Any exception from the connectivity check or the ad request is swallowed, so the editor
        // is still built without an ad.
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }

        imageView = (PhotoImageViewMesh) findViewById(R.id.gl_surface_view);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);

        linearBigView = findViewById(R.id.linearBig);
        linearSmallView = findViewById(R.id.linearSmall);
        radialInnerView = findViewById(R.id.circleBig);
        radialExternalView = findViewById(R.id.circleSmall);

        undoView = findViewById(R.id.clearDistortion);
        redoView = findViewById(R.id.redoDistortion);

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        linearBigView.setOnClickListener(this);
        linearSmallView.setOnClickListener(this);
        radialInnerView.setOnClickListener(this);
        radialExternalView.setOnClickListener(this);
        redoView.setOnClickListener(this);
        undoView.setOnClickListener(this);


        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        imageView.setMeshController(new PhotoMeshControllerLinearBig(getContext()));


        imageView.setUndoListener(this);
        updateUndo();
    }

    /**
     * Blocks further taps and shows the activity's overlay before the mesh is applied off the main
     * thread.
     */
    protected void onApplay() {
        isClickable = false;
        activity.showWater();
        new Thread(new MeshApplyTask()).start();
    }

    /**
     * Shared by every exit, including a successful apply. The view is detached only if it still
     * has a parent, then the controls are restored, the overlay is hidden and the compare button
     * is taken out of the header.
     */
    protected void onCancel() {
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(VISIBLE);

        activity.hideWater();
        activity.getHeaderLayout().removeView(originalView);
    }

    /**
     * On every size change the activity's current bitmap is loaded into the mesh view again; this
     * is skipped while the bitmap is null or recycled.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                setBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Runs on a worker thread. Every UI change is posted to the main looper, and all three
     * outcomes close the editor.
     */
    class MeshApplyTask implements Runnable {

        @Override
        public void run() {
            try {
                activity.clearFingerMaskCache();
                PhotoAction action = getAdjustAction();
                // The action is applied to the image view's bitmap here. The history entry is
                // added on this worker thread, while activity.setBitmap waits for the main thread.
                final Bitmap bitmap = action.apply(imageView.getBitmap());
                // The action is recorded in history only when the result is usable.
                if (bitmap != null && !bitmap.isRecycled()) {
                    activity.getHistory().addAction(action);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setBitmap(bitmap);
                            activity.hideWater();
                            close();
                        }
                    });
                } else {
                    // A null or recycled result re-enables taps and closes the editor without
                    // changing the bitmap or the history.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isClickable = true;
                            activity.hideWater();
                            close();
                        }
                    });
                }
            } catch (final Throwable throwable) {
                // Any Throwable, errors included, is printed on the main thread and then handled
                // the same way as an unusable result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isClickable = true;
                        throwable.printStackTrace();
                        activity.hideWater();
                        close();
                    }
                });
            }
        }
    }

    /**
     * Pressing the button calls showOriginal(true), and release, cancel or an outside touch turns
     * it off again. Returning true from the down event keeps the rest of the gesture coming to
     * this listener.
     */
    class MeshOriginalTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.showOriginal(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                imageView.showOriginal(false);
            }
            return true;
        }
    }
}
