/*
 * Counts app crashes. init makes an instance the process-wide default uncaught exception handler
 * and keeps whichever handler was default before. When a thread dies with an uncaught throwable,
 * uncaughtException first adds one to the crash count stored through SettingsApp. It then passes
 * the same thread and throwable to the earlier handler, so the usual crash handling still runs.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_errors;

import android.app.Application;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoCustomUncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler {

    /**
     * Calling this twice chains a second instance on top of the first, and each crash is then
     * counted twice.
     */
    public static void init(Application application){
        Thread.UncaughtExceptionHandler th = Thread.getDefaultUncaughtExceptionHandler();
        PhotoCustomUncaughtExceptionHandler myHandler =
                new PhotoCustomUncaughtExceptionHandler(th, application);
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    private Thread.UncaughtExceptionHandler oldHandler;
    private Application application;

    public PhotoCustomUncaughtExceptionHandler(
            Thread.UncaughtExceptionHandler pOldHandler, Application application) {
        oldHandler = pOldHandler;
        this.application = application;
    }

    /**
     * Reads the stored count and writes it back plus one, so 3 becomes 4. Any failure is only
     * printed, so the crash still reaches the earlier handler.
     */
    public void incCrashesCount() {
        if (application != null) {
            try {
                SettingsApp settings = new SettingsApp(application);
                int crashesCount = settings.getCrashesCount();
                settings.setCrashesCount(++crashesCount);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public void uncaughtException(
            Thread t,
            Throwable ex
    ) {
        incCrashesCount();
        if (oldHandler != null) {
            oldHandler.uncaughtException(t, ex);
        }
    }

}
