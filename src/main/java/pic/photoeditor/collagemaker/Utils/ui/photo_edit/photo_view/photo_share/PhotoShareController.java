/*
 * Shows an overlay panel over the editing activity's center view that saves the activity's current
 * bitmap to the gallery or shares it to facebook, twitter, instagram or the system chooser. show()
 * inflates and wires the panel, then adds it. Each action starts one AsyncTask that writes the
 * bitmap off the main thread, then, back on the main thread, clears the activity's dirty flag,
 * hides that action's spinner and starts a share intent or a notification. The three task fields
 * act as a busy lock: a new action starts only while all of them are null, and each task nulls its
 * own field when it finishes. close() cancels pending tasks, removes the panel and restores the
 * activity's back and share controls.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import imageloader.ImageSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

/**
 * Each action has three views: a clickable layout, a text label scaled on touch, and a "waiter"
 * spinner shown while that action's task runs.
 */
public class PhotoShareController extends FrameLayout implements View.OnClickListener{

    private View cancelView;
    private View otherView;
    private View saveView;
    private View instagramView;
    private View twitterView;
    private View facebookView;
    private View viewBase;
    private View otherText;
    private View saveText;
    private View instagramText;
    private View twitterText;
    private View facebookText;
    private View otherWaiter;
    private View saveWaiter;
    private View instagramWaiter;
    private View twitterWaiter;
    private View facebookWaiter;
    /**
     * A non-null task field means that action is in progress; isSameTaskExecute() reads all three
     * to block a second action until the running task's onPostExecute resets its field.
     */
    private AsyncTask<Void, Void, File> saveAsyncTask;
    private AsyncTask<Void, Void, String> otherAsyncTask;
    private AsyncTask<Void, Void, String> shareByNameAsyncTask;
    private PhotoEditActivity activity;
    /**
     * Scratch reference reused by setWaiterByName for the instagram and save spinners; it holds no
     * state that is read elsewhere.
     */
    private View view;
    /**
     * Created lazily on the main thread in SaveFileTask.onPostExecute, so its delayed posts run on
     * the main looper.
     */
    private Handler handler;
	/**
	 * Posted after each save finishes; it bumps the sharing count and shows the upgrade banner.
	 */
	private Runnable showUpgradeBanner = new UpgradeBannerRunnable();
	PhotoUpgradeBannerManager upgradeBannerManager = null;

    /**
     * Only stores the activity and its banner manager; no views exist until show() calls init().
     */
    public PhotoShareController(PhotoEditActivity activity) {
        super(activity);
        this.activity = activity;
        upgradeBannerManager = activity.getUpgradeBannerManager();
    }

    /**
     * cancel(true) also interrupts a worker that is already writing the bitmap; the fields
     * themselves are not reset here.
     */
    private void cancelAllAsyncTasts(){
        if (saveAsyncTask!=null) {
            saveAsyncTask.cancel(true);
        }

        if (otherAsyncTask!=null) {
            otherAsyncTask.cancel(true);
        }

        if (shareByNameAsyncTask!=null) {
            shareByNameAsyncTask.cancel(true);
        }
    }

