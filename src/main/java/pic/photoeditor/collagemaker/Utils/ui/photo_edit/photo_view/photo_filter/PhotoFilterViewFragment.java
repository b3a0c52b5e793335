/*
 * A FrameLayout editing screen that shows the working photo and a bottom toolbar whose tools
 * either switch between five sub-panels or open the crop and size screens. The activity is handed
 * in through setActivity, which also builds one controller per sub-panel. Most other methods
 * depend on that activity, so it must be set before clicks, loads or onFilterPacksUpdated arrive.
 * setUrl and setUrlQuaiet load an image through ImageLoader and pass the bitmap to the activity;
 * load failures are logged and may show dialogs that finish the activity. Holding the
 * show-original button loads the last original image cut to the crop points, retrying at smaller
 * sizes on OutOfMemoryError, and releasing it restores the activity's bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import imageloader.ImageLoadOptions;
import imageloader.ImageLoader;
import imageloader.LoadFailReason;
import imageloader.ImageSizeSpec;
import imageloader.ImageScaleType;
import imageloader.ViewScaleType;
import imageloader.ImageLoadListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewTouchScaled;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.Ressumed;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.WaiterDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop.PhotoCropViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSizeViewFragment;

/**
 * Serves as the click listener for every toolbar tool and as a Ressumed target whose onResume
 * refreshes the shop counter.
 */
public class PhotoFilterViewFragment extends FrameLayout implements View.OnClickListener, Ressumed{
    /**
     * Caps the shrink-and-retry loop in updateImage: attempt 9 divides the target size by 512, and
     * attempt 10 stops loading and hides the waiter.
     */
    private static final int LOAD_ATTEMPTS = 10;

    /**
     * Cached from getContext() in init and used when building the ad loader.
     */
    private Context context;
    private ImageView imageView;
    private View toolbarSubPanelFilter;
    private View toolbarSubPanelLight;
    private View toolbarSubPanelColage;
    private View toolbarSubPanelRotate;
    private View toolbarSubPanelMask;
    private View toolCrop;
    private View toolColage;
    private View toolFilter;
    private View toolInstagram;
    private View toolMask;
    private View toolRotate;
    private View toolSun;
    private ImageView showOriginalView;
    private TextView originalToast;

    /**
     * Holds the five sub-panels; the filter panel is added with the extra flag, matching the
     * filter tool that init marks as selected.
     */
    private PhotoSubPanaelsAnimationController animationController;

    /**
     * The controllers are created only in setActivity and stay null until then, so
     * onFilterPacksUpdated before that call has nothing to forward to.
     */
    private PhotoToolFiltersController toolFiltersController;
    private PhotoToolLightController toolLightController;
    private PhotoToolCollageController toolCollageController;
    private PhotoToolMaskController toolMaskController;
    private PhotoToolRotateController toolRotateController;
    private PhotoToolRetouchingController toolRetouchingController;
    /**
     * Null until setActivity; the dialog listeners check it, but the loading code and onClick
     * dereference it directly.
     */
    private PhotoEditActivity activity;
    /**
     * Container that AppInstallAdSmall fills with the inflated native ad view.
     */
    private LinearLayout linear_google_ad;
    private AdView adview_google;


    /**
     * Every constructor runs init, so views, listeners and panels are wired however the view is
     * created, from code or from XML.
     */
    public PhotoFilterViewFragment(Context context) {
        super(context);
        init();
    }

    public PhotoFilterViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoFilterViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Clears all seven tools, including crop and size, which open screens rather than panels, so
     * the caller can re-select only the tool whose panel ends up visible.
     */
    private void deselectToolItems() {
        toolCrop.setSelected(false);
        toolColage.setSelected(false);
        toolFilter.setSelected(false);
        toolInstagram.setSelected(false);
        toolMask.setSelected(false);
        toolRotate.setSelected(false);
        toolSun.setSelected(false);
    }

