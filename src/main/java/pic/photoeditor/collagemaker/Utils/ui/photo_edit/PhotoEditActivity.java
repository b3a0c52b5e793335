/*
 * Runs the photo editing screen. It works out the image location from the launching intent or from
 * saved restore data, places a filter view in the center frame, and keeps an undo/redo history
 * whose preview bitmaps are written to disk on a background handler thread. Broadcast receivers
 * are registered in onCreate and unregistered in onDestroy; they pass sticker, text, filter pack,
 * purchase and save events to whichever child of the center frame handles them. Toolbar clicks
 * drive undo, redo, closing and sharing. Sharing and confirmed exits first wait on an interstitial
 * ad, and the value_google field tells the ad callbacks which path to finish.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lib.JsonMapper;
import lib.CacheManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoStateRestoreManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoScheduleManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_storage.PreinstallManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.Ressumed;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization.PhotoHistoryToJson;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoFilterViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoFilterApplayViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoScaleViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSizeViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoShareActivity;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoShareActivityBase;

/**
 * The activity is its own click listener, so one onClick tells back, share, upgrade, undo and redo
 * apart by comparing the clicked view with the stored view references.
 */
public class PhotoEditActivity extends PhotoBaseActivity implements View.OnClickListener {

    /**
     * Action that FilterPacksReceiver listens for; on receipt the filter view reloads its packs
     * and the upgrade button is checked again.
     */
    public static final String EVENT_FILTERS_UPDATE = "pic.photoeditor.collagemaker.PACK_BY";
    /**
     * Extra key for the start location, written by show and shows and read back by getStartUrl;
     * onSaveInstanceState also writes it to the state bundle.
     */
    private static final String KEY_URL = "KEY_URL";
    /**
     * show stores an Intent under this key, which getDataUrl reads back as a parcelable; shows
     * stores a String under the same key.
     */
    private static final String KEY_DATA = "KEY_DATA";
    public static final String EVENT_UPDATE_PRO_BUTTON = "pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON";
    /**
     * Assigned to this activity in onCreate and used by setDialog for the wait dialog and the
     * interstitial; it is null before onCreate runs.
     */
    Context context;
    private BroadcastReceiver filterPackBy = new FilterPacksReceiver();
    /**
     * Created with the activity, so it posts to the thread that built it; undo-list refreshes from
     * the background writer and convertProButtonToImage retries come back through it.
     */
    private Handler handler = new Handler();
    private View backView;
    private Intent dataUrlIntent;
    private View applayView;
    private View waterView;
    private ImageView undoImage;
    private ImageView redoImage;
    private FrameLayout centerView;
    private FrameLayout headerLayout;
    private FrameLayout mainLayout;
    private FrameLayout upgradeProButton;
    private TextView upgradeProButtonText;
    private BroadcastReceiver imageSavedReceiver = new ImageSavedReceiver();
    /**
     * Set at the start of onDestroy and read by the background preview writer, so a write that
     * finishes late does not post UI updates to a destroyed screen.
     */
    boolean isDestroyedFlag = false;
    /**
     * Set by setBitmap and setBitmapForHistory and read by closeSafe to decide whether leaving
     * needs confirmation; the save broadcast and the ad exit paths clear it.
     */
    boolean isDirty = false;
    private PhotoFilterViewFragment filterViewFragment;
    /**
     * Started in onCreate at maximum priority before any edit can arrive; asynchHandler runs
     * preview writes on its looper, and onDestroy quits it.
     */
    private HandlerThread undoThread;
    private Handler asynchHandler;
    protected static final int MAX_UNDO_COUNT = 100;
    /**
     * Created lazily by getHistory, or replaced in onCreate with the history read back from
     * restore data.
     */
    private PhotoHistory history;
    private Bitmap bitmap;
    /**
     * True only while setBackAndShareVisibility has hidden the header with GONE; while it is set,
     * the undo/redo controls and the upgrade button stay hidden.
     */
    private boolean isHederHidden = false;
    private boolean isProButtonShow = true;
    /**
     * Makes convertProButtonToImage a one-time step, because it replaces the button's child views
     * with an image and must not run twice.
     */
    private boolean isProConverted = false;
    private PhotoStateRestoreManager stateRestoreManager;
    /**
     * Sticky flag: once any undo has existed, the undo icon stays visible, switching to the
     * disabled image instead of disappearing.
     */
    private boolean isUndoExists = false;
    /**
     * Filled by restoreStartUrl when restore data applies; getStartUrl returns it before looking
     * at the intent.
     */
    private String stateRestoreStartUrl = null;
    /**
     * Key-value store shared with the editing views; clearFingerMaskCache manages its
     * "FINGER_MASK" entry.
     */
    public HashMap<String, Object> storage = new HashMap<String, Object>();

