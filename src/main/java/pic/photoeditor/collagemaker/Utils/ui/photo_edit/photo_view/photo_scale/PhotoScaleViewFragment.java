/*
 * Shows an overlay on the photo editor for placing stickers and text on the current bitmap and
 * then committing them. show() attaches the overlay to the activity's center view, hides
 * back/share, takes focus and adds a grid toggle to the header. Toolbar clicks are routed through
 * onClick to the PhotoImageViewRotate that holds the sticker controllers. Applying draws every
 * controller onto a copy of the activity bitmap, records a PhotoStickersAction in history and
 * replaces the bitmap. It then runs the same teardown as cancelling, which detaches the overlay,
 * restores the header and shows a wait dialog while an interstitial loads.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import memory.MemoryCleaner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.Ressumed;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoStickersAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoStickersShopActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * Also serves as the image view's enable listener and as the bitmap-load listener. It consumes all
 * touches and key-back events that reach it.
 */
public class PhotoScaleViewFragment extends FrameLayout implements View.OnClickListener, Ressumed, PhotoIBitmapLoadListener {

    private ImageView addView;
    private PhotoEditActivity activity;
    private Canvas canvas;
    private ImageView gridView;
    private View applayView;
    private ImageView alignView;
    private View cancelView;
    private boolean gridVisible;
    private PhotoImageViewRotate  imageView;
    /**
     * Starts true and is cleared as soon as apply or cancel begins, so later toolbar taps do
     * nothing. Only a failed apply sets it back to true.
     */
    private boolean isClickable = true;
    private View shopView;
    private ImageView trashView;
    private View textView;
    private View toolbarView;
    private AdView adview_google;
    private FrameLayout relative_banner_ad;

    /**
     * Cached from getContext() in init and used by the ad loader and the wait dialog.
     */
    private Context context;

    /**
     * Every constructor runs init, so the layout and listeners exist however the view is created.
     */
    public PhotoScaleViewFragment(Context paramContext) {
        super(paramContext);
        init();
    }