    private String getGalleryUrl(Intent data) {
        if (data == null) return null;
        Uri uri = data.getData();
        if ((uri == null) && (data.getExtras() != null)) {
            uri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
        }
        String ret = Utils.getPathFromURI(getContext(), uri);
        if (TextUtils.isEmpty(ret)) return null;
        if (ret.startsWith("/")) return "file://" + ret;
        return ret;
    }


    /**
     * Requests one native app-install ad through the Google Mobile Ads AdLoader. When it arrives,
     * the small banner layout is inflated, filled by populateAppInstallAdView and put into
     * linear_google_ad.
     */
    public void AppInstallAdSmall() {
        AdLoader.Builder builder = new AdLoader
                .Builder(context, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView_banner = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(ad, adView_banner);
                // Clearing first means a later ad replaces the earlier banner instead of stacking
                // beside it.
                linear_google_ad.removeAllViews();
                linear_google_ad.addView(adView_banner);
            }
        });

        // The empty failure callback leaves the container as it was, so a failed request shows
        // nothing and raises no error.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view before setting its text or drawable, then
     * attaches the ad object last, once all asset views are in place.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown; an empty image list leaves the layout's image view
        // untouched.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Inflates the layout into this view and looks up every child. It requests an ad only when
     * Utils.userOnlineOrNot reports a connection, and it wires the tools, panels and touch
     * listener. Nothing here needs the activity, which arrives later through setActivity.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_filter, this);
        context = getContext();
        imageView = (ImageView) findViewById(R.id.imageView);
        toolbarSubPanelFilter = findViewById(R.id.toolbar_subpanel);
        toolbarSubPanelLight = findViewById(R.id.toolbar_subpanel_lights);
        toolbarSubPanelColage = findViewById(R.id.toolbar_subpanel_colage);
        toolbarSubPanelRotate = findViewById(R.id.toolbar_subpanel_rotate);
        toolbarSubPanelMask = findViewById(R.id.toolbar_subpanel_mask);

        linear_google_ad = (LinearLayout) findViewById(R.id.linear_google_ad);
        // Any exception from the online check or the ad request is swallowed so the editor still
        // finishes building without an ad.
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }

        toolCrop = findViewById(R.id.tool_crop);
        toolColage = findViewById(R.id.tool_colage);
        toolFilter = findViewById(R.id.tool_filter);
        toolInstagram = findViewById(R.id.tool_instagram);
        toolMask = findViewById(R.id.tool_mask);
        toolRotate = findViewById(R.id.tool_rotate);
        toolSun = findViewById(R.id.tool_sun);
        showOriginalView = (ImageView) findViewById(R.id.showOriginal);

        toolCrop.setOnClickListener(this);
        toolColage.setOnClickListener(this);
        toolFilter.setOnClickListener(this);
        toolInstagram.setOnClickListener(this);
        toolMask.setOnClickListener(this);
        toolRotate.setOnClickListener(this);
        toolSun.setOnClickListener(this);

        // The filter tool starts highlighted, in step with the filter panel that the animation
        // controller is given first.
        toolFilter.setSelected(true);

        animationController = new PhotoSubPanaelsAnimationController();
        animationController.addView(toolbarSubPanelFilter, true);
        animationController.addView(toolbarSubPanelLight);
        animationController.addView(toolbarSubPanelColage);
        animationController.addView(toolbarSubPanelRotate);
        animationController.addView(toolbarSubPanelMask);

        // Press-and-hold on this button shows the original image; see ShowOriginalTouchListener.
        showOriginalView.setOnTouchListener(new ShowOriginalTouchListener());
        originalToast = (TextView) findViewById(R.id.originalToast);

        // Throwable is caught so that a missing or unreadable font asset leaves the toast in the
        // default typeface instead of failing init.
        try {
            originalToast.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/MyriadPro-Regular.otf"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void showOriginalToast() {
        originalToast.setVisibility(View.VISIBLE);
    }

    public void hideOriginalToast() {
        originalToast.setVisibility(View.GONE);
    }

    /**
     * Crop and size each call Utils.disableTemporary on the tapped view and then open their own
     * screen for the activity. The panel tools call showPanel, clear every highlight, and
     * re-highlight the tapped tool only when isSamePanelVisible reports true afterwards; otherwise
     * no tool stays highlighted.
     */
    @Override
    public void onClick(View v) {
        if (toolCrop == v) {
            Utils.disableTemporary(v);
            new PhotoCropViewFragment(activity).show(activity);
        }
        if (toolColage == v) {
            animationController.showPanel(toolbarSubPanelColage);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolColage.setSelected(true);
        }
        if (toolFilter == v) {
            animationController.showPanel(toolbarSubPanelFilter);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolFilter.setSelected(true);
        }
        if (toolInstagram == v) {
            Utils.disableTemporary(v);
            new PhotoSizeViewFragment(activity).show(activity);
        }
        if (toolMask == v) {
            animationController.showPanel(toolbarSubPanelMask);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolMask.setSelected(true);
        }
        if (toolRotate == v) {
            animationController.showPanel(toolbarSubPanelRotate);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolRotate.setSelected(true);
        }
        if (toolSun == v) {
            animationController.showPanel(toolbarSubPanelLight);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolSun.setSelected(true);
        }
    }

    /**
     * Shows the activity's waiter once, then starts the attempt chain at 0. The waiter is hidden
     * when a load ends in success, in cancellation or at the attempt cap, and the release handler
     * also hides it.
     */
    private void updateImage(final AtomicBoolean isCanceled) {
        activity.showWater();
        updateImage(isCanceled, 0);
    }

    // Loads the original image at a size halved on each attempt after running out of memory.
    private void updateImage(final AtomicBoolean isCanceled, final int attempt) {
        try {
            new StringBuilder("1 isCanceled = ").append(isCanceled.get()).append("  ").append(isCanceled.hashCode());
            // Checked at the start of every attempt, so a retry queued after the finger was lifted
            // does no loading.
            if (isCanceled.get()) {
                activity.hideWater();
                return;
            }
            if (attempt >= LOAD_ATTEMPTS) {
                activity.hideWater();
                return;
            }

            // The crop points from history are reduced to their bounding rectangle, and max is its
            // longer side rounded up. The target edge is imageMaxSize / max / 2^attempt. For
            // example, 2048 and max 2 give 1024 at attempt 0 and 256 at attempt 2. Math.max(1,
            // max) keeps a zero-size rectangle from dividing by zero.
            final PointF[] points = activity.getHistory().getLastCropData();
            final RectF rf = UtilsRect.getExternalRect(points);
            final int max = (int) Math.ceil(Math.max(rf.height(), rf.width()));
            final int imageMaxSize = Utils.getImageMaxSize(getContext());
            double d = imageMaxSize;
            d *= 1.0;
            d /= Math.max(1, max);
            d /= Math.pow(2, attempt);
            final int targetSize = (int) d;

            // Square size spec with both sides set to targetSize; the result is truncated to an
            // int.
            final ImageSizeSpec targetImageSize = new ImageSizeSpec(targetSize, targetSize);
            ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
            builder.cacheInMemory = true;
            builder.cacheOnDisk = true;
            builder.considerExifParams = true;
            builder.tag = "initialLoad";
            builder.scaleType = ImageScaleType.EXACTLY;
            final ImageLoadOptions options = builder.build();

            new StringBuilder("target size = ").append(targetSize).append("x").append(targetSize);
            // The URL stored in history by setUrl's background save; this is the image that gets
            // cropped for display.
            final String imageUrl = activity.getHistory().getLastOriginalUrlForCrop();
            new StringBuilder("2 isCanceled = ").append(isCanceled.get());

            // loadImage completes asynchronously. The flag is checked again before and after
            // cropping because the finger may lift while loading or cropping runs; in that case
            // the bitmap just made is recycled and not shown.
            ImageLoader.getInstance().loadImage(imageUrl, targetImageSize, options, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    Bitmap newBitmap = null;
                    try {
                        new StringBuilder("3 isCanceled = ").append(isCanceled.get());

                        if (isCanceled.get()) {
                            bitmap.recycle();
                            activity.hideWater();
                            return;
                        }


                        // Cuts the loaded bitmap to the last crop points so the original matches
                        // the framing of the edited image.
                        newBitmap = UtilsRect.cropBitmap(points, bitmap);
                        new StringBuilder("4 isCanceled = ").append(isCanceled.get());
                        if (isCanceled.get()) {
                            newBitmap.recycle();
                            activity.hideWater();
                            return;
                        }
                        // Goes through setBitmap, which falls back to the activity's undo bitmap
                        // if the cropped result is null or recycled.
                        PhotoFilterViewFragment.this.setBitmap(newBitmap);
                        activity.hideWater();
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        Utils.resycle(newBitmap);
                        Utils.resycle(bitmap);
                        PhotoFilterViewFragment.this.updateImage(isCanceled, attempt + 1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            updateImage(isCanceled, attempt + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards to the filter controller, which exists only after setActivity.
     */
    public void onFilterPacksUpdated() {
        toolFiltersController.onFilterPacksUpdated();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Refreshes the shop counter each time the host resumes; this does nothing until an activity
     * is set.
     */
    @Override
    public void onResume() {
        updateShopBudge();
    }


    /**
     * A fresh AtomicBoolean is created on each press, so a release cancels only the loads started
     * by its own press and a new press is not blocked by an old cancellation. Only single-pointer
     * events are handled, and the listener always returns true, so it consumes every touch on the
     * button.
     */
    class ShowOriginalTouchListener implements OnTouchListener {
        private AtomicBoolean isCanceled;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.isCanceled = new AtomicBoolean(false);
                    showOriginalView.setImageResource(R.drawable.edit_original_view_pressed);
                    showOriginalToast();
                    updateImage(isCanceled);
                }
                // Up, cancel and outside all count as release: they cancel pending loads and put
                // the activity's current bitmap back in place of the original.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    showOriginalView.setImageResource(R.drawable.edit_original_view);
                    // Guards against a release that arrives with no earlier press on this
                    // listener.
                    if (this.isCanceled != null)
                        this.isCanceled.set(true);
                    imageView.setImageBitmap(activity.getBitmap());
                    activity.hideWater();
                    hideOriginalToast();
                    // Asks for garbage collection after the full-size original bitmaps are
                    // dropped.
                    System.gc();
                }
            }
            return true;
        }
    }

    /**
     * Stores the activity and binds one controller to each sub-panel. The filter and rotate
     * controllers also get the shared imageView, while the light, collage and mask controllers get
     * only their panel and the activity. Call this once after construction and before the view
     * receives clicks or loads.
     */
    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
        
        toolFiltersController = new PhotoToolFiltersController();
        toolFiltersController.init(toolbarSubPanelFilter, imageView, activity);
        toolLightController = new PhotoToolLightController();
        toolLightController.init(toolbarSubPanelLight, activity);
        toolCollageController = new PhotoToolCollageController();
        toolCollageController.init(toolbarSubPanelColage, activity);

        toolMaskController = new PhotoToolMaskController();
        toolMaskController.init(toolbarSubPanelMask, activity);
        
        toolRotateController = new PhotoToolRotateController();
        toolRotateController.init(toolbarSubPanelRotate, imageView, activity);

        toolFiltersController = new PhotoToolFiltersController();
        toolFiltersController.init(toolbarSubPanelFilter, imageView, activity);
    }

    /**
     * A null or recycled bitmap is not shown: the activity restores its undo bitmap instead, and
     * that load fills the view.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            activity.restoreFromUndoBitmap();
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Uses isInitShow true, which allows one fallback to the gallery URL from the intent if
     * loading fails.
     */
    public void setUrl(String url) {
        setUrl(url, true);
    }

    /**
     * Clearing the memory cache first makes the URL decode fresh instead of reusing a cached
     * bitmap. The image is displayed into imageView, bounded on both sides by
     * Utils.getImageMaxSize and fitted inside. Success hands the bitmap to the activity, and
     * failure either falls back to the gallery URL or logs and shows a dialog.
     */
    public void setUrl(final String url, final boolean isInitShow) {
        try {
            ImageLoader.getInstance().getMemoryCache().clear();

            ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
            builder.cacheInMemory = true;
            builder.cacheOnDisk = true;
            builder.delayBeforeLoading = 0;
            builder.loadingDrawable = new WaiterDrawable(getResources().getDrawable(R.drawable.edit_image_waiter), null);
            builder.considerExifParams = true;
            builder.tag = "initialLoad";
            builder.scaleType = ImageScaleType.EXACTLY;
            ImageLoadOptions options = builder.build();
            int imageMaxSizeInit = Utils.getImageMaxSize(getContext());
            ImageLoader.getInstance().displayImage(url,
                    new ImageViewAwareCenter(imageView, imageMaxSizeInit, imageMaxSizeInit, ViewScaleType.FIT_INSIDE),
                    options, new ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The activity receives the bitmap and is marked not dirty before
                            // onBitmapLoadedComplete runs, so that callback sees a clean state.
                            activity.setBitmap(loadedImage);
                            activity.setDirty(false);
                            activity.onBitmapLoadedComplete();
                            new StringBuilder().append(loadedImage.getWidth());
                            new StringBuilder().append(loadedImage.getHeight());
                            // The undo copy is written on a separate thread so the file save does
                            // not block the load callback. A failure to save opens the activity's
                            // no-space dialog with the error.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first successful load records the original URL;
                                    // later loads keep it, so updateImage keeps cropping from that
                                    // first saved copy.
                                    if (activity.getHistory().innerGetOriginalUrlForCrop() == null) {
                                        try {
                                            activity.getHistory().setOriginalUrlForCrop(Utils.saveBitmapForUndo(loadedImage, activity));
                                        } catch (Throwable e) {
                                            activity.showNoSpaceDialog(true, null, e);
                                        }
                                    }
                                }
                            });
                            thread.start();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // The fallback runs only on the initial show, using the activity's
                            // data-URL intent or else its launch intent. It is skipped when the
                            // gallery URL is empty or equals the failed URL ignoring case. The
                            // retry passes false, so at most one fallback happens.
                            if (isInitShow) {
                                Intent intent = activity.getDataUrlIntent();
                                if (intent == null) intent = activity.getIntent();
                                String galleryUrl = getGalleryUrl(intent);
                                if (!TextUtils.isEmpty(galleryUrl) && !galleryUrl.equalsIgnoreCase(url)) {
                                    setUrl(galleryUrl, false);
                                    return;
                                }
                            }
                            // Collects the URL, the size limit, the fail reason and, when there is
                            // a cause, its full stack trace into one message for the
                            // handled-exception log.
                            String msg = "\nurl=\"" + url + "\"  \n" +
                                    "imageMaxSizeInit=" + imageMaxSizeInit + "  \n" +
                                    "failReason=" + failReason;

                            if (failReason != null) {
                                msg += " \nfailReason.Type=" + failReason.type + " \n" +
                                        "failReason.Cause=" + failReason.cause;
                                try {
                                    if (failReason.cause != null && failReason.cause.getStackTrace() != null) {
                                        msg += " \nfailReason.Cause=\n";
                                        StringWriter si = new StringWriter();
                                        PrintWriter pw = new PrintWriter(si);
                                        failReason.cause.printStackTrace(pw);
                                        msg += "\n" + si.toString() + "\n";
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // The message is logged only when
                            // PhotoHandledException.isLogImageNotOpenException allows it.
                            if (PhotoHandledException.isLogImageNotOpenException()) {
                                PhotoHandledException.logHandled(msg, activity.getDataUrlIntent());
                            }
                            // An UnknownHostException cause gets the connection dialog, and every
                            // other failure gets the image-not-loaded dialog; both finish the
                            // activity on OK or cancel.
                            if (failReason != null && failReason.cause != null && failReason.cause instanceof UnknownHostException) {
                                showDialogTurnOnInternet();
                            } else {
                                showDialogImageNotLoaded();
                            }
                        }
                    });
        } catch (Throwable e) {
            // Errors while setting up the request are only printed and logged; no dialog is shown
            // and the activity stays open.
            e.printStackTrace();
            String msg = "url=\"" + url + "\"  imageMaxSizeInit=" +
                    Utils.getImageMaxSize(getContext()) + "  failReason=" + e;
            msg += "e.Message" + e.getMessage();
            if (PhotoHandledException.isLogImageNotOpenException()) {
                PhotoHandledException.logHandled(msg, activity.getDataUrlIntent());
            }
        }

    }

    /**
     * Quiet variant with isInitShow true, so the gallery fallback can still run once.
     */
    public void setUrlQuaiet(String url) {
        setUrlQuaiet(url, true);
    }

    /**
     * Differs from setUrl in three ways: no loading delay is set; success goes to
     * setBitmapForHistory without clearing the dirty flag or saving an undo copy; and failures are
     * only logged, with no dialog and no finishing.
     */
    public void setUrlQuaiet(final String url, final boolean isInitShow) {
        try {
            ImageLoader.getInstance().getMemoryCache().clear();

            ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
            builder.cacheInMemory = true;
            builder.cacheOnDisk = true;
            builder.loadingDrawable = new WaiterDrawable(getResources().getDrawable(R.drawable.edit_image_waiter), null);
            builder.considerExifParams = true;
            builder.tag = "initialLoad";
            builder.scaleType = ImageScaleType.EXACTLY;
            ImageLoadOptions options = builder.build();
            int imageMaxSizeInit = Utils.getImageMaxSize(getContext());
            ImageLoader.getInstance().displayImage(url,
                    new ImageViewAwareCenter(imageView, imageMaxSizeInit, imageMaxSizeInit, ViewScaleType.FIT_INSIDE),
                    options, new ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            activity.setBitmapForHistory(loadedImage);
                            activity.onBitmapLoadedComplete();
                        }

                        // Same fallback and log message as setUrl's failure path, but it returns
                        // without showing any dialog.
                        private void handleMessage(String imageUri, int imageMaxSizeInit, LoadFailReason failReason) {
                            if (isInitShow) {
                                Intent intent = activity.getDataUrlIntent();
                                if (intent == null) intent = activity.getIntent();
                                String galleryUrl = getGalleryUrl(intent);
                                if (!TextUtils.isEmpty(galleryUrl) && !galleryUrl.equalsIgnoreCase(imageUri)) {
                                    setUrlQuaiet(galleryUrl, false);
                                    return;
                                }
                            }
                            String msg = " \nurl=\"" + imageUri + "\"   \n" +
                                    "imageMaxSizeInit=" + imageMaxSizeInit + "  \n" +
                                    "failReason=" + failReason;
                            if (failReason != null) {
                                msg += " \nfailReason.Type" + failReason.type + "  \n" +
                                        "failReason.Cause" + failReason.cause;
                                try {
                                    if (failReason.cause != null && failReason.cause.getStackTrace() != null) {
                                        msg += " \nfailReason.Cause=\n";
                                        StringWriter si = new StringWriter();
                                        PrintWriter pw = new PrintWriter(si);
                                        failReason.cause.printStackTrace(pw);
                                        msg += "\n" + si.toString() + "\n";
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            if (PhotoHandledException.isLogImageNotOpenException()) {
                                PhotoHandledException.logHandled(msg, activity.getDataUrlIntent());
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // Passes the requested url rather than the callback's imageUri, so the
                            // fallback compares against what the caller asked for.
                            handleMessage(url, imageMaxSizeInit, failReason);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            String msg = "url=\"" + url + "\"  imageMaxSizeInit=" +
                    Utils.getImageMaxSize(getContext()) + "  failReason=" + e;
            msg += "failReason.message" + e.getMessage();

            if (PhotoHandledException.isLogImageNotOpenException()) {
                PhotoHandledException.logHandled(msg, activity.getDataUrlIntent());
            }
        }

    }

    /**
     * Any error while building or showing the dialog is printed and otherwise ignored.
     */
    private void showDialogImageNotLoaded() {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.edit_dialog_image_not_loaded_message)
                    .setNegativeButton(R.string.edit_dialog_image_not_loaded_button_ok, new ImageNotLoadedOkListener())
                    .setNeutralButton(R.string.edit_dialog_image_not_loaded_button_email, new ImageNotLoadedEmailListener())
                    .setOnCancelListener(new ImageNotLoadedCancelListener())
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * OK closes the editor, since there is no image to work on.
     */
    class ImageNotLoadedOkListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * Finishes the activity, then opens an email whose subject is formatted with a bracketed tag.
     * The tag has the form "[Android, <locale>, <OS release>, <app version>, <device id>,
     * <user-agent name>]". The body is formatted with the device id; String.format ignores the
     * argument if a string has no placeholder.
     */
    class ImageNotLoadedEmailListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity != null) {
                activity.finish();
                Context ctx = activity;

                String email_recipient = ctx.getString(R.string.edit_mail_image_not_loaded_recipient);
                String email_subject = ctx.getString(R.string.edit_mail_image_not_loaded_subject);
                String email_content = ctx.getString(R.string.edit_mail_image_not_loaded_content);
                StringBuilder sb = new StringBuilder();
                String locale = Utils.getLocale();
                sb.append("[Android");
                sb.append(", ");
                sb.append(locale);
                sb.append(", ");
                sb.append(Build.VERSION.RELEASE);
                sb.append(", ");
                sb.append(Utils.getApplicationVersion(ctx));
                sb.append(", ");
                String deviceId = new SettingsApp(ctx).getDeviceId();
                sb.append(deviceId);
                sb.append(", ");
                sb.append(activity.getResources().getString(R.string.app_name_for_useragent));
                sb.append("]");
                String locale1 = sb.toString();
                email_subject = String.format(email_subject, locale1);
                email_content = String.format(email_content, deviceId);
                Utils.sendEmail(email_recipient, email_subject, email_content, ctx);
            }
        }

    }

    /**
     * Dismissing the dialog with back also finishes the activity, so it cannot stay open without
     * an image.
     */
    class ImageNotLoadedCancelListener implements AlertDialog.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * Shown when loading failed with an unknown host; it has a single OK button.
     */
    private void showDialogTurnOnInternet() {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.shop_loading_error_text)
                    .setNegativeButton(R.string.edit_dialog_image_not_loaded_button_ok, new NoInternetNegativeClickListener())
                    .setOnCancelListener(new NoInternetCancelListener())
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * OK finishes the activity, as for the image-not-loaded dialog.
     */
    class NoInternetNegativeClickListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * Cancelling this dialog finishes the activity as well.
     */
    class NoInternetCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * Reads the count of items not yet viewed from PhotoConfigManager and shows it on the filter
     * controller's shop counter; it does nothing until the activity is set.
     */
    private void updateShopBudge() {
        if (activity != null) {
            int notViewedCount = new PhotoConfigManager(activity).getNotViewedCount();
            toolFiltersController.setShopCounter(notViewedCount);
        }
    }

    /**
     * Always returns null; the photo is shown in the plain imageView field.
     */
    public ImageViewTouchScaled getImageView() {
        return null;
    }

}
