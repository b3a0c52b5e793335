/*
 * Hosts the crop tool as a panel added to the edit activity's centre view. init() inflates the
 * layout, requests a native app-install ad when the device is online, wires the aspect-ratio
 * buttons and the apply and cancel buttons, and starts with a free ratio. isClickable is shared
 * state that blocks clicks while a panel animation runs, and the animation callbacks set it back
 * to true. Applying crops the activity bitmap through a PhotoBitmapTransformAction, records that
 * action in history and then closes the panel; cancel and Back close it without changes. Closing
 * hides the crop overlay and plays the exit animation, whose last frame calls onCancel to detach
 * the panel and restore the activity's back and share controls.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import app.MemoryCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBitmapTransformAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoCropViewFragment extends FrameLayout implements View.OnClickListener, PhotoIBitmapLoadListener {
	private PhotoEditActivity activity;
	private Context context;
	private PhotoCropViewCustom cropView;
	private View subPanelView;
	private View toolbarView;
	private View cancelView;
	private View applayView;
	
	private View proportionFree;
	private View proportion1;
	private View proportion2;
	private View proportion3;
	private View proportion4;
	private View proportion5;
	private View proportion6;
	private View proportion7;
	private View proportion8;
	private View proportion9;
	
	private ImageView proportionImageFree;
	private ImageView proportionImage1;
	private ImageView proportionImage2;
	private ImageView proportionImage3;
	private ImageView proportionImage4;
	private ImageView proportionImage5;
	private ImageView proportionImage6;
	private ImageView proportionImage7;
	private ImageView proportionImage8;
	private ImageView proportionImage9;
	
	/**
	 * Cleared when an animation or an apply starts, and set again by the animation's last frame or
	 * by a failed apply; while false, onClick ignores every tap.
	 */
	private boolean isClickable = true;

	private AdView adview_google;
	private FrameLayout relative_banner_ad;

	public PhotoCropViewFragment(Context context) {
		super(context);

		init();
	}

	public PhotoCropViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoCropViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void animateScaleDown() {
		// Clicks stay blocked until ScaleDownAnimation reaches interpolatedTime 1.
		isClickable = false;
		cancelView.startAnimation(new ScaleDownAnimation());
	}

	private void animateScaleUp() {
		// The overlay is hidden before the exit animation, so the crop frame does not show while
		// the panel closes.
		cropView.setCropVisible(false);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.down);
		toolbarView.startAnimation(animation);
		isClickable = false;
		cancelView.startAnimation(new ScaleUpAnimation());
	}

	private void close() {
		animateScaleUp();
	}

	private void deselectAllProportions() {
		// Resets every ratio icon to its unselected image: ratios below 1 use the 3_4 icon and
		// ratios above 1 use the 4_3 icon, so 16/9 shares the 4_3 image and 9/16 shares the 3_4
		// image.
		proportionImageFree.setImageResource(R.drawable.edit_tool_crop_subpanel_free_free);
		proportionImage1.setImageResource(R.drawable.edit_tool_crop_subpanel_1_free);
		proportionImage2.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_free);
		proportionImage3.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_free);
		proportionImage4.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_free);
		proportionImage5.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_free);
		proportionImage6.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_free);
		proportionImage7.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_free);
		proportionImage8.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_free);
		proportionImage9.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_free);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a Back key press is consumed, and it closes the panel; every other key returns
		// false as unhandled.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				close();
				return true;
			}
		}
		return false;
	}

	public void AppInstallAdSmall() {
		// Builds an ad loader for the Utils.Native unit; on success the loaded ad replaces any
		// view already in relative_banner_ad, and a failed load leaves the container as it was.
		AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
		
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(PhotoCropViewFragment.this.getContext())
						.inflate(R.layout.item_download_small_banner, null);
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
	/**
	 * Registers each asset view with the ad view before filling it, and attaches the ad with
	 * setNativeAd only after that.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setImageView(adView.findViewById(R.id.appinstall_image));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

		List<NativeAd.Image> images = nativeAppInstallAd.getImages();

		// The image view is filled only when the ad supplies at least one image, and then only
		// with the first.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}
		adView.setNativeAd(nativeAppInstallAd);
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_crop, this);


		this.context = getContext();
		relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
		// Any exception from the online check or the ad request is caught, so the panel still
		// builds without an ad.
		try{
			if (Utils.userOnlineOrNot(context)){
				AppInstallAdSmall();
			}
		}catch (Exception e){
			String err = e.getMessage();
		}
		
		cropView = (PhotoCropViewCustom) findViewById(R.id.cropView);
		subPanelView = findViewById(R.id.toolbar_subpanel);
		toolbarView = findViewById(R.id.toolbar);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		proportionFree = findViewById(R.id.proportion_free);
		proportion1 = findViewById(R.id.proportion_1);
		proportion2 = findViewById(R.id.proportion_2);
		proportion3 = findViewById(R.id.proportion_3);
		proportion4 = findViewById(R.id.proportion_4);
		proportion5 = findViewById(R.id.proportion_5);
		proportion6 = findViewById(R.id.proportion_6);
		proportion7 = findViewById(R.id.proportion_7);
		proportion8 = findViewById(R.id.proportion_8);
		proportion9 = findViewById(R.id.proportion_9);
		
		proportionImageFree = (ImageView) findViewById(R.id.proportion_image_free);
		proportionImage1 = (ImageView) findViewById(R.id.proportion_image_1);
		proportionImage2 = (ImageView) findViewById(R.id.proportion_image_2);
		proportionImage3 = (ImageView) findViewById(R.id.proportion_image_3);
		proportionImage4 = (ImageView) findViewById(R.id.proportion_image_4);
		proportionImage5 = (ImageView) findViewById(R.id.proportion_image_5);
		proportionImage6 = (ImageView) findViewById(R.id.proportion_image_6);
		proportionImage7 = (ImageView) findViewById(R.id.proportion_image_7);
		proportionImage8 = (ImageView) findViewById(R.id.proportion_image_8);
		proportionImage9 = (ImageView) findViewById(R.id.proportion_image_9);

		proportionFree.setOnClickListener(this);
		proportion1.setOnClickListener(this);
		proportion2.setOnClickListener(this);
		proportion3.setOnClickListener(this);
		proportion4.setOnClickListener(this);
		proportion5.setOnClickListener(this);
		proportion6.setOnClickListener(this);
		proportion7.setOnClickListener(this);
		proportion8.setOnClickListener(this);
		proportion9.setOnClickListener(this);

		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		// Proportion 0 is the free ratio, matching the free icon shown as selected in onClick.
		cropView.setProportion(0);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up);
		toolbarView.startAnimation(animation);
		// The cancel view's scale-down animation exists to re-enable clicks when it ends.
		animateScaleDown();
	}

	private void onApplay() {
		// Set first, so a second tap cannot start another crop while this one runs.
		isClickable = false;
		try {
			activity.clearFingerMaskCache();

			RectF rectCrop = cropView.getCropRectPercentage();
			PhotoBitmapTransformAction action = new PhotoBitmapTransformAction();
			// Maps the unit rectangle onto the crop rectangle given as a fraction of the image, so
			// the action crops relative to the bitmap's own size.
			action.setRectToRect(new RectF(0, 0, 1, 1), rectCrop);
			Bitmap newBitmap = action.apply(cropView.getBitmap());
			
			// The action goes into history before the activity receives the new bitmap.
			activity.getHistory().addAction(action);
			activity.setBitmap(newBitmap);
			
			cropView.addCropTransformHistory();
			cropView.setImageBitmap(newBitmap);
			cropView.resetPoints();
			// On success, clicks stay blocked until the exit animation ends and removes the panel.
			animateScaleUp();
			
		} catch (Throwable e) {
			// Any Throwable, including an out-of-memory error, re-enables clicks and clears the
			// memory and SVG caches, so the user can try again.
			isClickable = true;
			e.printStackTrace();
			MemoryCache.getInstance().clear();
			PhotoSvgHash.getInstance().getMap().clear();
			System.gc();
		}
	}

	@Override
	public void onBitmapLoadedComplete() {
		// Depends on setActivity or show having run first, since it reads the activity's bitmap.
		setBitmap(activity.getBitmap());
		activity.hideWater();
	}

	private void onCancel() {
		if (getParent() instanceof ViewGroup) {
			// The crop view's drawable is released before the panel detaches from its parent.
			cropView.setImageDrawable(null);
			((ViewGroup) getParent()).removeView(this);
		}

		// Restores the controls that show() hid.
		activity.setBackAndShareVisibility(View.VISIBLE);
		activity.hideWater();
	}

	@Override
	public void onClick(View v) {
		if (!isClickable) {
			return;
		}
		
		// The checks are not chained with else, but each compares v with a different view, so at
		// most one branch runs per tap.
		if (applayView == v) {
			onApplay();
		}
		
		if (cancelView == v) {
			close();
		}
		
		if (proportionFree == v) {
			deselectAllProportions();
			setProportion(0);
			proportionImageFree.setImageResource(R.drawable.edit_tool_crop_subpanel_free_select);
		}
		
		if (proportion1 == v) {
			deselectAllProportions();
			setProportion(1);
			
			proportionImage1.setImageResource(R.drawable.edit_tool_crop_subpanel_1_select);
		}
		
		if (proportion2 == v) {
			deselectAllProportions();
			// Ratios are passed as float quotients, so 3f/4f is 0.75 and 16f/9f is about 1.78.
			setProportion(3f / 4f);
			proportionImage2.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_select);
		}
		
		if (proportion3 == v) {
			deselectAllProportions();
			setProportion(4f / 3f);
			proportionImage3.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_select);
		}
		
		if (proportion4 == v) {
			deselectAllProportions();
			setProportion(16f / 9f);
			proportionImage4.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_select);
		}
		
		if (proportion5 == v) {
			deselectAllProportions();
			setProportion(9f / 16f);
			proportionImage5.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_select);
		}
		
		if (proportion6 == v) {
			deselectAllProportions();
			setProportion(4f / 5f);
			proportionImage6.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_select);
		}
		
		if (proportion7 == v) {
			deselectAllProportions();
			setProportion(5f / 4f);
			proportionImage7.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_select);
		}
		
		if (proportion8 == v) {
			deselectAllProportions();
			setProportion(3f / 2f);
			proportionImage8.setImageResource(R.drawable.edit_tool_crop_subpanel_4_3_select);
		}
		
		if (proportion9 == v) {
			deselectAllProportions();
			setProportion(2f / 3f);
			proportionImage9.setImageResource(R.drawable.edit_tool_crop_subpanel_3_4_select);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the panel, so it is not passed on to views behind it.
		return true;
	}

	public void setActivity(PhotoEditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, which leaves the crop view's current image in place.
		if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		}
	}
	
	private void setProportion(float proportion) {
		// After the new ratio, the points are reset and the initial crop is rebuilt under it, then
		// invalidate redraws the overlay.
		cropView.setProportion(proportion);
		cropView.resetPoints();
		cropView.scaleInitialCrop();
		cropView.invalidate();
	}

	public void show(final PhotoEditActivity activity) {
		setActivity(activity);
		setBitmap(activity.getBitmap());
		
		activity.getCenterView().addView(this);
		activity.setBackAndShareVisibility(View.GONE);
		
		// Focus is needed for dispatchKeyEvent to receive the Back key.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		// With no bitmap yet, showWater is called; onBitmapLoadedComplete later sets the bitmap
		// and calls hideWater.
		if (activity.getBitmap() == null) {
			activity.showWater();
		}
	}

	class AnimationCrop extends Animation {
		public AnimationCrop() {
			// A 1 ms duration makes these animations act as short timers that end almost at once.
			setDuration(ANIMATION_DURATION);
		}

		private static final int ANIMATION_DURATION = 1;
		float marginBottom = getContext().getResources().getDimensionPixelSize(R.dimen.edit_subpanel_height);
		float paddingMax = Utils.dpToPx(20, getContext());


		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
		}
	}

	class ScaleDownAnimation extends AnimationCrop {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Relies on the final frame reporting interpolatedTime exactly 1.
			if (interpolatedTime == 1) {
				isClickable = true;
			}
		}
	}

	class ScaleUpAnimation extends AnimationCrop {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Passes the reversed time to the empty base method; only the end check below has any
			// effect.
			super.applyTransformation(1 - interpolatedTime, t);

			if (interpolatedTime == 1) {
				isClickable = true;
				// Reaching the end finishes the close by detaching the panel through onCancel.
				onCancel();
			}
		}
	}
}