    public PhotoScaleViewFragment(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public PhotoScaleViewFragment(Context paramContext, AttributeSet paramAttributeSet, int defStyle) {
        super(paramContext, paramAttributeSet, defStyle);
        init();
    }

    /**
     * The image view adds the named sticker asynchronously; paramInt is passed through unchanged.
     */
    public void addSvgByName(String paramString, int paramInt) {
        imageView.addControllerAsynch(paramString, paramInt, null);
    }

    /**
     * Builds a controller bound to imageView and wraps the text model in a text item. It adds the
     * controller, centres it, then invalidates so the new sticker is drawn. This reads the
     * activity field, so show or setActivity must have run first.
     */
    public void addTextSticker(PhotoTextModel paramTextModel) {
        PhotoController localSvgController = new PhotoController(activity);
        localSvgController.setView(imageView);
        PhotoTextControllerItem localControllerTextItem = new PhotoTextControllerItem(paramTextModel, activity, imageView);
        localSvgController.setItem(localControllerTextItem);
        imageView.addController(localSvgController);
        imageView.moveControllerToCenter(localSvgController);
        imageView.invalidate();
    }

    private void close() {
        showExitDialog();
    }

    /**
     * Only a back key on ACTION_DOWN is consumed and opens the exit dialog; the matching ACTION_UP
     * and all other keys go to super. Events arrive here because show requests focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        if ((paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) && (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            close();
            return true;
        }

        return super.dispatchKeyEvent(paramKeyEvent);
    }

    public void editTextSticker(PhotoTextModel paramTextModel) {
        imageView.editTextSticker(paramTextModel);
    }

    /**
     * Requests a native app-install ad with the unit id in Utils.Native. On load it inflates the
     * small banner and fills it. It then clears relative_banner_ad before adding the banner, so
     * repeated loads leave a single ad view.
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

        // A failed load does nothing, so the banner container stays as it was.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view is registered with the ad view before its content is set, and setNativeAd
     * comes last so the SDK sees the filled layout.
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
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // The main image is set only when the ad supplies at least one image; otherwise the
        // layout's own image view stays unchanged.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Inflates the layout into this FrameLayout, finds the child views, wires every toolbar button
     * to onClick and starts the toolbar animation.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_lights_scale, this);

        context = getContext();

        // The banner container must be found before the ad request, because the load callback
        // writes into it.
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Any exception from the online check or the ad request is caught, so the rest of init
        // still runs.
        try {
            if (Utils.userOnlineOrNot(context))
                AppInstallAdSmall();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }

        this.imageView = (PhotoImageViewRotate) findViewById(R.id.sizeView);
        this.shopView = findViewById(R.id.shop);
        this.toolbarView = findViewById(R.id.toolbar);
        this.cancelView = findViewById(R.id.tool_cancel);
        this.applayView = findViewById(R.id.tool_applay);
        this.addView = ((ImageView) findViewById(R.id.add));
        this.alignView = ((ImageView) findViewById(R.id.align));
        this.trashView = ((ImageView) findViewById(R.id.trash));
        this.textView = findViewById(R.id.text);
        this.applayView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.shopView.setOnClickListener(this);
        this.trashView.setOnClickListener(this);
        this.addView.setOnClickListener(this);
        this.alignView.setOnClickListener(this);
        this.textView.setOnClickListener(this);
        this.toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        // Registers this view with the image view as its listener.
        this.imageView.setEnableListener(this);
        this.imageView.invalidate();
    }

    /**
     * Replaces the header logo with a grid switcher inflated into the header layout. onCancel
     * reverses both steps.
     */
    private void initGridSwitcher(PhotoEditActivity activity) {
        activity.getHeaderLayout().findViewById(R.id.logo).setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        this.gridView = ((ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher));
        this.gridView.setOnClickListener(this);
    }

    /**
     * Works on a copy so the activity's current bitmap is not drawn on. For example, with a
     * 1080x1920 bitmap, each item is drawn onto a 1080x1920 copy and recorded in the action with
     * those two sizes.
     */
    private void onApplay() {
        this.isClickable = false;
        try {
            // Falls back to the context when show or setActivity was never called but the host is
            // the editor activity.
            if (activity == null && this.getContext() instanceof PhotoEditActivity) {
                activity = (PhotoEditActivity) this.getContext();
            }
            Bitmap localCanvas = activity.getBitmap();
            // copy(..., true) yields a mutable bitmap, which Canvas requires.
            Bitmap canvasBitmap = localCanvas.copy(localCanvas.getConfig(), true);
            Canvas canvas = new Canvas(canvasBitmap);
            List<PhotoController> localSvgList = this.imageView.getControllers();
            PhotoStickersAction action = new PhotoStickersAction();
            // Controllers are drawn in list order, so later ones end up on top of earlier ones.
            for (PhotoController item : localSvgList) {
                item.getItem().draw(canvas);
                action.addItem(item.getItem(), canvasBitmap.getWidth(), canvasBitmap.getHeight());
            }
            // The action is added to history before the bitmap is swapped. onCancel then detaches
            // the overlay.
            activity.getHistory().addAction(action);
            activity.setBitmap(canvasBitmap);
            onCancel();
        } catch (OutOfMemoryError e) {
            this.isClickable = true;
            MemoryCleaner.getInstance().release();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
            this.isClickable = true;
            MemoryCleaner.getInstance().release();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Reloads the image view from whatever bitmap the activity now holds.
        setBitmap(this.activity.getBitmap());
    }

    /**
     * Shared teardown for apply and confirmed exit. It blocks clicks and detaches the overlay only
     * if it has a ViewGroup parent, clearing the drawable first. It then restores back/share and
     * the logo, removes the grid switcher and clears the sticker hash. This uses the activity
     * field without a null check.
     */
    private void onCancel() {
        this.isClickable = false;
        if (this.getParent() instanceof ViewGroup) {
            this.imageView.setImageDrawable(null);
            ((ViewGroup) this.getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.getHeaderLayout().findViewById(R.id.logo).setVisibility(View.VISIBLE);
        activity.getHeaderLayout().removeView(this.gridView);
        PhotoSvgHash.getInstance().getMap().clear();
        try {
            // Exceptions from the dialog or ad setup are caught, so teardown finishes either way.
            setDialog();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
    }

    /**
     * Shows a non-cancelable wait dialog with a custom spinner while an interstitial loads. The
     * dialog is dismissed when the ad loads (just before it is shown), when it closes, or when it
     * fails to load.
     */
    private void setDialog(){
        final Dialog dialog = new Dialog(context,R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialoglayout = inflater1.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(dialoglayout);
        ProgressBar progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        // The window background is made transparent after show(), once the dialog window exists.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        // Create ad request.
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
        // Begin loading the interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each branch compares by identity with one toolbar view. Nothing happens while isClickable is
     * false. gridView stays null until show runs, so its branch cannot match before then.
     */
    @Override
    public void onClick(View paramView) {
        if (this.isClickable) {
            if (this.applayView == paramView) {
                onApplay();
            }

            // Cancel does not tear down directly; it asks for confirmation first.
            if (this.cancelView == paramView) {
                close();
            }

            if (this.shopView == paramView) {
                PhotoStickersShopActivity.show(this.activity);
            }

            if (this.addView == paramView) {
                this.imageView.duplicateSelectedSvg();
            }

            if (this.alignView == paramView) {
                this.imageView.alignSelectedSvg();
            }

            if (this.trashView == paramView) {
                this.imageView.removeSelectedSvg();
            }

            if (this.textView == paramView) {
                PhotoTextEditActivity.show(this.activity, null);
            }

            // Flips the image view's grid state and then picks the icon from the new state, so the
            // icon always reflects the grid.
            if (this.gridView == paramView) {
                this.imageView.setGridVisible(!this.imageView.getGridVisible());
                this.gridView.setImageResource(this.imageView.getGridVisible() ? R.drawable.edit_tool_mask_greed_on : R.drawable.edit_tool_mask_greed_off);
            }
        }
    }

    /**
     * true selects the plain icon set for add, trash and align, and false selects the "_2"
     * variants.
     */
    public void onImageBorderSelected(boolean paramBoolean) {
        this.addView.setImageResource(paramBoolean ? R.drawable.edit_tool_masks_add : R.drawable.edit_tool_masks_add_2);
        this.trashView.setImageResource(paramBoolean ? R.drawable.edit_tool_masks_trash : R.drawable.edit_tool_masks_trash_2);
        this.alignView.setImageResource(paramBoolean ? R.drawable.edit_tool_masks_align : R.drawable.edit_tool_masks_align_2);
    }

    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    @Override
    public void onResume() {
        this.imageView.onResume();
    }

    public void setActivity(PhotoEditActivity paramSvgActivity) {
        this.activity = paramSvgActivity;
    }

    public void setBitmap(Bitmap paramBitmap) {
        this.imageView.setImageBitmap(paramBitmap);
    }

    /**
     * setActivity must come before setBitmap, which reads the activity's bitmap. Focus is
     * requested so the back key reaches dispatchKeyEvent.
     */
    public void show(PhotoEditActivity activity) {
        setActivity(activity);
        setBitmap(this.activity.getBitmap());
        this.activity.getCenterView().addView(this);
        this.activity.setBackAndShareVisibility(GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initGridSwitcher(activity);
    }

    /**
     * The negative button confirms leaving and runs onCancel, discarding placed stickers. The
     * neutral button only closes the dialog.
     */
    private void showExitDialog() {
        ExitCancelListener cancelListener = new ExitCancelListener();
        ExitConfirmListener confirmListener = new ExitConfirmListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_stickers_exit_dialog_title);
        builder.setMessage(R.string.edit_stickers_exit_dialog_message);
        builder.setNegativeButton(R.string.edit_stickers_exit_dialog_button_exit, confirmListener);
        builder.setNeutralButton(R.string.edit_stickers_exit_dialog_button_cancel, cancelListener);
        builder.show();
    }

    /**
     * Returning true consumes every touch that reaches this layout, so it never passes to views
     * beneath it in the center view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Exit confirmed: dismiss the dialog, then run the overlay's teardown.
     */
    class ExitConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            PhotoScaleViewFragment.this.onCancel();
        }
    }

    /**
     * Keeps editing; only the dialog is dismissed.
     */
    class ExitCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
