/*
 * Saves and reads the editing history that lets an interrupted edit be resumed. onUndoListChanged
 * writes the current PhotoHistory into SettingsApp. isRestoreDataNeed later checks whether that
 * saved history can be resumed by confirming that its start image and each action preview still
 * exist on disk. The remaining methods clear the saved history, delete undo files, or read the
 * start URL and the last preview URL.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.filters.StorageHelper;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;

public class PhotoStateRestoreManager {
    private Context activity;

    public PhotoStateRestoreManager(Context activity) {
        this.activity = activity;
    }

    public void clearRestoreData() {
        new SettingsApp(activity).setRestoreData(null);
    }

    /**
     * Deletes each entry of the "undo" folder in StorageHelper's storage directory. File.delete
     * does not remove non-empty subfolders, and any error is printed and swallowed, so callers
     * never see it.
     */
    public void clearUndoDirectory() {
        try {
            File undoFolder = new File(StorageHelper.getStorageDirectory(activity, true), "undo");
            if (undoFolder.exists() && undoFolder.isDirectory()) {
                for (String child : undoFolder.list()) {
                    new File(undoFolder, child).delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the deletion to PhotoHistory.removeFiles; a null history does nothing.
     */
    public void clearUndoDirectory(PhotoHistory photoHistory) {
        if (photoHistory != null) {
            photoHistory.removeFiles();
        }
    }

    public String getLastUrl() {
        PhotoHistory photoHistory = new SettingsApp(activity).getRestoreData();
        // No saved history gives an empty string instead of null.
        if (photoHistory == null) {
            return "";
        }
        return photoHistory.getLastPreviewUrl();
    }

    public String getStartUrl() {
        PhotoHistory photoHistory = new SettingsApp(activity).getRestoreData();
        if (photoHistory == null) {
            return "";
        }
        return photoHistory.innerGetInitUrl();
    }

    public PhotoHistory getRestoreData() {
        return new SettingsApp(activity).getRestoreData();
    }

    /**
     * Send and edit intents take precedence over restoring, because isRestoreDataNeed returns
     * false for them.
     */
    public static boolean isShareIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action);
    }

    public boolean isRestoreDataNeed(Intent startIntent) {
        if (isShareIntent(startIntent)) return false;

        PhotoHistory photoHistory = new SettingsApp(activity).getRestoreData();
        if (photoHistory != null && photoHistory.innerGetInitUrl() != null &&
                new File(photoHistory.innerGetInitUrl().replace("file://", "")).exists()) {

            // A single null action or missing preview file rejects the whole history, while an
            // empty action list passes, so then only the start image must exist.
            for (PhotoAction action : photoHistory.getActions()) {
                if (action == null || action.getPreviewUri() == null ||
                        !new File(action.getPreviewUri().replace("file://", "")).exists()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void onUndoListChanged(PhotoHistory photoHistory) {
        // Each call overwrites the saved history, so it matches the one passed most recently.
        new SettingsApp(activity).setRestoreData(photoHistory);
    }

}
