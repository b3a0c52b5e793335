/*
 * Counts started activities and shows a resume ad when the app returns after a long absence. Each
 * activity must call onStartBase and onStopBase in pairs, so started equals the number of
 * currently started activities. When the count is zero, a time was already recorded and more than
 * MAX_TIME_DIFF has passed, showAdsOnRessume is called on the starting activity if it is a
 * PhotoBaseActivity.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity;

import android.app.Activity;

import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class PhotoActivityRessumeAdListener implements PhotoIActivityResumeAdListener {
    private long lastStartTime = 0;
    private int started;

    @Override
    public int getStarted() {
        return started;
    }

    @Override
    public void onStartBase(Activity activity) {
        long timeDiff = System.currentTimeMillis() - lastStartTime;
        // lastStartTime is 0 only before the first start, so the first launch never shows an ad.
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
        started = started + 1;
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStopBase(Activity activity) {
        started = started - 1;
        // Stop also records the time, so the absence is measured from when the last activity
        // stopped.
        lastStartTime = System.currentTimeMillis();
    }
}
