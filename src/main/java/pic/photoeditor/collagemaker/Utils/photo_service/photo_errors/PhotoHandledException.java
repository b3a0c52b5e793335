/*
 * Declares a checked exception for errors the app handles itself, along with static helpers.
 * isLogImageNotOpenException reads a stored setting through the shared application instance.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import android.content.Intent;
import android.net.Uri;

import java.io.StringWriter;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoHandledException extends Exception {
    private final static String KEY_LOG_TYPE = "logType";
    private static final String LOG_TYPE_INFO = "info";

    public PhotoHandledException(String detailMessage) {
        super(detailMessage);
    }

    public static final void logHandled(String text, Intent intent) {
    }


    public static final void logHandledThrow(String text, Throwable ex) {
        try {
            new StringWriter();
            text = (null == text ? "" : text) + "  " + ex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience form that passes no text, only the throwable.
     */
    public static final void logHandledThrow(Throwable ex) {
        logHandledThrow(null, ex);
    }

    private static String getGalleryUrl(Intent intent) {
        if (intent == null)
            return " Intent Path: intent null";
        Uri selectedImage = intent.getData();
        if (selectedImage == null)
            return " Intent Path: uri null";

        String path = Utils.getPathFromURI(PhotoBaseApplication.getInstance(), selectedImage);
        return " Intent Path: " + path;
    }

    /**
     * Returns false both when the setting is off and when reading it throws anything.
     */
    public static final boolean isLogImageNotOpenException() {
        try {
            return new SettingsApp(PhotoBaseApplication.getInstance()).getImageNotOpenExceptionLog();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return false;
    }


}