    public PhotoUpgradeBannerManager getUpgradeBannerManager() {
        return upgradeBannerManager;
    }

    public PhotoFilterViewFragment getFilterViewFragment() {
        return filterViewFragment;
    }

    private BroadcastReceiver proButtonReceiver = new ProButtonReceiver();
    private BroadcastReceiver svgReceiver = new SvgReceiver();
    private BroadcastReceiver textStickerReceiver = new TextStickerReceiver();
    private BroadcastReceiver upgradeProPurchasedReceiver = new UpgradeProPurchasedReceiver();

    /**
     * Removes the entry before recycling, so the map never keeps a recycled bitmap; a missing key
     * or a value that is not a Bitmap is only removed.
     */
    public void clearFingerMaskCache() {
        Object maskBitmap = storage.get("FINGER_MASK");
        storage.remove("FINGER_MASK");
        if (maskBitmap instanceof Bitmap) {
            Utils.resycle((Bitmap) maskBitmap);
        }
    }

    public PhotoHistory getHistory() {
        // The history is built on first use from whatever getStartUrl returns at that moment, so
        // the restored start URL is used once restoreStartUrl has run.
        return history == null ? (history = new PhotoHistory(getStartUrl())) : history;
    }

    private PhotoUpgradeBannerManager upgradeBannerManager = null;

    /**
     * Starts the editor for a start location, carrying an optional Intent that getDataUrl later
     * exposes through getDataUrlIntent.
     */
    public static final void show(final String startUrl, final Context context, final Intent data){
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra(KEY_URL, startUrl);
        intent.putExtra(KEY_DATA, data);
        context.startActivity(intent);
    }

    public static final void shows(final String startUrl,final Context context,String value_notification){
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra(KEY_URL, startUrl);
        intent.putExtra(KEY_DATA, value_notification);
        context.startActivity(intent);
    }

