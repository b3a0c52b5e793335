package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file; base of SettingsUID and SettingsApp. Writes
 * are committed at once, so values such as the crash count and the restore data survive the
 * process ending right after.
 */
public class Settings {
    private final SharedPreferences preferences;

    public Settings(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
