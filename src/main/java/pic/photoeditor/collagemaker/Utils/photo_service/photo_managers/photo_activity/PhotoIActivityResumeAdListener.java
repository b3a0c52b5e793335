/*
 * Contract for counting started activities, plus the absence after which a resume ad may be shown.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity;

import android.app.Activity;

public interface PhotoIActivityResumeAdListener {
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    long MAX_TIME_DIFF = 10 * 60 * 1000;

    int getStarted();

    void onStartBase(Activity activity);

    void onStopBase(Activity activity);
}
