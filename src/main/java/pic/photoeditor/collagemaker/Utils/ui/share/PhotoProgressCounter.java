/*
 * Turns the stages of a load, render and save job into progress ranges and a text log, both
 * forwarded to PhotoShareActivityBase. Loading spans 0 to 0.25, rendering spans 0.25 to 0.75 split
 * by action weights, and saving spans 0.75 to 1. The time field is a lap timer shared by all
 * stages, so the printed durations assume the calls arrive in order: start, load, render actions,
 * render end, then save. Progress is posted to the main looper, so callers may run on a worker
 * thread.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;

public class PhotoProgressCounter {

	public static final double PROGRESS_WEIGHT_LOAD = 0.25;
	public static final double PROGRESS_WEIGHT_RENDER = 0.5;

	private int actionsWeight;
	private int actionsWeightComplete;

	private long renderTime = System.currentTimeMillis();
	/**
	 * The mark for the last lap, which getTime reads and then resets.
	 */
	private long time = System.currentTimeMillis();

	private PhotoShareActivityBase shareActivity;

	public PhotoProgressCounter(PhotoShareActivityBase shareActivity) {
		this.shareActivity = shareActivity;
	}

	public void onFail(Throwable ex) {
		if(ex != null) {
			logText("\n attempt fail reason="+ex.toString());

			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			logText("\n"+writer.toString());
		}
	}

	public void onStart(int count) {
		notifyProgress(0,PROGRESS_WEIGHT_LOAD);

		logText("\n imageLoad attempt="+count);
	}

	public void onBitmapRectRead(Rect rect) {
		logText(" originalSize="+rect.width()+"x"+rect.height());
	}

	public void onBitmapLoadStart() {
		logText(" ...");

		// Resets the lap so that the time printed by onBitmapLoaded covers the load alone.
		getTime(); // start  load

	}

	public void onBitmapLoaded(Bitmap bitmap) {
		// A null or recycled bitmap produces neither a log line nor a progress update.
		if (bitmap == null || bitmap.isRecycled()) return;

		logText(" bitmap=" + bitmap.getWidth()+ "x" + bitmap.getHeight()+ " time= " + getTime());

		notifyProgress(PROGRESS_WEIGHT_LOAD,PROGRESS_WEIGHT_LOAD);

	}


	public void onRenderStart(List<PhotoAction> actions) {
		actionsWeight = 0; // sum weight all action
		for (PhotoAction action : actions) {
			actionsWeight += action.getProgressWeight();
		}
		actionsWeightComplete = 0;
		notifyActionsProgress(0);

		renderTime= System.currentTimeMillis() ;

		logText("\n start render actions="+actions.size());

		getTime(); // start render
	}

	public void onRenderActionStart(PhotoAction action) {
		logText("\n      " + action.toString());

		getTime(); // start action
		// The end of the range reaches over the current action's weight while the start stays at
		// the completed weight.
		notifyActionsProgress(action.getProgressWeight());
	}

	public void onRenderActionEnd(PhotoAction action, Bitmap bitmap) {
		// Weight is added only when an action ends, so the start of the range advances only then.
		actionsWeightComplete += action.getProgressWeight();
		notifyActionsProgress(0);
		logText(" time=" + getTime());
	}

	public void onRenderEnd(Bitmap bitmap) {
		long renderTime=(System.currentTimeMillis()-this.renderTime);
		logText("\n total render time="+renderTime ); // time render action
		// Reports the render band as done whatever the weights summed to.
		notifyProgress(PROGRESS_WEIGHT_LOAD+PROGRESS_WEIGHT_RENDER,PROGRESS_WEIGHT_LOAD+PROGRESS_WEIGHT_RENDER);
	}

	public void onSaveStart(Bitmap bitmap) {
		notifyProgress(PROGRESS_WEIGHT_LOAD+PROGRESS_WEIGHT_RENDER,1.0f);

		// Unlike onBitmapLoaded, this needs a non-null bitmap.
		logText("\n start save  bitmap=" + bitmap.getWidth()+ "x" + bitmap.getHeight());

		getTime(); // start time save
	}

	public void onSaveEnd(Bitmap bitmap, String file) {
		notifyProgress(1f,1f);

		logText(" time = " + getTime()); // save


	}

	private void notifyActionsProgress(double lastActionProgress) {
		// The render share is split in proportion to action weights. With total weight 4, 1 done
		// and a current action of 2, start is 0.375 and end is 0.625. A total weight of 0 reports
		// the render share as done.
		if (actionsWeight == 0) {
			notifyProgress(PROGRESS_WEIGHT_LOAD + PROGRESS_WEIGHT_RENDER, PROGRESS_WEIGHT_LOAD + PROGRESS_WEIGHT_RENDER);
			return;
		}
		double start = PROGRESS_WEIGHT_LOAD + PROGRESS_WEIGHT_RENDER * actionsWeightComplete / actionsWeight;
		double end = PROGRESS_WEIGHT_LOAD + PROGRESS_WEIGHT_RENDER * (actionsWeightComplete + lastActionProgress) / actionsWeight;
		notifyProgress(start, end);
	}

	/**
	 * Returns the milliseconds since the previous call and starts a new lap.
	 */
	private long getTime() {
		long old = time;
		time = System.currentTimeMillis();
		return time - old;
	}

	private void logText(String text) {
		shareActivity.addEditText(text);
	}

	private void notifyProgress(final double start, final double end) {
		// Each call posts its own task, so updates reach the activity asynchronously and in
		// posting order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shareActivity.notifyProgressSave(start, end);
			}
		});
	}
}
