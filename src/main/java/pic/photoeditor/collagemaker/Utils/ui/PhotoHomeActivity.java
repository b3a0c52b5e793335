/*
 * Runs the app's home screen. On creation it asks for storage and camera permissions, fills a grid
 * of up to six services, loads two native ads and wires each tile to one shared click handler.
 * Tiles that open other screens first show a wait dialog and an interstitial ad, and value_google
 * decides where to go once the ad closes or fails. The camera tile saves a photo to a temporary
 * file exposed through FileProvider, and the result is sent to the edit screen. The clickAvailable
 * flag lets one tile act per resume, and onResume reopens it. Pressing back opens an in-page exit
 * panel instead of leaving.
 */
package pic.photoeditor.collagemaker.Utils.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.filters.AppRater;
import app.filters.ImageLoader;
import app.filters.MessagingClient;
import app.filters.ServiceInitializer;
import app.filters.ServiceModule;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.MarketActivity;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.PhotoMyCreationActivity;
import pic.photoeditor.collagemaker.Utils.notification.NotificationUtils;
import pic.photoeditor.collagemaker.Utils.photo_adapter.ServiceTop6Adapter;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoStateRestoreManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoVersionUpdateManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about.PhotoAboutActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerData;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoSaveErrorsSender;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoShareActivity;

public class PhotoHomeActivity extends PhotoBaseActivity implements View.OnClickListener {
    /**
     * Broadcast action handled by ClearImageReceiver, which onCreate registers; a matching
     * broadcast drops the home background image.
     */
    public static final String EVENT_CLEAR_IMAGE = "com.photoapp.Editor.ui.edit.EVENT_CLEAR_IMAGE";
    public static final String GLOBAL_ADS_MANAGER_FIRST = "GLOBAL_ADS_MANAGER_FIRST";
    private static final String TAG = "PhotoHomeActivity";
    /**
     * Request codes that onActivityResult compares against: 132 routes to the camera handler and
     * 1322 to the gallery handler.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 132;
    public static final int REQUEST_CODE_PICK_IMAGE = 1322;
    /**
     * Dimming overlay shown and hidden together with the exit panel.
     */
    RelativeLayout relative_color;
    /**
     * Destination key read by the interstitial callbacks in setDialog. The values "about",
     * "base_gallery" and "my_creation" each open a screen. Any other value, such as the initial
     * "pop", only dismisses the dialog.
     */
    public String value_google = "pop";
    private Bundle value;
    private TextView title;
    RecyclerView recyclerview_developer;
    ServiceTop6Adapter top6Adapter;
    /**
     * Container that refreshAdDialoog clears and fills with a native ad view.
     */
    private FrameLayout fab_ad;
    /**
     * Loaded by initAnimation. onBackPressed uses animShow for the exit panel, and the "no" button
     * uses animHide.
     */
    private Animation animHide, animShow;

    private Context context;
    private ImageView backgroundView;
    /**
     * Tile views; onClick tells them apart by comparing object identity with the clicked view.
     */
    private View infoView, photoView, galleryView, collagemaker, holding, relative_rate;
    View relative_mycreation;
    NestedScrollView nested_scroll_view;
    /**
     * Exit confirmation panel that onBackPressed shows and the "no" button hides.
     */
    RelativeLayout relative_layout_exit;

    ImageView more, gift;
    /**
     * Native ad slot on the main page, filled by refreshAd.
     */
    private LinearLayout linear_google_ad;
    /**
     * Native ad slot inside the exit panel, filled by AppInstallAdSmall.
     */
    private LinearLayout linear_google_ad_exit;
    /**
     * Built in setNotification, registered with LocalBroadcastManager in onResume for two actions,
     * and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Absolute path of the last temporary photo file made by createImageFile.
     */
    private String mCurrentPhotoPath;

    private Uri photoURI;
    /**
     * Content URI that the camera writes to. It is saved in onSaveInstanceState and read back by
     * restorePhotoUri, so a camera result still finds its file after the activity is recreated.
     */
    private Uri mMakePhotoUri;
    /**
     * Buttons of the exit panel: "no" closes the panel, "yes" finishes the task's activities.
     */
    private ImageView no;
    private ImageView yes;

