/*
 * An Activity that shows the sticker groups as a strip of cover thumbnails above a ViewPager with
 * one page per group. onCreate fills the strip and the pager from the same svgGroups list, so
 * thumbnail i and page i always belong to the same group. Tapping a thumbnail moves the pager; a
 * page change highlights the matching thumbnail and scrolls the strip. The billing helper's
 * inventory callback copies prices onto the groups and marks verified purchases free, then redraws
 * stars and pages; a failed query is retried after ten seconds. A small native install ad fills
 * the banner frame when online, and the close button finishes the screen and requests an
 * interstitial behind a wait dialog.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.photo_model.PhotoStickersFactory;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;

public class PhotoStickersShopActivity extends PhotoBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Set to this in onCreate and used by the online check and setDialog.
	 */
	private Context context;

	private ViewPager pager;

	/**
	 * The order of this list defines both page indexes and thumbnail indexes; it is assigned in
	 * onCreate before any of the methods that read it run.
	 */
	private List<PhotoSvgGroup> svgGroups;
	/**
	 * Parallel to svgGroups and to groupLayout's children, so setGroupSelected can match a page
	 * index to a view by position.
	 */
	private List<PhotoGroupView> groups = new ArrayList<PhotoGroupView>();
	private LinearLayout groupLayout;
	private BuyHelperImpl buyHelper;
	private BroadcastReceiver stickersUpdateReceiver = new StickersUpdateReceiver();
	private View close;
	private AdView adview_google;
	private FrameLayout relative_banner_ad;

	/**
	 * Builds a loader for the Utils.Native unit that inflates the small banner layout for each
	 * loaded install ad, binds it, and puts it in relative_banner_ad; load failures leave the
	 * frame unchanged.
	 */
	public void AppInstallAdSmall() {
		AdLoader.Builder builder = new AdLoader.Builder(
				PhotoStickersShopActivity.this, Utils.Native);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

			@Override
			public void onAppInstallAdLoaded(
					NativeAppInstallAd nativeAppInstallAd) {
				// Show the app install ad.

				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.item_download_small_banner, null);

				populateAppInstallAdView(nativeAppInstallAd, adView);
				// Clears the frame first so a later ad replaces the earlier one rather than
				// stacking under it.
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
	 * Registers each asset view with the ad view before filling it, and hands over the ad object
	 * last, once every asset view is set.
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
		// With no images the image view keeps whatever the layout gives it.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Entry point that starts the shop with no extras.
	 */
	public final static void show(Context context) {
		Intent intent;
		intent = new Intent(context, PhotoStickersShopActivity.class);
		context.startActivity(intent);
	}

	private PhotoStickersFactory stickersFactory;

	/**
	 * Adds the pages in svgGroups order, so page index i is group i.
	 */
	private void addAdapter() {
		PhotoGridPagerAdapter adapter = new PhotoGridPagerAdapter();
		for (PhotoSvgGroup svgGroup : svgGroups) {
			adapter.addGroup(svgGroup);
		}
		pager.setAdapter(adapter);
	}

	/**
	 * Adds one 63dp square thumbnail to the strip and records it in groups; current is the page
	 * index the thumbnail jumps to when tapped.
	 */
	private void addGroup(PhotoSvgGroup svgGroup, final int current) {
		final int size = (int) Utils.dpToPx(63, this);
		final PhotoGroupView view = new PhotoGroupView(this, this);
		int color = svgGroup.getColor();
		String cover = svgGroup.getCover();

		// A color other than -1 marks a tinted group, whose cover is drawn with 0xffffff; a group
		// with -1 keeps the cover's own colors.
		if (color != -1) {
			view.setSvg(cover, 0xffffff);
		} else {
			view.setSvg(cover);
		}

		groupLayout.addView(view, new LinearLayout.LayoutParams(size, size));
		groups.add(view);

		view.setSvgGroup(svgGroup);
		view.updateStar();

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any Throwable from the pager is printed and swallowed, so a tap never ends the
				// activity.
				try {
					pager.setCurrentItem(current);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Passes indexes 0 to n-1 in list order, the same order addAdapter uses for pages.
	 */
	private void addGroups() {
		int current = 0;
		for (PhotoSvgGroup svgGroup : svgGroups) {
			addGroup(svgGroup, current);
			current++;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the close view is handled: the activity finishes, then the interstitial flow starts,
	 * and any exception from it is swallowed.
	 */
	@Override
	public void onClick(View v) {
		if (close == v) {
			finish();
			try {
				setDialog();
			} catch (Exception e) {
				String msg = "" + e.getMessage();
			}
		}
	}

	/**
	 * Shows a non-cancelable wait dialog with the please_wait indeterminate drawable, then loads
	 * an interstitial. Each of the three listener outcomes (loaded, closed, failed) dismisses the
	 * dialog, and on load the ad is shown right after.
	 */
	private void setDialog() {
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		// The back key cannot close the dialog, so only the ad listener callbacks below remove it.
		dialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_please_wait, null);
		dialog.setContentView(view);

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progress_bar);
		Drawable drawable = getResources().getDrawable(R.drawable.please_wait);
		progressBar.setIndeterminateDrawable(drawable);
		dialog.show();

		// to set Transparent dialog background
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		final InterstitialAd mInterstitialAd = new InterstitialAd(context);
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
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				dialog.dismiss();
			}
		});
		mInterstitialAd.loadAd(adRequest);

	}

	/**
	 * Rebuilds the pages so they can be laid out again; PhotoSvgGroup.getColumnsCount(Context)
	 * depends on orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		pager.invalidate();
		pager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The order matters: views are found before addGroups needs groupLayout, thumbnails exist
	 * before setGroupSelected(0), and the buy helper is made after svgGroups is set because its
	 * callbacks iterate that list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_shop_stickers);
		context = this;
		relative_banner_ad = (FrameLayout)findViewById(R.id.relative_banner_ad);

		// The native ad is requested only when Utils reports the device online; any exception from
		// the check or the load is ignored.
		try {
			if (Utils.userOnlineOrNot(context)) {
				AppInstallAdSmall();
			}

		} catch (Exception e) {
			String msg = "" + e.getMessage();
		}


		groupLayout = (LinearLayout) findViewById(R.id.group_layout);
		pager = (ViewPager) findViewById(R.id.pager);

		close = findViewById(R.id.close);
		close.setOnClickListener(this);

		// Create svg groups
		stickersFactory = new PhotoStickersFactory(this);
		svgGroups = stickersFactory.getStickers();
		addGroups();

		addAdapter();
		pager.setOnPageChangeListener(this);

		// The pager starts at page 0, so the first thumbnail is highlighted to match.
		setGroupSelected(0);
		buyHelper = new BuyHelperImpl(this);
		buyHelper.onCreate();
		requestPrices();
		Utils.googleActionSend("shop", "open", "stickers", this);
	}

	/**
	 * Billing helper whose callbacks update the shop's groups and views.
	 */
	class BuyHelperImpl extends PhotoBuyHelper {

		public BuyHelperImpl(Activity context) {
			super(context);
		}

		@Override
		public void onFailedToQueryInventory(IabResult result) {
			// Retries on the main looper after 10,000 ms through RequestPricesRunnable.
			new Handler(Looper.getMainLooper()).postDelayed(
					new RequestPricesRunnable(), 10000);
		}

		/**
		 * For each group with a non-empty systemName used as the SKU: copies the price string,
		 * numeric value and currency when details exist, and when a purchase exists, the group is
		 * not yet free and the payload verifies, marks the group free and reports it to the
		 * factory. It then refreshes the stars and the pages.
		 */
		@Override
		public void onInventoryGet(Inventory inventory) {
			super.onInventoryGet(inventory);
			for (PhotoSvgGroup group : svgGroups) {
				String systemName = group.getSystemName();
				if (!TextUtils.isEmpty(systemName)) {
					SkuDetails skuDetails = inventory.getSkuDetails(systemName);
					Purchase purchase = inventory.getPurchase(systemName);
					if (skuDetails != null) {
						group.setPrice(skuDetails.getPrice());
						group.setPriceValue(skuDetails.getPriceDouble());
						group.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
					}
					// Checking isFree first keeps purchase handling from running again for groups
					// that are already free.
					if (purchase != null && !group.isFree()) {
						if (buyHelper.verifyDeveloperPayload(purchase)) {
							group.setFree(true);
							stickersFactory.onStickerByed(group);
							// For tinted groups the item adapter picks the tint from isFree at
							// load time and serves cached drawables unchanged, so the cached
							// entries are evicted to force a reload in the new state.
							if (group.getColor() != -1) {
								List<String> items = group.getItems();
								for (String item : items) {
									PhotoSvgHash.getInstance().getMap()
											.remove(item);
								}
							}
						}
					}
				}
			}
			updateStars();
			pager.getAdapter().notifyDataSetChanged();
		}

		class RequestPricesRunnable implements Runnable {

			@Override
			public void run() {
				requestPrices();
			}

		}
	}

	/**
	 * Releases the buy helper before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		buyHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Highlights the thumbnail at once and posts the strip scroll 50 ms later; page is captured by
	 * the posted Runnable.
	 */
	@Override
	public void onPageSelected(int page) {
		setGroupSelected(page);
		new Handler().postDelayed( new Runnable() {

			@Override
			public void run() {
				scrollPanel(groupLayout.getChildAt(page));
			}
		}, 50);

	}

	/**
	 * Collects the systemName of each group that has one, in list order.
	 */
	private void requestPrices() {
		List<String> sku = new ArrayList<String>();
		for (PhotoSvgGroup group : svgGroups) {
			String systemName = group.getSystemName();
			if (!TextUtils.isEmpty(systemName)) {
				sku.add(systemName);
			}
		}
	}

	/**
	 * Expects selected to sit in a LinearLayout directly inside a HorizontalScrollView. It tries
	 * to keep a neighbor visible: if the previous thumbnail starts left of the scroll position it
	 * is aligned to the left edge; else if the next one ends past the right edge it is aligned to
	 * the right edge; otherwise selected itself is brought into view. Example: viewport 300 px
	 * wide, scrollX 0, next at left 315 with width 63 ends at 378 > 300, so the strip scrolls to
	 * 378 - 300 = 78.
	 */
	private void scrollPanel(View selected) {
		LinearLayout layout = (LinearLayout) selected.getParent();
		HorizontalScrollView view = (HorizontalScrollView) layout.getParent();
		int currentIndex = layout.indexOfChild(selected);

		View next = null;
		if (currentIndex + 1 < layout.getChildCount()) {
			next = layout.getChildAt(currentIndex + 1);
		}
		View prev = null;
		if (currentIndex - 1 >= 0) {
			prev = layout.getChildAt(currentIndex - 1);
		}

		if (prev != null) {
			if (prev.getLeft() < view.getScrollX()) {
				view.smoothScrollTo(prev.getLeft(), view.getScrollY());
				return;
			}
		}
		if (next != null) {
			if (next.getLeft() + next.getWidth() > view.getScrollX()
					+ view.getWidth()) {
				view.smoothScrollTo(
						next.getLeft() + next.getWidth() - view.getWidth(),
						view.getScrollY());
				return;
			}
		}
		if (selected.getLeft() < view.getScrollX()) {
			view.smoothScrollTo(selected.getLeft(), view.getScrollY());
		} else if (selected != null
				&& (selected.getLeft() + selected.getWidth() > view
						.getScrollX() + view.getWidth())) {
			view.smoothScrollTo(selected.getLeft() + selected.getWidth()
					- view.getWidth(), view.getScrollY());
		}
	}

	/**
	 * Gives the thumbnail at the selected index the black background and all others the dark one;
	 * an out-of-range index leaves every thumbnail dark.
	 */
	public void setGroupSelected(int selected) {
		int current = 0;
		for (PhotoGroupView view : groups) {
			if (current == selected) {
				view.setBackgroundResource(R.drawable.selector_black_bg);
			} else {
				view.setBackgroundResource(R.drawable.selector_dark_bg);
			}
			current++;
		}
	}

	/**
	 * Asks each thumbnail to redraw its star from its group's current state.
	 */
	public void updateStars() {
		for (PhotoGroupView view : groups) {
			view.updateStar();
		}
	}

	/**
	 * Re-runs updateStars on any intent it receives, whatever its action or extras.
	 */
	class StickersUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateStars();
		}
	}

}
