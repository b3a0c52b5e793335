/*
 * Turns an incoming push intent into a status-bar notification. The handler reads the text, count,
 * sound flag, image address and push type from the extras, and shows nothing when there are no
 * extras or the text is empty. Without an image address the notification is built at once.
 * Otherwise a background task first loads a small bitmap, then builds the same notification with
 * it as the large icon, or without it when loading fails. Tapping the notification broadcasts the
 * push type to PhotoSchedulePushClickReceiver.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import app.filters.ash;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoSchedulePushClickReceiver;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoPushHandler {

    public void onHandle(
            Context context,
            Intent intent
    ) {
        startProcessing(context, intent);
    }

    /**
     * Every extra here is a string, so parsePushType takes its fallback path: getInt finds no int
     * and gives 0, then "4" parses to 4. There is no image, so the notification is shown directly.
     */
    public static void testShow(Context context) {
        Intent intent = new Intent();
        intent.putExtra("text", "text");
        intent.putExtra("count", "10");
        intent.putExtra("sound", "true");
        intent.putExtra("pushType", "4");

        new PhotoPushHandler().onHandle(context, intent);
    }

    private void startProcessing(
            Context context,
            Intent intent
    ) {
        if (intent != null && intent.getExtras() != null) {
            final String text = parseMessage(context, intent);
            final String count = parseCount(intent);
            final String imgUrl = parseImage(intent);
            final boolean sound = parseSound(intent);
            final int pushType = parsePushType(intent);

            // Every accepted push uses notification id 1, so a new push replaces the one already
            // shown.
            if (!TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(imgUrl)) {
                    showNotify(context, count, sound, text, 1, null, pushType);
                } else {
                    showNotifyWithImage(context, text, count, imgUrl, sound, 1, pushType);
                }
            }

        }
    }
    /**
     * The image address is read from the extra under this key as it stands; null or empty means a
     * notification without an image.
     */
    public String parseImage(Intent intent) {
        return intent.getExtras().getString("creditCardExpirationDate");
    } // imgUrl

    private static void clearAllNotifies(Context context) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }

    /**
     * The count is passed unchanged to the notification as its content info text.
     */
    private String parseCount(Intent intent) {
        return intent.getExtras().getString("count");
    }

    /**
     * Null or empty text becomes the empty string, which startProcessing treats as nothing to
     * show.
     */
    private String parseMessage(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String msg = intent.getExtras().getString("text");
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            return msg;
        }
        return "";
    }

    /**
     * Accepts the type either as an int extra or as a numeric string. An int 2 returns 2 at once;
     * a string "2" gives 0 from getInt, then 2 from parsing. A missing or non-numeric value yields
     * 0.
     */
    private int parsePushType(Intent intent) {
        int type = 0;
        try {
            type = intent.getExtras().getInt("pushType", 0);
            if (type != 0) return type;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        final String pushTypeStr = intent.getExtras().getString("pushType");
        final String aStr = TextUtils.isEmpty(pushTypeStr) ? "0" : pushTypeStr;
        try {
            type = Integer.parseInt(aStr);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return type;
    }

    /**
     * Only the string "true", in any letter case, turns sound on; a missing extra gives false.
     */
    private boolean parseSound(Intent intent) {
        final String sound = intent.getExtras().getString("sound");
        return "true".equalsIgnoreCase(sound);
    }

    private void showNotify(
            Context context,
            String count,
            boolean sound,
            String msg,
            int id,
            Bitmap bmp,
            int pushType
    ) {
        // Types 1 and 2 are dropped when either free flag is set, and also when reading the
        // settings throws. They are shown only when both checks succeed and return false.
        if (pushType == 1 || pushType == 2) {
            try {
                if (new SettingsApp(context).isAllFree()
                        || new SettingsApp(context).isProductsFree()) {
                    return;
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                return;
            }
        }

        final Intent intent = new Intent(context, PhotoSchedulePushClickReceiver.class);
        intent.putExtra("pushType", pushType);

        // A random request code keeps this PendingIntent apart from earlier ones. With flags 0, a
        // matching earlier PendingIntent would be reused with its old pushType extra.
        final PendingIntent contentIntent = PendingIntent.getBroadcast(
                context,
                Utils.randomInt(65000),
                intent,
                0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setContentIntent(contentIntent)
                .setContentInfo(count)
                .setContentText(msg)
                .setContentTitle(Utils.getApplicationName(context))
                .setTicker(msg)
                .setSmallIcon(R.drawable.ic_notify);

        if (sound) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        if (bmp != null) {
            builder.setLargeIcon(bmp);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        builder.setStyle(style);

        Notification notification = builder.getNotification();

        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context
                        .NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling first clears whatever is already posted under this id before the new
        // notification is posted.
        mNotificationManager.cancel(id);
        mNotificationManager.notify(id, notification);
    }

    private void showNotifyWithImage(
            final Context context,
            final String text,
            final String count,
            final String imageUrl,
            final boolean sound,
            final int notificationId,
            final int pushType
    ) {
        // The bitmap is fetched in doInBackground, and the notification is posted from
        // onPostExecute.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(
                    Void... params
            ) {
                // loads a 50x50 bitmap, or hands back the error
                try {
                    return ash.a().a(imageUrl, new ImageSize(50, 50), null);
                } catch (Throwable e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Anything other than a Bitmap, including a returned Throwable or null, still
                // yields a notification, just without the large icon.
                if (result instanceof Bitmap) {
                    showNotify(context, count, sound, text, notificationId, (Bitmap) result, pushType);
                } else {
                    showNotify(context, count, sound, text, notificationId, null, pushType);
                }
            }
        }.execute();
    }

}
