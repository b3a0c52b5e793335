/*
 * Shows a full-screen filter picker over the photo editor. show() attaches it to the activity's
 * center view, crops the current photo into a small square thumbnail, and builds a horizontal
 * strip: an "original" entry first, then one entry per filter in the pack, with previews rendered
 * on a background HandlerThread. Picking an entry, by tap or by a horizontal fling on the preview,
 * runs showFilter, which stores lastFilter and renders it live through the shared GPUImage; the
 * PercentScroller fades an overlay of the unfiltered photo to blend strength. Applying passes
 * through CachedGlApply into onApplayOld, whose worker thread applies a PhotoFilterAction to the
 * full bitmap and hands the result back on the main thread. Back, cancel and a finished apply all
 * end in onCancel, which detaches the view and quits the thumbnail thread, while isClickable and
 * isCloseInProcess block re-entry during these steps.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import imaging.ImageCache;
import imaging.ImageDisplayOptions;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoSubscriptionManagerHelper;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.CachedGlApply;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewDarkness;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFilterAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;

public class PhotoFilterApplayViewFragment extends FrameLayout implements View.OnClickListener, PercentScroller.Listener {
    public final static String TAG = "FilterApplayViewFragment";

    /**
     * Shared by every strip entry: it darkens the entry's ImageViewDarkness (id imageView) to 0.4
     * while a finger is down or moving and resets it to 0 on up, cancel or outside. It returns
     * false so the entry's click listener still gets the touch, and every view it is attached to
     * must contain that ImageViewDarkness.
     */
    public static final View.OnTouchListener hoverListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                setBg(0.4f, v);
            }
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                setBg(0.0f, v);
            }
            return false;
        }

        private void setBg(float darkness, View view) {
            ((ImageViewDarkness) view.findViewById(R.id.imageView)).setDarkness(darkness);
        }
    };
    protected PhotoEditActivity activity;
    protected View applayView;

    private Context context;
    private GLSurfaceView surfaceViewThumbs;
    private HandlerThread threadAsynch;
    /**
     * A long press on the preview swaps in a plain GPUImageFilter so the user sees the unfiltered
     * photo; the surface's touch handler re-renders lastFilter when the finger lifts.
     */
    private PhotoLongClickListener longClickListener = new PhotoLongClickListener(getContext()) {
        @Override
        protected void onLongPress() {
            if (gpuImage != null) {
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
            }
        }
    };

    private FrameLayout relative_banner_ad;
    private AdView adview_google;

    private BuyHelperImpl buyHelper;
    private String url;

    private CachedGlApply cachedGlApply;

    private View cancelView;
    private View filterFlipHorizontal;

    private View filterFlipVertical;

    private View filterRotate;
    private View filterRotateLayout;

    private LinearLayout filtersPanelLayout;

    private GestureDetector gestureDetector;

    protected GLSurfaceView glSurfaceView;

    protected GPUImage gpuImage;

    protected ImageView imageViewTransparent;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final int STATE_NONE = 0;
        private static final int STATE_MOVE = 1;
        private static final int STATE_FLING = 2;
        private int state = 0;

        private long startTime = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            state = STATE_NONE;
            startTime = System.currentTimeMillis();
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            // Only a mostly horizontal fling faster than 500 px/s switches filters, e.g. vX=-800,
            // vY=200 selects the next entry and vX=900 the previous one; slower or mostly vertical
            // flings are still consumed but change nothing.
            if (Math.abs(vX) > Math.abs(vY) && Math.abs(vX) > 500) {
                if (vX > 0) {
                    scrollToPreviousFilter();
                } else {
                    scrollToNextFilter();
                }
            }
            return true;
        }

        private double distanceToPoints(MotionEvent e1, MotionEvent e2) {
            return Math.sqrt((e1.getX() - e2.getX()) * (e1.getX() - e2.getX()) + (e1.getY() - e2.getY()) * (e1.getY() - e2.getY()));
        }

        // Finds the first selected entry and clicks the one after it, so the normal showFilter
        // path runs through its listener; the loop stops one short of the end, so on the last
        // entry, or with no selection, nothing happens.
        private void scrollToNextFilter() {
            int size = filtersPanelLayout.getChildCount();
            for (int i = 0; i < size - 1; i++) {
                if (filtersPanelLayout.getChildAt(i).isSelected()) {
                    filtersPanelLayout.getChildAt(i + 1).performClick();
                    return;
                }
            }
        }

        // Mirror of scrollToNextFilter: walks from the end, and entry 0 has no predecessor, so
        // flinging back from the first entry does nothing.
        private void scrollToPreviousFilter() {
            int size = filtersPanelLayout.getChildCount();
            for (int i = size - 1; i > 0; i--) {
                if (filtersPanelLayout.getChildAt(i).isSelected()) {
                    filtersPanelLayout.getChildAt(i - 1).performClick();
                    return;
                }
            }
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };

    protected LinearLayout subPanelView;
    private boolean isCanceled;
    private View scrollerLayout;
    private View sizeCenterView;

    protected Filter lastFilter;
    private TextView toolNameView;

    private View toolbarView;
    private View filtersPanel;
    protected boolean isClickable;

    private boolean isCloseInProcess;

    protected Pack pack;
    private Bitmap smallBitmap;

    private ImageDisplayOptions displayOptions;

    private PercentScroller percentScroller;
    /**
     * All three constructors set the same defaults and then call init(). init casts getContext()
     * to PhotoEditActivity, so the view can only be built with that activity as its context.
     */
    public PhotoFilterApplayViewFragment(Context context) {
        super(context);
        ImageDisplayOptions.Builder displayOptionsBuilder = new ImageDisplayOptions.Builder();
        displayOptionsBuilder.cacheInMemory = true;
        displayOptionsBuilder.cacheOnDisk = true;
        displayOptionsBuilder.considerExifParams = true;
        displayOptions = displayOptionsBuilder.build();
        isCanceled = false;
        isClickable = true;
        isCloseInProcess = false;
        init();
    }

    public PhotoFilterApplayViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageDisplayOptions.Builder displayOptionsBuilder = new ImageDisplayOptions.Builder();
        displayOptionsBuilder.cacheInMemory = true;
        displayOptionsBuilder.cacheOnDisk = true;
        displayOptionsBuilder.considerExifParams = true;
        displayOptions = displayOptionsBuilder.build();
        isCanceled = false;
        isClickable = true;
        isCloseInProcess = false;
        init();
    }

    public PhotoFilterApplayViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ImageDisplayOptions.Builder displayOptionsBuilder = new ImageDisplayOptions.Builder();
        displayOptionsBuilder.cacheInMemory = true;
        displayOptionsBuilder.cacheOnDisk = true;
        displayOptionsBuilder.considerExifParams = true;
        displayOptions = displayOptionsBuilder.build();
        isCanceled = false;
        isClickable = true;
        isCloseInProcess = false;
        init();
    }

    /**
     * After the normal pass, re-measures the GL view, the cache image and the transparent overlay
     * to the bitmap's aspect ratio fitted inside the GL view's measured box, so all three line up.
     * Example: a box of 1080x1200 and a 2000x1000 bitmap give widthScaled 2400, clamped to 1080,
     * and heightScaled 540, so each is measured exactly 1080x540. Any error while measuring is
     * swallowed.
     */
    @SuppressWarnings("all")
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        if (gpuImage == null || gpuImage.getBitmapSrc() == null) return;
        Bitmap bitmap = gpuImage.getBitmapSrc();

        int widthGl = glSurfaceView.getMeasuredWidth();
        int heightGl = glSurfaceView.getMeasuredHeight();
        int widthScaled = (int) (heightGl * 1.0 / bitmap.getHeight() * bitmap.getWidth());
        int heightScaled = (int) (widthGl * 1.0 / bitmap.getWidth() * bitmap.getHeight());
        if (heightScaled > heightGl) heightScaled = heightGl;
        if (widthScaled > widthGl) widthScaled = widthGl;
        try {
            findViewById(R.id.gl_surface_view).measure(MeasureSpec.makeMeasureSpec(widthScaled, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightScaled, MeasureSpec.EXACTLY));
            findViewById(R.id.cache_gl_view).measure(MeasureSpec.makeMeasureSpec(widthScaled, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightScaled, MeasureSpec.EXACTLY));
            findViewById(R.id.image_filter_srtange).measure(MeasureSpec.makeMeasureSpec(widthScaled, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightScaled, MeasureSpec.EXACTLY));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press closes the picker and is consumed; every other key event returns false
        // without going to super, so the children never receive it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeSmooth();
            return true;
        }
        return false;
    }

    /**
     * Ignored while isClickable is false, that is, during an apply or a close. Rotate and flip
     * change lastFilter's layers in place and then re-render it, so the change carries into a
     * later apply.
     */
    @Override
    public void onClick(View v) {
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                closeSmooth();
            }
            if (filterRotate == v && lastFilter != null) {
                lastFilter.rotateLayers();
                applayFilter(lastFilter);
            }
            if (filterFlipHorizontal == v && lastFilter != null) {
                lastFilter.flipLayers(true);
                applayFilter(lastFilter);
            }
            if (filterFlipVertical == v && lastFilter != null) {
                lastFilter.flipLayers(false);
                applayFilter(lastFilter);
            }
        }
    }

    /**
     * The overlay holds the unfiltered bitmap over the filtered preview, so its alpha sets the
     * blend; see getAlphaProgress for the numbers.
     */
    @Override
    public void onPercentChanged(double percent) {
        if (imageViewTransparent.getDrawable() != null) {
            imageViewTransparent.getDrawable().setAlpha(getAlphaProgress());
        }
    }

    /**
     * Clears the trial flag and saves the pack only when a non-empty system name is recorded as
     * purchased.
     */
    public void onPurchased() {
        if (pack != null && !TextUtils.isEmpty(pack.getSystemName()) && new PhotoPurchaseManager(getContext()).isPurchased(pack.getSystemName())) {
            pack.setTryPack(false);
            new SettingsApp(getContext()).updateFilterPack(pack);
        }
    }

    public void onShopNotifyClick() {
    }

    public void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the photo into GPUImage and the overlay, resets the slider to full strength, then
     * centre-crops a square for thumbnails. Example: for 1200x800, size=800, x=200, y=0; since
     * y+size reaches the height, size becomes 799, giving a 799x799 crop at (200,0). The crop is
     * then scaled to a 50dp square in smallBitmap.
     */
    @SuppressWarnings("all")
    public void setBitmap(Bitmap bitmap) {
        int x = 0;
        int y = 0;
        int size = 0;
        Bitmap resized;
        try {
            gpuImage.setImage(bitmap);
            imageViewTransparent.setImageBitmap(bitmap);
            percentScroller.setPercent(1.0);
            onPercentChanged(1.0);

            size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            x = (bitmap.getWidth() - size) / 2;
            y = (bitmap.getHeight() - size) / 2;

            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (x + size >= bitmap.getWidth()) size = bitmap.getWidth() - x - 1;
            if (y + size >= bitmap.getHeight()) size = bitmap.getHeight() - y - 1;

            resized = Bitmap.createBitmap(bitmap, x, y, size, size);
        } catch (Throwable ignored) {
            // free cached images and retry the crop
            ImageCache.getInstance().getMemoryCache().clear();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
            resized = size > 0 ? Bitmap.createBitmap(bitmap, x, y, size, size) : bitmap;
        }
        int dpSize = (int) Utils.dpToPx(50, getContext());
        smallBitmap = Bitmap.createScaledBitmap(resized, dpSize, dpSize, true);
        // The crop is recycled only when it is a separate intermediate bitmap, because the
        // platform can hand back the same object as the source or as the scaled result.
        if (resized != smallBitmap && resized != bitmap) {
            resized.recycle();
        }
    }

    public void setTitle(int res) {
        toolNameView.setText(res);
    }

    /**
     * Does nothing when the activity has no bitmap. setBitmap must run before showPack, because
     * the thumbnails are drawn from smallBitmap. Focus is requested so dispatchKeyEvent receives
     * the back key, and pack must be non-null because its name is read right after showPack.
     */
    public void show(PhotoEditActivity activity, Pack pack) {
        if (activity.getBitmap() != null) {
            setActivity(activity);
            setBitmap(activity.getBitmap());
            activity.getCenterView().addView(this);
            activity.setBackAndShareVisibility(GONE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();

            this.pack = pack;
            showPack(pack);


            toolNameView.setText(pack.getName());

            if (pack != null && (!TextUtils.isEmpty(pack.getName()))) {
                String title = "android.camly.ui.edit.filters." + pack.getName();
            }
        }
    }

    /**
     * Stores the filter so rotate, flip, long-press release and apply can reuse it;
     * PhotoFilterApplayer does the rendering into gpuImage.
     */
    protected void applayFilter(Filter filter) {
        lastFilter = filter;
        new PhotoFilterApplayer().applayFilter(filter, gpuImage, activity);
    }

    protected void close() {
        onCancel();
    }

    /**
     * The overlay alpha is the inverse of the slider: percent 1.0 gives 0 (full filter), 0.3 gives
     * 178 and 0.0 gives 255 (original fully covers the preview).
     */
    protected int getAlphaProgress() {
        return (int) ((1.0 - percentScroller.getPercent()) * 255);
    }

    /**
     * Builds a native ad loader for the unit in Utils.Native. When an app-install ad arrives, it
     * inflates the small banner layout, fills it and replaces whatever relative_banner_ad held;
     * failures are ignored. It reads the context field, so init must assign that field first.
     */
    public void AppInstallAdSmall() {

        AdLoader.Builder builder = new AdLoader.Builder(context,  Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(nativeAppInstallAd, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The asset views must be registered before their text and images are set, and setNativeAd
     * comes last to bind the ad to the filled view. The large image is set only when the ad has at
     * least one image.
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_filter_applay, this);
        // context is assigned before the ad load, which depends on it; any exception from the
        // online check or the ad load is caught so the picker still opens.
        context = getContext();
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            if (Utils.userOnlineOrNot(context)) {
                AppInstallAdSmall();
            }
        } catch (Exception e) {
            String abc = ""+e.getMessage();
        }
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        imageViewTransparent = (ImageView) findViewById(R.id.image_filter_srtange);
        subPanelView = (LinearLayout) findViewById(R.id.toolbar_subpanel);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        toolNameView = (TextView) findViewById(R.id.tool_name);
        sizeCenterView = findViewById(R.id.size_center);
        filterRotate = findViewById(R.id.filter_rotate);
        filterFlipVertical = findViewById(R.id.filter_flip_vertical);
        filterFlipHorizontal = findViewById(R.id.filter_flip_horizontal);
        filterRotateLayout = findViewById(R.id.filter_rotate_layout);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        scrollerLayout = findViewById(R.id.scrollerID);
        ImageView cacheGlView = (ImageView) findViewById(R.id.cache_gl_view);

        filterRotate.setOnClickListener(this);
        filterFlipVertical.setOnClickListener(this);
        filterFlipHorizontal.setOnClickListener(this);
        percentScroller.setListener(this);
        // The slider counts from zero in 10 steps; the strength row stays hidden until showFilter
        // picks a filter that has effects.
        percentScroller.setFromZero(true);
        percentScroller.setCountItems(10);

        scrollerLayout.setVisibility(INVISIBLE);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        // CENTER_INSIDE keeps the whole photo visible and matches the aspect-fit sizes computed in
        // measureChildWithMargins.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        // The apply path runs through this object, and its applyWithoutCache override hands off to
        // onApplayOld, which does the real work.
        cachedGlApply = new CachedGlApply(gpuImage, glSurfaceView, cacheGlView, true) {
            @Override
            public void applyWithoutCache() {
                PhotoFilterApplayViewFragment.this.onApplayOld();
            }
        };


        // Covers only the children the layout inflates into the subpanel; strip entries added
        // later by showPack get their own listeners.
        for (int i = 0; i < subPanelView.getChildCount(); i++) {
            subPanelView.getChildAt(i).setOnClickListener(this);
        }

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));

        // Resets the preview to a plain filter and clears the strip highlight, leaving lastFilter
        // unchanged.
        glSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
                clearFiltersBorders();
            }
        });

        gestureDetector = new GestureDetector(getContext(), gestureListener);

        gestureDetector.setIsLongpressEnabled(true);
        // Every event goes to the long-press detector first. When the finger lifts, a preview
        // showing a non-group filter, such as the plain one a long press installs, is switched
        // back to lastFilter. Flings go to the gesture detector, and returning true keeps the
        // whole gesture on this view.
        glSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                longClickListener.onTouch(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (!(gpuImage.getFilter() instanceof GPUImageFilterGroup)) {
                        applayFilter(lastFilter);
                    }
                }
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        filterRotateLayout.setVisibility(GONE);

        // The purchase helper is created here and destroyed in onCancel, so its lifetime matches
        // the overlay's.
        buyHelper = new BuyHelperImpl((PhotoEditActivity) getContext());
        buyHelper.onCreate();
    }

    /*package*/ class BuyHelperImpl extends PhotoBuyHelper {
        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailedToQueryInventory(IabResult result) {

        }

        @Override
        public void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);
            String skuName = pack.getSystemName();

            if (!TextUtils.isEmpty(skuName)) {
                SkuDetails skuDetails = inventory.getSkuDetails(skuName);
                Purchase purchase1 = inventory.getPurchase(skuName);

                if (skuDetails != null) {
                    pack.setPrice(skuDetails.getPrice());
                    pack.setPriceValue(skuDetails.getPriceDouble());
                    pack.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                }

                if (purchase1 != null && !pack.isFree() && buyHelper.verifyDeveloperPayload(purchase1)) {
                    pack.setFree(true);
                    pack.setTryPack(false);
                    pack.setForShare(false);
                    new SettingsApp(PhotoFilterApplayViewFragment.this.activity).updateFilterPack(pack);
                    PhotoFilterApplayViewFragment.this.activity.sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
                }
            }
        }
    }
    /**
     * Runs on a plain worker thread started by onApplayOld. It applies lastFilter at the current
     * slider percent to the full-size activity bitmap. A null or recycled result, or any throwable
     * including out-of-memory, posts the failure runnable. On success the action goes into history
     * on the worker thread, and the main thread then swaps in the bitmap, hides the waiter,
     * finishes the cache step and closes.
     */
    class ApplyFilterRunnable implements Runnable {
        @Override
        public void run() {
            try {
                final PhotoFilterAction action = new PhotoFilterAction(lastFilter, (float) percentScroller.getPercent(), getContext());
                final Bitmap result = action.apply(activity.getBitmap());
                if (result == null || result.isRecycled()) {
                    new Handler(Looper.getMainLooper()).post(new ApplyFailedRunnable());
                    return;
                }
                activity.getHistory().addAction(action);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !result.isRecycled()) {
                            activity.setBitmap(result);
                            activity.hideWater();
                            onApplayFinished();
                            close();
                        }
                    }
                });
            } catch (Throwable ignored) {
                new Handler(Looper.getMainLooper()).post(new ApplyFailedRunnable());
            }
        }
        /**
         * Turns clicks back on so the user can retry, hides the waiter, finishes the cache step,
         * then clears the image and SVG caches and asks for a GC to recover memory after a failed
         * apply.
         */
        class ApplyFailedRunnable implements Runnable {
            @Override
            public void run() {
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                ImageCache.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();
                System.gc();
            }
        }
    }
    private void onApplayFinished() {
        cachedGlApply.onApplyFinished();
    }

    /**
     * Entry point for the apply button: CachedGlApply calls back into onApplayOld through the
     * override set up in init.
     */
    protected void onApplay() {
        cachedGlApply.onApplay();
    }

    /**
     * Clicks are turned off before the worker starts, so a second tap can't launch a second apply;
     * ApplyFilterRunnable or its failure path turns them back on or closes the view. pack must be
     * non-null here.
     */
    protected void onApplayOld() {
        boolean subscriptionPurchased = new PhotoSubscriptionManagerHelper(new SettingsApp(getContext())).isSubscriptionPurchased();

        isClickable = false;
        String title = "android.camly.ui.edit.filters." + pack.getName() + ".Apply";

        activity.showWater();

        new Thread(new ApplyFilterRunnable()).start();
    }

    /**
     * Runs only once per overlay, since isCloseInProcess is set and never cleared in this class.
     * It builds a one-off CachedGlApply with the waiter suppressed, whose applyWithoutCache closes
     * the overlay and then finishes the cache step.
     */
    private void closeSmooth() {
        if (!isCloseInProcess) {
            isCloseInProcess = true;
            isClickable = false;
            new CachedGlApply(gpuImage, glSurfaceView, (ImageView) findViewById(R.id.cache_gl_view), false) {
                @Override
                public void applyWithoutCache() {
                    PhotoFilterApplayViewFragment.this.close();
                    onApplyFinished();
                }
                @Override
                public void showWaiter() {
                }
            }.onApplay();

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When the bounds change, the activity bitmap is reloaded so GPUImage fits it to the new
        // surface size; this needs activity, which show() sets before adding the view.
        if (changed) {
            gpuImage.setImage(activity.getBitmap());
        }
    }

    /**
     * Resets the filter's rotation and shows the rotate and flip row only for rotatable filters.
     * It highlights only this entry and resets strength to 100% only when a different filter
     * object is picked, so tapping the current entry again keeps the slider. The "original" entry
     * makes a new Filter on each tap, so it always resets. The strength row appears only for
     * filters with effects.
     */
    protected void showFilter(Filter filter, View v) {
        filter.setDefaultRotation();
        filterRotateLayout.setVisibility(filter.isRotatable() ? View.VISIBLE : View.GONE);

        clearFiltersBorders();
        v.findViewById(R.id.imageView).setBackgroundColor(Color.parseColor("#34b5d0"));
        v.setSelected(true);
        if (lastFilter != filter) {
            percentScroller.setPercent(1.0);
            onPercentChanged(1.0);
        }
        applayFilter(filter);
        scrollPanel(v);
        if (filter.getEffects() != null && filter.getEffects().size() > 0) {
            scrollerLayout.setVisibility(VISIBLE);
        } else {
            scrollerLayout.setVisibility(INVISIBLE);
        }

    }

    /**
     * Adds the first strip entry, 54dp wide with 3dp side margins, showing the unfiltered
     * thumbnail. lastFilter starts as a plain Filter and this entry starts selected, giving fling
     * navigation a starting point.
     */
    private void addFilterOriginal(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.view_edit_filter_pack_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(R.string.edit_filters_filter_original);
        int sizePx = (int) Utils.dpToPx(54, activity);
        int margin = (int) Utils.dpToPx(3, activity);
        imageView.setImageBitmap(smallBitmap);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(sizePx, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;
        parms.leftMargin = margin;
        parms.rightMargin = margin;
        filtersPanelLayout.addView(view, parms);
        lastFilter = new Filter();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter(new Filter(), v);
            }
        });
        view.setOnTouchListener(hoverListener);

        view.setSelected(true);
    }

    /**
     * Called from onCancel's delayed runnable to release each entry's thumbnail once the view is
     * gone.
     */
    private void clearFiltersBitmaps() {
        int size = filtersPanelLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            Utils.resycleView((ImageView) filtersPanelLayout.getChildAt(i).findViewById(R.id.imageView));
        }
    }

    /**
     * Clears the highlight colour and selected state from every entry, so at most one entry is
     * selected after showFilter.
     */
    private void clearFiltersBorders() {
        int size = filtersPanelLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = filtersPanelLayout.getChildAt(i);
            view.findViewById(R.id.imageView).setBackgroundColor(Color.TRANSPARENT);
            view.setSelected(false);
        }
    }

    /**
     * Teardown is skipped while the view is detached, but the activity state is still restored.
     * surfaceViewThumbs exists only under the same Galaxy Y check used in showPack. Thumbnail
     * release and the thread quit are posted 1 ms later on the current thread's looper, so they
     * run after the removal.
     */
    private void onCancel() {
        isCanceled = true;
        isClickable = false;
        if (getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            imageViewTransparent.setImageDrawable(null);
            glSurfaceView.setVisibility(GONE);
            sizeCenterView.setVisibility(View.GONE);
            if (GPUImage.needsGalaxyYHack()) {
                surfaceViewThumbs.setVisibility(GONE);
            }
            ((ViewGroup) getParent()).removeView(this);
        }

        activity.setBackAndShareVisibility(VISIBLE);
        activity.hideWater();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearFiltersBitmaps();
                threadAsynch.quit();
            }
        }, 1);
        buyHelper.onDestroy();
    }

    /**
     * Consumes every touch the children don't handle, so nothing reaches the editor views beneath
     * the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Keeps a neighbour of the tapped entry visible, trying the previous one, then the next, then
     * the entry itself. Example with scrollX=300 and width 600: a previous entry at left 250
     * scrolls to 250; failing that, a next entry ending at 950 > 900 scrolls to 350. The entry's
     * parent must be a LinearLayout inside a HorizontalScrollView.
     */
    private void scrollPanel(View v) {
        LinearLayout linearLayout = (LinearLayout) v.getParent();
        HorizontalScrollView horizontalScroll = (HorizontalScrollView) linearLayout.getParent();
        int childIndex = linearLayout.indexOfChild(v);

        View childNext = childIndex + 1 < linearLayout.getChildCount() ? linearLayout.getChildAt(childIndex + 1) : null;
        View childPrev = childIndex - 1 >= 0 ? linearLayout.getChildAt(childIndex - 1) : null;

        if (childPrev != null && childPrev.getLeft() < horizontalScroll.getScrollX()) {
            horizontalScroll.smoothScrollTo(childPrev.getLeft(), horizontalScroll.getScrollY());
        } else if (childNext != null && (childNext.getLeft() + childNext.getWidth() > horizontalScroll.getScrollX() + horizontalScroll.getWidth())) {
            horizontalScroll.smoothScrollTo(childNext.getLeft() + childNext.getWidth() - horizontalScroll.getWidth(), horizontalScroll.getScrollY());
        } else if (v.getLeft() < horizontalScroll.getScrollX()) {
            horizontalScroll.smoothScrollTo(v.getLeft(), horizontalScroll.getScrollY());
        } else if (v != null && (v.getLeft() + v.getWidth() > horizontalScroll.getScrollX() + horizontalScroll.getWidth())) {
            horizontalScroll.smoothScrollTo(v.getLeft() + v.getWidth() - horizontalScroll.getWidth(), horizontalScroll.getScrollY());
        }
    }

    /**
     * Inflates the strip into subPanelView, adds "original", then starts the single "gpu"
     * HandlerThread. Under the Galaxy Y hack, a 54dp GLSurfaceView is measured, laid out and
     * attached under size_center to host thumbnail rendering. One preview GPUImage on smallBitmap
     * is shared by every thumbnail task.
     */
    private void showPack(final Pack pack) {

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);

        filtersPanel = layoutInflater.inflate(R.layout.view_edit_filter_pack_items, subPanelView);
        filtersPanelLayout = (LinearLayout) filtersPanel.findViewById(R.id.filtersLayout);
        addFilterOriginal(layoutInflater);

        threadAsynch = new HandlerThread("gpu");
        threadAsynch.start();
        Handler handler = new Handler(threadAsynch.getLooper());

        int sizePx = (int) Utils.dpToPx(54, activity);
        if (GPUImage.needsGalaxyYHack()) {
            int sizeSpecs = MeasureSpec.makeMeasureSpec(sizePx, MeasureSpec.EXACTLY);
            surfaceViewThumbs = new GLSurfaceView(activity);
            surfaceViewThumbs.measure(sizeSpecs, sizeSpecs);
            surfaceViewThumbs.layout(0, 0, sizePx, sizePx);
            ((ViewGroup) findViewById(R.id.size_center)).addView(surfaceViewThumbs, new LayoutParams(sizePx, sizePx));
        }


        final PhotoFilterApplayer photoFilterApplayer = new PhotoFilterApplayer();
        final GPUImage gpuImagePreview = new GPUImage(getContext());
        gpuImagePreview.setImage(smallBitmap);
        if (GPUImage.needsGalaxyYHack()) {
            gpuImagePreview.setGLSurfaceView(surfaceViewThumbs);
        }
        // Each filter gets an entry showing the plain thumbnail as a placeholder, the shared hover
        // listener and a click listener bound to that filter.
        for (final Filter filter : pack.getFilters()) {
            View view = layoutInflater.inflate(R.layout.view_edit_filter_pack_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(filter.getName());
            int margin = (int) Utils.dpToPx(3, activity);
            imageView.setImageBitmap(smallBitmap);


            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(sizePx, ViewGroup.LayoutParams.WRAP_CONTENT);
            parms.gravity = Gravity.CENTER;
            parms.leftMargin = margin;
            parms.rightMargin = margin;
            filtersPanelLayout.addView(view, parms);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilter(filter, v);
                }
            });

            view.setOnTouchListener(hoverListener);

            // render the filter preview thumbnail off the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (smallBitmap == null || smallBitmap.isRecycled()) {
                        return;
                    }
                    try {
                        photoFilterApplayer.applayFilter(filter, gpuImagePreview, activity);
                        final Bitmap bitmapWithFilterApplied = gpuImagePreview.getBitmapWithFilterApplied();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmapWithFilterApplied);
                            }
                        });
                    } catch (Throwable ignored) {
                    }

                }
            });


        }
    }
}
