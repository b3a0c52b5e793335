/*
 * Provides a full-screen blur editing panel that the photo editor adds to its centre view, and the
 * panel removes itself when the user applies or cancels. show(activity) must run first, because it
 * stores the activity that close, apply and bitmap loading all use. The user picks one of three
 * blur types (radial, linear or total) for the PhotoImageViewBlur, or holds a header button to see
 * the unblurred photo. Apply builds a PhotoAdjustBlurAction from the view's mask on a worker
 * thread. On success the result goes to the activity and its history on the main thread, and the
 * isClickable flag blocks input while this runs.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import cache.MemoryCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoGaussianBlurViewFragment extends FrameLayout implements View.OnClickListener , PhotoIBitmapLoadListener {
    private PhotoEditActivity activity;
        private View   linearView;
        private View   radialView;
        private View   totalView;
        private View   applayView;
        private View   toolbarView;
        private View   cancelView;
    private ImageView showOriginalView;
        private PhotoImageViewBlur imageView;
        /**
         * Cleared when an apply starts and set back to true on every path out of
         * ApplyBlurRunnable, so onClick ignores all buttons in between.
         */
        private boolean          isClickable = true;

    public PhotoGaussianBlurViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoGaussianBlurViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoGaussianBlurViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Recycles the blur view's resources before detaching; used by the back key, the cancel button
     * and the generic failure path.
     */
    private void close() {
        imageView.recycle();
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event is handled, so one back press closes the panel once rather than on
        // both down and up; other keys fall through as unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                      close();
            return true;
        }
        return false;
    }

    private float getValue(Matrix matrix,int index){
        float[] values = new float[9];
        matrix.getValues(values);

        return values[index];
    }

    private void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(ad);
    }

    private void init(){
        try {
            // Inflating with this as the root attaches the layout's children here, which is what
            // lets the findViewById calls below resolve.
            LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_blur, this);

            imageView = (PhotoImageViewBlur) findViewById(R.id.blurView);
            toolbarView = findViewById(R.id.toolbar);

            cancelView = findViewById(R.id.tool_cancel);
            applayView = findViewById(R.id.tool_applay);
            radialView = findViewById(R.id.radial);
            linearView = findViewById(R.id.linear);
            totalView = findViewById(R.id.total);
            // Radial starts marked as selected; onClick keeps exactly one of the three type
            // buttons selected afterwards.
            radialView.setSelected(true);


            applayView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
            radialView.setOnClickListener(this);
            linearView.setOnClickListener(this);
            totalView.setOnClickListener(this);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up);
            toolbarView.startAnimation(anim);

            // Assumes the context is a PhotoEditActivity; if the cast or inflation throws, the
            // catch below logs it and the rest of setup is skipped.
            LayoutInflater.from(getContext()).inflate(R.layout.view_edit_original,  ((PhotoEditActivity)getContext()).getHeaderLayout());
            showOriginalView = (ImageView) ((PhotoEditActivity)getContext()).getHeaderLayout().findViewById(R.id.curves_sections);

            showOriginalView.setOnTouchListener(originalTouchListener);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onApplay() {
        // Does nothing until the blur view reports its blur as loaded, and input is locked before
        // the worker starts so a second tap cannot start another apply.
        if(imageView.isBlurLoaded()) {
            isClickable = false;
            activity.showWater();
            new Thread(new ApplyBlurRunnable()).start();
        }
    }

    private void onApplayEnd(){
        // May be called from the worker thread, so hiding the overlay is posted to the main
        // looper, where view work must happen.
        new Handler(Looper.getMainLooper()).post(new HideWaterRunnable());
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Refreshes the panel from the activity's current bitmap once loading finishes.
        setBitmap(activity.getBitmap());
    }

    private void onCancel(){
        // Detaching happens only while attached, but restoring the back/share buttons and removing
        // the header control run either way.
        if (getParent() instanceof ViewGroup) {
            imageView.cancelLoadTask();
            imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }

        activity.setBackAndShareVisibility(View.VISIBLE);
        try {
            // Any failure removing the header control is logged and ignored so cancelling still
            // completes.
            activity.getHeaderLayout().removeView(showOriginalView);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Checked first so that every button, including cancel, is ignored while an apply is
            // in progress.
            if(isClickable) {
                if (applayView == view) {
                    onApplay();
                }

                if (cancelView == view) {
                    close();
                }

                // Each type button deselects the other two and switches the blur view to the
                // matching type.
                if (radialView == view) {
                    totalView.setSelected(false);
                    linearView.setSelected(false);
                    radialView.setSelected(true);
                    imageView.setTypeRadial();
                }

                if (linearView == view) {
                    totalView.setSelected(false);
                    linearView.setSelected(true);
                    radialView.setSelected(false);
                    imageView.setTypeLinear();
                }

                if (totalView == view) {
                    totalView.setSelected(true);
                    linearView.setSelected(false);
                    radialView.setSelected(false);
                    imageView.setTypeTotal();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * A null bitmap is ignored and the current image is kept.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void setValue(Matrix matrix,int index,float value){
        float[] values = new float[10];
        matrix.getValues(values);
        values[index] = value;
        matrix.setValues(values);

    }

    /**
     * Stores the activity before anything else uses it, then requests focus so dispatchKeyEvent
     * receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        try {
            setActivity(activity);
            setBitmap(activity.getBitmap());
            activity.getCenterView().addView(this);
            activity.setBackAndShareVisibility(View.GONE);

            setFocusable(true);
            setFocusableInTouchMode(true);

            requestFocus();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void AppInstallAdSmall() {
    }

    // Consume all touches so they don't reach views underneath
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private  OnTouchListener originalTouchListener = new OriginalTouchListener();


    /**
     * Runs on the main looper to remove the progress overlay shown by onApplay.
     */
    class   HideWaterRunnable    implements Runnable{
         public void          run() {
            try {
                activity.hideWater();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        }

    class  OriginalTouchListener    implements OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Pressing shows the original photo; release, cancel or an outside touch restore the
            // blurred view. Returning true claims the gesture so the later events arrive.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                imageView.showOriginal(true);
            }

            if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_UP){
                imageView.showOriginal(false);
            }
            return true;
        }
    }

    class ApplyBlurRunnable implements Runnable{
        @Override
        public void run() {
            try{
                // The mask is derived from the current bitmap, and the action is then applied to
                // the view's bitmap, read again.
                Bitmap bitmap = imageView.getBitmap();
                PhotoAdjustBlurAction action = new PhotoAdjustBlurAction();
                action.setContext(getContext());
                action.setMask(imageView.getMaskBitmap(bitmap));

                bitmap = action.apply(imageView.getBitmap());
                // Only a non-null, non-recycled result counts as success; the action is added to
                // history here on the worker thread, and the UI update is posted.
                if (bitmap != null && !bitmap.isRecycled()) {
                    activity.getHistory().addAction(action);
                    final Bitmap finalBitmap = bitmap;
                    new Handler(Looper.getMainLooper()).post( new Runnable() {
                                 public void          run() {
                            // All view and activity updates on success happen together on the main
                            // thread: unlock, hand over the bitmap, detach the panel, hide the
                            // overlay.
                            isClickable = true;
                            activity.setBitmap(finalBitmap);
                            onCancel();
                            onApplayEnd();
                        }
                    });
                } else {
                    // On an empty or recycled result the panel stays open and unlocked so the user
                    // can try again.
                    isClickable = true;
                    onApplayEnd();
                }

            }  catch (OutOfMemoryError e) {
                // Out of memory keeps the panel open, frees the shared memory and SVG caches, and
                // asks for garbage collection before any retry.
                onApplayEnd();
                isClickable = true;
                MemoryCache.getInstance().clear();
                PhotoSvgHash.getInstance().getMap().clear();
                System.gc();
            } catch(final Throwable e){
                // Any other error is handled on the main thread: the panel closes and the
                // activity's dialog is shown with the exception.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                             public void run() {
                        onApplayEnd();
                        isClickable = true;
                        e.printStackTrace();
                        close();
                        activity.showNoSpaceDialog(false,null,e);
                    }
                });

            }

        }

    }
}
