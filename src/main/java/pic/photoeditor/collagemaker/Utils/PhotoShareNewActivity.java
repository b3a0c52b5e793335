/*
 * Shows the finished image and shares it to other apps, with a native ad below it and interstitial
 * ads on the more card and on Back. init loads the preview from Utils.setData, fills
 * Utils.setShareImage with that path if it is unset, and routes five share rows plus the more card
 * to onClick. Each share path first runs the file through MediaScannerConnection to get a content
 * Uri, then sends an ACTION_SEND image intent either to one fixed package or through a chooser.
 * value_google is set just before setDialog, so the interstitial's close or failure callback knows
 * whether to open MarketActivity or finish.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

@SuppressWarnings("ALL")
public class PhotoShareNewActivity extends PhotoBaseActivity implements
        OnClickListener
{
	private String appName;
	ImageView img_ad, img_view;
	CardView card_more;
	RelativeLayout linear_google_ad;
	Context context;
	private boolean installed;
	private Uri imagePath;
	LinearLayout save_as_facebook, save_as_instagram, save_as_twitter,
	save_as_other, save_as_wp;
	/**
	 * Marker for what follows the interstitial: "more_ad" opens MarketActivity and "back_ss"
	 * returns RESULT_OK and finishes. The initial "pops" matches neither, so with it the dialog
	 * would only be dismissed.
	 */
	private String value_google = "pops";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_share_new);

		init();

	}
	private void init()
	{
		// context is assigned first because refreshAd, the animation and every share call read it.
		context = this;

		img_view = (ImageView) findViewById(R.id.img_view);

		img_ad = (ImageView) findViewById(R.id.img_ad);

		card_more = (CardView) findViewById(R.id.card_more);
		linear_google_ad = (RelativeLayout) findViewById(R.id.linear_google_ad);
		img_ad.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_animation));

		// Exceptions thrown while setting up the ad request are caught, so the preview and the
		// share buttons are still set up.
		try
		{
			refreshAd();
		} catch (Exception e1)
		{
			e1.getMessage();
		}

		try
		{

			Bitmap bitmap = BitmapFactory.decodeFile(Utils.setShareImage);

			String.valueOf(bitmap);

			// The preview shows Utils.setData, which can differ from the Utils.setShareImage path
			// that sharing sends.
			ImageLoader.with(context).load(Utils.setData)
					.into(img_view);

			// When no share path was set, the displayed image's path is used, so the share buttons
			// still have a file to send.
			if (Utils.setShareImage == null)
			{
				Utils.setShareImage = Utils.setData;
			}
		} catch (Exception e)
		{
			e.getMessage();
		}

		// These lookups run after both try blocks; because those blocks catch everything, an ad or
		// image error cannot stop the buttons from being bound.
		save_as_facebook = (LinearLayout) findViewById(R.id.save_as_facebook);
		save_as_instagram = (LinearLayout) findViewById(R.id.save_as_instagram);
		save_as_twitter = (LinearLayout) findViewById(R.id.save_as_twitter);
		save_as_other = (LinearLayout) findViewById(R.id.save_as_other);
		save_as_wp = (LinearLayout) findViewById(R.id.save_as_wp);

		setClick();
	}

	private void setClick() {

		save_as_facebook.setOnClickListener(this);
		save_as_instagram.setOnClickListener(this);
		save_as_twitter.setOnClickListener(this);
		save_as_other.setOnClickListener(this);
		save_as_wp.setOnClickListener(this);
		card_more.setOnClickListener(this);
	}

	private void refreshAd() {

			// Requests a native ad for the Utils.Native unit; the loaded listener inflates a fresh
			// small ad view, fills it and makes it the only child of linear_google_ad.
			AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);

			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
					{
						@Override
						public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
						{
							UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
									.inflate(R.layout.ad_photo_unified_small, null);

							populateUnifiedNativeAdView(unifiedNativeAd, adView);

							// Clearing first keeps only one ad in the container, even if the
							// loaded listener fires more than once.
							linear_google_ad.removeAllViews();
							linear_google_ad.addView(adView);
						}

					});

			AdLoader adLoader = builder.withAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{

				}
			}).build();

			adLoader.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Copies each asset of the loaded native ad into the matching child of adView and registers
	 * those children with adView. setNativeAd is called last, after all asset views are
	 * registered.
	 */
	private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

		VideoController vc = nativeAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
		{
			@Override
			public void onVideoEnd() {

					super.onVideoEnd();
			}
		});

		MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
		ImageView mainImageView = (ImageView)adView.findViewById(R.id.ad_image);

		// Video ads use the MediaView and hide the static image; other ads show their first image
		// and hide the MediaView.
		if (vc.hasVideoContent()) {
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {

			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAd.getImages();

			// The try covers an empty or null image list, which leaves the image view without a
			// picture.
			try
			{
				mainImageView.setImageDrawable(images.get(0).getDrawable());
			} catch (Exception e) {

			}
		}

		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_app_icon));
		adView.setPriceView(adView.findViewById(R.id.ad_price));
		adView.setStoreView(adView.findViewById(R.id.ad_store));

		((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView)adView.getBodyView()).setText(nativeAd.getBody());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// A missing icon is set to GONE and drops out of the layout, while a missing price or
		// store below is only INVISIBLE and keeps its space.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView)adView.getIconView()).setImageDrawable(
					nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView)adView.getPriceView()).setText(nativeAd.getPrice());
		}

		if (nativeAd.getStore() == null) {
			adView.getStoreView().setVisibility(View.INVISIBLE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView)adView.getStoreView()).setText(nativeAd.getStore());
		}

		adView.setNativeAd(nativeAd);

	}

	/**
	 * Shares selectedImage to one installed app, chosen by package name. The scan callback
	 * supplies a content Uri for the file, and the intent is started inside that callback, so
	 * nothing opens until the scan finishes. If the package is not installed, only a toast is
	 * shown.
	 */
	private void shareLinkToWp(Context context, String selectedImage){
		installed = Utils.appInstalledOrNot(context, "com.whatsapp");
		if (installed) {
			MediaScannerConnection.scanFile(context, new String[]{selectedImage}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent share = new Intent(Intent.ACTION_SEND);//share intent for sending data to other application
							share.setPackage("com.whatsapp");
							share.setType("image/*");
			/*we are passing uri using intent.the other application will use the uri from this intent
			to get the image accessed through content provider */
							share.putExtra(Intent.EXTRA_STREAM, uri);
							// This flag marks the started activity so it is cleared from this task
							// when the task is reset from the launcher.
							share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(share);
						}
					});
		} else {
			//This Toast message will display if your package have not been installed .
			Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Uses the same scan-then-send path but with no fixed package, so Intent.createChooser lets
	 * the user pick any app that accepts an image.
	 */
	public void shareMore(Context context , String selectedImage){
		MediaScannerConnection.scanFile(context, new String[]{selectedImage}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Intent share = new Intent(Intent.ACTION_SEND);//share intent for sending data to other application
						share.setType("image/*");
			/*we are passing uri using intent.the other application will use the uri from this intent to get the image accessed through content provider

			* */		share.putExtra(Intent.EXTRA_STREAM, uri);
						share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					/*	we are creating chooser so that every user have access to share the image as per their
					* */		 context.startActivity(Intent.createChooser(share, "Share With"));

					}
				});
	}

	/**
	 * Same scan-then-send pattern as shareLinkToWp, with a different target package and toast
	 * text.
	 */
	private void shareLinkToInsta(Context context, String selectedImage){
		installed = Utils.appInstalledOrNot(context, "com.instagram.android");
		if (installed) {
			MediaScannerConnection.scanFile(context, new String[]{selectedImage}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent share = new Intent(Intent.ACTION_SEND);//share intent for sending data to other application
							share.setPackage("com.instagram.android");
							share.setType("image/*");
			/*we are passing uri using intent.the other application will use the uri from this intent
			to get the image accessed through content provider */
							share.putExtra(Intent.EXTRA_STREAM, uri);
							share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(share);
						}
					});
		} else {
			//This Toast message will display if your package have not been installed .
			Toast.makeText(context, "Instagram Not Installed.", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Same pattern as shareLinkToWp, with its own target package and message.
	 */
	private void shareLinkToFb(Context context, String selectedImage){
		installed = Utils.appInstalledOrNot(context, "com.facebook.katana");
		if (installed) {
			MediaScannerConnection.scanFile(context, new String[]{selectedImage}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent share = new Intent(Intent.ACTION_SEND);//share intent for sending data to other application
							share.setPackage("com.facebook.katana");
							share.setType("image/*");
			/*we are passing uri using intent.the other application will use the uri from this intent
			to get the image accessed through content provider */
							share.putExtra(Intent.EXTRA_STREAM, uri);
							share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(share);
						}
					});
		} else {
			//This Toast message will display if your package have not been installed .
			Toast.makeText(context, "facebook have not been installed.", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Same pattern as shareLinkToWp, with its own target package and message.
	 */
	private void shareLinkToTW(Context context, String selectedImage){
		installed = Utils.appInstalledOrNot(context, "com.twitter.android");
		if (installed) {
			MediaScannerConnection.scanFile(context, new String[]{selectedImage}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Intent share = new Intent(Intent.ACTION_SEND);//share intent for sending data to other application
							share.setPackage("com.twitter.android");
							share.setType("image/*");
			/*we are passing uri using intent.the other application will use the uri from this intent
			to get the image accessed through content provider */
							share.putExtra(Intent.EXTRA_STREAM, uri);
							share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(share);
						}
					});
		} else {
			//This Toast message will display if your package have not been installed .
			Toast.makeText(context, "Tweeter have not been installed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every share case passes Utils.setShareImage, which init filled from Utils.setData if it
		// was null.
		switch (v.getId())
		{
			case R.id.save_as_facebook:
				shareLinkToFb(context,Utils.setShareImage);
				break;
			case R.id.save_as_instagram:
				shareLinkToInsta(context,Utils.setShareImage);
				break;
			case R.id.save_as_other:
				shareMore(context,Utils.setShareImage);
				break;
			case R.id.save_as_twitter:
				shareLinkToTW(context,Utils.setShareImage);
				break;

			case R.id.save_as_wp:

				shareLinkToWp(context,Utils.setShareImage);
				break;

			case R.id.card_more:
				// The marker must be set before setDialog, because the ad callbacks read it only
				// when they fire.
				value_google = "more_ad";
					try
					{
						setDialog();
					} catch (Exception e1)
					{
						e1.getMessage();
					}
				break;

		}

	}

	/**
	 * Shows a non-cancelable please-wait dialog, then loads a Utils.interstitial_google
	 * interstitial. The dialog is dismissed when the ad loads, closes or fails, and a close or
	 * failure then acts on value_google. Since the dialog cannot be cancelled, the screen stays
	 * blocked until the ad SDK calls one of these listeners.
	 */
	private void setDialog()
	{
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);

		dialog.setCancelable(false);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.dialog_please_wait, null);
		dialog.setContentView(vi);

		ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progress_bar);
		Drawable drawable = getResources().getDrawable(R.drawable.please_wait);

		progressBar.setIndeterminateDrawable(drawable);
		dialog.show();

		// Makes the dialog window's own background transparent, so only the inflated layout is
		// visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final InterstitialAd mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(Utils.interstitial_google);
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// The dialog is dismissed before the ad is shown, so it is not left behind the ad.
				dialog.dismiss();
				mInterstitialAd.show();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				dialog.dismiss();

				// Only the two known markers lead to an action; any other value leaves the user on
				// this screen.
				if(value_google.equals("more_ad")){
					Intent mp = new Intent(context, MarketActivity.class);
					startActivity(mp);
				}
				else if(value_google.equals("back_ss")){

					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				dialog.dismiss();
				if(value_google.equals("more_ad")){
					Intent mp = new Intent(context, MarketActivity.class);
					startActivity(mp);
				}
				else if(value_google.equals("back_ss")){
					setResult(Activity.RESULT_OK);
					finish();

				}
			}
			});

			mInterstitialAd.loadAd(adRequest);

	}

	/**
	 * Back does not call super. It sets the "back_ss" marker and shows the interstitial, and the
	 * activity finishes with RESULT_OK only from the ad's close or failure callback.
	 */
	@Override
	public void onBackPressed() {

				value_google = "back_ss";
				try
				{
					setDialog();
				} catch (Exception e)
				{
					e.getMessage();
				}

	}
}
