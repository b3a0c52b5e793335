/*
 * Downloads banner images into a private folder and announces when a batch is done. cacheImages
 * posts one task per missing image to a single background HandlerThread and then posts a notify
 * task. Because that thread runs tasks in post order, the notify runs after those downloads finish
 * or fail. It then moves to the main thread and sends three broadcasts. Each file is named by the
 * md5 of its URL and is downloaded under a temp_ name first, so isFileExist only sees files that
 * were fully renamed into place.
 */
package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoProImagesCacher {
    public static final String TAG = "PhotoProImagesCacher";
    private Handler handler;
    private final String pathToResources;
    private Context context;
    /**
     * Receivers must match this string exactly, trailing space included.
     */
    public static final String ACTION_IMAGES_LOADING = "ACTION_IMAGES_LOADING ";

    public PhotoProImagesCacher(Context context) {
        this.context = context;
        pathToResources = getPathToResources();
    }


    public void cacheImages(List<String> images) {
        if (images != null) {
            for (String image : images) {
                // Null entries and images already on disk are skipped.
                if (image != null && !isFileExist(image)) {
                    loadImageAsync(image);
                }
            }
            // Posted even when no download was queued, so the broadcasts still go out for a list
            // that is empty or fully cached.
            notifyLoadingAsync();
        }
    }

    /**
     * Created on first use; every later task shares this one thread, so downloads run one at a
     * time in the order they were posted.
     */
    public Handler getHandlerLazy() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("preload_images");
            thread.start();
            Looper looper = thread.getLooper();
            handler = new Handler(looper);
        }
        return handler;
    }

    // Runs on the loader thread after queued downloads, then notifies on the main thread
    class NotifyLoadingRunnable implements Runnable {
        @Override
        public void run() {
            // Posting to the main looper makes the broadcasts leave from the main thread instead
            // of the loader thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new NotifyLoadingSyncRunnable());
        }

        class NotifyLoadingSyncRunnable implements Runnable{
            @Override
            public void run() {
                notifyLoadingSync();
            }
        }
    }

    public String getImageCacheUri(String image) {
        return "file://" + getPathToImage(image);
    }

    public boolean isAlImagesCached(List<String> images) {
        // A null list or any null entry counts as not cached; an empty list counts as cached.
        if (images == null) return false;
        for (String image : images) {
            if (image == null) return false;
            if (!isFileExist(image))
                return false;
        }
        return true;
    }

    public boolean isAlImagesCachedFromPro() {
        PhotoProBannerData upgradeData = PhotoProBanerActivity.getUpgradeData(context);
        if (upgradeData == null) return false;
        return isAlImagesCached(upgradeData.getImages());
    }

    private String getPathToImage(String image) {
        return pathToResources + "/" + Utils.md5(image);
    }

    private String getPathToImageTemp(String image) {
        return pathToResources + "/temp_" + Utils.md5(image);
    }

    /**
     * Called once from the constructor; mkdirs also creates missing parent folders, and both
     * return values are ignored.
     */
    private String getPathToResources() {
        File file = new PhotoFileManager(context).getResourcesFile("pro_images");
        file.mkdirs();
        file.mkdir();
        return file.getAbsolutePath();
    }

    public boolean isFileExist(String image) {
        File file = new File(getPathToImage(image));
        return file.exists();
    }

    private void loadImageAsync(final String image) {
        Handler handler = getHandlerLazy();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because an earlier queued task for the same URL may already
                    // have saved the file.
                    if (!isFileExist(image)) {
                        loadImageSync(image);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadImageSync(String image) throws IOException {
        String pathToImageTemp = getPathToImageTemp(image);
        String pathToImage = getPathToImage(image);

        PhotoIoUtils.downloadFile(image, pathToImageTemp);
        // A failed rename throws, and the task's catch block handles it.
        if (!new File(pathToImageTemp).renameTo(new File(pathToImage))) {
            throw new IOException("Could not move " + pathToImageTemp + " to " + pathToImage);
        }

        File temp = new File(pathToImageTemp);
        temp.delete();
    }

    private void notifyLoadingAsync() {
        Handler handler = getHandlerLazy();
        handler.post(new NotifyLoadingRunnable());
    }

    /**
     * The order is ACTION_IMAGES_LOADING, then the activity's update action, then the pro-button
     * event.
     */
    private void notifyLoadingSync() {
        context.sendBroadcast(new Intent(ACTION_IMAGES_LOADING));
        PhotoProBanerActivity.notifyUpdate(context);
        context.sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));
    }
}
