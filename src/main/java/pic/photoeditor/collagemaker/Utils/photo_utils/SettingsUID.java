/*
 * Keeps a device id in the "uid_settings" store and creates it lazily on first read. The order is
 * the stored value, then an id migrated from SettingsApp, then the MD5 of a random UUID. An empty
 * string counts as missing, and createDeviceId just forces this path.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class SettingsUID
        extends Settings {
    private static final String KEY_DEVICE_ID = "device_id";
    public static final String FILE_NAME = "uid_settings";
    private final Context context;

    public SettingsUID(Context context) {
        super(context, "uid_settings");
        this.context = context;
    }

    public void createDeviceId() {
        getDeviceId();
    }

    public String getDeviceId() {
        String newId = getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(newId)) {
            SettingsApp oldSettings = new SettingsApp(context);
            newId = oldSettings.getDeviceIdOld();

            if (TextUtils.isEmpty(newId)) {
                newId = Utils.md5(UUID.randomUUID().toString());
            }
            setString(KEY_DEVICE_ID, newId);

            // Runs only when a new id was just saved, telling the Android backup service that this
            // data changed so it gets scheduled for backup.
            BackupManager backupManager = new BackupManager(context);
            backupManager.dataChanged();
        }
        return newId;
    }
}
