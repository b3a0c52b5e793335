/*
 * Applies the same counting and resume-ad rule, but the platform feeds it through
 * Application.ActivityLifecycleCallbacks. onActivityStarted and onActivityStopped forward to the
 * private onStart and onStop. The interface's onStartBase and onStopBase do nothing, and all other
 * lifecycle callbacks are ignored. It counts only after being registered with the Application.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class PhotoActivityRessumeAdListener4 implements Application.ActivityLifecycleCallbacks,
        PhotoIActivityResumeAdListener {
    private long lastStartTime = 0;
    private int started;

    @Override
    public int getStarted() {
        return started;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void onStart(Activity activity) {
        // The gap is measured before started and lastStartTime change. For example, with started
        // at 0 and the last stop 11 minutes ago, 660000 ms exceeds the 600000 ms of MAX_TIME_DIFF
        // and an ad is shown.
        long timeDiff = System.currentTimeMillis() - lastStartTime;
        if (started == 0) {
            if (lastStartTime != 0) {
                if (timeDiff > MAX_TIME_DIFF) {
                    if (activity instanceof PhotoBaseActivity) {
                        PhotoBaseActivity baseActivity = (PhotoBaseActivity) activity;
                        baseActivity.showAdsOnRessume();
                    }
                }
            }
        }
        // The count is incremented only after the check, so the ad decision sees the count from
        // before this start.
        started = started + 1;
        lastStartTime = System.currentTimeMillis();
    }

    private void onStop(Activity activity) {
        started = started - 1;
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * Left empty because counting happens through the lifecycle callbacks; counting here as well
     * would count each start twice if both paths ran.
     */
    @Override
    public void onStartBase(Activity activity) {

    }

    @Override
    public void onStopBase(Activity activity) {

    }
}
