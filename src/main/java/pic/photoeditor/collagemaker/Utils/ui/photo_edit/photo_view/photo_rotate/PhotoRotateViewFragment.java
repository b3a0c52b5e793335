/*
 * Runs a rotate-and-straighten editor that the edit activity places over its centre view,
 * attaching, taking focus and tearing down the same way as the mesh editor. show() loads the
 * activity's bitmap into a PhotoImageViewRotate and adds a grid toggle to the header. A SeekBar
 * and a PercentScroller each map their 0..1 position to a tilt from -MAX_ANGLE to +MAX_ANGLE for
 * setRotationCustom; the two controls do not update each other, so the last one moved sets the
 * angle. Applying inverts the view's rotate matrix into a PhotoBitmapTransformAction, applies it
 * on the calling thread, records it in history and closes, then shows a wait dialog while an
 * interstitial ad loads.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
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
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import app.filters.asg;
import app.filters.ash;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.GreedView;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBitmapTransformAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoRotateViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PercentScroller.Listener, PhotoIBitmapLoadListener {

    /**
     * Largest tilt either control can ask for: the ends of each control map to -25 and +25, and
     * the midpoint maps to 0.
     */
    public static final int MAX_ANGLE = 25;
    private PhotoEditActivity activity;
    private PhotoImageViewRotate imageView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private SeekBar seekBar;
    private PercentScroller percentScroller;

    private ImageView gridView;

    private asg displayOptions;

    /**
     * Cleared at the start of onApplay; only the catch block there sets it back to true.
     */
    private boolean isClickable = true;

    private Context context;
    private FrameLayout relative_banner_ad;
    private AdView adview_google;

    /**
     * Each constructor builds displayOptions and then calls init(), so the options exist before
     * the layout is inflated.
     */
    public PhotoRotateViewFragment(Context context) {
        super(context);
        asg.a optionsBuilder = new asg.a();
        optionsBuilder.b_4 = true;
        optionsBuilder.c_5 = true;
        optionsBuilder.d_4 = true;
        displayOptions = optionsBuilder.a();
        init();
    }

    public PhotoRotateViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        asg.a optionsBuilder = new asg.a();
        optionsBuilder.b_4 = true;
        optionsBuilder.c_5 = true;
        optionsBuilder.d_4 = true;
        displayOptions = optionsBuilder.a();
        init();
    }

    public PhotoRotateViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        asg.a optionsBuilder = new asg.a();
        optionsBuilder.b_4 = true;
        optionsBuilder.c_5 = true;
        optionsBuilder.d_4 = true;
        displayOptions = optionsBuilder.a();
        init();
    }

    private void close() {
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    close();
                    return true;
            }

        }
        return false;
    }

    public PercentScroller getPercentScroller() {
        return percentScroller;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Returns one entry of the 3x3 matrix in Matrix.getValues order, which is row-major; for
     * example, index 2 is the x translation.
     */
    private float getValue(Matrix m, int valueIndex) {
        float[] values = new float[9];
        m.getValues(values);
        return values[valueIndex];
    }

    /**
     * The toggle lives in the activity's header rather than in this layout, so onCancel has to
     * remove gridView from there. Its clicks still reach this onClick.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_grid, activity.getHeaderLayout());
        gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }

    /**
     * Loads a native app-install ad into the banner container.
     */

    public void AppInstallAdSmall() {
        // Requests one native app-install ad with the Utils.Native unit and swaps it into the
        // banner container when it loads; a failed load leaves the container unchanged.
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
     * Registers each asset view before filling it, and the main image is set only when the ad has
     * at least one image.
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

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Runs from the constructors before any activity is set, so nothing here may use activity.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_rotate, this);
        context = getContext();

        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }

        imageView = (PhotoImageViewRotate) findViewById(R.id.cropView);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        percentScroller.setCountItems(10);
        percentScroller.setMultiplyIndex(5);

        // Both controls start at their midpoint, which means no tilt. For example, with max 100
        // the progress is 50, and (-1 + 0.5 * 2) * 25 = 0.
        seekBar.setProgress(seekBar.getMax() / 2);
        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        seekBar.setOnSeekBarChangeListener(this);
        percentScroller.setPercent(0.5);
        percentScroller.setListener(this);
        imageView.setRotationChangeListener(this);

        GreedView gv = imageView.getGreedView();
        // Switches the grid's section count once at startup. The header toggle does not exist yet
        // at this point, so its icon is set from GreedView only on the first switchGreed.
        gv.switchSectionsCount();
    }

    /**
     * Runs entirely on the main thread, including the bitmap transform.
     */
    private void onApplay() {
        isClickable = false;
        try {
            activity.clearFingerMaskCache();

            Bitmap b = imageView.getBitmap();

            if (b != null) {
                // The rotate matrix is computed for the bitmap's own pixel size, and the action
                // stores its inverse together with the full bitmap bounds; for example, a 1000x800
                // bitmap gives bounds 0,0,1000,800.
                Matrix matrix = imageView.getRotateMatrix(b.getWidth(), b.getHeight());
                RectF bounds = new RectF(0f, 0f, b.getWidth(), b.getHeight());

                Matrix m = new Matrix();
                matrix.invert(m);

                PhotoBitmapTransformAction action = new PhotoBitmapTransformAction();
                action.setMatrix(m, bounds);

                final Bitmap bmp = action.apply(b);

                // The action goes into history before the activity gets the new bitmap. onCancel
                // then removes the editor before the dialog appears.
                activity.getHistory().addAction(action);
                activity.setBitmap(bmp);

                onCancel();
                // A failure while showing the dialog or starting the ad is swallowed, because the
                // edit has already been committed.
                try {
                    setDialog();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }
            }
        } catch (final Throwable throwable) {
            isClickable = true;
            ash.a().a_5();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    /**
     * Shows a non-cancelable wait dialog with a transparent window, then loads an interstitial.
     * The dialog is dismissed when the ad loads (just before it is shown), when it closes or when
     * it fails, so it stays up until one of those callbacks fires.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogbox = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(dialogbox);
        ProgressBar progress = (ProgressBar) dialogbox.findViewById(R.id.progress_bar);
        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
            }
        });
        // Load the interstitial ad.
        mInterstitialAd.loadAd(adRequest);


    }

    /**
     * After loading a bitmap that arrived late, it sends the scroller's current position again so
     * the image gets the tilt already chosen.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        onPercentChanged(percentScroller.getPercent());
        activity.hideWater();
    }

    /**
     * The drawable is cleared only while the view is still attached, just before it is removed
     * from its parent. Back and share visibility, the header toggle and the overlay are restored
     * in every case.
     */
    private void onCancel() {
        if (getParent() instanceof ViewGroup) {
            imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(VISIBLE);

        activity.getHeaderLayout().removeView(gridView);

        activity.hideWater();
    }

    /**
     * The header's grid toggle shares this listener with the toolbar buttons, and all three are
     * ignored while isClickable is false.
     */
    @Override
    public void onClick(View v) {
        if (isClickable) {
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
    }

    /**
     * Advances the grid's section count, shows the matching icon in the header and redraws, so the
     * new grid appears at once.
     */
    private void switchGreed() {
        GreedView gv = imageView.getGreedView();
        gv.switchSectionsCount();
        gridView.setImageResource(gv.getIconResId());
        imageView.invalidate();
    }

    @Override
    public void onPercentChanged(double percent) {
        // Maps 0..1 to -1..+1 and scales it by MAX_ANGLE; for example, 0.75 gives (-1 + 1.5) * 25
        // = 12.5.
        imageView.setRotationCustom((float) (-1f + percent * 2f) * MAX_ANGLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same mapping using progress divided by max. The float cast avoids integer division,
        // which would give only 0 or 1; for example, progress 20 of 100 gives (-1 + 0.4) * 25 =
        // -15.
        imageView.setRotationCustom((-1f + ((float) progress / seekBar.getMax()) * 2f) * MAX_ANGLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * A null bitmap is ignored, so the view keeps its previous image while the activity is still
     * loading.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Writes one entry back through getValues and setValues; the matrix reads and writes only the
     * first nine entries of the array.
     */
    private void setValue(Matrix m, int valueIndex, float value) {
        float[] values = new float[10];
        m.getValues(values);
        values[valueIndex] = value;
        m.setValues(values);
    }

    /**
     * The activity is set before the view is attached and before the header toggle is inflated
     * into its header. A missing bitmap shows the overlay until onBitmapLoadedComplete hides it.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());

        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        initGridSwitcher(activity);
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
