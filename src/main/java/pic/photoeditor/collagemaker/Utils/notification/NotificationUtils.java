/*
 * A static helper that cancels the app's posted notifications, and does nothing when the system
 * manager can't be obtained.
 */
package pic.photoeditor.collagemaker.Utils.notification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Removes every notification the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; nothing is cancelled then.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
