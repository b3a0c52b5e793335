/*
 * Runs posted Runnables, optionally delayed, on a single background-priority HandlerThread that
 * start creates lazily. addRunnable and removeRunnable throw IllegalArgumentException until start
 * has run, and start does nothing if the executor is already started. stop quits the thread and
 * clears the handler, so isStarted turns false and start can build a new thread.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class PhotoExecutorCustom {
    public static final String TAG = "PhotoExecutorCustom";
    private Handler handlerAsynch;
    private HandlerThread handlerThread;

    public void addRunnable(Runnable event, int delayMSec) {
        if (handlerAsynch == null) {
            throw new IllegalArgumentException("Executor not started");
        }
        handlerAsynch.postDelayed(event, delayMSec);
    }

    public void removeRunnable(Runnable event) {
        if (handlerAsynch == null) {
            throw new IllegalArgumentException("Executor not started");
        }
        handlerAsynch.removeCallbacks(event);
    }

    public boolean isStarted() {
        return handlerAsynch != null;
    }

    public void start() {
        if (handlerAsynch != null) return;
        handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handlerAsynch = new Handler(handlerThread.getLooper());
    }

    public void stop() {
        // Quitting the looper drops any runnables still queued.
        handlerThread.quit();
        handlerAsynch = null;
    }
}