    /**
     * Empties the shared caches and recycles the current bitmap but keeps the field's reference,
     * so later readers must check isRecycled, as onRestoreInstanceState does.
     */
    public void clearBitmap(){
        CacheManager.getInstance().clearCache();
        PhotoSvgHash.getInstance().getMap().clear();
        if (bitmap!=null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Entry point for a new edit result. It hands the bitmap to the filter view, marks the screen
     * dirty, queues a preview write for the newest history action and refreshes the undo/redo
     * controls. filterViewFragment must already exist, so this only works after onCreate.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        filterViewFragment.setBitmap(bitmap);
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();

        isDirty = true;
        // saveBitmapToUndo attaches the preview path to the last action in the history, so the
        // action for this edit has to be in the history before this call.
        saveBitmapToUndo(bitmap);
        onDoListUpdated();
    }
    /**
     * Same bookkeeping as setBitmap, but the filter view is not updated and no preview file is
     * written.
     */
    public void setBitmapForHistory(Bitmap bitmap) {
        this.bitmap = bitmap;
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();

        isDirty = true;
        onDoListUpdated();
    }
    public void setDirty(Boolean dirty) {
        this.isDirty = dirty;
    }

    public FrameLayout getCenterView() {
        return centerView;
    }

    public Intent getDataUrlIntent() {
        return dataUrlIntent;
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    public FrameLayout getMainLayout() {
        return mainLayout;
    }

    public String getStartUrl(){
        if (stateRestoreStartUrl!=null) {
            return stateRestoreStartUrl;
        }
        Intent intent = getIntent();
        if (intent==null){
            return "";
        }
        String result = getIntent().getExtras() != null ? getIntent().getExtras().getString(KEY_URL) : "";
        result = getIntentUrl(result);
        if (result==null){
            return "";
        }

        try{
            // Decoding turns escapes back into characters; for example "/a%20b.jpg" becomes "/a
            // b.jpg", and URLDecoder also turns "+" into a space. Failures are printed and the
            // undecoded value is kept.
            result = URLDecoder.decode(result, "UTF-8");
            Bitmap bitmap = BitmapFactory.decodeFile(result);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }

        if (result == null) {
            return "";
        }

        result = Utils.getHttpFromContent(result);

        if (result.startsWith("http:")) {
            return result;
        }

        if (result.startsWith("https:")) {
            return result.replace("https:", "http:");
        }

        if (result.startsWith("content://")) {
            return result;
        }

        return "file://" + result.replace("file://", "");
    }

    /**
     * Frees the in-memory bitmap and caches first, so the caller reloads the newest history
     * preview from disk.
     */
    public String getUndoBitmapUrl(){
        clearBitmap();
        return getHistory().getLastPreviewUrl();
    }

    public void hideWater() {
        setWaterVisible(View.GONE);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface for the editing canvas.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeSafe, so unsaved edits bring up the exit confirmation instead of
        // closing at once.
        closeSafe();
    }

    /**
     * Notifies every center child that implements PhotoIBitmapLoadListener. Each call is posted to
     * the main looper, so it runs on the UI thread after the current work, even when this method
     * is called from another thread.
     */
    public void onBitmapLoadedComplete() {

        int childCount = getCenterView().getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getCenterView().getChildAt(i);

            if (child instanceof PhotoIBitmapLoadListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ((PhotoIBitmapLoadListener) child).onBitmapLoadedComplete();
                    }
                });
            }

        }
    }
    /**
     * Mode flag read by the ad callbacks in setDialog: "save_wow" opens sharing, "back_now" exits
     * with a result, and any other value, including the initial "pop", just closes through
     * closeSafe.
     */
    public String value_google="pop";
    @Override
    public void onClick(View v) {
        if (backView == v ) {
            closeSafe();
        }
        // isShareButtonAvailable blocks repeated share taps; it is cleared once sharing starts and
        // set again by ShareEnableRunnable 500 ms later.
        if (applayView == v && isShareButtonAvailable) {
            value_google="save_wow";
            new PhotoHistoryToJson().toJson(getHistory());
            try {
                setDialog();
            }
            catch (Exception e){
                String message = e.getMessage();
            }
        }

        if (upgradeProButton == v) {
            // Records that the upgrade button was ever pressed; updateProAnimation then stops the
            // pulse unless a sale is running.
            new SettingsApp(this).setProButtonPressedAtAll(true);
            updateProVisible();

            new PhotoUpgradeBannerManager(this).showBannerForce(PhotoUpgradeBannerActivity.StartType.button);
        }

        if (undoImage == v){
            undoBitmap();
        }
        if (redoImage == v){
            rendoBitmap();
        }
    }
    /**
     * Moves forward one step and quietly loads that step's preview. The undo/redo controls are
     * refreshed even when there is nothing to redo, and any failure is printed.
     */
    public void rendoBitmap(){
        try {
            if (getHistory().hasRedo()) {
                getHistory().redo();
                filterViewFragment.setUrlQuaiet(getHistory().getLastPreviewUrl());
            }

            onDoListUpdated();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Reloads the newest preview when an undo exists, without moving the history position or
     * refreshing the controls.
     */
    public void restoreFromUndoBitmap(){
        if (getHistory().hasUndo()) {
            clearBitmap();
            filterViewFragment.setUrlQuaiet(getHistory().getLastPreviewUrl());
        }
    }
    /**
     * Only GONE counts as hidden; INVISIBLE or VISIBLE clears isHederHidden, and the upgrade and
     * undo/redo controls are then checked against the new state.
     */
    public void setBackAndShareVisibility(int visibility) {
        backView.setVisibility(visibility);
        applayView.setVisibility(visibility);

        isHederHidden = visibility == View.GONE;

        updateProVisible();
        onDoListUpdated();
    }

    /**
     * Shows a wait dialog that cannot be cancelled, then loads an interstitial. The real
     * continuation happens in onAdClosed or onAdFailedToLoad, which branch on value_google, so
     * this method returns before the share or exit work is done. The dialog stays up until one of
     * the ad callbacks dismisses it.
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd mInterstitialAd = new InterstitialAd( context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                // After the ad is shown, the next step waits for onAdClosed.
                mInterstitialAd.show();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                // Share path: opens the share screen with the start location and the current
                // history, then disables sharing for 500 ms.
                if(value_google.equals("save_wow")){
                    try {
                        PhotoShareActivityBase.show(getStartUrl(), getHistory(), context);
                    } catch (Exception e) {
                        String message = e.getMessage();
                    }
                    isShareButtonAvailable = false;
                    new Handler().postDelayed(new ShareEnableRunnable(), 500);
                }
                else if(value_google.equals("back_now")){
                    // Clearing dirty first makes closeSafe finish at once, after clearing restore
                    // data and the undo directory, instead of asking again. setResult(-1) reports
                    // RESULT_OK.
                    setDirty(false);
                    closeSafe();
                    setResult(-1);
                    finish();
                }
                else{
                    setDirty(false);
                    closeSafe();
                }

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                // Mirrors onAdClosed. Only the share branch returns early; the back_now branch
                // sets the result and finishes, then still falls through to closeSafe below.
                if(value_google.equals("save_wow")){
                    try {
                        PhotoShareActivityBase.show(getStartUrl(), getHistory(), context);
                    } catch (Exception e) {
                        String message = e.getMessage();
                    }
                    isShareButtonAvailable = false;
                    new Handler().postDelayed(new ShareEnableRunnable(), 500);
                    return;
                }
                else if(value_google.equals("back_now")){
                    setResult(-1);
                    finish();
                }
                setDirty(false);
                closeSafe();
            }
        });


        mInterstitialAd.loadAd(adRequest1);
    }

    /**
     * May be called from the undo thread, so the work is posted to the main looper. The share
     * screen is closed, a message dialog is shown, and on dismiss the editor either exits or rolls
     * back to the given action.
     */
    public  void showNoSpaceDialog(final boolean exitOnShow, final PhotoAction action, final Throwable t) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Closes an open share activity first, so the dialog appears over the editor.
                    PhotoBaseActivity.closeForce(PhotoShareActivity.class, PhotoEditActivity.this);


                    new AlertDialog.Builder(PhotoEditActivity.this)
                            .setMessage(R.string.edit_no_space_error_message)
                            .setPositiveButton(R.string.edit_no_space_error_cancel, null)
                            .show()
                            .setOnDismissListener(new NoSpaceDismissListener());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            class NoSpaceDismissListener implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // With exitOnShow, restore data and undo files are wiped before finishing.
                    // Otherwise the history is rolled back to the action whose preview could not
                    // be saved; a null action leaves the history unchanged.
                    if (exitOnShow) {
                        if (stateRestoreManager != null) {
                            stateRestoreManager.clearRestoreData();
                            stateRestoreManager.clearUndoDirectory(history);
                        }

                        finish();
                    } else {
                        if (action != null) {
                            undoToAction(action);
                        }
                    }
                }
            }
        });
    }

    /**
     * Steps the history back to the given action when any undo exists, quietly loads that preview
     * and refreshes the controls; failures are printed.
     */
    private void undoToAction(PhotoAction action) {
        try {
            if (getHistory().hasUndo()) {
                getHistory().undoToAction(action);
                filterViewFragment.setUrlQuaiet(getHistory().getLastPreviewUrl());
            }

            onDoListUpdated();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public  void showWater() {
        setWaterVisible(View.VISIBLE);
    }

    /**
     * Steps back once when possible and shows that step's preview; the controls are refreshed in
     * every case that does not throw.
     */
    public void undoBitmap() {

        try {
            if (getHistory().hasUndo()) {
                getHistory().undo();
                filterViewFragment.setUrlQuaiet(getHistory().getLastPreviewUrl());
            }

            onDoListUpdated();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: the restore manager is built before super.onCreate because restoreStartUrl
     * needs it, and the home screen is told to clear its image before this screen's views are set
     * up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        stateRestoreManager = new PhotoStateRestoreManager(this);
        new SettingsApp(this).setIsGoogleUnAvailablewShowed(false);
        sendBroadcast(new Intent(pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity.EVENT_CLEAR_IMAGE));

        super.onCreate(savedInstanceState);
        context = this;
        try {
            new PreinstallManager(this).preinstallFiltersIfNeeded();
        } catch (Exception e) {
            String message = e.getMessage();
        }

        Utils.displayGet(context);

        // The writer thread has to exist before any edit arrives; while asynchHandler is null,
        // saveBitmapToUndo returns without writing.
        undoThread = new HandlerThread("undoThread");
        undoThread.setPriority(Thread.MAX_PRIORITY);
        undoThread.start();
        asynchHandler = new Handler(undoThread.getLooper());

        setContentView(R.layout.activity_photo_edit);

        backView = findViewById(R.id.back);
        applayView = findViewById(R.id.applay);
        waterView = findViewById(R.id.waiter);
        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        upgradeProButton = (FrameLayout) findViewById(R.id.upgrade_pro_button);
        upgradeProButtonText = (TextView) findViewById(R.id.upgrade_pro_button_text);
        undoImage = (ImageView) findViewById(R.id.undoImage);
        undoText = (TextView) findViewById(R.id.undoText);
        redoText = (TextView) findViewById(R.id.redoText);
        redoImage = (ImageView) findViewById(R.id.redoImage);
        centerView = (FrameLayout) findViewById(R.id.center);
        backView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        upgradeProButton.setOnClickListener(this);
        undoImage.setOnClickListener(this);
        redoImage.setOnClickListener(this);

        // Must run before getStartUrl so that a restored start URL wins over the intent.
        restoreStartUrl();

        String startUrl = getStartUrl();
        dataUrlIntent = getDataUrl();
        if (TextUtils.isEmpty(startUrl) || "file://".equals(startUrl)) {
            try {
                if (stateRestoreManager==null){
                    stateRestoreManager = new PhotoStateRestoreManager(this);
                }
                stateRestoreManager.clearRestoreData();
                stateRestoreManager.clearUndoDirectory(history);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            finish();
            return;
        }


        filterViewFragment = new PhotoFilterViewFragment(this);
        filterViewFragment.setActivity(this);

        // When restoring, the saved history is reused, falling back to a new one, and the last
        // saved preview is loaded quietly; otherwise the start image is loaded normally.
        if (stateRestoreManager.isRestoreDataNeed(getIntent())) {
            history = stateRestoreManager.getRestoreData();
            if (history==null){
                history = new PhotoHistory(startUrl);
            }
            filterViewFragment.setUrlQuaiet(stateRestoreManager.getLastUrl());
        } else {
            filterViewFragment.setUrl(startUrl);
        }
        centerView.addView(filterViewFragment);

        // These registrations share one try block, so a failure skips the ones after it. onDestroy
        // unregisters inside try blocks too, for the same reason.
        try {
            IntentFilter intentFilter = new IntentFilter(EVENT_FILTERS_UPDATE);
            registerReceiver(filterPackBy, intentFilter);

            IntentFilter svgfilter = new IntentFilter("svg_choiced");
            registerReceiver(svgReceiver, svgfilter);

            IntentFilter proButtonFilter = new IntentFilter(EVENT_UPDATE_PRO_BUTTON);
            registerReceiver(proButtonReceiver, proButtonFilter);

            // One receiver takes both text sticker actions and tells them apart by the intent
            // action.
            IntentFilter stickerFilter = new IntentFilter("text_sticker_edit");
            stickerFilter.addAction("text_sticker_add");
            registerReceiver(textStickerReceiver, stickerFilter);

            registerReceiver(upgradeProPurchasedReceiver, new IntentFilter(PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        updateProVisible();
        // Undo and redo start hidden until onDoListUpdated finds history to show.
        undoImage.setVisibility(View.GONE);
        redoImage.setVisibility(View.GONE);

        try {
            // Creation errors are swallowed, so getUpgradeBannerManager can return null.
            upgradeBannerManager = new PhotoUpgradeBannerManager(this);
        } catch (Exception e) {}

        new PhotoScheduleManager(this).updateSchedules();

        try {
            registerReceiver(imageSavedReceiver, new IntentFilter("EVENT_IMAGE_SAVE_SUCCESS"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty saved start URL is ignored, so getStartUrl falls back to the intent.
     */
    private void restoreStartUrl() {
        if (stateRestoreManager.isRestoreDataNeed(getIntent())) {
            String startUrl = stateRestoreManager.getStartUrl();
            if (!TextUtils.isEmpty(startUrl)) {
                stateRestoreStartUrl = startUrl;
            }
        }
    }

    @Override
    public void onDestroy() {

        // Set first so the background writer stops posting refreshes while the activity is torn
        // down.
        isDestroyedFlag = true;

        try {
            unregisterReceiver(filterPackBy);
            unregisterReceiver(svgReceiver);
            unregisterReceiver(textStickerReceiver);
            unregisterReceiver(proButtonReceiver);
            unregisterReceiver(imageSavedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Kept in its own try block, so a failure while unregistering the other receivers does not
        // skip this one.
        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (bitmap!= null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            new PhotoScheduleManager(this).updateSchedules();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // quitSafely, available from API 18, lets preview writes already due finish; quit
            // drops every pending message.
            if (Build.VERSION.SDK_INT >= 18) {
                undoThread.quitSafely();
            } else {
                undoThread.quit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only KEY_URL goes into the saved bundle, so a re-created activity has no live bitmap and
        // closes itself; the super call still runs, guarded by the try block.
        if (bitmap==null || bitmap.isRecycled()){
            finish();
        }

        try{
            super.onRestoreInstanceState(savedInstanceState);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Children implementing Ressumed are notified before super.onResume; the upgrade button is
        // checked again afterwards because settings may have changed while the screen was away.
        for (int i=0; i<getCenterView().getChildCount(); i++){
            View child = getCenterView().getChildAt(i);
            if (child instanceof Ressumed){
                ((Ressumed) child).onResume();
            }
        }

        super.onResume();
        updateProVisible();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState==null){
            outState = new Bundle();
        }
        outState.putString(KEY_URL, getStartUrl());
        super.onSaveInstanceState(outState);
    }

    /**
     * With unsaved edits the exit dialog is shown. Otherwise restore data and the undo directory
     * are cleared before finishing, so the next launch does not restore this session.
     */
    private void closeSafe() {
        if (isDirty) {
            showExitDialog();
        } else {
            stateRestoreManager.clearRestoreData();
            stateRestoreManager.clearUndoDirectory(history);
            finish();
        }
    }

    /**
     * Replaces the upgrade button's text with a bitmap snapshot padded 10 dp left and right and 3
     * dp top and bottom. For a 200x40 px cache at density 2, padding is 20 and 6 px, so the image
     * is 240x52. If no drawing cache is ready yet, for example before layout, it tries again every
     * 10 ms.
     */
    private void convertProButtonToImage() {
        if (isProConverted){
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                upgradeProButton.setDrawingCacheEnabled(true);
                upgradeProButton.buildDrawingCache();
                Bitmap drawingCache = upgradeProButtonText.getDrawingCache();
                if (drawingCache!=null && !drawingCache.isRecycled()){
                    int paddingX = (int) Utils.dpToPx(10, PhotoEditActivity.this);
                    int paddingY = (int) Utils.dpToPx(3, PhotoEditActivity.this);
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    Paint paint = new Paint();

                    Bitmap bmp = Bitmap.createBitmap(drawingCache.getWidth() + paddingX * 2, drawingCache.getHeight() + paddingY * 2, conf); // this creates a MUTABLE bitmap
                    final Canvas canvas = new Canvas(bmp);

                    canvas.drawBitmap(drawingCache, paddingX, paddingY, paint);

                    upgradeProButton.setDrawingCacheEnabled(false);
                    upgradeProButton.removeAllViews();
                    ImageView img = new ImageView(PhotoEditActivity.this);
                    img.setImageBitmap(bmp);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    upgradeProButton.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    upgradeProButton.setPadding(0, 0, 0, 0);
                    // The flag is set before calling updateProVisible, which calls back into this
                    // method; the early return stops the recursion.
                    isProConverted = true;
                    updateProVisible();
                }else{
                    if (handler!=null){
                        handler.postDelayed(this, 10);
                    }
                }
            }
        };

        // The first attempt runs at once on the calling thread; only retries go through the
        // handler.
        task.run();
    }

    public interface BackPressListener {
        boolean onBackPressed();
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnActivityDestroyListener {
        void onDestroy();
    }

    public interface OnActivityPauseListener {
        void onPause();
    }

    public interface OnActivityResumeListener {
        void onResume();
    }

    private boolean deleteFileByUri(String uri){
        File file = new File(uri.replaceAll("file://", ""));
        boolean delete = file.delete();
        return delete;
    }

    /**
     * Returns the Intent extra stored by show, or null when there is no intent, no extra or any
     * error.
     */
    private Intent getDataUrl() {
        try {
            final Intent intent = getIntent();
            if (intent!=null){
                return intent.getParcelableExtra(KEY_DATA);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // Shared or edited images carry their location in the stream extra and the data uri
    private String getIntentUrl(String result){

        try {
            final Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (!(Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action)) || type == null || !type.startsWith("image/")) {
                return result;
            }
            final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null){
                result = imageUri.toString();
                if (result.toLowerCase().startsWith("content://")) {
                    return Utils.getPathFromURI(this, Uri.parse(result));
                }
            }
            Uri dataUri = intent.getData();
            if (dataUri==null){
                return result;
            }
            result = dataUri.toString();
            if (result.toLowerCase().startsWith("content://")) {
                return Utils.getPathFromURI(this, Uri.parse(result));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts to the main looper, so the wait indicator can be toggled from any thread.
     */
    public void setWaterVisible(final int visibility) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                waterView.setVisibility(visibility);
            }
        });

    }

    /**
     * Returns the first center child that is an instance of the class, or null; receivers use the
     * null to decide whether to create the view.
     */
    private View getViewByClass(Class c) {
        for (int i = 0; i < centerView.getChildCount(); i++) {
            if (c.isInstance(centerView.getChildAt(i))) {
                return centerView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * With the header hidden, all four undo/redo controls are hidden. Otherwise redo shows only
     * while a redo exists, the undo icon stays once any undo has existed, and its image shows
     * whether undo is available now. The restore manager then gets the new history, and its errors
     * are swallowed.
     */
    private void onDoListUpdated() {
        if (isHederHidden) {
            undoImage.setVisibility(View.GONE);
            undoText.setVisibility(View.GONE);
            redoText.setVisibility(View.GONE);
            redoImage.setVisibility(View.GONE);
        } else {
            isUndoExists = isUndoExists || getHistory().hasUndo();
            redoImage.setVisibility(getHistory().hasRedo() ? View.VISIBLE : View.GONE);
            undoImage.setVisibility(isUndoExists ? View.VISIBLE : View.GONE);
            undoText.setVisibility(getHistory().hasUndo() ? View.VISIBLE : View.GONE);
            redoText.setVisibility(getHistory().hasRedo() ? View.VISIBLE : View.GONE);
            undoImage.setImageResource(getHistory().hasUndo() ? R.drawable.edit_undo_enable : R.drawable.edit_undo_disable);
            undoText.setVisibility(View.GONE);
            redoText.setVisibility(View.GONE);

            try {
                stateRestoreManager.onUndoListChanged(getHistory());
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
    }

    /**
     * Writes a preview file for the newest history action. It returns early with no writer thread,
     * no history or no actions. The file name joins the current time and a random number, so names
     * do not collide. The preview path is set on the action before the file is written, so the
     * history points at the file even while the write is pending.
     */
    private void saveBitmapToUndo(Bitmap bitmap) {

        try {

            if (asynchHandler == null) {
                return;
            }

            if (getHistory()==null || getHistory().getActions()==null || getHistory().getActions().size()<=0){
                return;
            }

            List<PhotoAction> actions = getHistory().getActions();
            PhotoAction currentAction = actions.get(actions.size() - 1);

            File mediaFile = Utils.getOutputMediaFileHashForUndo("temp" + "+" + System.currentTimeMillis() + Math.random(),this);
            if (mediaFile==null){
                return;
            }
            final String path = "file://" + mediaFile.getAbsolutePath();;
            currentAction.setPreviewUri(path);
            final PhotoAction lastAction = currentAction;
            // An immutable copy goes to the writer thread, so the caller can recycle or replace
            // its bitmap while the write is in progress.
            final Bitmap loadedImage = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            asynchHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                        boolean saved = Utils.saveBitmapForUndo(path, loadedImage,PhotoEditActivity.this);

                        // The list is refreshed only when the save reported success, the activity
                        // is still alive and the file is actually on disk; the refresh runs
                        // through handler.
                        if (saved && !isDestroyedFlag && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(path) && new File(path.replaceAll("file://", "")).exists()) {
                            handler.post(new UndoListUpdateRunnable());
                        }
                    } catch (Throwable e) {
                        // Any failure during the write is handled as a lack of space, and the
                        // history rolls back to this action.
                        showNoSpaceDialog(false, lastAction, e);
                    }
                }

                class UndoListUpdateRunnable implements Runnable {
                    @Override
                    public void run() {
                        onDoListUpdated();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The "exit" label sits on the negative button but carries the confirming listener, while
     * cancel is the neutral button. Exiting sets back_now and starts the ad flow, whose callbacks
     * finish the activity.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                value_google="back_now";
                try {
                    setDialog();
                }
                catch (Exception e){
                    String message = e.getMessage();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditActivity.this);
        builder.setTitle(R.string.edit_filters_exit_dialog_title);
        builder.setMessage(R.string.edit_filters_exit_dialog_message);
        builder.setNegativeButton(R.string.edit_filters_exit_dialog_button_exit, positiveClickListener);
        builder.setNeutralButton(R.string.edit_filters_exit_dialog_button_cancel, negativeClickListener);

        builder.show();
    }

    /**
     * Cleared while sharing starts and set again by ShareEnableRunnable, which keeps a quick
     * double tap from opening the share screen twice.
     */
    private boolean isShareButtonAvailable = true;
    class ShareEnableRunnable implements Runnable{
        @Override
        public void run() {
            isShareButtonAvailable = true;
        }
    }
    /**
     * Deletes the files of entries whose index is greater than finalDoCount. With five entries and
     * finalDoCount 2, indices 3 and 4 are deleted. The first exception stops the loop.
     */
    private void trimDoList(List<String> actions, int finalDoCount) {
        for (int i=0; i<actions.size(); i++){
            try {
                String action = actions.get(i);
                if (i > finalDoCount ){
                    deleteFileByUri(action);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * A successful save clears the dirty flag, so back exits without asking.
     */
    class ImageSavedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setDirty(false);
        }
    }

    /**
     * After a purchase, the size and filter-apply views are updated only if they are currently in
     * the center frame.
     */
    class UpgradeProPurchasedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PhotoSizeViewFragment sizeViewFragment = (PhotoSizeViewFragment) getViewByClass(PhotoSizeViewFragment.class);
            if (sizeViewFragment != null) {
                sizeViewFragment.updatePurchases();
            }

            PhotoFilterApplayViewFragment filterApplayViewFragment = (PhotoFilterApplayViewFragment) getViewByClass(PhotoFilterApplayViewFragment.class);
            if (filterApplayViewFragment != null) {
                filterApplayViewFragment.onPurchased();
            }
        }
    }

    /**
     * Parses the sticker model from the "json" extra. The scale view is reused, or created and
     * shown, and the add or edit call is posted 100 ms later, after show has been called.
     */
    class TextStickerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PhotoTextModel stickerModel = new JsonMapper().fromJson(intent.getStringExtra("json"), PhotoTextModel.class);

            PhotoScaleViewFragment fragment = (PhotoScaleViewFragment) getViewByClass(PhotoScaleViewFragment.class);
            if (fragment == null) {
                fragment = new PhotoScaleViewFragment(PhotoEditActivity.this);
                fragment.show(PhotoEditActivity.this);
            }

            // Any action other than "text_sticker_edit" is handled as an add.
            final boolean isEdit = intent.getAction().equalsIgnoreCase("text_sticker_edit");

            final PhotoScaleViewFragment viewFinal = fragment;
            final PhotoTextModel model = stickerModel;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isEdit) {
                        viewFinal.editTextSticker(model);
                    } else {
                        viewFinal.addTextSticker(model);
                    }
                }
            }, 100);
        }
    }

    class SvgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String svgName = intent.getStringExtra("svg_name");
            // The color falls back to -1 when the extra is absent.
            final int svgColor = intent.getIntExtra("svg_color", -1);

            PhotoScaleViewFragment fragment = (PhotoScaleViewFragment) getViewByClass(PhotoScaleViewFragment.class);
            if (fragment == null) {
                fragment = new PhotoScaleViewFragment(PhotoEditActivity.this);
                fragment.show(PhotoEditActivity.this);
            }

            final PhotoScaleViewFragment viewFinal = fragment;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewFinal.addSvgByName(svgName, svgColor);
                }
            }, 100);
        }
    }

    private TextView undoText;
    private TextView redoText;

    /**
     * Hides the upgrade button for this screen. updateProVisible then sets the flag again from the
     * banner settings.
     */
    class ProButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isProButtonShow = false;
            updateProVisible();
        }
    }

    class FilterPacksReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            filterViewFragment.onFilterPacksUpdated();
            updateProVisible();
        }
    }

    /**
     * The button is a candidate only when a banner model exists, the model allows the button, not
     * everything is free and the free-pro settings are off. It becomes visible only if the header
     * is shown and the banner data is complete and cached, and every hidden case also clears its
     * animation.
     */
    private void updateProVisible() {
        final SettingsApp settingsApp = new SettingsApp(this);
        UpgradeBannerModel upgradeBannerModel = settingsApp.getUpgradeBannerModel();
        boolean allFree = settingsApp.isAllFree();
        boolean productsFree = settingsApp.isProductsFree();
        final boolean isFreePro = allFree || productsFree;

        if (upgradeBannerModel != null && upgradeBannerModel.isProButtonShow() && !upgradeBannerModel.isInstalledAndFreeAll(this) && !isFreePro) {
            isProButtonShow = upgradeBannerModel.isProButtonShow();
            convertProButtonToImage();

            if (!isHederHidden && isProImagesCached(settingsApp, upgradeBannerModel)) {
                upgradeProButton.clearAnimation();
                upgradeProButton.setVisibility(View.VISIBLE);
                updateProAnimation(settingsApp, upgradeBannerModel);
            } else {
                upgradeProButton.clearAnimation();
                upgradeProButton.setVisibility(View.GONE);
            }
        } else {
            isProButtonShow = false;
            upgradeProButton.clearAnimation();
            upgradeProButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the currency is set, the three prices are positive, the product list
     * is not empty and the banner URL's image is cached. When the new banner is enabled, its image
     * list must also be non-empty and fully cached.
     */
    private boolean isProImagesCached(SettingsApp settingsApp, UpgradeBannerModel upgradeBannerModel) {

        if (TextUtils.isEmpty(upgradeBannerModel.getCurrency())) {
            return false;
        }

        if (upgradeBannerModel.getPriceSubItems() <= 0) {
            return false;
        }

        if (upgradeBannerModel.getPriceUpgrade() <= 0) {
            return false;
        }

        if (upgradeBannerModel.getPriceUpgradeSale() <= 0) {
            return false;
        }

        if (upgradeBannerModel.getProducts() == null || upgradeBannerModel.getProducts().size() <= 0) {
            return false;
        }

        if (settingsApp.getNewProBannerVisible()) {

            if (upgradeBannerModel.getImages() == null || upgradeBannerModel.getImages().size() == 0) {
                return false;
            }

            if (!PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCached(upgradeBannerModel.getImages())) {
                return false;
            }
        }

        if (PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCached(Arrays.asList(upgradeBannerModel.getUrl()))) {
            return true;
        }
        return false;
    }

    private void updateProAnimation(SettingsApp settingsApp, UpgradeBannerModel upgradeBannerModel) {
        // A sale counts only after enough banner shows and inside the sale window, with the
        // duration in seconds. A start at T with a duration of 3600 runs until T plus 3,600,000
        // ms. The button pulses while it has never been pressed or while a sale is visible.
        boolean isShowsVal = settingsApp.getUpgradeBannerShows() >= upgradeBannerModel.getShowsBeforeSaleValue();
        boolean isSaleTime = upgradeBannerModel.getSaleStartTime() > 0 && System.currentTimeMillis() - upgradeBannerModel.getSaleStartTime() < upgradeBannerModel.getSaleDurationValue() * 1000;
        boolean isSaleVisible = isShowsVal && isSaleTime;

        upgradeProButton.clearAnimation();
        if (upgradeProButton.getVisibility() == View.VISIBLE) {
            if (!settingsApp.isProButtonPressedAtAll() || isSaleVisible) {
                upgradeProButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.pro_scale));
            }
        }
    }
}
