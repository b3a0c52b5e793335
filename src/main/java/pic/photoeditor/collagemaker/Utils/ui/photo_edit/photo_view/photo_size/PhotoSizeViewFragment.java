/*
 * Lets the user fit the edited photo into a square canvas, pick a background (solid color, blurred
 * image or texture) or a frame, and bake the result into the activity's bitmap. show() attaches
 * the panel to the activity's center view, sets up the purchase helper and the header button, and
 * starts in color mode. Switcher clicks go through onClick to the switchTo* methods, which choose
 * the visible sub-panel. Blur mode takes a downscaled copy of the photo or a gallery pick and
 * hands it to setBlurBg on the main thread, and setBitmapBlur queues blur jobs on executor that
 * post the result back as sizeView's background. A successful apply and a cancel both end in
 * onCancel, which detaches the view and frees bitmaps and RenderScript objects; bitmapForBlur and
 * the RenderScript allocations are shared with the executor thread and guarded by synchronizing on
 * this object.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import imageloader.DisplayOptions;
import imageloader.FailReason;
import imageloader.ImageLoader;
import imageloader.ImageSize;
import imageloader.SimpleImageLoadingListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBaseAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCustomSeekBar;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoColorPaletteDialog;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundFactory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoFrameFactory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoFrameItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;

/**
 * A FrameLayout, not a Fragment, that takes its own view clicks, seek bar events, bitmap-load
 * callbacks and frame-adapter clicks.
 */
