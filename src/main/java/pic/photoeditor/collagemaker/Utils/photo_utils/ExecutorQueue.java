/*
 * Single worker thread that runs queued Runnables one at a time, oldest first. Each loop iteration
 * sleeps about 100 ms and then takes the head of a synchronized list, removes it and runs it; an
 * empty list adds another 100 ms sleep. Errors thrown by a task are printed, and the loop goes on.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExecutorQueue extends Thread {
    /**
     * Volatile, so a cancel from another thread is seen by the loop.
     */
    private volatile boolean isCanceled = false;
    private List<Runnable> list = Collections.synchronizedList(new ArrayList<Runnable>());
    public ExecutorQueue() {
    }

    public void run() {
        this.execute();
    }

    private void execute() {
        while(!this.isCanceled) {
            try {
                Runnable e;
                if(this.list.size() > 0) {
                    e = this.list.get(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // Interruption only prints; cancel is the only way to end the loop.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Runnable runnable = null;

            try {
                if(this.list.size() > 0) {
                    runnable = this.list.get(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if(this.list.isEmpty()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    new StringBuilder(" exec ").append(this.list.size());
                    runnable = this.list.get(0);
                    // The head is removed before it runs, so a task that throws is not retried.
                    this.list.remove(runnable);
                    runnable.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Takes effect at the next loop check; a task that is already running finishes first.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    public void add(Runnable run) {
        this.list.add(run);
    }

    /**
     * Removes only the first pending occurrence of run; a task that has already started is
     * unaffected.
     */
    public void remove(Runnable run) {
        this.list.remove(run);
    }
}
