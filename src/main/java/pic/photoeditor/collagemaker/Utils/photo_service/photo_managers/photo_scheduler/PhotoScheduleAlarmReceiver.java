/*
 * Receives the alarms set by PhotoScheduleManager, whose intents carry the push configuration as
 * JSON under KEY_PUSH_CONFIG. It parses the JSON back into a PushConfig and increments the stored
 * count of scheduled pushes shown. It then passes an intent with the message, a sound flag and the
 * type to PhotoPushHandler. An empty string or a null parse result skips all of this and leaves
 * the count unchanged.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import app.filters.JsonConverter;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_gcm.PhotoPushHandler;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoScheduleAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "PhotoScheduleAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final String pushConfigString = extras.getString(PhotoScheduleManager.KEY_PUSH_CONFIG);
        if (!TextUtils.isEmpty(pushConfigString)) {
            JsonConverter jsonConverter = new JsonConverter();
            PhotoConfig.PushConfig pushConfig = jsonConverter.fromJson(pushConfigString, PhotoConfig.PushConfig.class);
            if (pushConfig != null) {
                SettingsApp settingsApp = new SettingsApp(context);
                int schedulePushShowsCount = settingsApp.getSchedulePushShowsCount();
                // PhotoScheduleManager.isScheduleNeed compares this count with getCountShowsValue,
                // so each delivered alarm moves the schedule closer to stopping.
                schedulePushShowsCount++;
                settingsApp.setSchedulePushShowsCount(schedulePushShowsCount);

                new StringBuilder("show pushType ").append(pushConfig.getType());

                Intent pushIntent = new Intent();
                pushIntent.putExtra("text", pushConfig.getMessage());
                pushIntent.putExtra("count", "");
                pushIntent.putExtra("sound", "true");
                pushIntent.putExtra("pushType", String.valueOf(pushConfig.getType()));

                new PhotoPushHandler().onHandle(context, pushIntent);
            }
        }
    }
}
