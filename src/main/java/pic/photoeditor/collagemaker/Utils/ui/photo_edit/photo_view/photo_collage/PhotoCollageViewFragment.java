/*
 * Shows an overlay panel where the user arranges the activity's current bitmap into a collage and
 * then applies or discards it. show() attaches the panel to the activity's center view and passes
 * the bitmap to a PhotoCollageView2 built from the chosen rectangle layout. Two seek bars set the
 * border proportion and the corner rounding, and color swatches set the background. Apply renders
 * the collage, records a history action and gives the bitmap back to the activity, then removes
 * the panel; back and cancel go through a dirty check. The activity must be set, by show() or
 * setActivity(), before apply, cancel or onBitmapLoadedComplete run.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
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

import cache.ImageCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoCollageAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCustomSeekBar;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoColorView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoCollageViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PhotoIBitmapLoadListener {
    private FrameLayout centerView;
    private PhotoCollageView collageView;
    private PhotoCustomSeekBar seekBar;
    private View toolbarView;
    private PhotoCustomSeekBar seekBarCorners;
    private PhotoEditActivity activity;
    private LinearLayout colorsPanelView;
    private View applayView;
    private View cancelView;

    /**
     * viewRectIndex indexes PhotoViewRects.VIEW_RECTS, so a value outside that array throws
     * ArrayIndexOutOfBoundsException while init() runs.
     */
    public PhotoCollageViewFragment(Context context, int viewRectIndex) {
        super(context);
        init(viewRectIndex);
    }

    /**
     * Only the key-down of the back key is consumed; returning true keeps the activity from
     * handling that back press itself. The panel receives keys only while it has focus, which
     * show() requests.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                checkAndClose();
                return true;
            }
        }
        return false;
    }

    /**
     * A collage with unsaved changes asks for confirmation first; otherwise the panel closes at
     * once.
     */
    private void checkAndClose() {
        if (collageView.isDirty()) {
            showExitDialog();
        } else {
            close();
        }
    }

    /**
     * Closing discards the collage, because onCancel() clears its images and detaches the panel.
     */
    private void close() {
        onCancel();
    }

    /**
     * Container for the native ad view; AppInstallAdSmall() replaces its children each time an ad
     * loads.
     */
    private FrameLayout relative_banner_ad;
    private AdView adview_google;

    /**
     * The layout is inflated first so the findViewById calls below can resolve. The context field
     * is set before the ad request, which depends on it.
     */
    private void init(int viewRectIndex) {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_collage, this);

        context = getContext();

        relative_banner_ad = findViewById(R.id.relative_banner_ad);
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }

        // The collage view must exist before the seek bar listeners are attached below, because
        // setProgress can call back into onProgressChanged, which uses collageView.
        collageView = new PhotoCollageView2(getContext(), PhotoViewRects.VIEW_RECTS[viewRectIndex]);

        centerView = findViewById(R.id.collage_panel);
        colorsPanelView = findViewById(R.id.toolbar_colors);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);

        seekBar = findViewById(R.id.seekBar);
        seekBarCorners = findViewById(R.id.seekBarCorners);

        // Every child of the colors panel gets this listener, but onClick only acts on children
        // that are PhotoColorView.
        for (int i = 0; i < colorsPanelView.getChildCount(); i++) {
            colorsPanelView.getChildAt(i).setOnClickListener(this);
        }

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        seekBarCorners.setOnSeekBarChangeListener(this);

        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));

        centerView.addView(collageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        // The border slider starts at half its max and the corner slider at zero.
        seekBar.isFromCenter = false;
        seekBar.setProgress(seekBar.getMax() / 2);

        seekBarCorners.isFromCenter = false;
        seekBarCorners.setProgress(0);

        // Calling the listener directly applies the starting border proportion even if setProgress
        // raised no change event. With a max of 100 this gives 50 / 100 = 0.5.
        onProgressChanged(seekBar, seekBar.getMax() / 2, false);
    }

    /**
     * Shows a wait dialog that the user cannot cancel while an interstitial ad loads. Each
     * listener path (loaded, closed, failed) dismisses it, and a loaded ad is shown right after
     * the dismissal.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        Drawable drawable = getResources().getDrawable(R.drawable.please_wait);
        progressBar.setIndeterminateDrawable(drawable);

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
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                dialog.dismiss();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Blocks onClick after apply starts or after the panel is cancelled. It is set back to true
     * only when rendering throws, so the user can retry.
     */
    private boolean isClickable = true;

    @Override
    public void onClick(View v) {
        if (!isClickable) return;
        if (applayView == v) {
            onApplay();
        }
        if (cancelView == v) {
            checkAndClose();
        }
        // A swatch tap sets the collage background to that swatch's color.
        if (v instanceof PhotoColorView) {
            collageView.setBackgroundColor(((PhotoColorView) v).getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both seek bars share this listener and are told apart by identity. Progress becomes a
     * fraction of the bar's max: for example, corner progress 25 of 100 gives 0.25.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.seekBar) {
            collageView.setBorderProportion((double) progress / (double) seekBar.getMax());
        }
        if (seekBar == seekBarCorners) {
            collageView.setCorners((double) progress / (double) seekBar.getMax());
        }
    }

    /**
     * Applying needs every image in the collage to be loaded. If any is missing, the panel stays
     * open and explains why.
     */
    private void onApplay() {
        if (collageView.isAllViewsLoaded()) {
            isClickable = false;
            try {
                // The collage is rendered, recorded in the history and handed to the activity
                // before close(), because close clears the collage's images.
                PhotoCollageAction action = collageView.createAction();
                action.setContext(activity);
                Bitmap collage = collageView.applay();
                activity.getHistory().addAction(action);
                activity.setBitmap(collage);
                close();
                try {
                    // The interstitial flow starts only after the panel has been removed, and any
                    // exception from it is dropped so the apply still stands.
                    setDialog();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }
            } catch (Throwable e) {
                // Rendering failed (e.g. out of memory): free caches and allow retrying
                isClickable = true;
                ImageCache.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                System.gc();
            }
        } else {
            showNotAllLoadedDialog();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        collageView.setBitmap(bitmap);
    }

    /**
     * The bitmap is passed to the collage before the panel is attached. Back and share stay hidden
     * while the panel is up, and onCancel() brings them back. Focus is requested so that
     * dispatchKeyEvent() receives the back key.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Images are cleared and the panel is removed only if it has a ViewGroup parent. Back and
     * share visibility is restored in every case, which needs a non-null activity.
     */
    private void onCancel() {
        isClickable = false;
        if (getParent() instanceof ViewGroup) {
            collageView.clearImages();
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
    }

    /**
     * Consuming every touch keeps taps that the panel's children do not handle from reaching the
     * views beneath the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private Context context;

    /**
     * Called when the activity's bitmap finishes loading; it reloads that bitmap into the collage.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
    }

    /**
     * The negative button discards the edits and closes the panel; the neutral button only
     * dismisses the dialog, so editing continues.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.edit_collage_exit_dialog_title)
                .setMessage(R.string.edit_collage_exit_dialog_message)
                .setNegativeButton(R.string.edit_collage_exit_dialog_button_exit, new ExitDialogConfirmListener())
                .setNeutralButton(R.string.edit_collage_exit_dialog_button_cancel, new ExitDialogCancelListener())
                .show();
    }

    /**
     * Resets the dirty flag, then closes without applying anything.
     */
    class ExitDialogConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            collageView.setDirty(false);
            close();
        }
    }

    class ExitDialogCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog offers only a dismiss button, and the panel stays open so loading can finish.
     */
    private void showNotAllLoadedDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.edit_collage_notloaded_dialog_title)
                .setMessage(R.string.edit_collage_notloaded_dialog_message)
                .setNeutralButton(R.string.edit_collage_notloaded_dialog_button_cancel, new NotLoadedDialogListener())
                .show();
    }

    class NotLoadedDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Requests a native app-install ad for the unit in Utils.Native. On load it inflates the small
     * banner layout, fills it, and swaps it into the banner container. Load failures are ignored,
     * and the container keeps whatever its layout already holds.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_download_small_banner, null);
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
     * The asset views are registered on the ad view before they are filled. setNativeAd is called
     * last, once every view is in place.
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

        // Only the first image is used, and only if the ad supplies at least one; otherwise the
        // image view keeps its layout content.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }
}
