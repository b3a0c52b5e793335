/*
 * Shows a finished edit so the user can save or share it. The static show launcher writes the edit
 * history as JSON to a temporary file and starts the activity with the image URL and that file's
 * path. onCreate reads both back, rebuilds the PhotoHistory and fills in the preview and the size
 * choices. A click on a save target turns the chosen size mode, or a per-target size limit, into a
 * width and height and calls startSave. startSave either reuses an already saved file whose key
 * matches or posts a PhotoSaveProcessRunnable to a dedicated save thread. The outcome is handled
 * in onSuccess and onFail, and a non-null saveProcessRunnable marks a save in progress, which
 * sends back and close presses to an interrupt dialog.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import imageloader.DisplayOptions;
import imageloader.FailReason;
import imageloader.ImageLoader;
import imageloader.ImageSize;
import imageloader.SimpleImageLoadingListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoShareNewActivity;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.WaiterDrawable;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoCollageAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization.PhotoHistoryToJson;

public class PhotoShareActivityBase extends PhotoBaseActivity implements View.OnClickListener {
    /**
     * Broadcast action sent from onSuccess each time a save completes, including when an earlier
     * file is reused.
     */
    public static final String EVENT_IMAGE_SAVE_SUCCESS = "EVENT_IMAGE_SAVE_SUCCESS";
    /**
     * JPEG or PNG quality, from 0 to 100, used for custom saves; the custom size dialog can
     * replace it, and it becomes part of the save cache key.
     */
    public int saveQuality = 100;
    /**
     * Created in onCreate on the main thread, so progressRunnable runs there; onSuccess and onFail
     * remove the runnable to stop the animation.
     */
    protected Handler progressHandler;
    protected View panelProgress;
    protected Runnable progressRunnable = new ProgressIncrementRunnable();
    private final static String TAG = "PhotoShareActivity";
    private static String KEY_URL = "KEY_URL";
    private static String KEY_HISTORY = "KEY_HISTORY";
    /**
     * Static state written by show before the activity starts; onCreate reads the history back
     * from the file path in the Intent, not from these fields.
     */
    private static String historyJson;
    private static byte[] bytes;
    private static File file;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Context context;
    /**
     * Both values are fractions of the whole save: progressBarProgress is what the bar shows, and
     * progressBarSubprogress is the ceiling it may creep up to between real updates.
     */
    private double progressBarProgress = 0;
    private double progressBarSubprogress = 0;
    private ProgressBar progressBar;
    private PhotoProgressCounter progressCounter;
    private EditText editText;
    /**
     * Click debounce flag; onClick clears it and ClickEnableRunnable sets it back 500 ms later.
     */
    private boolean isClickable = true;
    /**
     * Background thread whose looper backs saveHandler; each PhotoSaveProcessRunnable runs on it,
     * one at a time.
     */
    private HandlerThread saveHandlerThread;
    private Handler saveHandler = null;
    private SaveTarget saveTarget = SaveTarget.library;
    /**
     * Non-null exactly while a save is running or queued; onSuccess, onFail and the exit dialog
     * reset it to null.
     */
    private PhotoSaveProcessRunnable saveProcessRunnable = null;
    private String url;
    /**
     * MD5 of the history JSON read in onCreate; startSave puts it at the front of the cache key so
     * that a different edit never reuses another edit's saved file.
     */
    private String historyJsonMd5;
    private PhotoHistory history;
    private ImageView previewView;
    private View choicerCustom;
    private View choicerNormal;
    private View choicerHigh;
    private View checkboxCustom;
    private View checkboxNormal;
    private View checkboxHigh;
    private TextView sizeTextCustom;
    private TextView sizeTextNormal;
    private TextView sizeTextHigh;
    private View saveAsLibrary;
    private View saveAsInstagram;
    private View saveAsTwitter;
    private View saveAsFacebook;
    private View saveAsOther;
    private View closeView;
    /**
     * Size of the last preview image, filled in lazily by getNormalSize and then kept for the
     * activity's lifetime.
     */
    private Rect normalSaveSize;
    /**
     * Source image size, or an estimated size for collage edits, filled lazily by
     * getOriginalImageSize from both the main thread and OriginalSizeThread.
     */
    private Rect originalImageSize;
    private SaveSizeType saveSizeType = SaveSizeType.normal;
    /**
     * Stays null until the user confirms a size in the custom dialog; startSaveTarget then saves
     * at the full -1 by -1 size.
     */
    private Rect customSize = null;
    private View logoView;
    private PhotoSaveErrorsSender saveErrorsSender;
    private BroadcastReceiver proUpdateReceiver;
    private boolean installed;
    private PhotoUpgradeBannerManager upgradeBannerManager = null;
    private AdView adview_google;
    private FrameLayout relative_banner_ad;
    /**
     * Free space on external storage in whole mebibytes, written by checkStorage and tested
     * against 500 before a library save.
     */
    private long megAvailable;

    /**
     * Only the temporary file's path travels in the Intent, and onCreate reads the JSON back from
     * it. A failed write is only logged and the activity still starts; onCreate finishes early
     * when the file is missing or unreadable. The file name key is made unique for each call from
     * the current time plus a random number.
     */
    public static final void show(String url, PhotoHistory history, Context context) {
        historyJson = new PhotoHistoryToJson().toJson(history);
        file = Utils.getOutputMediaFileHashForUndo("temp+" + System.currentTimeMillis() + Math.random(), context);
        // Creates the parent directories before opening the stream, so that FileOutputStream does
        // not fail on a fresh install.
        new File(file.getParent()).mkdirs();
        bytes = historyJson.getBytes();
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            fop.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent(context, PhotoShareActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_HISTORY, file.getAbsolutePath());
        context.startActivity(intent);
    }

    public static void showNotify(String resultUrl, Bitmap bmp, Context context) {
        try {
            if (!resultUrl.startsWith("file://")) {
                resultUrl = "file://" + resultUrl;
            }
            Intent intentSave = new Intent();
            intentSave.setAction(android.content.Intent.ACTION_VIEW);
            intentSave.setDataAndType(Uri.parse(resultUrl), "image/*");
            // A random request code keeps PendingIntents from different saves apart, so one save's
            // data does not overwrite another's.
            PendingIntent pendingIntentSave = PendingIntent.getActivity(context, Utils.randomInt(65000), intentSave, 0);
            String resultText = context.getString(R.string.edit_share_save_saved_success);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntentSave);

            String title = Utils.getApplicationName(context);
            builder.setContentText(resultText);
            builder.setContentTitle(title);
            builder.setTicker(resultText);
            builder.setSmallIcon(R.drawable.ic_notify);
            if (bmp != null) {
                builder.setLargeIcon(bmp);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(resultText));
            Notification notification = builder.getNotification();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed notification id means each new save replaces the previous save notification
            // rather than stacking up.
            int notifyId = 1;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.cancel(notifyId);
            notificationManager.notify(notifyId, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from any thread. The text is recorded in the error report at once, and the
     * append to the hidden EditText is posted to the main looper because views may only be touched
     * there.
     */
    public void addEditText(final String text) {
        saveErrorsSender.addLog(text);
        saveErrorsSender.updateAction();
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                editText.append(text);
            }
        });
    }

    /**
     * Largest size the edit can be saved at, namely the crop region applied to the original image.
     * The width is the rounded length from point 0 to point 1 of the quad that UtilsRect.getScaled
     * returns, and the height is the rounded length from point 0 to point 3. For example, points
     * (0,0) and (300,400) give a width of 500. It falls back to the preview size, which may be
     * null, when history, url or the original size is unknown.
     */
    public Rect getMaxSize() {
        if (history == null || url == null) {
            return getNormalSize();
        }
        Rect originalSize = getOriginalImageSize();
        if (originalSize != null) {
            PointF[] points = UtilsRect.getScaled(history.getLastCropData(),
                    originalSize.width(), originalSize.height());
            return new Rect(
                    0,
                    0,
                    (int) Math.round(UtilsRect.distance(points[0], points[1])),
                    (int) Math.round(UtilsRect.distance(points[0], points[3])));
        } else {
            return getNormalSize();
        }
    }

    /**
     * Sets the bar straight to the reported progress, scaled by 10000, so 0.25 becomes 2500. It
     * also raises the ceiling that ProgressIncrementRunnable may creep toward.
     */
    public void notifyProgressSave(double progressBarProgress, double progressBarSubprogress) {
        this.progressBarSubprogress = progressBarSubprogress;
        this.progressBarProgress = progressBarProgress;
        progressBar.setProgress((int) (this.progressBarProgress * 10000));
    }

    @Override
    public void onBackPressed() {
        // While a save is running, leaving must go through the interrupt dialog, so that the run
        // is cancelled before the activity finishes.
        if (saveProcessRunnable != null) {
            showExitDialog();
        } else {
            close();
        }
    }

    public void onCancelProcess(Runnable saveProcessRunnable) {
        new Handler(Looper.getMainLooper()).post(new EmptyRunnable());
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive within 500 ms of the last accepted click are dropped, so a double tap
        // cannot start two saves.
        if (isClickable) {
            isClickable = false;
            new Handler(Looper.getMainLooper()).postDelayed(new ClickEnableRunnable(), 500);
            if (saveAsLibrary == v) {
                try {
                    // If checkStorage throws, megAvailable keeps its previous value, which starts
                    // at 0, so the library save below is refused with the storage toast.
                    checkStorage();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }
                new StringBuilder().append(megAvailable);
                // A library save needs more than 500 MiB free; the other targets skip this check.
                if (megAvailable > 500) {
                    this.saveTarget = SaveTarget.library;
                    startSaveTarget();
                } else {
                    Toast.makeText(context, "Storage Full Please Remove Other Data To Save Image", Toast.LENGTH_SHORT).show();
                }
            }
            if (saveAsInstagram == v) {
                this.saveTarget = SaveTarget.instagram;
                startSaveTarget();
            }
            if (saveAsTwitter == v) {
                this.saveTarget = SaveTarget.twitter;
                startSaveTarget();
            }
            if (saveAsFacebook == v) {
                this.saveTarget = SaveTarget.facebook;
                startSaveTarget();
            }
            if (saveAsOther == v) {
                this.saveTarget = SaveTarget.other;
                startSaveTarget();
            }
            if (choicerCustom == v) {
                setSaveSizeCustom();
            }
            if (choicerNormal == v) {
                setSaveSizeNormal();
            }
            if (choicerHigh == v) {
                setSaveSizeHigh();
            }
            if (closeView == v) {
                if (saveProcessRunnable != null) {
                    showExitDialog();
                } else {
                    close();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Clears the image loader's memory cache and requests garbage collection twice, once now and
     * once 100 ms later, to free bitmap memory before a large save.
     */
    protected void clearMem() {
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        new Handler(Looper.getMainLooper()).postDelayed(new GcRunnable(), 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These helpers are created before super.onCreate, so they already exist when the base
        // activity's onCreate runs.
        saveErrorsSender = new PhotoSaveErrorsSender(this);
        upgradeBannerManager = new PhotoUpgradeBannerManager(this);
        progressCounter = new PhotoProgressCounter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        this.context = this;
        initAds();
        closeView = findViewById(R.id.close);
        logoView = findViewById(R.id.logo);
        panelProgress = findViewById(R.id.share_progress_view);
        panelProgress.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.save_progress_bar);
        editText = (EditText) findViewById(R.id.editText);
        editText.setVisibility(View.GONE);
        previewView = (ImageView) findViewById(R.id.preview);
        choicerCustom = findViewById(R.id.choicer_custom);
        choicerNormal = findViewById(R.id.choicer_normal);
        choicerHigh = findViewById(R.id.choicer_high);
        checkboxCustom = findViewById(R.id.checkbox_custom);
        checkboxNormal = findViewById(R.id.checkbox_normal);
        checkboxHigh = findViewById(R.id.checkbox_high);
        sizeTextCustom = (TextView) findViewById(R.id.size_text_custom);
        sizeTextNormal = (TextView) findViewById(R.id.size_text_normal);
        sizeTextHigh = (TextView) findViewById(R.id.size_text_high);
        saveAsLibrary = findViewById(R.id.save_as_library);
        saveAsInstagram = findViewById(R.id.save_as_instagram);
        saveAsTwitter = findViewById(R.id.save_as_twitter);
        saveAsFacebook = findViewById(R.id.save_as_facebook);
        saveAsFacebook.setVisibility(View.GONE);
        saveAsOther = findViewById(R.id.save_as_other);
        saveAsLibrary.setOnClickListener(this);
        saveAsInstagram.setOnClickListener(this);
        saveAsTwitter.setOnClickListener(this);
        saveAsFacebook.setOnClickListener(this);
        saveAsOther.setOnClickListener(this);
        choicerCustom.setOnClickListener(this);
        choicerNormal.setOnClickListener(this);
        choicerHigh.setOnClickListener(this);
        closeView.setOnClickListener(this);
        logoView.setOnClickListener(this);
        progressHandler = new Handler();
        // The save thread runs at maximum priority, and saveHandler can only be built after
        // start(), because getLooper needs the running thread.
        saveHandlerThread = new HandlerThread("Save thread");
        saveHandlerThread.setPriority(Thread.MAX_PRIORITY);
        saveHandlerThread.start();
        saveHandler = new Handler(saveHandlerThread.getLooper());
        // Every exit path below calls finish and returns, so a missing url, history path, history
        // file or file content all close the screen.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            url = getIntent().getExtras().getString(KEY_URL);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Switches url to the image loader's disk cache copy when one exists, so later decoding
        // reads a local file.
        updateUrlFromCache();
        saveErrorsSender.setUri(url);
        // Extras cannot be null here, because a null extras bundle leaves url empty and the method
        // has already returned.
        String historyPath = getIntent().getExtras().getString(KEY_HISTORY);
        if (historyPath == null) {
            finish();
            return;
        }
        File historyFile = new File(historyPath);
        if (!historyFile.exists()) {
            finish();
            return;
        }
        try {
            String historyJson = Utils.readStreamToString(historyFile);
            if (historyJson == null) {
                finish();
                return;
            }
            // The hash is taken from the exact JSON text that was read, so identical edits produce
            // identical save cache keys in startSave.
            historyJsonMd5 = Utils.md5(historyJson);
            saveErrorsSender.setHistoryJson(historyJson);
            history = new PhotoHistoryToJson().fromJson(historyJson, this);
            // A missing cached source image is only logged as a handled error; setup continues
            // with the history's original initial URL.
            if (!historyUrlUpdated()) {
                PhotoHandledException.logHandledThrow("PhotoShareActivity cached bitnap not found.", null);
            }
            // Selecting the normal size first also writes the preview dimensions into its label,
            // if they are already known.
            setSaveSizeNormal();
            loadPreview();
            hideNotInstalldeViews();
            updateOrientation();
            // Computes the high size label on a background thread, because reading the original
            // image size may decode a file.
            updateOriginalSize();
            initFacebookAdBanner();
            try {
                registerReceiver(proUpdateReceiver, new IntentFilter("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
    }

    /**
     * Points the history's initial image URL at the disk cache file for that URL, when the file
     * exists, and reports whether the swap happened. Null history, an empty initial URL or no
     * cached file return false and leave the history unchanged.
     */
    private boolean historyUrlUpdated() {
        if (history == null) {
            return false;
        }
        String initUrl = history.innerGetInitUrl();
        if (TextUtils.isEmpty(initUrl)) {
            return false;
        }
        File cacheFile = ImageLoader.getInstance().getDiskCache().getFile(initUrl);
        if (cacheFile != null && cacheFile.exists()) {
            initUrl = "file://" + cacheFile.getAbsolutePath();
            history.innerSetInitUrl(initUrl);
            return true;
        }

        return false;
    }

    /**
     * The same cache lookup as historyUrlUpdated, applied to the activity's own url field; the url
     * stays as it is when nothing is cached.
     */
    private void updateUrlFromCache() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File cacheFile = ImageLoader.getInstance().getDiskCache().getFile(url);
        if (cacheFile != null && cacheFile.exists()) {
            url = "file://" + cacheFile.getAbsolutePath();
            new StringBuilder().append("uri switched to ").append(url);
        }
    }

    /**
     * The thread only reads state and posts its label update to the main thread, so nothing waits
     * for it.
     */
    private void updateOriginalSize() {
        new OriginalSizeThread().start();
    }

    /**
     * Any exception from setting up the ad request is swallowed, so an ad failure never blocks the
     * share screen.
     */
    private void initAds() {
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            refreshAd();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
    }

    /**
     * Requests one unified native ad. When it loads, a fresh view is inflated, filled and put in
     * place of whatever the banner container held; a failed load leaves the container as it is.
     */
    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_small_200, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each ad asset to its view and hides the views for missing assets. The media view is
     * used when the ad has video, and otherwise the first image is shown in an ImageView. An ad
     * with no images simply shows none, because the exception is ignored.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Register the view used for each individual asset.
        if (vc.hasVideoContent()) {
            // Only one of the media view and the image view is registered and shown at a time; the
            // other is set to GONE.
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            try {
                imageView.setImageDrawable(images.get(0).getDrawable());
            } catch (Exception e) {
            }

        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon removes the view from the layout, while a missing price or store below
        // only hides its view, so the space it takes up is kept.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public void onDestroy() {
        // Stops the save thread's looper; each call is guarded on its own, so a failure still lets
        // the receiver be unregistered and super.onDestroy run.
        if (saveHandlerThread != null) {
            try {
                saveHandlerThread.quit();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // quitSafely exists only from API level 18, so it is called only on such devices.
            if (Build.VERSION.SDK_INT >= 18) {
                try {
                    saveHandlerThread.quitSafely();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Unregistering throws if the receiver was never registered; that exception is caught and
        // logged.
        try {
            unregisterReceiver(proUpdateReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Clears the pending error report whenever the screen closes; the null check covers a
        // finish that comes before the sender exists.
        if (saveErrorsSender != null) {
            saveErrorsSender.clearAction();
        }
        super.finish();
    }

    /**
     * Error code 1 is treated as a lack of storage space: the report is cleared instead of sent,
     * and the space dialog is shown. Code 0 sends the report and shows the apply error dialog. Any
     * other code sends the report but shows no dialog.
     */
    protected void onFail(final int errorCode, Throwable e) {
        if (errorCode == 1) {
            saveErrorsSender.clearAction();
        } else {
            PhotoSaveErrorsSender.send(this);
        }
        saveProcessRunnable = null;
        PhotoHandledException.logHandledThrow("Share failed ", e);
        // The UI part is posted to the main looper so that onFail can be called from the save
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                progressHandler.removeCallbacks(progressRunnable);
                panelProgress.setVisibility(View.GONE);
                if (errorCode == 1) {
                    showSpaceErrorDialog();
                }
                if (errorCode == 0) {
                    showApplayErrorDialog();
                }
            }
        });
    }

    /**
     * Built and shown inside a try block, so a failure such as the window already being gone is
     * only logged.
     */
    private void showApplayErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.share_dialog_error_unable_applay_changes);
            builder.setNeutralButton(R.string.shop_details_request_no_space_error_cancel, null);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.shop_details_request_no_space_error_message);
            builder.setNeutralButton(R.string.shop_details_request_no_space_error_cancel, null);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory is cleared each time the screen comes back, so a save that starts from here has as
     * much bitmap memory as possible.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearMem();
        showBeforeSaveAds();
    }

    /**
     * resultBitmapSize is null when startSave reused an existing file, and then the size labels
     * are left as they are. The UI work, including the hand-off to the chosen target, is posted to
     * the main looper.
     */
    protected void onSuccess(final String resultUrl, final Rect resultBitmapSize) {
        saveErrorsSender.clearAction();
        saveProcessRunnable = null;
        progressHandler.removeCallbacks(progressRunnable);
        sendBroadcast(new Intent(EVENT_IMAGE_SAVE_SUCCESS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                saveErrorsSender.clearAction();
                trackScreenApplay();
                // Only the library and other targets save at the user's chosen size, so only their
                // results may update the custom or high label; the social targets use their own
                // capped sizes.
                if (resultBitmapSize != null && (saveTarget == SaveTarget.other || saveTarget == SaveTarget.library)) {
                    if (saveSizeType == SaveSizeType.custom) {
                        sizeTextCustom.setText(resultBitmapSize.width() + "x" + resultBitmapSize.height());
                    }
                    if (saveSizeType == SaveSizeType.high) {
                        sizeTextHigh.setText(resultBitmapSize.width() + "x" + resultBitmapSize.height());
                    }
                }
                panelProgress.setVisibility(View.GONE);
                // Exactly one of these branches runs, chosen by the target that startSaveTarget
                // recorded before the save began.
                if (saveTarget == SaveTarget.facebook)
                    shareByName("facebook", resultUrl);
                if (saveTarget == SaveTarget.twitter)
                    shareByName("twitter", resultUrl);
                if (saveTarget == SaveTarget.instagram)
                    shareByName("instagram", resultUrl);
                if (saveTarget == SaveTarget.other)
                    shareOther(resultUrl);
                if (saveTarget == SaveTarget.library)
                    shareLibrary(resultUrl);
                showAfterSaveAds();
            }
        });
    }

    private void trackScreenApplay() {
        if (saveSizeType == SaveSizeType.normal) {
        }
        if (saveSizeType == SaveSizeType.custom) {
        }
        if (saveSizeType == SaveSizeType.high) {
        }
    }

    private void showAfterSaveAds() {
        upgradeBannerManager.showBanner();
    }

    /**
     * Cancels any save already in progress, then builds a cache key from the save parameters. If a
     * gallery file for that key already exists, it reports success with that file at once;
     * otherwise it posts a new PhotoSaveProcessRunnable to the save thread.
     */
    protected void startSave(int processRunnableType,
                             String initFileUrl,
                             Context context,
                             final int width,
                             final int height,
                             PhotoHistory photoHistory,
                             Bitmap.CompressFormat compressFormat,
                             final int saveQuality) {
        // A save that is already running is cancelled, and any queued copy is removed from the
        // save thread, so only one save writes at a time.
        if (saveProcessRunnable != null) {
            saveProcessRunnable.cancel();
            saveHandler.removeCallbacks(saveProcessRunnable);
            saveProcessRunnable = null;
        }
        // The parts are joined with no separators; for example, width -1, height -1, quality 100,
        // JPEG and the normal type give the MD5 followed by -1-1100JPEGnormal.
        String postfix = historyJsonMd5 + width + height + saveQuality + compressFormat.name() + saveSizeType.name();
        // The social targets add their name to the key, because they save at capped sizes that
        // must not share a file with a library save.
        if (saveTarget != SaveTarget.library && saveTarget != SaveTarget.other) {
            postfix = postfix + saveTarget.name();
        }
        Utils.setData = initFileUrl;
        // A file saved earlier with the same parameters is reused
        final File dstFile = Utils.saveImageToGalleryFile(postfix, context, compressFormat);
        // On reuse, onSuccess is posted to the main looper with a null size, so the result labels
        // keep their values.
        if (dstFile != null && dstFile.exists()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    panelProgress.setVisibility(View.GONE);
                    onSuccess(dstFile.getAbsolutePath(), null);
                }
            });
            return;
        }
        Utils.setShareImage = dstFile.toString();
        Bitmap bitmap = BitmapFactory.decodeFile(Utils.setShareImage);
        new StringBuilder().append(bitmap);
        saveProcessRunnable = new PhotoSaveProcessRunnable(processRunnableType,
                initFileUrl,
                this.progressCounter,
                this,
                photoHistory,
                width,
                height,
                compressFormat,
                saveQuality,
                postfix);
        saveHandler.post(saveProcessRunnable);
    }

    /**
     * Restarts the creeping progress animation; removing the callback first keeps two copies of
     * the runnable from being queued at once.
     */
    protected void updateProgressAutoincrement() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    private void close() {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private Bitmap getBitmapStandard(int inSampleSize, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath.replaceAll("file://", ""), options);
    }

    /**
     * Returns a copy of the cached preview size, so callers may change the result freely. Any
     * failure, including a null history, yields null instead of an exception.
     */
    private Rect getNormalSize() {
        try {
            String imageUrl = history.getLastPreviewUrl();
            if (normalSaveSize == null) {
                normalSaveSize = PhotoImageDecoderUtils.getBitmapSize(imageUrl, this);
            }
            return new Rect(normalSaveSize);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void initFacebookAdBanner() {

    }

    /**
     * For edits that contain a PhotoCollageAction, the size is derived from a fixed 1000 by 1000
     * rectangle rather than read from url. Otherwise the source image's size is read. A failed
     * read leaves the field null, so the next call tries again.
     */
    private Rect getOriginalImageSize() {
        if (originalImageSize == null && !TextUtils.isEmpty(url)) {
            try {
                if (history != null && history.containsAction(PhotoCollageAction.class)) {
                    originalImageSize = PhotoImageDecoderUtils.getOptimalImageSize(new Rect(0, 0, 1000, 1000));
                } else {
                    originalImageSize = PhotoImageDecoderUtils.getBitmapSize(url, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originalImageSize;
    }

    /**
     * Confirming cancels the running save, hides the progress panel and shows the wait dialog,
     * whose dismissal closes the screen; if that dialog cannot be shown, the screen closes at
     * once. Choosing cancel leaves the save running.
     */
    private void showExitDialog() {
        try {
            new AlertDialog.Builder(this).setMessage(R.string.share_interrupt_dialog_message)
                    .setPositiveButton(R.string.share_interrupt_dialog_button_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (saveProcessRunnable != null) {
                                saveProcessRunnable.cancel();
                                saveProcessRunnable = null;
                                panelProgress.setVisibility(View.GONE);
                                try {
                                    setDialog();

                                } catch (Exception e) {
                                    new StringBuilder().append(e.getMessage());
                                    close();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.share_interrupt_dialog_button_cancel, null).show();    //set negative button

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void hideNotInstalldeViews() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    boolean installedFacebook = isInfoContains(info, "facebook");
                    boolean installedInstagram = isInfoContains(info, "instagram");
                    boolean installedTwitter = isInfoContains(info, "twitter");
                }
            }
            saveAsInstagram.setVisibility(View.GONE);
            saveAsTwitter.setVisibility(View.GONE);
            saveAsFacebook.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match on both the package name and the activity class name, so
     * "facebook" matches any package or class that contains that word.
     */
    private boolean isInfoContains(ResolveInfo info, String name) {
        return info.activityInfo.packageName.toLowerCase().contains(name) || info.activityInfo.name.toLowerCase().contains(name);
    }

    /**
     * Shows the latest preview without caching it in memory or on disk, and a spinner drawable is
     * shown while it loads. A failed load retries after one second, with no limit on the number of
     * retries.
     */
    private void loadPreview() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String lastPreviewUrl = history.getLastPreviewUrl();
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        optionsBuilder.cacheInMemory = false;
        optionsBuilder.cacheOnDisk = false;
        optionsBuilder.loadingDrawable = new WaiterDrawable(getResources().getDrawable(R.drawable.edit_image_waiter), null);
        imageLoader.displayImage(lastPreviewUrl, previewView, optionsBuilder.build(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The label is filled only if it still holds its placeholder, because
                        // setSaveSizeNormal may already have set it; getNormalSize also fills
                        // normalSaveSize before the field is read.
                        if (sizeTextNormal.getText().toString().equals("---x---")) {
                            if (getNormalSize() != null) {
                                sizeTextNormal.setText(normalSaveSize.width() + "x" + normalSaveSize.height());
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        new Handler(Looper.getMainLooper()).postDelayed(new PreviewRetryRunnable(), 1000);
                    }

                    class PreviewRetryRunnable implements Runnable {
                        @Override
                        public void run() {
                            loadPreview();
                        }
                    }
                });
    }

    /**
     * Opens the custom size dialog with the preview size, the maximum size, the previous custom
     * choice and the current format and quality. The custom mode becomes active only when a size
     * is confirmed, and it also stores the chosen format and quality.
     */
    private void setSaveSizeCustom() {
        new PhotoCustomSizeDialog(getNormalSize(),
                getMaxSize(),
                customSize,
                this,
                compressFormat,
                saveQuality) {
            @Override
            public void onSizeChosen(int width, int height, Bitmap.CompressFormat compressFormat, int quality) {
                checkboxCustom.setSelected(true);
                checkboxNormal.setSelected(false);
                checkboxHigh.setSelected(false);
                saveSizeType = SaveSizeType.custom;
                PhotoShareActivityBase.this.customSize = new Rect(0, 0, width, height);
                PhotoShareActivityBase.this.compressFormat = compressFormat;
                PhotoShareActivityBase.this.saveQuality = quality;
                sizeTextCustom.setText(width + "x" + height);
            }
        }.show();
    }

    /**
     * The label for the high size is written by OriginalSizeThread, not here.
     */
    private void setSaveSizeHigh() {
        checkboxCustom.setSelected(false);
        checkboxNormal.setSelected(false);
        checkboxHigh.setSelected(true);
        saveSizeType = SaveSizeType.high;
    }

    /**
     * normalSaveSize is read directly only after getNormalSize has returned non-null, which means
     * the field has been filled.
     */
    private void setSaveSizeNormal() {
        checkboxCustom.setSelected(false);
        checkboxNormal.setSelected(true);
        checkboxHigh.setSelected(false);
        if (getNormalSize() != null) {
            sizeTextNormal.setText(normalSaveSize.width() + "x" + normalSaveSize.height());
        }
        saveSizeType = SaveSizeType.normal;
    }

    /**
     * Hands the image to the share intent named by appName, after the media scanner has indexed
     * it; the intent is built and started in the scan callback, using the URI the scanner returns.
     * Exceptions thrown while setting this up are caught, and the share is dropped.
     */
    private void share(final String appName, String subject, String text, Uri uri) {

        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {

                // The break means the loop body runs at most once, so one scan is started when at
                // least one image share handler exists.
                for (ResolveInfo resolveInfo : resInfo) {
                    installed = Utils.appInstalledOrNot(context, "com.whatsapp");
                    MediaScannerConnection.scanFile(context, new String[]{uri.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                                    // An appName other than the three known ones leaves the intent
                                    // without a package, so the system picks the receiver.
                                    if (appName.equals("facebook")) {
                                        shareIntent.setPackage("com.facebook.katana");
                                    } else if (appName.equals("twitter")) {
                                        shareIntent.setPackage("com.twitter.android");
                                    } else if (appName.equals("instagram")) {
                                        shareIntent.setPackage("com.instagram.android");
                                    }
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    shareIntent.addFlags(524288);
                                    context.startActivity(shareIntent);
                                }
                            });
                    break;
                }
                if (!targetedShareIntents.isEmpty()) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                            getString(R.string.edit_share_other_system_title));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            new StringBuilder("Exception while sending image on").append(appName).append(" ").append(e.getMessage());
        }

    }

    /**
     * Counts the share and sends the analytics event before validating the result, so a failed
     * save still counts as an attempt.
     */
    private void shareByName(String appName, String resultUrl) {
        new SettingsApp(this).incSharingsCount();
        Utils.googleActionSend("photo", "post", "social", this);
        if (TextUtils.isEmpty(resultUrl)) {
            Toast.makeText(this, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
            return;
        }
        if (!resultUrl.startsWith("file://")) {
            resultUrl = "file://" + resultUrl;

        }
        share(appName, "", getString(R.string.edit_share_text_extra), Uri.parse(resultUrl));
    }

    /**
     * For a saved path, posts the save notification, shows a success toast and opens
     * PhotoShareNewActivity; a null path shows only the error toast.
     */
    private void shareLibrary(String resultUrl) {
        Utils.googleActionSend("photo", "save", "lib", this);
        if (resultUrl == null) {
            Toast.makeText(this, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
            return;
        } else
            showNotify(resultUrl);
        Toast.makeText(this, getString(R.string.edit_share_save_saved_success), Toast.LENGTH_LONG).show();
        startActivity(new Intent(context, PhotoShareNewActivity.class));
    }

    /**
     * The media scanner is given the plain path, and the content URI it returns in the callback is
     * shared through a system chooser.
     */
    private void shareOther(String resultUrl) {
        new SettingsApp(this).incSharingsCount();
        Utils.googleActionSend("photo", "post", "other", this);
        if (TextUtils.isEmpty(resultUrl)) {
            Toast.makeText(this, R.string.edit_share_save_cant_save_file, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            MediaScannerConnection.scanFile(context, new String[]{resultUrl},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.addFlags(524288);
                            context.startActivity(Intent.createChooser(shareIntent, "Share With"));
                        }
                    });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable wait dialog while an interstitial ad loads, and dismissing that
     * dialog closes the screen. A loaded ad dismisses the dialog before showing itself, and a
     * failed load dismisses it too, so each of these outcomes ends with the activity finishing.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                close();
            }
        });
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final InterstitialAd mInterstitialAd;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                mInterstitialAd.show();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);

                dialog.dismiss();
            }
        });

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads a 50 by 50 thumbnail on the thread pool and then posts the notification from the main
     * thread. Any failure is returned as the Throwable, and the notification is then posted
     * without a large icon.
     */
    private void showNotify(final String resultUrl) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    String uri = resultUrl;
                    if (!uri.startsWith("file://")) {
                        uri = "file://" + uri;
                    }
                    // The 50 by 50 target size keeps the decoded notification icon small, whatever
                    // the size of the saved image.
                    return ImageLoader.getInstance().loadImageSync(uri, new ImageSize(50, 50), null);
                } catch (Throwable e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Bitmap) {
                    Bitmap bitmap = BitmapFactory.decodeFile(resultUrl);
                    new StringBuilder().append(bitmap);
                    showNotify(resultUrl, (Bitmap) result, PhotoShareActivityBase.this);
                } else {
                    showNotify(resultUrl, null, PhotoShareActivityBase.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the size type and target in the error report and shows the progress panel. It then
     * picks the source, width, height, format and quality for the save and calls startSave exactly
     * once.
     */
    private void startSaveTarget() {
        saveErrorsSender.setSizeType(saveSizeType.toString());
        saveErrorsSender.setTarget(saveTarget.toString());
        saveErrorsSender.updateAction();
        panelProgress.setVisibility(View.VISIBLE);
        // The social targets ignore the chosen size mode and fit the maximum size into a
        // per-target square; if the maximum size is unknown, they fall through to the size mode
        // branches below.
        if (saveTarget == SaveTarget.facebook || saveTarget == SaveTarget.twitter || saveTarget == SaveTarget.instagram) {
            Rect maxRect = getMaxSize();
            if (maxRect != null) {
                RectF maxSize = new RectF(0, 0, 1024, 1024);
                if (saveTarget == SaveTarget.instagram) {
                    maxSize = new RectF(0, 0, 1080, 1080);
                }
                if (saveTarget == SaveTarget.facebook) {
                    maxSize = new RectF(0, 0, 2048, 2048);
                }
                if (saveTarget == SaveTarget.twitter) {
                    maxSize = new RectF(0, 0, 1024, 1024);
                }
                RectF srcRect = new RectF(maxRect);
                Matrix matrix = new Matrix();
                // CENTER fitting keeps the aspect ratio and scales both up and down: a 4000 by
                // 3000 crop fitted into 1080 by 1080 scales by 0.27 to 1080 by 810, and an 800 by
                // 600 crop scales by 1.35 to the same 1080 by 810.
                matrix.setRectToRect(srcRect, maxSize, Matrix.ScaleToFit.CENTER);
                matrix.mapRect(srcRect);
                int width = Math.round(srcRect.width());
                int height = Math.round(srcRect.height());
                Rect saveRect = new Rect(0, 0, width, height);
                new StringBuilder("share with size ").append(width).append("x").append(height);
                // Rect.contains checks that both sides fit, because both rectangles start at 0,0;
                // when they fit, the save starts from the preview image with an empty history
                // rather than replaying the full history on url.
                if (normalSaveSize != null && normalSaveSize.contains(saveRect)) {
                    startSave(1,
                            history.getLastPreviewUrl(),
                            this,
                            saveRect.width(),
                            saveRect.height(),
                            new PhotoHistory(),
                            Bitmap.CompressFormat.JPEG,
                            100);
                } else {
                    startSave(1,
                            url,
                            this,
                            saveRect.width(),
                            saveRect.height(),
                            history,
                            Bitmap.CompressFormat.JPEG,
                            100);
                }
                return;
            }
        }
        // High quality replays the full history on the source url, passing -1 for both width and
        // height.
        if (saveSizeType == SaveSizeType.high) {

            startSave(1,
                    url,
                    this,
                    -1,
                    -1,
                    history,
                    Bitmap.CompressFormat.JPEG,
                    100);

        }
        // Normal size re-saves the latest preview as it is, with an empty history and -1 for both
        // sides.
        if (saveSizeType == SaveSizeType.normal) {
            startSave(1,
                    history.getLastPreviewUrl(),
                    this,
                    -1,
                    -1,
                    new PhotoHistory(),
                    Bitmap.CompressFormat.JPEG,
                    100);
        }
        // The high and normal modes end here; the lines below handle only the custom mode.
        if (saveSizeType != SaveSizeType.custom) {
            return;
        }
        // A custom mode with no chosen size saves like high quality, but with the user's format
        // and quality.
        if (customSize == null) {

            startSave(1,
                    url,
                    this,
                    -1,
                    -1,
                    history,
                    compressFormat,
                    saveQuality);
            return;
        }
        // A custom size that fits inside the preview size is produced from the preview; a larger
        // one needs the source image and the full history.
        if (normalSaveSize != null && normalSaveSize.contains(customSize)) {
            startSave(1,
                    history.getLastPreviewUrl(),
                    this,
                    customSize.width(),
                    customSize.height(),
                    new PhotoHistory(),
                    compressFormat,
                    saveQuality);
        } else {
            startSave(1,
                    url,
                    this,
                    customSize.width(),
                    customSize.height(),
                    history,
                    compressFormat,
                    saveQuality);
        }

    }

    /**
     * In landscape on devices whose isTablet resource is false, the preview is hidden to leave
     * room for the controls.
     */
    private void updateOrientation() {
        if ((Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
                && !getResources().getBoolean(R.bool.isTablet)) {
            previewView.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.VISIBLE);
        }
    }

    private void showBeforeSaveAds() {
    }

    /**
     * name() of these constants is added to the save cache key for the social targets, and
     * toString() goes into the error report.
     */
    public enum SaveTarget {
        library, instagram, twitter, facebook, other
    }

    /**
     * Free space is block size times available blocks, divided by 1 MiB; for example, 4096 bytes
     * times 256000 blocks is 1,048,576,000 bytes, or 1000 MiB.
     */
    public void checkStorage() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The long getters exist only from API level 18; the older int values are widened into
        // long locals, so the product cannot overflow.
        if (Build.VERSION.SDK_INT >= 18) {
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            megAvailable = (blockSize * availableBlocks) / (1024 * 1024);
        } else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            megAvailable = (blockSize * availableBlocks) / (1024 * 1024);
        }
    }

    /**
     * The constant names go into the save cache key, so renaming one means earlier saved files are
     * no longer found for reuse.
     */
    enum SaveSizeType {
        normal,
        custom,
        high
    }

    /**
     * Every 100 ms, moves the bar forward by 0.0006, but only while it stays at or below the
     * reported ceiling. Rising from 0.2 to a ceiling of 0.3 therefore takes about 167 steps, or
     * about 17 seconds. It reposts itself until removeCallbacks stops it.
     */
    class ProgressIncrementRunnable implements Runnable {
        @Override
        public void run() {
            if (progressBarProgress + 0.0006f <= progressBarSubprogress) {
                progressBarProgress += 0.0006f;
                progressBar.setProgress((int) (progressBarProgress * 10000));
            }
            progressHandler.postDelayed(this, 100);
        }
    }

    /**
     * Re-enables onClick at the end of its 500 ms debounce window.
     */
    class ClickEnableRunnable implements Runnable {
        @Override
        public void run() {
            isClickable = true;
        }
    }

    class GcRunnable implements Runnable {
        @Override
        public void run() {
            System.gc();
        }
    }

    class EmptyRunnable implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Works out the high size label. The original size is first replaced by the optimal size from
     * PhotoImageDecoderUtils, then clamped to the original and reduced to the crop region, as in
     * getMaxSize. For example, an optimal size of 5000 by 3000 against a 4000 by 3000 original is
     * set back to 4000 by 3000 before the crop is applied.
     */
    class OriginalSizeThread extends Thread {
        @Override
        public void run() {
            Rect rect = getOriginalImageSize();
            if (rect != null && history != null) {
                rect = PhotoImageDecoderUtils.getOptimalImageSize(rect);
                if (rect != null) {
                    // If either side is larger, both sides are reset to the original, so the
                    // estimate never exceeds the real image.
                    if (rect.width() > originalImageSize.width() || rect.height() > originalImageSize
                            .height()) {
                        rect.set(0, 0, originalImageSize.width(), originalImageSize.height());
                    }
                    // The edit lengths of the crop quad, rounded, become the high size, which is
                    // recorded in the error report and then posted to the label on the main
                    // thread.
                    PointF[] points = UtilsRect.getScaled(history.getLastCropData(),
                            rect.width(), rect.height());
                    final int width = (int) Math.round(UtilsRect.distance(points[0], points[1]));
                    final int height = (int) Math.round(UtilsRect.distance(points[0], points[3]));
                    saveErrorsSender.setOriginalSize(width + "x" + height);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sizeTextHigh.setText(width + "x" + height);
                        }
                    });

                }
            }
        }
    }

}