    /**
     * Pool for setBackgroundRandom, indexed through Utils.randomInt(backgrounds.length); there is
     * currently one entry.
     */
    private int[] backgrounds = new int[]{
            R.drawable.home_background_1,
    };

    private BroadcastReceiver clearImageReceiver = new ClearImageReceiver();
    /**
     * Cleared by the first accepted tile click and set again only in onResume, so later taps do
     * nothing until the activity resumes.
     */
    private boolean clickAvailable = true;
    /**
     * False between onPause and onResume; read through isActive().
     */
    private boolean isActive = true;
    /**
     * Set to true only in the Dexter callback, and only when all three requested permissions are
     * granted.
     */
    private boolean permission = false;

    /**
     * Created in onCreate; onActivityResult passes every result to it before handling its own
     * request codes.
     */
    private PhotoUpgradeBannerManager upgradeBannerManager;



    /**
     * Builds Utils.userList from the first six entries of Utils.service_list and shows them in a
     * three-column grid. When Utils.userOnlineOrNot is true it uses the list already in memory.
     * Otherwise it reloads the list from saved data under Utils.value_save. For example, ten
     * services give six tiles, and four give four.
     */
    private void setAdapterTop6() {
        //Use Online Data
        if (Utils.userOnlineOrNot(context)) {

            Utils.userList = new ArrayList<>();
            for (int i = 0; i < Utils.service_list.size(); i++) {

                // The loop walks the whole list but adds only indices 0 to 5.
                if (i < 6) {
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }
            // Three columns, so six items fill two rows.
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            recyclerview_developer.setLayoutManager(manager);
            top6Adapter = new ServiceTop6Adapter(context, Utils.userList);
            recyclerview_developer.setAdapter(top6Adapter);

        }
        //Use Offline Data
        else {

            // Offline path: the fresh service_list is replaced at once by the data GetData returns
            // for the Utils.value_save key.
            Utils.service_list = new ArrayList<>();
            Utils.userList = new ArrayList<>();
            Utils.service_list = Utils.GetData(context, Utils.value_save);

            for (int i = 0; i < Utils.service_list.size(); i++) {

                if (i < 6) {
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            recyclerview_developer.setLayoutManager(manager);
            top6Adapter = new ServiceTop6Adapter(context, Utils.userList);
            recyclerview_developer.setAdapter(top6Adapter);

        }
    }

    /**
     * Shows a non-cancelable wait dialog, then loads an interstitial. The dialog closes when the
     * ad loads, and the ad is shown. The actual navigation happens in onAdClosed, or in
     * onAdFailedToLoad if no ad arrives, so the user always reaches the chosen screen either after
     * the ad or without it.
     */
    private void setDialog() {

        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);

        ProgressBar pro = view.findViewById(R.id.progress_bar);
        pro.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));

        dialog.show();
        // The window background is set after show(), when the dialog's window has been created.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Only the dialog closes here; navigation waits until the ad is dismissed.
                dialog.dismiss();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                // Branches on value_google as set by the tile that called setDialog; an unmatched
                // value leads nowhere.
                if (value_google.equals("about")) {
                    showInfo();
                } else if (value_google.equals("base_gallery")) {
                    Intent intent = new Intent(PhotoHomeActivity.this, PhotoBaseCustomeGalleryActivity.class);
                    startActivity(intent);
                } else if (value_google.equals("my_creation")) {
                    Intent intent = new Intent(getApplicationContext(), PhotoMyCreationActivity.class);
                    startActivity(intent);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Repeats the onAdClosed navigation so a failed ad load still takes the user to
                // the requested screen.
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                if (value_google.equals("about")) {
                    showInfo();
                } else if (value_google.equals("base_gallery")) {
                    Intent intent = new Intent(PhotoHomeActivity.this, PhotoBaseCustomeGalleryActivity.class);
                    startActivity(intent);
                } else if (value_google.equals("my_creation")) {
                    Intent intent = new Intent(getApplicationContext(), PhotoMyCreationActivity.class);
                    startActivity(intent);
                }
            }

        });
        mInterstitialAd.loadAd(adRequest);

    }


    public boolean isActive() {
        return isActive;
    }



    /**
     * Does not call super, so back never closes the home screen directly. It shows the exit panel
     * with its ad, and the panel's yes and no buttons then decide. The unregister sits in a try
     * because unregisterReceiver throws when the receiver is not registered with this context.
     */
    @Override
    public void onBackPressed() {

        try {
            unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception e) {
        }

        relative_layout_exit.setVisibility(View.VISIBLE);
        relative_color.setVisibility(View.VISIBLE);
        relative_layout_exit.startAnimation(animShow);
        // Focus moves to the exit ad rather than the two buttons, and the scroll view jumps to its
        // end.
        linear_google_ad_exit.setFocusable(true);
        no.setFocusable(false);
        yes.setFocusable(false);
        nested_scroll_view.fullScroll(View.FOCUS_DOWN);

    }

    private void initAnimation() {

        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    }

    /**
     * Every click first clears the saved edit state, closes the edit and share activities, and
     * clears the undo directory, even when the gate below ignores the click. Afterwards at most
     * one tile path runs, chosen by view identity.
     */
    @Override
    public void onClick(View v) {

        final PhotoStateRestoreManager stateManager = new PhotoStateRestoreManager(this);
        stateManager.clearRestoreData();
        this.closeForce(PhotoEditActivity.class, this);
        this.closeForce(PhotoShareActivity.class, this);
        stateManager.clearUndoDirectory();

        if (clickAvailable) {

            // The gate stays closed until onResume, even on paths that stay on this screen, such
            // as a permission toast or a missing connection.
            clickAvailable = false;

            // The info tile is the only permission-gated tile that asks for permissions again when
            // they are missing; the others just show a toast.
            if (infoView == v) {
                value_google = "about";
                isRessumedNow = false;
                if (permission == true) {
                    try {
                        setDialog();
                    } catch (Exception r) {
                        String message = r.getMessage();
                    }
                } else {
                    GivePerMission();
                    Toast.makeText(this, "Please Give Permission", Toast.LENGTH_SHORT).show();
                }
            }

            // The camera tile skips the interstitial and starts the capture intent directly.
            if (photoView == v) {
                isRessumedNow = false;
                if (permission == true) {
                    captureImage();
                } else {
                    Toast.makeText(this, "Please Give Permission", Toast.LENGTH_SHORT).show();
                }
            }

            if (galleryView == v) {


                value_google = "base_gallery";

                isRessumedNow = false;
                if (permission == true) {
                    try {
                        setDialog();
                    } catch (Exception r) {
                        String message = r.getMessage();
                    }
                } else {
                    Toast.makeText(this, "Please Give Permission", Toast.LENGTH_SHORT).show();
                }
            }

            // Opens the URL held in Utils.collagemaker with ACTION_VIEW, but only when
            // Utils.userOnlineOrNot reports a connection.
            if (collagemaker == v) {
                isRessumedNow = false;
                if (Utils.userOnlineOrNot(context)) {
                    Uri uri = Uri.parse(Utils.collagemaker);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    Toast.makeText(this, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

            if (holding == v) {
                isRessumedNow = false;
                if (Utils.userOnlineOrNot(context)) {
                    Uri uri = Uri.parse(Utils.hording);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    Toast.makeText(this, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

            // Opens the store page for this app's own package name.
            if (relative_rate == v) {
                isRessumedNow = false;
                if (Utils.userOnlineOrNot(context)) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    Toast.makeText(this, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

            if (more == v) {
                isRessumedNow = false;
                try {
                    startActivity(new Intent(context, MarketActivity.class));
                } catch (Exception e) {
                }
            }

            // The gift tile neither sets value_google nor checks permission. After the ad, it goes
            // to whatever destination the previous tile chose, or nowhere while the value is still
            // "pop".
            if (gift == v) {
                isRessumedNow = false;
                try {
                    setDialog();
                } catch (Exception r) {
                    String message = r.getMessage();
                }
            }

            // Sets the key that makes setDialog open the creations screen after the ad.
            if (relative_mycreation == v) {

                value_google = "my_creation";

                isRessumedNow = false;
                if (permission == true) {
                    try {
                        setDialog();
                    } catch (Exception r) {
                        String message = r.getMessage();
                    }
                } else {
                    Toast.makeText(this, "Please Give Permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks Dexter for write storage, read storage and camera together. The permission flag becomes
     * true only when all three are granted; a partial grant shows a toast and leaves the flag
     * unchanged. The rationale callback continues the request without showing an explanation
     * first.
     */
    private void GivePerMission() {

        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).
                withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            permission = true;
                        } else {
                            Toast.makeText(PhotoHomeActivity.this, "Please Grant These Permissions", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * The rating prompt appears only when SettingsApp records no crashes (count of zero or less).
     */
    public void showAppRater() {
        final SettingsApp settings = new SettingsApp(this);
        if (settings.getCrashesCount() <= 0) {
            AppRater.show(this);
        }
    }


    /**
     * Results with any code other than RESULT_OK, such as a cancelled camera, reach only the
     * upgrade banner manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        upgradeBannerManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            onUriSelectedFromCamera(data);
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            onUriSelected(data);
        }
    }

    /**
     * The order matters. The photo URI is restored before anything reads it, context is set before
     * setAdapterTop6 and the ad loaders use it, and each view is looked up before it gets a
     * listener. The ad slots are found before refreshAd and AppInstallAdSmall, whose async
     * callbacks write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoSaveErrorsSender.send(this);

        restorePhotoUri(savedInstanceState);
        setContentView(R.layout.activity_photo_home);
        context = this;

        try {
            // Only builds the receiver; onResume, which runs after onCreate, registers it.
            setNotification();
        } catch (Exception r) {
        }


        try {
            ServiceInitializer.initialize(this, new ServiceModule());
        } catch (Exception e) {
            String message = e.getMessage();
        }

        // Requests permissions on every creation. The answer arrives asynchronously, so permission
        // stays false until the callback runs.
        GivePerMission();

        try {
            initAnimation();
        } catch (Exception e) {
        }

        //===========================================================================
        backgroundView = (ImageView) findViewById(R.id.background);
        recyclerview_developer = findViewById(R.id.recyclerview_developer);
        try {
            // Wrapped so that a failure while loading data leaves the grid empty instead of
            // stopping creation.
            setAdapterTop6();
        } catch (Exception e) {
        }
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        relative_mycreation = findViewById(R.id.relative_mycreation);
        linear_google_ad = findViewById(R.id.linear_google_ad);
        linear_google_ad_exit = findViewById(R.id.linear_google_ad_exit);
        relative_layout_exit = findViewById(R.id.relative_layout_exit);
        relative_color = findViewById(R.id.relative_color);

        no = (ImageView) findViewById(R.id.no);
        yes = (ImageView) findViewById(R.id.yes);
        // Finishes this activity and all activities below it in the same task.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    finishAffinity();
                } catch (Exception e) {

                }

            }
        });
        // Reverses what onBackPressed did: hides the panel and overlay, then scrolls back to the
        // top.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                relative_layout_exit.startAnimation(animHide);
                relative_layout_exit.setVisibility(View.GONE);
                relative_color.setVisibility(View.GONE);
                nested_scroll_view.fullScroll(View.FOCUS_UP);
            }
        });
        /**
         *
         * All Google Native Ad init
         */

        try {
            // Both ad loads are asynchronous; the try blocks only catch failures while building
            // the request.
            refreshAd();
        } catch (Exception e) {
            String message = e.getMessage();
        }
        try {
            AppInstallAdSmall();
        } catch (Exception u) {
        }
        // Tab Field
        infoView = (View) findViewById(R.id.info);
        photoView = (View) findViewById(R.id.photo);
        galleryView = (View) findViewById(R.id.gallery);
        collagemaker = findViewById(R.id.collagemaker);
        holding = findViewById(R.id.holding);
        relative_rate = findViewById(R.id.relative_rate);
        more = (ImageView) findViewById(R.id.more);
        gift = (ImageView) findViewById(R.id.gift);
        // Setting gift
        ImageLoader.with(context).load(R.drawable.gift).into(gift);
        ImageLoader.with(context).load(R.drawable.more).into(more);
        // Setting click event
        infoView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        collagemaker.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        holding.setOnClickListener(this);
        relative_rate.setOnClickListener(this);
        more.setOnClickListener(this);
        gift.setOnClickListener(this);
        relative_mycreation.setOnClickListener(this);
        // Runs after backgroundView is assigned; onResume later picks the background again.
        setBackgroundRandom();
        try {
            new PhotoVersionUpdateManager().checkForUpdate(this);
        } catch (Exception e) {
        }

        showAppRater();

        // Created this late, so a failure in the steps above leaves it null, which is why
        // onDestroy checks it.
        upgradeBannerManager = new PhotoUpgradeBannerManager(this);
        upgradeBannerManager.onCreate();
        upgradeBannerManager.requestUpgradeDialog();
        new PhotoConfigManager(this).updateConfig();

        // Registered on the context itself, not through LocalBroadcastManager, and removed only in
        // onDestroy.
        registerReceiver(clearImageReceiver, new IntentFilter(EVENT_CLEAR_IMAGE));

        final SettingsApp settings = new SettingsApp(this);
        settings.isFirstLaunch();

        // On first launch, pro filters are marked paid and five edit badge flags are set. The flag
        // is then cleared, so later creations skip this block as long as SettingsApp keeps the
        // value.
        if (settings.isFirstLaunch()) {

            settings.setProFiltersPaid(true);
            settings.setBoolean(getString(R.string.edit_badge_curves_key), true);
            settings.setBoolean(getString(R.string.edit_badge_fade_key), true);
            settings.setBoolean(getString(R.string.edit_badge_instagram_key), true);
            settings.setBoolean(getString(R.string.edit_badge_masks_key), true);
            settings.setBoolean(getString(R.string.edit_badge_single_tone_key), true);
        }

        settings.setFirstLaunch(false);

        // Pre-caches the pro banner images only when banner data is stored.
        PhotoProBannerData bannerData = new SettingsApp(this).getLayapp();

        if (bannerData != null) {
            PhotoBaseApplication.getInstance().getProImagesCacher().cacheImages(bannerData.getImages());
        }
    }

    /**
     * Builds the receiver that onResume registers for "registrationComplete" and
     * "pushNotification". On registration it normalises the topic "global" and validates it,
     * throwing IllegalArgumentException if the name fails TOPIC_PATTERN. It then hands the topic
     * to the messaging instance id and shows the intent's "message" extra. A push shows a long
     * toast with that message. Since only those two actions are registered, the final branch is
     * not reached through them.
     */
    private void setNotification() {

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {

                    // subscribe to the "global" topic
                    MessagingClient messaging = MessagingClient.getInstance();
                    String topic = "global";
                    // Strips the 8-character "/topics/" prefix when present; "global" has none and
                    // passes through unchanged.
                    if (topic.startsWith("/topics/")) {
                        topic = topic.substring(8);
                    }
                    if (topic == null || !MessagingClient.TOPIC_PATTERN.matcher(topic).matches()) {
                        throw new IllegalArgumentException("Invalid topic name: " + topic
                                + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
                    }
                    FirebaseInstanceId instanceId = messaging.instanceId;
                    instanceId.a("S!" + topic);

                    try {
                        // String.valueOf turns a missing extra into the text "null" instead of
                        // failing.
                        Toast.makeText(context, String.valueOf(intent.getStringExtra("message")), Toast.LENGTH_SHORT).show();
                    } catch (Exception m) {
                        String message = m.getMessage();
                    }

                } else if (intent.getAction().equals("pushNotification")) {


                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                } else {
                    try {
                        Toast.makeText(context, String.valueOf(intent.getStringExtra("message")), Toast.LENGTH_SHORT).show();
                    } catch (Exception m) {
                        String message = m.getMessage();
                    }

                }
            }
        };

    }

    /**
     * Each unregister is wrapped because either receiver may not be registered with this context
     * when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(clearImageReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception e) {
        }

        if (upgradeBannerManager != null) {
            upgradeBannerManager.onDestroy();
        }
    }

    /**
     * Undoes the local registrations made in onResume, so notification toasts appear only while
     * the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        this.isActive = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception m) {
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera URI before the superclass restores view state.
        restorePhotoUri(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reopens the click gate and picks a new background. If PhotoStateRestoreManager reports
     * unfinished work for the launch intent, the edit screen opens with an empty URL. Both
     * notification actions are then registered locally and the notification tray is cleared.
     */
    @Override
    protected void onResume() {
        this.clickAvailable = true;
        this.isActive = true;
        setBackgroundRandom();
        super.onResume();

        final Intent intent = getIntent();
        final PhotoStateRestoreManager manager = new PhotoStateRestoreManager(this);

        if (manager.isRestoreDataNeed(intent)) {
            PhotoEditActivity.show("", this, null);
        }

            try {
                // register registration complete receiver
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));

                // register new push notification receiver
                LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("pushNotification"));

                // clear notification tray
                NotificationUtils.clearNotifications(getApplicationContext());

            } catch (Exception m) {
                String message = m.getMessage();
            }
    }

    @Override
    public void showAdsOnRessume() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as a string under "mMakePhotoUri", the same key restorePhotoUri reads.
        if (mMakePhotoUri != null && outState != null) {
            outState.putString("mMakePhotoUri", mMakePhotoUri.toString());
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Starts the camera only when some app can handle ACTION_IMAGE_CAPTURE. The photo goes to a
     * fresh file, exposed through FileProvider using the authority "<package>.provider", which
     * must match the provider declared in the manifest. If the file cannot be created,
     * mMakePhotoUri is cleared and no camera starts. The result comes back with request code 132.
     */
    private void captureImage() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The same URI goes into both fields; mMakePhotoUri is the one that survives
                // recreation.
                photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                mMakePhotoUri = photoURI;
                if (mMakePhotoUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_IMAGE);
                }
            } else {
                mMakePhotoUri = null;
            }

        }

    }

    /**
     * Creates an empty file named "JPEG_" + yyyyMMdd_HHmmss + "_" + a random suffix from
     * createTempFile + ".jpg" in the app's external pictures directory. It returns null when that
     * directory is unavailable, for example when external storage is not mounted; captureImage
     * then skips the camera.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            return null;
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void onUriSelected(Intent result) {
        // A null result intent and an intent without data are both treated as "no image".
        final Uri uri = result != null ? result.getData() : null;

        if (uri != null) {
            onUrlSelected(Utils.getPathFromURI(this, uri), result);
        } else {
            Toast.makeText(this, R.string.home_gallery_cannot_receive_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the camera result in three cases. When the intent has no data, as is usual when
     * EXTRA_OUTPUT was given, the saved URI is sent to the editor and its file is copied to the
     * gallery. When the intent carries a data URI, that image is copied to a private file first.
     * When neither exists, an error toast is shown.
     */
    private void onUriSelectedFromCamera(Intent result) {
        if (mMakePhotoUri == null) {
            // If the instance field was lost, falls back to the value in the application's global
            // storage under the same key.
            mMakePhotoUri = (Uri) PhotoBaseApplication.getInstance().getGlobalStorage().get("mMakePhotoUri");
        }
        final Uri uri = result != null ? result.getData() : null;

        if (uri == null && mMakePhotoUri != null) {

            final Uri uri2 = mMakePhotoUri;
            onUrlSelected(uri2.toString(), result);
            // Rebuilds the file path from the URI's last segment inside the same pictures
            // directory that createImageFile used.
            Utils.copyImageToGalleryAsync(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri2.getLastPathSegment()).getPath(), this);

        } else if (uri != null) {
            String imagePath = Utils.getPathFromURI(this, uri);

            /*
             * Getting path to image file, and copy it.
             * While not copied, file should not be deleted,
             * because image will be lost.
             */
            String file_name = "temp" + String.valueOf(System.currentTimeMillis());
            final String dest = Utils.getOutputMediaFileHash(file_name, this).getAbsolutePath();
            if (Utils.copy(imagePath, dest)) {
                try {
                    // The source is deleted only after the copy succeeds. If deletion throws,
                    // imagePath keeps the original path, because the assignment below is skipped.
                    getContentResolver().delete(uri, null, null);
                    imagePath = dest;
                } catch (Throwable e) {
                }
            }

            onUrlSelected(imagePath, result);
            Utils.copyImageToGalleryAsync(imagePath, this);
        } else {
            Toast.makeText(this, R.string.home_camera_cannot_receive_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void onUrlSelected(String url, Intent intent) {
        PhotoEditActivity.show(url, this, intent);
    }

    /**
     * Tries six pick intents in order and returns the first one for which
     * Utils.getCompatibilityApps counts at least one handling app. It moves from ACTION_PICK with
     * an image type, to ACTION_PICK on the media store, to ACTION_GET_CONTENT with image, file or
     * no type. It returns null when none are handled.
     */
    private Intent getCompatibilityIntent(Context context) {
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            int appsCount = Utils.getCompatibilityApps(this, intent);
            if (appsCount > 0) return intent;
        }

        return null;
    }

    /**
     * Starts the chosen picker with code 1322. Both a null intent and any thrown error end in the
     * same "gallery not found" toast.
     */
    private void pickImage() {
        try {
            Intent intent = getCompatibilityIntent(this);
            if (intent == null) {
                Toast.makeText(this, R.string.home_gallery_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.home_gallery_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null bundle or an empty stored string leaves mMakePhotoUri as it was.
     */
    private void restorePhotoUri(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                String uri = savedInstanceState.getString("mMakePhotoUri");
                if (!TextUtils.isEmpty(uri)) {
                    mMakePhotoUri = Uri.parse(uri);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any error, such as a call made before backgroundView is assigned, so the background
     * change is simply skipped.
     */
    private void setBackgroundRandom() {
        try {
            backgroundView.setImageResource(backgrounds[Utils.randomInt(backgrounds.length)]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showInfo() {
        PhotoAboutActivity.show(this);
    }

    /**
     * Loads one unified native ad for the Utils.Native unit and replaces whatever linear_google_ad
     * held with the filled view. The failure listener does nothing, so the slot keeps its previous
     * content.
     */
    private void refreshAd() {

        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_photo_unified_small_white, null);

                        populateUnifiedNativeAdView(unifiedNativeAd, adView);

                        linear_google_ad.removeAllViews();
                        linear_google_ad.addView(adView);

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
     * Same flow as refreshAd but with a different layout, and the result goes into fab_ad.
     */
    private void refreshAdDialoog() {

        AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_photo_unified_small, null);

                        populateUnifiedNativeAdView(unifiedNativeAd, adView);

                        fab_ad.removeAllViews();
                        fab_ad.addView(adView);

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
     * Binds a unified native ad to its view. Video ads use the MediaView and hide the image; other
     * ads hide the MediaView and show the first image. The try around get(0) covers an empty image
     * list. A missing icon is removed from the layout (GONE), while a missing price or store stays
     * hidden but keeps its space (INVISIBLE). setNativeAd comes last, after every asset view has
     * been registered.
     */
    private void populateUnifiedNativeAdView(
            UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();


        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Show the media view for video ads, otherwise the main image.
        if (vc.hasVideoContent()) {

            adView.setMediaView(mediaView);

            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);

            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            try {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } catch (Exception e) {
            }

        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when missing.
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


        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads an app-install native ad into the exit panel's slot, so the ad is ready when
     * onBackPressed reveals the panel. A failed load leaves the slot unchanged.
     */
    public void AppInstallAdSmall() {

        AdLoader.Builder builder = new AdLoader.Builder(this, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.item_download_small_banner, null);

                populateAppInstallAdView(ad, adView);

                linear_google_ad_exit.removeAllViews();
                linear_google_ad_exit.addView(adView);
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
     * Binds an app-install ad to its view. The icon drawable is read without a null check, and the
     * main image is set only when the ad has at least one image; setNativeAd runs after all views
     * are set.
     */
    private void populateAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                appInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }


        adView.setNativeAd(appInstallAd);
    }


    // Releases the background image when the clear-image event is broadcast.
    class ClearImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Detaching the drawable's callback before clearing the view means the drawable no
                // longer calls back into the view once it is released.
                final Drawable d = backgroundView.getDrawable();
                if (d != null) {
                    d.setCallback(null);
                }

                backgroundView.setImageDrawable(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}