    /**
     * Order matters: tasks are cancelled before the panel is detached, so no finished task updates
     * spinners of a removed panel.
     */
    private void close() {
        cancelAllAsyncTasts();
        activity.getCenterView().removeView(this);
        activity.setBackAndShareVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a BACK key press closes the panel; init() requests focus so these key events reach
        // this view.
        if (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return false;
    }

    private void hideAllWaiters() {
        otherWaiter.setVisibility(View.INVISIBLE);
        saveWaiter.setVisibility(View.INVISIBLE);
        instagramWaiter.setVisibility(View.INVISIBLE);
        twitterWaiter.setVisibility(View.INVISIBLE);
        facebookWaiter.setVisibility(View.INVISIBLE);
    }

    private void hideNotInstalldeViews() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            final PackageManager pm = activity.getPackageManager();
            boolean isF = false, isI = false, isT =false;
            List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
            if (!matches.isEmpty()) {
                for (ResolveInfo info : matches) {
                    if (isInfoContains(info, "facebook")) {
                        isF = true;
                    }

                    if (isInfoContains(info, "instagram")) {
                        isI = true;
                    }

                    if (isInfoContains(info, "twitter")) {
                        isT = true;
                    }

                }
            }

            instagramView.setVisibility(isI?View.VISIBLE:View.GONE);
            twitterView.setVisibility(isT?View.VISIBLE:View.GONE);
            facebookView.setVisibility(isF?View.VISIBLE:View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the panel is added: it inflates the layout into this FrameLayout and fills
     * every view field that the other methods use without null checks.
     */
    private void init() {
        viewBase = LayoutInflater.from(activity).inflate(R.layout.view_edit_share, this);
        cancelView = viewBase.findViewById(R.id.cancel);
        otherView = viewBase.findViewById(R.id.other_layout);
        saveView = viewBase.findViewById(R.id.save_layout);
        instagramView = viewBase.findViewById(R.id.instagram_layout);
        twitterView = viewBase.findViewById(R.id.twitter_layout);
        facebookView = viewBase.findViewById(R.id.facebook_layout);

        otherWaiter = viewBase.findViewById(R.id.other_waiter);
        saveWaiter = viewBase.findViewById(R.id.save_waiter);
        instagramWaiter = viewBase.findViewById(R.id.instagram_waiter);
        twitterWaiter = viewBase.findViewById(R.id.twitter_waiter);
        facebookWaiter= viewBase.findViewById(R.id.facebook_waiter);

        otherText = viewBase.findViewById(R.id.other);
        saveText = viewBase.findViewById(R.id.save);
        instagramText = viewBase.findViewById(R.id.instagram);
        twitterText = viewBase.findViewById(R.id.twitter);
        facebookText = viewBase.findViewById(R.id.facebook);

        cancelView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        instagramView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        setOnTouchListener(new SimpleOnTouchListener(true));
        // Focus is needed so the BACK key goes to dispatchKeyEvent while the panel is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        hideNotInstalldeViews();
        // Spinners start hidden; each task shows its own in onPreExecute.
        hideAllWaiters();

        // The scale listeners return false, so the click listeners set above still receive the
        // tap.
        otherView.setOnTouchListener(new ScaleTouchListaner(otherText));
        saveView.setOnTouchListener(new ScaleTouchListaner(saveText));
        instagramView.setOnTouchListener(new ScaleTouchListaner(instagramText));
        twitterView.setOnTouchListener(new ScaleTouchListaner(twitterText));
        facebookView.setOnTouchListener(new ScaleTouchListaner(facebookText));
    }

    /**
     * Only the resolved names are lowercased, so the keyword passed in must already be lowercase
     * to match.
     */
    private boolean isInfoContains(ResolveInfo info, String string) {
        return (info.activityInfo.packageName.toLowerCase().contains(string) || info.activityInfo.name.toLowerCase().contains(string));
    }

    private boolean isSameTaskExecute(){
        return shareByNameAsyncTask!=null||saveAsyncTask!=null||otherAsyncTask!=null;
    }

    /**
     * Each branch tests a different view, so at most one action runs per click; unknown views are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (facebookView==v) {
            shareByName("facebook");
        }
        if (twitterView==v) {
            shareByName("twitter");
        }
        if (instagramView==v) {
            shareByName("instagram");
        }
        if (saveView==v) {
            saveFile();
        }
        if (otherView==v) {
            shareOther();
        }
        if (cancelView==v) {
            close();
        }
    }

    /**
     * Ignored while any task is running; otherwise logs an analytics event and starts the gallery
     * save.
     */
    private void saveFile(){
        if(!isSameTaskExecute()){
            Utils.googleActionSend("photo","save","lib",activity);
            saveAsyncTask = new SaveFileTask();
            saveAsyncTask.execute(new Void[0]);
        }
    }

    /**
     * Matching is case-insensitive; a name that matches none of the five actions changes nothing.
     */
    private void setWaiterByName(String str, boolean visible) {
        if ("facebook".equalsIgnoreCase(str)) {
            facebookWaiter.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }

        if ("twitter".equalsIgnoreCase(str)) {
            twitterWaiter.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }

        if ("instagram".equalsIgnoreCase(str)) {
            view = instagramWaiter;
            view.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }

        if ("save".equalsIgnoreCase(str)) {
            view = saveWaiter;
            view.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }

        if ("other".equalsIgnoreCase(str)) {
            otherWaiter.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Builds one ACTION_SEND intent per installed handler whose package or class name contains the
     * given name, each pinned to that handler's package and carrying the subject, text and image
     * URI. The first intent becomes the chooser's main target and the rest are passed as extra
     * initial targets, so the user chooses only among that network's apps. If no handler matches,
     * remove(0) throws, the exception is caught, and nothing is started.
     */
    private void share(String name, String subject, String text, Uri uri) {
        try {
            List<Intent> intentList = new ArrayList<Intent>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!matches.isEmpty()) {
                for (ResolveInfo info : matches) {
                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("image/*");
                    if (info.activityInfo.packageName.toLowerCase().contains(name) || info.activityInfo.name.toLowerCase().contains(name)) {
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        targetedShareIntent.setPackage(info.activityInfo.packageName);
                        intentList.add(targetedShareIntent);
                    }
                }
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), getContext().getString(R.string.edit_share_other_system_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        } catch (Exception eRROR) {
            new StringBuilder("Exception while sending image on").append(name).append(" ").append(eRROR.getMessage());
        }
    }

    /**
     * Ignored while any task is running. Otherwise it counts the share, shows the upgrade banner
     * and logs analytics before the background save starts.
     */
    private void shareByName(final String socialNetName){
        if (!isSameTaskExecute()) {
            new SettingsApp(activity).incSharingsCount();

			upgradeBannerManager.showBanner();


			Utils.googleActionSend("photo","post","social",activity);

            shareByNameAsyncTask = new AsyncTask<Void, Void, String>() {
                protected String doInBackground(Void... Void) {
                    // Runs off the main thread; an empty or null path means the bitmap could not
                    // be written.
                    return Utils.saveBitmap(activity.getBitmap(), activity);
                }

                // The field is reset before the share intent starts, so other actions are allowed
                // again even if launching the share fails.
                protected void onPostExecute(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        activity.setDirty(false);
                    }
                    shareByNameAsyncTask = null;
                    setWaiterByName(socialNetName, false);
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(activity, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
                    } else {
                        // The saved path is parsed as the stream URI, and the network name picks
                        // which apps the chooser lists.
                        share(socialNetName, "", getContext().getString(R.string.edit_share_text_extra), Uri.parse(path));
                    }
                }

                @Override
                protected void onPreExecute() {
                    setWaiterByName(socialNetName, true);
                }
            };
            shareByNameAsyncTask.execute(new Void[0]);
        }
    }

    private void shareOther(){
        if(!isSameTaskExecute()){
            new SettingsApp(activity).incSharingsCount();

			upgradeBannerManager.showBanner();

            Utils.googleActionSend("photo", "post", "other", activity);

            otherAsyncTask = new ShareOtherTask();
            otherAsyncTask.execute(new Void[0]);
        }
    }

    /**
     * init() must run first so the views exist before the panel is attached; the activity's own
     * back and share controls are hidden while it is shown.
     */
    public void show() {
        init();
        activity.setBackAndShareVisibility(View.GONE);
        activity.getCenterView().addView(this);
    }

    /**
     * Loads a 50x50 thumbnail of the saved file off the main thread for the notification's large
     * icon. Any Throwable is returned as the result instead of a Bitmap, so the notification still
     * appears, just without a thumbnail.
     */
    private void showNotify(final File file) {
        new AsyncTask<Void, Void, Object>() {

            protected Object doInBackground(Void... Void) {
                try {
                    return ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath(), new ImageSize(50, 50), null);
                } catch (Throwable e) {
                    return e;
                }
            }

            protected void onPostExecute(Object result) {
                if(result instanceof  Bitmap){
                    showNotify(file,(Bitmap)result);
                }else{
                    showNotify(file,null);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Tapping the notification opens the saved file with ACTION_VIEW as image/png. The random
     * request code below 65000 gives each save its own PendingIntent rather than reusing an
     * earlier one. Notification id 1 is fixed, so a new save replaces the previous save's
     * notification. FLAG_AUTO_CANCEL removes it once tapped, and any failure is only logged.
     */
    private void showNotify(File file, Bitmap largeIcon) {
        try {
            Context context = getContext();
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.fromFile(file), "image/png");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Utils.randomInt(65000), myIntent, 0);
            String text = getContext().getString(R.string.edit_share_save_saved_success);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(text);
            builder.setContentTitle(Utils.getApplicationName(context));
            builder.setTicker(text);
            builder.setSmallIcon(R.drawable.ic_notify);
            if (largeIcon!=null){
                builder.setLargeIcon(largeIcon);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            Notification notification = builder.getNotification();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notificationManager.cancel(1);
            notificationManager.notify(1, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives touch feedback by scaling the action's label. Action codes 0, 1, 3 and 4 are
     * MotionEvent DOWN, UP, CANCEL and OUTSIDE. A press shrinks the label to 90%, and release or
     * cancel restores 100%. While any task runs, the label is held at full size, so a blocked
     * action shows no press. setScaleX needs API 11, so older devices get no effect.
     */
    class ScaleTouchListaner implements View.OnTouchListener {

        private View scaleView;

        public ScaleTouchListaner(View scaleView) {
            this.scaleView = scaleView;
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (Build.VERSION.SDK_INT >= 11) {
                if (!isSameTaskExecute()) {
                    if (motionEvent.getAction() == 0) {
                        scaleView.setScaleX(0.9f);
                        scaleView.setScaleY(0.9f);
                    }
                    if (motionEvent.getAction() == 3 || motionEvent.getAction() == 4 || motionEvent.getAction() == 1) {
                        scaleView.setScaleX(1.0f);
                        scaleView.setScaleY(1.0f);
                    }
                } else {
                    scaleView.setScaleX(1.0f);
                    scaleView.setScaleY(1.0f);
                }
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    }

    /**
     * Saves the bitmap, then offers it to every app through the system chooser, without filtering
     * by network.
     */
    class ShareOtherTask extends AsyncTask<Void, Void, String> {
        ShareOtherTask() {
        }

        protected String doInBackground(Void... Void) {
            return Utils.saveBitmap(activity.getBitmap(), activity);
        }

        protected void onPostExecute(String path) {
            if (!TextUtils.isEmpty(path)) {
                activity.setDirty(false);
            }
            // Resetting the field first unlocks the other actions even when saving failed.
            otherAsyncTask = null;
            otherWaiter.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.parse(path);
                // setType clears the data set just above, so the image reaches the target only
                // through EXTRA_STREAM.
                sendIntent.setData(uri);
                sendIntent.setType("image/png");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.edit_share_other_system_title)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            otherWaiter.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the bitmap to the gallery; a null File means the save failed.
     */
    class SaveFileTask extends  AsyncTask<Void, Void, File>{
        SaveFileTask() {
        }

        protected File doInBackground(Void... Void) {
            return Utils.saveImageToGallery(activity.getBitmap(), activity);
        }

        /**
         * True only when the config has an after-save placement with a non-empty network list; a
         * missing level at any point yields false.
         */
        private boolean isShowAdAfterSave(){
            PhotoConfig.AdPlacements adPlacements = new SettingsApp(activity).getAdPlacements();
            if (adPlacements!=null&&adPlacements.getAftersave()!=null&&adPlacements.getAftersave().getNetworks()!=null&& adPlacements.getAftersave().getNetworks().size()>0) {
                return true;
            }

            return false;
        }

        protected void onPostExecute(File file) {
            if (file != null) {
                activity.setDirty(false);
            }
            saveAsyncTask = null;
            saveWaiter.setVisibility(View.INVISIBLE);
            if (file == null) {
                Toast.makeText(activity, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
            } else {
                showNotify(file);
                Toast.makeText(activity, getContext().getString(R.string.edit_share_save_saved_success), Toast.LENGTH_LONG).show();
            }
            // The handler is created once and reused for later saves.
            if (handler == null) {
                handler = new Handler();
            }

			// The banner runs at once when after-save ad networks are configured, otherwise after
			// 500 ms. It runs whether or not the save succeeded.
			handler.postDelayed(showUpgradeBanner, isShowAdAfterSave()?0:500);

        }

        @Override
        protected void onPreExecute() {
            saveWaiter.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Counts one more sharing action per save, then asks the activity's banner manager to show the
	 * upgrade banner.
	 */
	class UpgradeBannerRunnable implements Runnable {

		@Override
		public void run() {
			new SettingsApp(activity).incSharingsCount();
			upgradeBannerManager.showBanner();
		}
	}
}
