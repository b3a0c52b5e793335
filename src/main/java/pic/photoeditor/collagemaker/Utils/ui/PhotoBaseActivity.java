package pic.photoeditor.collagemaker.Utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity.PhotoIActivityResumeAdListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

/**
 * Base of the app's screens. Keeps the live instances so closeForce can finish a screen from
 * elsewhere, forwards activity results and destruction to registered listeners, and reports
 * start and stop to the application's resume-ad listener.
 */
public class PhotoBaseActivity extends Activity {
    private static final List<PhotoBaseActivity> liveActivities = new ArrayList<>();

    /**
     * True from onResume until a subclass clears it.
     */
    protected boolean isRessumedNow;

    private final List<PhotoEditActivity.OnActivityResultListener> onActivityResultListeners = new ArrayList<>();
    private final List<PhotoEditActivity.OnActivityDestroyListener> onActivityDestroyListeners = new ArrayList<>();

    public PhotoBaseActivity() {
    }

    /**
     * Finishes every live instance of the given screen class.
     */
    public static void closeForce(Class<? extends Activity> activityClass, Context context) {
        for (PhotoBaseActivity activity : new ArrayList<>(liveActivities)) {
            if (activityClass.isInstance(activity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void addOnActivityResult(PhotoEditActivity.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public void removeOnActivityResult(PhotoEditActivity.OnActivityResultListener listener) {
        onActivityResultListeners.remove(listener);
    }

    public void addOnActivityDestroyListener(PhotoEditActivity.OnActivityDestroyListener listener) {
        onActivityDestroyListeners.add(listener);
    }

    /**
     * Called after a long time in the background; screens that show an ad then override it.
     */
    public void showAdsOnRessume() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PhotoIActivityResumeAdListener listener = getResumeAdListener();
        if (listener != null) listener.onStartBase(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRessumedNow = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        PhotoIActivityResumeAdListener listener = getResumeAdListener();
        if (listener != null) listener.onStopBase(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, because a listener may remove itself while handling the result.
        for (PhotoEditActivity.OnActivityResultListener listener : new ArrayList<>(onActivityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        liveActivities.remove(this);
        for (PhotoEditActivity.OnActivityDestroyListener listener : new ArrayList<>(onActivityDestroyListeners)) {
            listener.onDestroy();
        }
        onActivityDestroyListeners.clear();
        super.onDestroy();
    }

    private static PhotoIActivityResumeAdListener getResumeAdListener() {
        PhotoBaseApplication application = PhotoBaseApplication.getInstance();
        return application == null ? null : application.getActivityResumeAdListener();
    }
}
