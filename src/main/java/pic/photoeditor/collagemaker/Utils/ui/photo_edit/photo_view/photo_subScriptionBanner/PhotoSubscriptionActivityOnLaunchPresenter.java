/*
 * Tracks three loading steps for the launch banner (config, details and purchases) as flags set
 * from outside, and holds an optional finish callback. isAllLoaded is true only when all three
 * flags are true. notifyUpdates drops the callback once everything is loaded, and onLoadingError
 * drops it whatever the flags are.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public final class PhotoSubscriptionActivityOnLaunchPresenter {
    private final PhotoBaseActivity context;
    private boolean isConfigUpdated;
    private boolean isDetailsUpdated;
    private boolean isPurchasesUpdated;
    private Function0<Unit> onFinishListener;

    public PhotoSubscriptionActivityOnLaunchPresenter(PhotoBaseActivity context) {
        this.context = context;
    }

    public final PhotoBaseActivity getContext() {
        return this.context;
    }

    public final boolean isPurchasesUpdated() {
        return this.isPurchasesUpdated;
    }

    public final void setPurchasesUpdated(boolean isPurchasesUpdated) {
        this.isPurchasesUpdated = isPurchasesUpdated;
    }

    public final boolean isDetailsUpdated() {
        return this.isDetailsUpdated;
    }

    public final void setDetailsUpdated(boolean isDetailsUpdated) {
        this.isDetailsUpdated = isDetailsUpdated;
    }

    public final boolean isConfigUpdated() {
        return this.isConfigUpdated;
    }

    public final void setConfigUpdated(boolean isConfigUpdated) {
        this.isConfigUpdated = isConfigUpdated;
    }

    /**
     * The setters can clear flags again, so this result can go from true back to false. For
     * example, config and details set with purchases unset gives false.
     */
    public final boolean isAllLoaded() {
        return this.isConfigUpdated && this.isDetailsUpdated && this.isPurchasesUpdated;
    }

    public final Function0<Unit> getOnFinishListener() {
        return this.onFinishListener;
    }

    public final void setOnFinishListener(Function0<Unit> action) {
        this.onFinishListener = action;
    }

    public final void onLoadingError(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append("onLoadingError ");
        sb.append(this.isConfigUpdated);
        sb.append(' ');
        sb.append(this.isPurchasesUpdated);
        sb.append(' ');
        sb.append(this.isDetailsUpdated);
        sb.append(" \n");
        sb.append(e);
        // After an error the stored callback is discarded, so getOnFinishListener returns null
        // until a new one is set.
        this.onFinishListener = null;
    }

    public final void notifyUpdates() {
        StringBuilder sb = new StringBuilder();
        sb.append("notifyUpdates ");
        sb.append(this.isConfigUpdated);
        sb.append(' ');
        sb.append(this.isPurchasesUpdated);
        sb.append(' ');
        sb.append(this.isDetailsUpdated);
        // While any flag is still false the callback is kept, so a later notifyUpdates call can
        // still clear it once the last step is set.
        if (isAllLoaded()) {
            this.onFinishListener = null;
        }
    }

    public final void startLoadingAll() {
    }
}
