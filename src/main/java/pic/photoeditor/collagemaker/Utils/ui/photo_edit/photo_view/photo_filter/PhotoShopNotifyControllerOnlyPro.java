/*
 * Shows a pro-only notice inside an edit screen's center layout, and opens the upgrade flow when
 * the user taps it or when checkForApply finds the feature locked. show inflates view_edit_pro
 * into the given FrameLayout, binds the notice views and registers a receiver for the
 * upgrade-purchased and pro-button-update broadcasts; hide removes the inflated layout and
 * unregisters that receiver, so the two are meant to be called as a pair. isShow decides from
 * SettingsApp and the stored UpgradeBannerModel whether the notice applies, and both setVisibility
 * and checkForApply consult it. A tap on the notice or a blocked apply leads to showProBanner,
 * which either launches the upgrade banner screen or asks a local manager for an upgrade dialog.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleAnimationListener;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;

public class PhotoShopNotifyControllerOnlyPro {
    /**
     * Root of the inflated notice and the view that hide removes; it is null until show has run,
     * which makes setVisibility do nothing before then.
     */
    private View onlyProLayout;
    private View onlyProText;
    /**
     * Activity that owns the center layout; show sets it and bindViews sets it again, and it is
     * used for receiver registration, settings lookups and dialogs.
     */
    protected PhotoBaseActivity context;
    private ViewGroup centerLayout;

    /**
     * Created once per controller, so hide unregisters the same instance that show registered.
     */
    private BroadcastReceiver upgradeProPurchasedReceiver = new UpgradeProPurchasedReceiver();

    /**
     * Calling this without a prior show, or twice, makes unregisterReceiver throw
     * IllegalArgumentException, which the catch below logs and ignores.
     */
    public void hide(){
        try{
            if (centerLayout != null) {
                if(onlyProLayout != null) {
                    centerLayout.removeView(onlyProLayout);
                }
            }

            if(context != null) {
                context.unregisterReceiver(upgradeProPurchasedReceiver);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Any value other than VISIBLE, including INVISIBLE, collapses the notice to GONE. VISIBLE
     * takes effect only when isShow still says the notice applies, so a caller cannot force the
     * notice on for a user it no longer concerns.
     */
    public void setVisibility(int visibility) {
        if(onlyProLayout == null)
            return;

        if(visibility == View.VISIBLE) {
            if(isShow(context)) {
                onlyProLayout.setVisibility(View.VISIBLE);
            } else {
                onlyProLayout.setVisibility(View.GONE);
            }

        } else {
            onlyProLayout.setVisibility(View.GONE);
        }
    }


    public void show(FrameLayout centerLayout) {
        // The FrameLayout must belong to a PhotoEditActivity, because this cast fails for any
        // other context.
        context = (PhotoEditActivity) centerLayout.getContext();
        this.centerLayout = centerLayout;
        // Inflating with the layout as root attaches the notice to it, which is what lets
        // bindViews find its views by id in the same container.
        LayoutInflater.from(centerLayout.getContext()).inflate(R.layout.view_edit_pro, centerLayout);
        bindViews(centerLayout);

        // Registration failures are only logged; the notice still appears but will not react to
        // purchase broadcasts.
        try {
            IntentFilter filter = new IntentFilter(PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED);
            filter.addAction("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON");
            context.registerReceiver(upgradeProPurchasedReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        updateBannerVisible();
    }

    /**
     * Runs after show and on every received broadcast. It evaluates isShow but sets the notice to
     * GONE whatever the result, so the notice becomes visible only through setVisibility.
     */
    private void updateBannerVisible() {
        isShow(context);

        onlyProLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true only when pro filters are flagged as paid and the app is not all-free, and in
     * addition either no banner model is stored, or the model is enabled for showing and none of
     * its bought, bought-all, disabled or installed-and-free flags is set. Example: paid filters,
     * not all-free and a null model give true; the same case with isBuyed true gives false.
     */
    protected boolean isShow(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel upgradeBannerModel = settingsApp.getUpgradeBannerModel();
        settingsApp.getSharingsCount();
        settingsApp.getUpgradeBannerShows();

        boolean isProFiltersPaid = settingsApp.getProFiltersPaid();
        boolean isAllFree = settingsApp.isAllFree();

        if (isProFiltersPaid && !isAllFree) {
            if (upgradeBannerModel == null) {
                return true;
            }

            if (upgradeBannerModel.isShow()
                    && !upgradeBannerModel.isByedAll()
                    && !upgradeBannerModel.isBuyed()
                    && !upgradeBannerModel.isDisabled()
                    && !upgradeBannerModel.isInstalledAndFreeAll(context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gate for applying a pro effect: it returns true to let the caller go on, or false after
     * scheduling the upgrade flow. Posting to the main looper makes showProBanner run after the
     * caller has returned, even when this is called off the main thread.
     */
    public boolean checkForApply() {
        if(!isShow(context))
            return true;

        new Handler(Looper.getMainLooper()).post(new ShowProBannerTask());
        return false;
    }

    class ShowProBannerTask implements Runnable{
        @Override
        public void run() {
            showProBanner();

        }
    }

    /**
     * Receives both actions registered in show and only re-runs updateBannerVisible.
     */
    class UpgradeProPurchasedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBannerVisible();
        }
    }


    /**
     * Looks the views up across the whole container, so their ids must be unique there. It also
     * overwrites context with the same container's context, this time cast to PhotoBaseActivity.
     */
    private void bindViews(ViewGroup container) {
        onlyProLayout = container.findViewById(R.id.edit_single_pro_layout);
        onlyProText = container.findViewById(R.id.edit_single_pro_text);

        context = (PhotoBaseActivity) container.getContext();
        startProAnimation(container);

        onlyProLayout.setOnClickListener(new ProClickListener());
    }

    class ProClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showProBanner();
        }
    }

    /**
     * Any failure while building or showing the dialog is logged and ignored.
     */
    private void showErrorDialog(String text) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.edit_filters_share_for_filter_no_instagramm_error_dialog_ok,
                    null);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until show has set context. When PhotoUpgradeBannerManager allows an immediate
     * show, the banner activity opens with StartType.new_; otherwise a
     * PhotoUpgradeBannerManagerLocal is asked for an upgrade dialog.
     */
    private void showProBanner(){
        if (context != null) {
            boolean isShowNowExceptInternetConection =
                    PhotoUpgradeBannerManager.isShowNowExceptInternetConection(context);
            if (isShowNowExceptInternetConection) {
                PhotoUpgradeBannerActivity.show(PhotoUpgradeBannerActivity.StartType.new_, context);
            } else {
                try {
                    PhotoUpgradeBannerManagerLocal upgradeBannerManagerLocal =
                            new PhotoUpgradeBannerManagerLocal(context) {
                                @Override
                                public void onUpgradeRequestFinish() {
                                    // Posting keeps the view and dialog work below on the main
                                    // thread, whatever thread reports the finish.
                                    new Handler(Looper.getMainLooper()).post(new FinishBannerTask());
                                }

                                class FinishBannerTask implements Runnable {
                                    @Override
                                    public void run() {
                                        // Calls hideWater when the owner is a PhotoEditActivity,
                                        // then shows the market-not-exist error dialog unless the
                                        // app has become all-free.
                                        if (PhotoShopNotifyControllerOnlyPro.this.context instanceof PhotoEditActivity) {
                                            ((PhotoEditActivity) PhotoShopNotifyControllerOnlyPro.this.context).hideWater();
                                        }

                                        SettingsApp settingsApp = new SettingsApp(PhotoShopNotifyControllerOnlyPro.this.context);
                                        if (!settingsApp.isAllFree()) {
                                            String str = PhotoShopNotifyControllerOnlyPro.this.context.getString(R.string.shop_buy_error_dialog_market_not_exist);
                                            PhotoShopNotifyControllerOnlyPro.this.showErrorDialog(str);
                                        }
                                    }
                                }
                            };
                    upgradeBannerManagerLocal.requestUpgradeDialog();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only attaches the pro_baner_new animation to onlyProText; AnimationEndListener restarts it
     * each time it ends, so it repeats for as long as the view keeps it.
     */
    private void startProAnimation(ViewGroup container) {
        if(onlyProText != null) {
            if (container == null)
                return;

            AnimationEndListener listener = new AnimationEndListener();
            Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.pro_baner_new);
            animation.setAnimationListener(listener);
            onlyProText.setAnimation(animation);
        }
    }

    class AnimationEndListener extends SimpleAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            onlyProText.startAnimation(animation);
        }
    }


}
