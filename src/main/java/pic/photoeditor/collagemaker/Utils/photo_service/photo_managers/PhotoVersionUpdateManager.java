/*
 * Reads from SettingsApp the last time an update dialog was shown, which is 0 when nothing is
 * stored. checkForUpdate compares the elapsed milliseconds with DIALOG_SHOW_PERIOD and calls
 * PhotoNewsManager.checkNews only when the elapsed time is below it. It never writes the timestamp
 * back. showUpdateDialog builds a dialog whose positive button opens the store page through Utils
 * and whose neutral button only dismisses it.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoVersionUpdateManager {
    private static final String KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG = "KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG";
    /**
     * In milliseconds, compared directly against the time since the stored timestamp.
     */
    private static final int DIALOG_SHOW_PERIOD = 0;

    public void checkForUpdate(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        long lastTimeOfShowVersionUpdateDialog = settingsApp.getLong(KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG, 0);
        // Both values are wall-clock milliseconds, so the difference is the time since the stored
        // show.
        long timeDiff = System.currentTimeMillis() - lastTimeOfShowVersionUpdateDialog;
        if (timeDiff < DIALOG_SHOW_PERIOD) {
            PhotoNewsManager photoNewsManager = new PhotoNewsManager();
            photoNewsManager.checkNews(context);
        }
    }

    private void showUpdateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.home_app_update_dialog_title);
        builder.setMessage(R.string.home_app_update_dialog_message);
        builder.setPositiveButton(R.string.home_app_update_dialog_applay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.showMarketPage(context);
                dialog.cancel();
            }
        });
        // The neutral button only cancels the dialog and stores nothing.
        builder.setNeutralButton(R.string.home_app_update_dialog_cancel, new SimpleDialogClickListener());
        builder.show();
    }

    final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
        private SimpleDialogClickListener() {}

        public final void onClick(DialogInterface dialogInterface, int button) {
            dialogInterface.cancel();
        }
    }
}
