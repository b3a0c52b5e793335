/*
 * Counts activities through their lifecycle callbacks and, on every callback, restarts a delayed
 * process-kill task while no activity is started. An instance has to be registered with the
 * Application for any of these callbacks to run.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * Kills the process once no activity has been started for KILL_DELAY milliseconds.
 */

public class PhotoAppOOMRestorer implements Application.ActivityLifecycleCallbacks {
	protected static final String TAG = "PhotoAppOOMRestorer";
	/**
	 * 1000 * 60 * 20 = 1,200,000 ms, so the kill fires twenty minutes after the last callback seen
	 * with no started activity.
	 */
	private static final int KILL_DELAY = 1000 * 60 * 20;//20 min
	private int created = 0;
	private int resumed = 0;
	private int started = 0;
	private Runnable runnableKill = new KillRunnable();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construction needs a thread that has a looper, normally the main thread.
	 */
	private Handler handler = new Handler();

	public PhotoAppOOMRestorer() {
		super();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		++created;
		notifyCountChanged();
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		--created;
		notifyCountChanged();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		--resumed;
		notifyCountChanged();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		++resumed;
		notifyCountChanged();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		notifyCountChanged();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
		notifyCountChanged();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		--started;
		notifyCountChanged();
	}

	/**
	 * The body is empty, so the log calls below produce no output.
	 */
	private void log(String message) {
	}

	private void notifyCountChanged() {
		log("notifyCountChanged");
		log("resumed = " + resumed);
		log("started = " + started);
		log("created = " + created);

		// Removing the task first keeps at most one kill pending and lets every callback push the
		// deadline back; for example, a stop at minute 0 followed by onActivitySaveInstanceState
		// at minute 5 moves the kill to minute 25.
		handler.removeCallbacks(runnableKill);

		// Only started is checked here; created and resumed feed the log calls alone.
		if (started <= 0) {
			handler.postDelayed(runnableKill, KILL_DELAY);
		}
	}

	class KillRunnable implements Runnable {

		@Override
		public void run() {
			log("process kill");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
