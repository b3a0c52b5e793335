package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are lost on reboot; PhotoScheduleManager enables this receiver only while alarms are
 * pending, and it sets them again after the device has started.
 */
public class PhotoScheduleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new PhotoScheduleManager(context).updateSchedules();
        }
    }
}