public class PhotoSizeViewFragment extends FrameLayout
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PhotoIBitmapLoadListener,
		PhotoFramesAdapter.ClickListener {

	public static final String TAG = "SizeViewFragment";
	/**
	 * Length in milliseconds of AnimationSize.
	 */
	private static final int ANIMATION_DURATION = 125;
	/**
	 * Sent with the gallery pick intent and matched in ImagePickResultListener, so results for
	 * other requests are ignored.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1964;
	/**
	 * Target box for blur sources: BlurSourceLoader scales the photo against it, and
	 * onBlurUrlSelected decodes gallery images at this size.
	 */
	private static final RectF blurImageSize = new RectF(0, 0, 1000, 1000);
	public static final double MAX_BLUR = 20d;
	public static final int MIN_BLUR = 0;
	private PhotoEditActivity activity;
	private ImageView headerAytoLayoutView;
	private PhotoImageViewTouchScaledSquare sizeView;
	private View sizeCenterView;
	private LinearLayout subPanelView;
	private HorizontalScrollView subPanelScroller;
	private View toolbarView;

	private View cancelView;
	private View applayView;
	private FrameLayout relative_banner_ad;
	private AdView adview_google;
	Context context;
	private RecyclerView subPanelFrames;
	private List<PhotoBackgroundItem> packs;

	private View colorEditorLayout;
	private View colorPin;
	private ImageView colorEditorButton;
	private ImageView colorEditorPalette;

	private View blurEditorLayout;
	private PhotoCustomSeekBar blurEditorSeekBar;
	private ImageView blurEditorGallery;

	private ImageView switcherBlur;
	private ImageView switcherColor;
	private ImageView switcherTexture;
	private ImageView switcherFrame;

	private View waiterBlur;
	private View waiter;
	/**
	 * Runs blur jobs off the main thread. init starts it, onCancel stops it, and setBitmapBlur
	 * starts it again when needed.
	 */
	private PhotoExecutorCustom executor = new PhotoExecutorCustom();
	/**
	 * One shared single-thread pool handed to every texture tile, so tile loading runs one task at
	 * a time.
	 */
	public ExecutorService executorService = Executors.newSingleThreadExecutor();
	private PhotoBackgroundItem currentBackgroundItem;
	private PhotoFrameItem currentFrameItem;
	/**
	 * Gates onClick. It is cleared while applying or closing and while AnimationSizeEnd runs, so
	 * repeated taps do nothing.
	 */
	private boolean isClickable = true;

	private BuyHeplerImpl buyHelper;
	private int statusbarHeight;
	private PhotoFramesAdapter framesAdapter;
	private Purchase purchase;
	private String systemName;
	/**
	 * The last queued blur job. It is passed to removeRunnable before a new job is queued, so the
	 * executor holds at most one of these jobs.
	 */
	private Runnable blurRunnable;
	/**
	 * RenderScript context, blur intrinsic and the in/out allocations built by setBlurBg for the
	 * current blur source. If theIntrinsic or tmpOut is null, blurring falls back to PhotoBlur.
	 */
	private RenderScript rs;
	private ScriptIntrinsicBlur theIntrinsic;
	private Allocation tmpIn;
	private Allocation tmpOut;
	private Bitmap bitmapForBlur;
	private Bitmap outputBitmap;
	/**
	 * Same object as bitmapForBlur after setBlurBg; tmpIn reads from it.
	 */
	private Bitmap inputBitmap;
	/**
	 * URI of a gallery image used as the blur source, or null when the blur source is the photo
	 * itself. It is passed into each PhotoSizedBitmapDrawable.
	 */
	private String blurImageUri = null;
	private PhotoEditActivity.OnActivityResultListener onImagePickListener = new ImagePickResultListener();
	/**
	 * Current solid background color, opaque white at first. It is applied again on return to
	 * color mode and used as the fallback when a texture fails.
	 */
	private int colorBg = 0xffffffff;
	/**
	 * Set to a mode-specific name on each switch; onApplay only checks that it is non-empty.
	 */
	private String currentScreenName = "android.camly.ui.edit.NoCrop.Colors";
	private View.OnTouchListener colorTouchListener = new ColorPickTouchListener();
	private PhotoBackgroundFactory backgroundFactory;
	private DisplayOptions displayOptions;

	public PhotoSizeViewFragment(Context context) {
		super(context);
		// The three constructors are identical: display options that cache in memory and on disk
		// and honor EXIF orientation, then init(). onBlurUrlSelected later replaces these options.
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = true;
		builder.considerExif = true;
		displayOptions = builder.build();
		init();
	}

	public PhotoSizeViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = true;
		builder.considerExif = true;
		displayOptions = builder.build();
		init();
	}

	public PhotoSizeViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = true;
		builder.considerExif = true;
		displayOptions = builder.build();
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_BACK:
			close();
			return true;
		}
		return false;
	}

	public String getBlurImageUri() {
		return blurImageUri;
	}

	@Override
	public void onBitmapLoadedComplete() {
		setBitmap(activity.getBitmap());
		hideWaiter();
	}

	/**
	 * Each check is a separate if on identity, so one click runs at most the branch for its own
	 * view. Nothing runs while isClickable is false.
	 */
	public void onClick(View v) {
		if (!isClickable) {
			return;
		}
		if (applayView == v) {
			onApplay();
		}
		if (cancelView == v) {
			close();
		}
		if (headerAytoLayoutView == v) {
			sizeView.restoreScale();
		}
		if (blurEditorGallery == v) {
			choiceImage();
		}
		if (colorEditorButton == v) {
			PhotoColorPaletteDialog dialog = new PhotoColorPaletteDialog(getContext()) {

				@Override
				public void updateColor(int color) {
					// The color dialog's result is normalized: black and the two other listed
					// values become white before being stored in colorBg.
					if (color == 0 || color == android.graphics.Color.BLACK
							|| color == 16777215) {
						color = android.graphics.Color.WHITE;
					}
					colorBg = color;
					sizeView.setBackgroundColor(PhotoSizeViewFragment.this.colorBg);
				}
			};
			dialog.setColor(colorBg);
			dialog.show();
		}
		// Texture tiles: the current background's bitmap or texture drawable is recycled before
		// the new texture is set, so the old pixels are released right away.
		if (v instanceof PhotoTextureView) {
			if (sizeView.getBackground() instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) sizeView
						.getBackground();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			if (sizeView.getBackground() instanceof PhotoTextureDrawable) {
				((PhotoTextureDrawable) sizeView.getBackground()).recycle();
			}
			// If building the texture throws, the tag assignment after it never runs. The
			// background falls back to colorBg and currentBackgroundItem keeps its previous value.
			try {
				sizeView.setBackgroundDrawable(
						((PhotoTextureView) v).getDrawableTexture(this.sizeView));
				currentBackgroundItem = (PhotoBackgroundItem) v.getTag();
			} catch (Throwable th2) {
				th2.printStackTrace();
				sizeView.setBackgroundColor(colorBg);
			}
			// Only a paid item with a current or old SKU is checked. If either SKU is purchased,
			// the item is marked free so onApplay no longer treats it as locked.
			if (!(currentBackgroundItem == null
					|| (TextUtils.isEmpty(currentBackgroundItem.getSku())
					&& TextUtils.isEmpty(currentBackgroundItem.getSkuOld()))
					|| currentBackgroundItem.isFree())) {
				PhotoPurchaseManager manager = new PhotoPurchaseManager(activity);
				boolean isFree = manager.isPurchased(currentBackgroundItem.getSku());
				boolean isOldFree = manager.isPurchased(currentBackgroundItem.getSkuOld());
				if (isFree || isOldFree) {
					currentBackgroundItem.setFree(true);
				}
			}
			setCurrentBackgroundGroup(currentBackgroundItem);
		}
		// Each mode switch also records the screen name for that mode.
		if (v == switcherBlur) {
			switchToBlur();
			currentScreenName = "android.camly.ui.edit.NoCrop.PhotoBlur";
		}
		if (v == switcherColor) {
			switchToColor();
			currentScreenName = "android.camly.ui.edit.NoCrop.Colors";
		}
		if (v == switcherTexture) {
			switchToTexture();
			currentScreenName = "android.camly.ui.edit.NoCrop.Textures";
		}
		if (v == switcherFrame) {
			switchToFrames();
			currentScreenName = "android.camly.ui.edit.NoCrop.Frames";
		}
	}

	/**
	 * Called by PhotoFramesAdapter. The frame is shown on sizeView before any purchase check, so
	 * locked frames can be previewed; onApplay blocks them later. A null item is passed to
	 * setFrame unchanged.
	 */
	public void onClick(PhotoFrameItem item) {
		sizeView.setFrame(item);
		currentFrameItem = item;
		if (!(currentFrameItem == null || currentFrameItem.isFree()
				|| TextUtils.isEmpty(currentFrameItem.getSku()))) {
			PhotoPurchaseManager manager = new PhotoPurchaseManager(activity);
			boolean isFree = manager.isPurchased(currentFrameItem.getSku());
			if (isFree) {
				currentFrameItem.setIsFree(true);
			}
		}
		setCurrentFrameItem(currentFrameItem);
		if (currentFrameItem == null) {
			return;
		}
	}

	/**
	 * Marks packs as free when their old SKU is purchased, then forces every texture tile to
	 * redraw and re-layout so tiles reflect the new state. Runs from init, where activity is still
	 * null, so it uses the view's own context, and again after inventory arrives.
	 */
	public void updatePurchases() {
		new SettingsApp(getContext());
		PhotoPurchaseManager manager = new PhotoPurchaseManager(getContext());
		int i = 0;

		for (PhotoBackgroundItem pack : packs) {
			String sku = pack.getSkuOld();
			if (!TextUtils.isEmpty(sku)) {
				boolean isOld = manager.isPurchased(sku);
				if (isOld) {
					pack.setFree(true);
				}
			}
		}
		// Invalidating each child as well as the container makes every tile redraw, not just the
		// scroll area.
		int childcount = subPanelView.getChildCount();
		for (i = 0; i < childcount; i++) {
			subPanelView.getChildAt(i).invalidate();
			subPanelView.getChildAt(i).requestLayout();
		}
		subPanelView.invalidate();
		subPanelScroller.invalidate();
		subPanelView.requestLayout();
		subPanelScroller.requestLayout();
		setCurrentBackgroundGroup(currentBackgroundItem);
		updatePurchasesFrame();
	}

	/**
	 * Does nothing until framesAdapter exists. When init first calls updatePurchases, the adapter
	 * is not yet created, so only the inventory callback reaches the notify step.
	 */
	private void updatePurchasesFrame() {
		if (framesAdapter != null) {
			List<PhotoFrameItem> frames = framesAdapter.getItems();
			new SettingsApp(getContext());
			new PhotoPurchaseManager(getContext());

			for (PhotoFrameItem item : frames) {
			}
			setCurrentFrameItem(currentFrameItem);
			framesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Free packs come first. Collections.sort is stable, so free and paid packs each keep their
	 * factory order.
	 */
	private void sortPurchasesByFree() {
		Collections.sort(packs, new PacksComparator());
	}

	/**
	 * A locked texture chosen earlier is dropped when moving to frames, and the background resets
	 * to -1, the same opaque white as colorBg's initial 0xffffffff.
	 */
	private void switchToFrames() {
		if (currentBackgroundItem != null && !currentBackgroundItem.isFree()) {
			currentBackgroundItem = null;
			sizeView.setBackgroundColor(-1);
		}
		waiterBlur.setVisibility(View.GONE);
		switcherBlur.setSelected(false);
		switcherColor.setSelected(false);
		switcherTexture.setSelected(false);
		switcherFrame.setSelected(true);
		colorEditorLayout.setVisibility(View.GONE);
		blurEditorLayout.setVisibility(View.GONE);
		subPanelFrames.setVisibility(View.VISIBLE);
	}

	/**
	 * waiterBlur's visibility doubles as the "blur already active" flag: while it is visible, more
	 * taps do not start another loader thread. The loader applies its result only if blur is still
	 * selected when it finishes.
	 */
	private void switchToBlur() {
		currentBackgroundItem = null;
		switcherBlur.setSelected(true);
		switcherColor.setSelected(false);
		switcherTexture.setSelected(false);
		switcherFrame.setSelected(false);
		if (waiterBlur.getVisibility() != View.VISIBLE) {
			waiterBlur.setVisibility(View.VISIBLE);
			subPanelFrames.setVisibility(View.GONE);
			if (blurEditorLayout != null) {
				blurEditorLayout.setVisibility(View.VISIBLE);
				new Thread(new BlurSourceLoader()).start();
			}
			if (colorEditorLayout != null) {
				colorEditorLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts colorBg back on sizeView, so returning from blur or texture mode restores the last
	 * chosen color.
	 */
	private void switchToColor() {
		waiterBlur.setVisibility(View.GONE);
		currentBackgroundItem = null;
		switcherBlur.setSelected(false);
		switcherColor.setSelected(true);
		switcherTexture.setSelected(false);
		switcherFrame.setSelected(false);
		subPanelFrames.setVisibility(View.GONE);
		if (colorEditorLayout != null) {
			colorEditorLayout.setVisibility(View.VISIBLE);
			sizeView.setBackgroundColor(colorBg);
		}
		if (blurEditorLayout != null) {
			blurEditorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the color and blur switches, this keeps currentBackgroundItem, so a texture picked
	 * earlier stays selected.
	 */
	private void switchToTexture() {
		waiterBlur.setVisibility(View.GONE);
		switcherBlur.setSelected(false);
		switcherColor.setSelected(false);
		switcherTexture.setSelected(true);
		switcherFrame.setSelected(false);
		setCurrentBackgroundGroup(currentBackgroundItem);
		colorEditorLayout.setVisibility(View.GONE);
		blurEditorLayout.setVisibility(View.GONE);
		subPanelFrames.setVisibility(View.GONE);
	}

	/**
	 * Maps progress to a power from 0 to 1. For example, 50 of a max of 100 gives 0.5, a blur
	 * radius of 12.5. Only user changes act here, but setBlurBg calls this itself with fromUser
	 * true.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && bitmapForBlur != null) {
			setBitmapBlur((((double) progress) * 1) / ((double) seekBar.getMax()), 0);
		}
	}

	/**
	 * onApplay routes here instead of applying when the chosen background or frame is locked, so
	 * nothing is baked in that case.
	 */
	public void onShopNotifyClick() {
		if (currentFrameItem == null) {
			return;
		}

	}

	public void onStartTrackingTouch(SeekBar arg0) {
	}

	/**
	 * Queues the final slider value when the drag ends.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (bitmapForBlur != null) {
			setBitmapBlur((((double) seekBar.getProgress()) * 1) / ((double) seekBar
					.getMax()), 0);
		}
	}

	public void setActivity(PhotoEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * Resets sizeView to its initial scale whenever a new bitmap is shown.
	 */
	public void setBitmap(Bitmap bitmap) {
		sizeView.setImageBitmap(bitmap);
		sizeView.restoreScaleInit();
	}

	/**
	 * activity must be set first because later steps use it. Focus is requested so
	 * dispatchKeyEvent receives back presses. Texture tiles are built 250 ms later by
	 * ShowBackgroundsTask. packs must be non-empty for get(0).
	 */
	public void show(PhotoEditActivity activity) {
		setActivity(activity);
		setBitmap(activity.getBitmap());
		activity.getCenterView().addView(this);
		activity.setBackAndShareVisibility(View.GONE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		new Handler(Looper.getMainLooper()).postDelayed(new ShowBackgroundsTask(), 250);
		currentBackgroundItem = packs.get(0);
		switchToColor();
		buyHelper = new BuyHeplerImpl(activity);
		buyHelper.onCreate();
		requestInventory();
		initHeaderAutoLayoutButton(activity);
		if (activity.getBitmap() == null) {
			showWaiter();
		}
		// Receives the gallery pick result; onCancel unregisters it.
		activity.addOnActivityResult(onImagePickListener);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Consumes every touch so touches do not fall through to views under this panel in the center
	 * view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void animateScaleDown() {
		isClickable = false;
		sizeView.startAnimation(new AnimationSizeEnd());
	}

	/**
	 * Opens an image picker. If no app can handle the intent, the throw is caught and a toast is
	 * shown. The chosen image comes back through ImagePickResultListener.
	 */
	private void choiceImage() {
		try {
			Intent intent = new Intent("android.intent.action.PICK");
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		} catch (Throwable th) {
			th.printStackTrace();
			Toast.makeText(activity, R.string.home_gallery_not_found, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The back key, the cancel button and a successful apply all close through here.
	 */
	private void close() {
		onCancel();
	}

	/**
	 * Each texture tile is a 45dp square with zero margins, placed left and vertically centered. A
	 * new params object is made for each tile.
	 */
	private LinearLayout.LayoutParams getBackgroundItemLayoutParams() {
		int height = (int) Utils.dpToPx(45.0f, getContext());
		int margin = (int) Utils.dpToPx(0.0f, getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height,
				(int) Utils.dpToPx(45.0f, getContext()));
		params.topMargin = margin;
		params.bottomMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		return params;
	}

	private void hideWaiter() {
		waiter.setVisibility(View.GONE);
	}

	/**
	 * Loads one native app-install ad and puts it in relative_banner_ad, replacing what was there.
	 * Load failures are ignored. init calls it only when the device is online.
	 */
	public void AppInstallAdSmall() {
		AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater
						.from(getContext()).inflate(
								R.layout.item_download_small_banner,
								null);
				populateAppInstallAdView(appInstallAd, adView);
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

	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
	                                      NativeAppInstallAdView adView) {
		// Asset views are registered by id before being filled, and setNativeAd is called last,
		// after every asset view is bound.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setImageView(adView.findViewById(R.id.appinstall_image));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView())
				.setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView())
				.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
		List<NativeAd.Image> images = nativeAppInstallAd.getImages();
		// The large image is set only when the ad supplies at least one image, and only the first
		// is used.
		if (images.size() > 0) {
			((ImageView) adView.getImageView())
					.setImageDrawable(images.get(0).getDrawable());
		}
		adView.setNativeAd(nativeAppInstallAd);
	}

	private void init() {
		// The layout is inflated into this view itself, so the findViewById calls below search its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_size, this);
		context = getContext();
		relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
		try {
			// Ad setup errors are caught so they cannot stop the panel from building.
			if (Utils.userOnlineOrNot(context)) {
				AppInstallAdSmall();
			}

		} catch (Exception e) {
			StringBuilder append = new StringBuilder().append(e.getMessage());
		}

		waiterBlur = findViewById(R.id.waiterBlur);
		colorPin = findViewById(R.id.pin);
		sizeView = (PhotoImageViewTouchScaledSquare) findViewById(R.id.sizeView);
		sizeCenterView = findViewById(R.id.size_center);
		subPanelView = (LinearLayout) findViewById(R.id.toolbar_subpanel);
		subPanelScroller = (HorizontalScrollView) findViewById(R.id.toolbar_subpanel_color_layer);
		subPanelFrames = (RecyclerView) findViewById(R.id.toolbar_subpanel_frames);
		blurEditorLayout = findViewById(R.id.blurEditorLayout);
		blurEditorGallery = (ImageView) findViewById(R.id.blurEditorLayout_gallery);
		blurEditorSeekBar = (PhotoCustomSeekBar) findViewById(R.id.blurEditorLayout_seekBar);
		colorEditorLayout = findViewById(R.id.colorEditorLayout);
		colorEditorButton = (ImageView) findViewById(R.id.colorEditorLayout_button);
		colorEditorPalette = (ImageView) findViewById(R.id.colorEditorLayout_palette);
		switcherColor = (ImageView) findViewById(R.id.switcher_colors);
		switcherBlur = (ImageView) findViewById(R.id.switcher_blur);
		switcherTexture = (ImageView) findViewById(R.id.switcher_texture);
		switcherFrame = (ImageView) findViewById(R.id.switcher_frame);
		waiter = findViewById(R.id.size_center_waiter);
		toolbarView = findViewById(R.id.toolbar);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		blurEditorGallery.setOnClickListener(this);
		blurEditorLayout.setOnTouchListener(new SimpleOnTouchListener(true));
		colorEditorButton.setOnClickListener(this);
		switcherColor.setOnClickListener(this);
		switcherBlur.setOnClickListener(this);
		switcherTexture.setOnClickListener(this);
		switcherFrame.setOnClickListener(this);
		// The palette strip picks colors by touch position, not by click.
		colorEditorPalette.setOnTouchListener(colorTouchListener);
		colorEditorLayout.setOnTouchListener(new SimpleOnTouchListener(true));
		blurEditorSeekBar.setOnSeekBarChangeListener(this);
		toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
		this.backgroundFactory = new PhotoBackgroundFactory();
		packs = backgroundFactory.getBackgrounds();
		// updatePurchases runs before sorting, so packs unlocked by an old SKU sort with the free
		// ones.
		updatePurchases();
		sortPurchasesByFree();
		executor.start();
		statusbarHeight = Utils.getStatusBarHeight(getContext());
		// Frames scroll horizontally in a fixed-size RecyclerView fed by the purchase-aware frame
		// list.
		subPanelFrames.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		subPanelFrames.setItemAnimator(new DefaultItemAnimator());
		subPanelFrames.setHasFixedSize(true);
		framesAdapter = new PhotoFramesAdapter();
		framesAdapter.setItems((new PhotoFrameFactory()).getFramesWithPurchases(getContext()));
		framesAdapter.setClickListener(this);
		subPanelFrames.setAdapter(framesAdapter);
	}

	/**
	 * Adds the auto-layout button to the activity's header. Its click calls
	 * sizeView.restoreScale(), and onCancel removes it.
	 */
	private void initHeaderAutoLayoutButton(PhotoEditActivity activity) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_size_auto_layout,
				activity.getHeaderLayout());
		headerAytoLayoutView = (ImageView) activity.getHeaderLayout()
				.findViewById(R.id.grid_switcher);
		headerAytoLayoutView.setOnClickListener(this);
	}

	/**
	 * A locked background (not free, or share-only) is checked first, then a locked frame; either
	 * one sends the user to onShopNotifyClick instead of applying. Otherwise clicks are disabled
	 * while sizeView's action renders the final bitmap.
	 */
	private void onApplay() {
		if (currentBackgroundItem != null
				&& (currentBackgroundItem.isForShare()
				|| !currentBackgroundItem.isFree())) {
			onShopNotifyClick();
		} else if (currentFrameItem != null
				&& (currentFrameItem.isForShare()
				|| !currentFrameItem.isFree())) {
			onShopNotifyClick();
		} else {
			boolean uplay = !TextUtils.isEmpty(currentScreenName);
			isClickable = false;

			try {
				activity.clearFingerMaskCache();
				PhotoBaseAction action = sizeView.getAction();
				Bitmap bitmap = sizeView.getBitmap();
				bitmap = sizeView.getAction().apply(bitmap);
				StringBuilder append = new StringBuilder().append(bitmap);
				// A null or recycled result turns clicks back on and frees caches, leaving the
				// panel open so the user can try again.
				if (bitmap == null || bitmap.isRecycled()) {
					isClickable = true;
					ImageLoader.getInstance().clearMemoryCache();
					PhotoSvgHash.getInstance().getMap().clear();
					System.gc();
					return;
				}
				// The action is recorded in history before the new bitmap is set on the activity
				// and the panel closes.
				activity.getHistory().addAction(action);
				activity.setBitmap(bitmap);
				close();
			} catch (OutOfMemoryError e) {
				isClickable = true;
				ImageLoader.getInstance().clearMemoryCache();
				PhotoSvgHash.getInstance().getMap().clear();
				System.gc();
			} catch (Throwable th) {
				isClickable = true;
				ImageLoader.getInstance().clearMemoryCache();
				PhotoSvgHash.getInstance().getMap().clear();
				System.gc();
			}
		}
	}

	private void onBlurUrlSelected(String uri, Intent intent) {
		if (!TextUtils.isEmpty(uri)) {
			if (uri.startsWith("/")) {
				uri = "file://" + uri;
			}
			ImageSize targetSize = new ImageSize((int) blurImageSize.width(),
					(int) blurImageSize.height());
			DisplayOptions.Builder builder = new DisplayOptions.Builder();
			builder.cacheInMemory = false;
			builder.cacheOnDisk = false;
			builder.tag = "initialLoadCollage";
			builder.considerExif = true;
			displayOptions = builder.build();
			ImageLoader.getInstance()
					.displayImage(uri, targetSize, displayOptions, new BlurImageLoadListener());
		}
	}

	/**
	 * Clicks are disabled first so nothing runs while the panel is torn down. sizeView's image is
	 * cleared before the view is removed from its parent.
	 */
	private void onCancel() {
		isClickable = false;
		if (getParent() instanceof ViewGroup) {
			sizeView.setImageDrawable(null);
			((ViewGroup) getParent()).removeView(this);
		}
		activity.getHeaderLayout().removeView(headerAytoLayoutView);
		activity.setBackAndShareVisibility(View.VISIBLE);
		activity.removeOnActivityResult(onImagePickListener);
		ImageLoader.getInstance().clearMemoryCache();
		PhotoSvgHash.getInstance().getMap().clear();
		System.gc();
		hideWaiter();
		// The executor is stopped before bitmapForBlur is recycled. The synchronized block waits
		// until any running blur job, which holds the same lock for its whole run, has finished
		// with the bitmap.
		executor.stop();
		synchronized (this) {
			if (!(bitmapForBlur == null || bitmapForBlur.isRecycled())) {
				bitmapForBlur.recycle();
			}
		}
		// Background drawables and texture tile images are recycled so their bitmaps are released
		// right away.
		if (sizeView.getBackground() instanceof PhotoSizedBitmapDrawable) {
			((PhotoSizedBitmapDrawable) sizeView.getBackground()).recycle();
		}
		if (sizeView.getBackground() instanceof PhotoTextureDrawable) {
			((PhotoTextureDrawable) sizeView.getBackground()).recycle();
		}
		if (subPanelView != null) {
			int childCount = subPanelView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = subPanelView.getChildAt(i);
				if (v instanceof ImageView) {
					Utils.resycleView((ImageView) v);
				}
			}
		}
		// The blur output bitmaps and RenderScript objects are freed last. Any failure is only
		// logged so the close still completes.
		try {
			Utils.resycle(outputBitmap);
			Utils.resycle(inputBitmap);
			if (rs != null) {
				rs.destroy();
			}
			if (tmpIn != null) {
				tmpIn.destroy();
			}
			if (tmpOut != null) {
				tmpOut.destroy();
			}
			if (theIntrinsic != null) {
				theIntrinsic.destroy();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void requestInventory() {
		List<String> skus = new ArrayList<String>();
		for (PhotoBackgroundItem item : packs) {
			String sku = item.getSku();
			if (!TextUtils.isEmpty(sku)) {
				skus.add(sku);
			}
			sku = item.getSkuOld();
			if (!TextUtils.isEmpty(sku)) {
				skus.add(sku);
			}
		}
	}

	/**
	 * power is 0 to 1 and becomes a radius of 25 × power; 25 is the largest radius
	 * ScriptIntrinsicBlur accepts. For example, power 0.5 gives 12.5 on the RenderScript path and
	 * (int) 12.5 = 12 with PhotoBlur.
	 */
	private void setBitmapBlur(final double power, int delayMillis) {
		if (executor != null) {
			if (!executor.isStarted()) {
				executor.start();
			}
			executor.removeRunnable(blurRunnable);
			blurRunnable = new Runnable() {
				public void run() {
					// The job holds the fragment's lock for its whole run, so setBlurBg and
					// onCancel cannot swap or recycle bitmapForBlur during it.
					synchronized (PhotoSizeViewFragment.this) {
					while (true) {
						try {
							Bitmap blur;
							// At power 0 no blur runs; an unblurred mutable copy is shown instead.
							if (power <= 0.0d) {
								blur = bitmapForBlur.copy(bitmapForBlur.getConfig(), true);
							} else if (theIntrinsic == null || tmpOut == null) {
								blur = Utils.convertToMutable(
										PhotoBlur.blur(bitmapForBlur, (int) (25.0d * power)));
							} else {
								// The RenderScript path writes into the shared outputBitmap, and
								// that same object becomes the background.
								theIntrinsic.setRadius((float) (power * 25.0d));
								theIntrinsic.forEach(tmpOut);
								tmpOut.copyTo(outputBitmap);
								blur = outputBitmap;
							}
							StringBuilder append = new StringBuilder().append("blur : ").append(power);
							// Views are touched only on the main thread. The drawable's third
							// argument is the radius over the shorter side: a 12.5 radius on a
							// 1000x750 blur gives 12.5 / 750 ≈ 0.0167.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									waiterBlur.setVisibility(8);
									if (blur != null && !blur.isRecycled()) {
										if (sizeView.getBackground() instanceof PhotoSizedBitmapDrawable) {
											sizeView.setBackgroundDrawable(
													new PhotoSizedBitmapDrawable(getResources(), blur,
															(power * 25.0d) /
																	((double) Math.min(
																			blur.getWidth(),
																			blur.getHeight())),
															blurImageUri));
										} else {
											sizeView.setBackgroundDrawable(
													new PhotoSizedBitmapDrawable(getResources(), blur,
															(power * 25.0d) /
																	((double) Math.min(
																			blur.getWidth(),
																			blur.getHeight())),
															blurImageUri));
										}
									}
								}
							});
							return;
						} catch (OutOfMemoryError e) {
							// retry with a half-size source bitmap
							System.gc();
							if (bitmapForBlur != null &&
									bitmapForBlur.getWidth() / 2 > 0 &&
									bitmapForBlur.getHeight() / 2 > 0) {
								Bitmap secondBitmap = Bitmap
										.createScaledBitmap(bitmapForBlur,
												bitmapForBlur.getWidth() / 2,
												bitmapForBlur.getHeight() / 2, true);
								if (secondBitmap != null &&
										!secondBitmap.isRecycled() &&
										secondBitmap != bitmapForBlur &&
										bitmapForBlur != null &&
										!bitmapForBlur.isRecycled()) {
									bitmapForBlur.recycle();
									bitmapForBlur = secondBitmap;
								}
							}
						} catch (Throwable th) {
							th.printStackTrace();
							// Any other failure hides the blur spinner and ends the job without
							// changing the background.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									waiterBlur.setVisibility(8);
								}
							});
							return;
						}
					}
					}
				}
			};
			// Every caller shown passes a delay of 0.
			executor.addRunnable(blurRunnable, delayMillis);
		}
	}

	/**
	 * Installs a new blur source: the old one is recycled, and a fresh output bitmap and
	 * RenderScript objects are built to match the new size. If RenderScript setup fails before
	 * tmpOut is assigned, setBitmapBlur falls back to PhotoBlur.
	 */
	private void setBlurBg(Bitmap blurBitmap) {
		synchronized (this) {
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			if (bitmapForBlur != null) {
				bitmapForBlur.recycle();
			}
			bitmapForBlur = blurBitmap;
			try {
				inputBitmap = bitmapForBlur;
				outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
						inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				try {
					if (tmpIn != null) {
						tmpIn.destroy();
					}
					if (tmpOut != null) {
						tmpOut.destroy();
					}
					if (theIntrinsic != null) {
						theIntrinsic.destroy();
					}
					if (rs != null) {
						rs.destroy();
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}
				// The fields are nulled before being recreated, so a partial failure never leaves
				// allocations sized for the previous bitmap.
				tmpIn = null;
				tmpOut = null;
				theIntrinsic = null;
				rs = null;
				try {
					rs = RenderScript.create(getContext());
					theIntrinsic = ScriptIntrinsicBlur
							.create(rs, Element.U8_4(rs));
					tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
					tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
					theIntrinsic.setInput(tmpIn);
				} catch (Exception e) {
					if (e instanceof RSRuntimeException) {
						PhotoBaseAction.logRsException(getContext(),
								(RSRuntimeException) e);
					}
					e.printStackTrace();
				}
				blurEditorGallery.setImageBitmap(blurBitmap);
				// The slider is moved to the middle and a blur is queued at that value. With a max
				// of 100 that is progress 50, power 0.5 and radius 12.5.
				blurEditorSeekBar.setProgress(blurEditorSeekBar.getMax() / 2);
				onProgressChanged(blurEditorSeekBar, blurEditorSeekBar.getMax() / 2,
						true);
			} catch (RSRuntimeException e) {
				PhotoHandledException.logHandledThrow("RSRuntimeException", e);
				e.printStackTrace();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		}
	}

	private void setCurrentBackgroundGroup(PhotoBackgroundItem item) {
		currentBackgroundItem = item;
	}

	private void setCurrentFrameItem(PhotoFrameItem item) {
		currentFrameItem = item;
	}

	/**
	 * Caches are cleared first, then one PhotoTextureView is built per pack in sorted order. All
	 * tiles share executorService and send clicks to this panel.
	 */
	private void showBackgrounds() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
			PhotoSvgHash.getInstance().getMap().clear();
			System.gc();
			subPanelView.removeAllViews();
			subPanelScroller.scrollTo(0, 0);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (PhotoBackgroundItem item : packs) {
				PhotoTextureView v = (PhotoTextureView) inflater
						.inflate(R.layout.view_edit_size_texture, null);
				v.setExecutorService(executorService);
				v.setBackgroundItem(item);
				v.setOnClickListener(this);
				subPanelView.addView(v, getBackgroundItemLayoutParams());
			}
		} catch (Throwable th) {
			th.printStackTrace();
			ImageLoader.getInstance().getDiskCache().clear();
			PhotoSvgHash.getInstance().getMap().clear();
			System.gc();
		}
	}

	private void showWaiter() {
		waiter.setVisibility(View.VISIBLE);
	}

	class BuyHeplerImpl extends PhotoBuyHelper {
		public BuyHeplerImpl(Activity context) {
			super(context);
		}

		/**
		 * A failed inventory query is retried after 10 seconds.
		 */
		public void onFailedToQueryInventory(IabResult result) {
			new Handler(Looper.getMainLooper()).postDelayed(new RetryInventoryTask(), 10000);
		}

		/**
		 * For each pack's current and old SKU, price details are copied when present; for an item
		 * with both, the old SKU's details are written last. The item is unlocked when a purchase
		 * passes payload verification. Frames follow the same steps through the systemName and
		 * purchase fields, and updatePurchases then redraws tiles and the frame list.
		 */
		public void onInventoryGet(Inventory inventory) {
			super.onInventoryGet(inventory);
			for (PhotoBackgroundItem item : packs) {
				String sku = item.getSku();
				if (!TextUtils.isEmpty(sku)) {
					SkuDetails skuDetails = inventory.getSkuDetails(sku);
					Purchase purchase = inventory.getPurchase(sku);
					if (skuDetails != null) {
						item.setPrice(skuDetails.getPrice());
						item.setPriceValue(skuDetails.getPriceDouble());
						item.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
					}
					if (purchase != null && !item.isFree() &&
							buyHelper.verifyDeveloperPayload(purchase)) {
						item.setFree(true);
					}
				}
				sku = item.getSkuOld();
				if (!TextUtils.isEmpty(sku)) {
					SkuDetails skuDetails = inventory.getSkuDetails(sku);
					Purchase purchase = inventory.getPurchase(sku);
					if (skuDetails != null) {
						item.setPrice(skuDetails.getPrice());
						item.setPriceValue(skuDetails.getPriceDouble());
						item.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
					}
					if (purchase != null && !item.isFree() &&
							buyHelper.verifyDeveloperPayload(purchase)) {
						item.setFree(true);
					}
				}
			}
			for (PhotoFrameItem frameItem : framesAdapter.getItems()) {
				systemName = frameItem.getSku();
				if (!TextUtils.isEmpty(systemName)) {
					SkuDetails skuDetails = inventory.getSkuDetails(systemName);
					purchase = inventory.getPurchase(systemName);
					if (skuDetails != null) {
						frameItem.setPrice(skuDetails.getPrice());
						frameItem.setPriceValue(skuDetails.getPriceDouble());
						frameItem.setPriceCurrencyCode(
								skuDetails.getPriceCurrencyCode());
					}
					if (purchase != null && !frameItem.isFree() &&
							buyHelper.verifyDeveloperPayload(purchase)) {
						frameItem.setIsFree(true);
					}
				}
			}
			updatePurchases();
			setCurrentBackgroundGroup(currentBackgroundItem);
		}

		class RetryInventoryTask implements Runnable {
			public void run() {
				requestInventory();
			}
		}
	}

	class PacksComparator implements Comparator<PhotoBackgroundItem> {
		private PacksComparator() {
		}

		@Override
		public int compare(PhotoBackgroundItem lhs, PhotoBackgroundItem rhs) {
			boolean lhsFree = lhs.isFree();
			boolean rhsFree = rhs.isFree();
			if (lhsFree == rhsFree) {
				return 0;
			}
			if (lhsFree && !rhsFree) {
				return -1;
			}
			if (lhsFree || !rhsFree) {
				return 0;
			}
			return 1;
		}
	}

	/**
	 * Runs on its own thread. It scales the photo shown in sizeView to the rectangle that
	 * PhotoSizedBitmapDrawable.coumpureExternalRect computes from the 1000x1000 box and the
	 * photo's size.
	 */
	class BlurSourceLoader implements Runnable {
		public void run() {
			try {
				Bitmap bitmap = ((BitmapDrawable) sizeView.getDrawable())
						.getBitmap();
				RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF dst = new RectF(0, 0,
						blurImageSize.width() / 1, blurImageSize.height() / 1);
				RectF coumpureExternalRect = PhotoSizedBitmapDrawable.coumpureExternalRect(dst, src);
				final Bitmap bitmapSaple = Bitmap.createScaledBitmap(bitmap,
						(int) coumpureExternalRect.width(),
						(int) coumpureExternalRect.height(), true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// The result is used only if blur mode is still selected. blurImageUri is
						// cleared because the source is now the photo, not a gallery pick.
						if (switcherBlur.isSelected()) {
							blurImageUri = null;
							setBlurBg(bitmapSaple);
						}
					}
				});
			} catch (OutOfMemoryError e) {
				System.gc();
				new Handler(Looper.getMainLooper()).post(new HideBlurWaiterRunnable());
			} catch (Throwable th) {
				th.printStackTrace();
				new Handler(Looper.getMainLooper()).post(new HideBlurWaiterRunnable());
			}
		}

		class HideBlurWaiterRunnable implements Runnable {
			public void run() {
				waiterBlur.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("FieldCanBeLocal")
	class AnimationSizeEnd extends AnimationSize {
		AnimationSizeEnd() {
			super();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
		                                   Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime == 1.0f) {
				isClickable = true;
			}
		}
	}

	/**
	 * Moves sizeView's margins from 0 to the per-side gap between the center area and the
	 * rectangle from getRectWithProportionIside with proportion 1. For example, if that rectangle
	 * sat centered as 1080x1080 in a 1080x1400 area, top and bottom would each be 160, and 80 at
	 * the halfway point.
	 */
	class AnimationSize extends Animation {
		float marginBottom = getContext().getResources()
				.getDimensionPixelSize(R.dimen.edit_subpanel_height);
		float paddingMax = Utils.dpToPx(20.0f, getContext());
		private RectF diffRect;

		public AnimationSize() {
			setDuration(ANIMATION_DURATION);
			RectF rectCenter = new RectF(0, 0,
					sizeCenterView.getWidth(),
					sizeCenterView.getHeight());
			RectF maxRectCenter = new RectF(rectCenter);
			maxRectCenter.top += this.paddingMax;
			maxRectCenter.bottom += this.paddingMax;
			maxRectCenter.right += this.paddingMax;
			maxRectCenter.left += this.paddingMax;
			maxRectCenter.bottom += this.marginBottom;
			RectF rectToScale = Utils
					.getRectWithProportionIside(rectCenter, 1.0f);
			diffRect = new RectF(
					rectToScale.left - rectCenter.left,
					rectToScale.top - rectCenter.top,
					rectCenter.right - rectToScale.right,
					rectCenter.bottom - rectToScale.bottom
			);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
		                                   Transformation t) {
			LayoutParams lp = (LayoutParams) sizeView.getLayoutParams();
			lp.bottomMargin = (int) (diffRect.bottom * interpolatedTime);
			lp.topMargin = (int) (diffRect.top * interpolatedTime);
			lp.leftMargin = (int) (diffRect.left * interpolatedTime);
			lp.rightMargin = (int) (diffRect.right * interpolatedTime);
			sizeView.setPadding(0, 0, 0, 0);
			sizeView.postInvalidate();
		}
	}

	/**
	 * Picks a color from the palette image under the finger. The touch x, minus left padding, over
	 * the content width, is scaled to bitmap columns. For a 500 px view with 20 px padding on each
	 * side, a 920 px bitmap and x = 250, that is 230 / 460 × 920 = 460, read from the middle row.
	 */
	class ColorPickTouchListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) v)
					.getDrawable()).getBitmap();
			float xToBitmapFactor =
					(event.getX() - ((float) v.getPaddingLeft())) /
							((float) ((v.getWidth() -
									v.getPaddingLeft()) - v.getPaddingRight())) *
							((float) bitmap.getWidth());
			// Only columns strictly inside the bitmap are sampled, so touches on the padding or
			// past the edge change nothing.
			if (xToBitmapFactor > 0.0f && xToBitmapFactor < (float) bitmap.getWidth()) {
				colorBg = bitmap.getPixel((int) xToBitmapFactor, bitmap.getHeight() / 2);
				sizeView.setBackgroundColor(colorBg);
				colorPin.setVisibility(View.VISIBLE);
				((FrameLayout.LayoutParams) colorPin.getLayoutParams()).leftMargin =
						((int) event.getX()) - colorEditorPalette.getPaddingLeft();
				// The pin sits at the touch x and above the palette, placed from the palette's
				// window position minus the status bar, the pin's height and 45dp.
				int[] viewLocation = new int[2];
				colorEditorPalette.getLocationInWindow(viewLocation);
				((FrameLayout.LayoutParams) colorPin.getLayoutParams()).topMargin =
						(viewLocation[1] - statusbarHeight) - colorPin.getHeight() +
								colorEditorPalette.getPaddingTop() -
								((int) Utils.dpToPx(45.0f, getContext()));
				((ImageView) colorPin).setImageDrawable(new ColorDrawable(colorBg));
				colorPin.invalidate();
				colorPin.getParent().requestLayout();
			}
			// The pin hides when the gesture ends. Every event is consumed so the whole drag
			// reaches this listener.
			if (event.getAction() == MotionEvent.ACTION_CANCEL ||
					event.getAction() == MotionEvent.ACTION_OUTSIDE ||
					event.getAction() == MotionEvent.ACTION_UP) {
				colorPin.setVisibility(View.GONE);
			}
			return true;
		}
	}

	class ShowBackgroundsTask implements Runnable {
		public void run() {
			showBackgrounds();
		}
	}

	/**
	 * Registered for all activity results, so it filters by request code and OK result. A missing
	 * data URI produces a toast; otherwise the URI is turned into a path and loaded as the blur
	 * source.
	 */
	class ImagePickResultListener implements PhotoEditActivity.OnActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = null;
					if (data != null) {
						uri = data.getData();
					}
					if (uri != null) {
						onBlurUrlSelected(Utils.getPathFromURI(activity, uri), data);
					} else {
						Toast.makeText(activity,
								R.string.home_gallery_cannot_receive_image,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	class BlurImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * A null or recycled image is handled as a load failure. Otherwise it becomes the blur
		 * source and its URI is stored for the drawables.
		 */
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage == null || loadedImage.isRecycled()) {
				onLoadingFailed(imageUri, view, null);
			} else {
				setBlurBg(loadedImage);
				blurImageUri = imageUri;
			}
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Toast.makeText(activity, R.string.edit_dialog_image_not_loaded_message,
					Toast.LENGTH_LONG).show();
		}
	}
}
