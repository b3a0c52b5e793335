/*
 * Shows a modal download dialog with a progress bar and a close button while FilterStorage
 * installs filter packs. It acts as the storage's listener: onInit sets the pack count, and the
 * start, download, unzip and store callbacks move the bar through equal slices, one per pack.
 * Closing, from the close button or the back key, marks the dialog as force-canceled, cancels the
 * storage, hides the waiter on the known details activities or finishes the upgrade banner
 * activity, then dismisses the dialog. setFlterStorage and setActivity must be called before
 * closing for those steps to reach their targets.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;

public class PhotoInstallDialog extends Dialog implements View.OnClickListener, FilterStorage.Listener {
    private int currentPack;
    private int packsCount;
    private ProgressBar progressView;
    private View closeView;
    private FilterStorage filterStorage;
    private Object baseView;
    /**
     * Lets the caller tell a user cancel apart from a normal finish once the dialog is gone.
     */
    private boolean isCanceledForce = false;
    private Activity activity;

    public PhotoInstallDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PhotoInstallDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PhotoInstallDialog(Context context) {
        super(context);
    }

    public boolean isCanceledForce() {
        return isCanceledForce;
    }

    private void closeDialog() {
        isCanceledForce = true;

        if (null != filterStorage) {
            filterStorage.cancelForce();
        }

        if (activity instanceof PhotoShopDetailsBundleActivity) {
            ((PhotoShopDetailsBundleActivity) activity).hideLoadWaiter();
        }

        if (activity instanceof PhotoShopDetailsActivity) {
            ((PhotoShopDetailsActivity) activity).hideLoadWaiter();
        }

        if (activity instanceof PhotoUpgradeBannerActivity) {
            ((PhotoUpgradeBannerActivity) activity).finish();
        }

        try {
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (closeView == v) {
            closeDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Outside taps and the normal cancel path are disabled, so the close button and back key
        // are the only ways out, and both go through closeDialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.view_shop_details_download_dialog);

        closeView = findViewById(R.id.close);
        progressView = (ProgressBar) findViewById(R.id.progress);

        closeView.setOnClickListener(this);
        progressView.setProgress(0);
    }

    @Override
    public void onInit(int packsCount) {
        // Every later progress value is divided by this count; with zero, the division gives NaN
        // or Infinity, which setPercent turns into an empty or a full bar.
        this.packsCount = packsCount;
        setPercent(0);
    }

    @Override
    public void onDownload(double percent) {
        final double ONE = 1;
        // Downloading fills the first 90% of the current pack's slice, with percent read as a
        // fraction. Example: 2 packs, pack 1 at 0.5 gives (1 + 0.45) / 2 = 0.725, so 72 on a bar
        // of 100.
        setPercent((ONE * currentPack + 0.90 * percent) * ONE / packsCount);
    }

    @Override
    public void onUnZip(int num) {
        currentPack = num;
        final double ONE = 1;
        // Unzipping marks 95% of the pack's slice; with 2 packs and pack 0 this is 0.475.
        setPercent((ONE * (currentPack + 0.95)) * ONE / packsCount);
    }

    @Override
    public void onStore(int num) {
        currentPack = num;
        final double ONE = 1;
        // Storing completes the pack's slice, so pack 0 of 2 lands on 0.5.
        setPercent((ONE * (currentPack + 1)) * ONE / packsCount);
    }

    @Override
    public void onFinish() {
        setPercent(1);
    }

    @Override
    public void onStart(int num) {
        currentPack = num;
        final double ONE = 1;
        setPercent(ONE * currentPack * ONE / packsCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled on both key down and key up, so one press can run closeDialog
        // twice.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        } else {
            closeDialog();
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyUp(keyCode, event);
        } else {
            closeDialog();
            return true;
        }
    }

    private void setPercent(double percent) {
        // Scales the fraction to the bar's maximum and clamps it between 0 and that maximum, so
        // values below 0 or above 1 never overflow the bar.
        progressView.setProgress(Math.min(progressView.getMax(), Math.max(0, (int) (percent * progressView.getMax()))));
    }

    @Override
    public void hide() {
        // Errors from hide and show, such as the window's activity already being gone, are printed
        // instead of thrown.
        try {
            super.hide();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setFlterStorage(FilterStorage filterStorage) {
        this.filterStorage = filterStorage;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
