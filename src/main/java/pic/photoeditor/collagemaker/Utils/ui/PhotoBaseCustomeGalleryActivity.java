/*
 * Lets the user browse gallery folders in a horizontal strip, see the chosen folder's images in a
 * three-column grid, and collect picked images in a second horizontal strip, with a native
 * app-install ad shown in a banner frame. init binds the views, requests the native ad, builds the
 * folder strip and the first folder's grid, then wires the two click targets. Folder taps reload
 * the grid from Utils.subFolderImg, and image taps append to Utils.horizontalList and rebuild the
 * picked strip, so list state lives in static Utils fields. Tapping txt_cancel with an image
 * picked shows a wait dialog and loads an interstitial; once the ad closes or fails to load,
 * selected_img is passed on to PhotoEditActivity.shows.
 */
package pic.photoeditor.collagemaker.Utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_adapter.LoadGalleryAdapter;
import pic.photoeditor.collagemaker.Utils.photo_adapter.LoadHorizontallGalleryAdapter;
import pic.photoeditor.collagemaker.Utils.photo_adapter.LoadPicAdapter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;


public class PhotoBaseCustomeGalleryActivity extends PhotoBaseActivity implements View.OnClickListener
{
	Context context;
	RecyclerView recyclerview_main,recyclerview_sub;
	LoadPicAdapter adapter;
	LoadPicAdapter.LoadDataAdapterListener listener;
	LoadGalleryAdapter.LoadGalleryAdapterListener listener_sub;
	LoadGalleryAdapter adapter_sub;
	TextView txt_cancel,txt_no_imageSelect;
	RecyclerView horizontall_list;
	LoadHorizontallGalleryAdapter adapter_horizontal;
	ImageView img_back;
	FrameLayout relative_banner_ad;
	private int width;
	/**
	 * Holds the last grid image tapped as a uri string; the empty string means nothing is picked,
	 * and onClick checks it to choose between the dialog and a toast.
	 */
	String selected_img="";
	
	/**
	 * Requests only app-install native ads for Utils.Native; on load it inflates
	 * photo_item_banner, fills it and replaces whatever relative_banner_ad held. Failures are
	 * ignored, so the frame keeps its earlier content.
	 */
	public void AppInstallAd() 
	{
		AdLoader.Builder builder = new AdLoader.Builder(this,Utils.Native);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
		{
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) 
			{
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.photo_item_banner, null);
				populateAppInstallAdView(ad, adView);
				relative_banner_ad.removeAllViews();
				relative_banner_ad.addView(adView);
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
	 * Each asset view is registered on the ad view before it is filled, because the getters below
	 * return the views set here. The main image is set only when the ad supplies at least one
	 * image, and setNativeAd runs last.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,NativeAppInstallAdView adView)
	{
		// Set the ad assets.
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
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}
		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);
	}

	
	/**
	 * A null path shows a toast instead of opening the editor; otherwise the uri is turned into a
	 * file path with Utils.getPathFromURI and both forms are passed on.
	 */
	private void onUriSelected(String uriPath)
	{
		Uri uri = null;
		if (uriPath != null) {
			uri = Uri.parse(uriPath);
		}

		if (uri != null) {
			onUrlSelected(Utils.getPathFromURI(this, uri), uriPath);
		} 
		else
		{
			Toast.makeText(this, R.string.home_gallery_cannot_receive_image, Toast.LENGTH_SHORT).show();
		}
	}

	

	private void onUrlSelected(String url,String uri)
	{
		PhotoEditActivity.shows(url, PhotoBaseCustomeGalleryActivity.this, uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_custome_gallery);	
		// init finds views by id, so the layout must be set first.
		init();
	}
	
	private void init()
	{
		context=PhotoBaseCustomeGalleryActivity.this;
		txt_cancel=(TextView)findViewById(R.id.txt_cancel);
		txt_no_imageSelect=(TextView)findViewById(R.id.txt_no_imageSelect);
		img_back=(ImageView)findViewById(R.id.img_back);
		recyclerview_main=(RecyclerView)findViewById(R.id.recyclerview_main);
		recyclerview_sub=(RecyclerView)findViewById(R.id.recyclerview_sub);
		horizontall_list=(RecyclerView)findViewById(R.id.horizontall_list);
		relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
		// Each setup step is wrapped so that a failure in the ad or the gallery still lets
		// setClick run.
		try {
			AppInstallAd();
		}
		catch (Exception ex)
		{
		}

		try
		{
			setAdapterGallery();
		}
		catch (Exception ex)
		{
		}
		setClick();


	}
	private void setAdapterGallery()
	{
		try
		{
			// If loading fails, Utils.listGallery keeps whatever it held before.
			Utils.listGallery = Utils.getdata(context);
		}
		catch (Exception ex)
		{
		}
		// listener must exist before the LoadPicAdapter below is built with it.
		setListener();
		try
		{
			// The first folder is the default shown in the grid; with an empty list the exception
			// is swallowed and subFolderImg keeps its old value.
			Utils.subFolderImg=Utils.listGallery.get(0).folderPath;
		}
		catch (Exception ex)
		{
		}

		LinearLayoutManager layoutmanager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false);
		recyclerview_main.setLayoutManager(layoutmanager);
		adapter = new LoadPicAdapter(context, Utils.listGallery,listener);
		recyclerview_main.setAdapter(adapter);
		try
		{
			setSubAdapterGallery();
		}
		catch (Exception ex)
		{
		}
	}
	private void setListener()
	{
		// pos indexes Utils.listGallery, the list the folder adapter was built with; the tap sets
		// Utils.checkGallery, points subFolderImg at that folder and rebuilds the grid.
		listener=new LoadPicAdapter.LoadDataAdapterListener()
		{
			@Override
			public void onClickItem(View v, int pos)
			{
				Utils.checkGallery=true;
				Utils.subFolderImg=Utils.listGallery.get(pos).folderPath;
				recyclerview_main.setVisibility(View.VISIBLE);
				recyclerview_sub.setVisibility(View.VISIBLE);
				try
				{
					setSubAdapterGallery();
				}
				catch (Exception ex)
				{
				}
			}
		};
	}

	private void setSubAdapterGallery()
	{
		try
		{
			// Each call loads the image list for Utils.subFolderImg and builds a new adapter and
			// grid layout manager instead of updating the old ones.
			Utils.listSubData=Utils.get(context, Utils.subFolderImg);
		}
		catch (Exception ex)
		{
		}
		try
		{
			// listener_sub is created before the adapter so the adapter receives the current
			// listener.
			setSubListener();
		}
		catch (Exception ex)
		{
		}

		adapter_sub=new LoadGalleryAdapter(context, Utils.listSubData,listener_sub);
		GridLayoutManager layoutmanager1 = new GridLayoutManager(context, 3);
		recyclerview_sub.setLayoutManager(layoutmanager1);
		recyclerview_sub.setAdapter(adapter_sub);
	}
	private void setSubListener()
	{
		listener_sub=new LoadGalleryAdapter.LoadGalleryAdapterListener()
		{
			@Override
			public void onClickItem(View v, int pos)
			{
				// Tapping the same image twice adds it twice, since horizontalList is appended
				// without a check.
				selected_img=Utils.listSubData.get(pos);
				txt_no_imageSelect.setVisibility(View.GONE);
				try
				{
					Utils.horizontalList.add(Utils.listSubData.get(pos));
				}
				catch (Exception ex)
				{
				}

				// One sixth of the strip width after removing 20 pixels, e.g. a 620-pixel strip
				// gives (620 - 20) / 6 = 100.
				width = (horizontall_list.getWidth() - 20) /6;
				horizontall_list.setHasFixedSize(true);
				horizontall_list.setHorizontalScrollBarEnabled(false);
				// The picked strip gets a fresh adapter and layout manager on every tap, built
				// from the whole Utils.horizontalList.
				adapter_horizontal = new LoadHorizontallGalleryAdapter(context, Utils.horizontalList);
				LinearLayoutManager layoutmanager2_selected = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				horizontall_list.setLayoutManager(layoutmanager2_selected);
				horizontall_list.setAdapter(adapter_horizontal);
				// Scrolling to the last index after the add shows the new item. For example, with
				// 4 items it scrolls to position 3.
				horizontall_list.scrollToPosition(Utils.horizontalList.size() - 1);
			}
		};

	}
	@Override
	public void onClick(View v)
	{
		// A txt_cancel tap moves on to editing only when an image has been picked; img_back goes
		// back.
		switch (v.getId())
		{
			case R.id.txt_cancel:
			{
				try
				{
					if(!selected_img.equals(""))
					{
						setDialog();
					}
					else
					{
						Toast.makeText(context,"please select at list one image",Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception ex)
				{
				}


			}
			break;
			case R.id.img_back:
			{
				// Calls the superclass handler directly; this class's own onBackPressed only
				// delegates to it as well.
				super.onBackPressed();
			}
			break;
		}
	}

	private void setClick()
	{
		txt_cancel.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void setDialog()
	{
		// The wait dialog cannot be cancelled, so it stays until one of the ad callbacks dismisses
		// it.
		final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		View view = getLayoutInflater().inflate(R.layout.dialog_please_wait, null);
		dialog.setContentView(view);
		ProgressBar progress_bar = (ProgressBar)view.findViewById(R.id.progress_bar);
		progress_bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// A new interstitial is made on every tap. It is shown as soon as it loads, and the editor
		// path runs after it closes, or at once if loading fails, so both outcomes end in
		// onUriSelected with selected_img.
		final InterstitialAd mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(Utils.interstitial_google);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded() 
			{
				dialog.dismiss();
				mInterstitialAd.show();
			}
			
			@Override
			public void onAdClosed() 
			{
				super.onAdClosed();
				dialog.dismiss();
				try
				{
					onUriSelected(selected_img);
				}
				catch (Exception ex)
				{
				}

			}
			@Override
			public void onAdFailedToLoad(int error)
			{
				super.onAdFailedToLoad(error);
				dialog.dismiss();
				try
				{
					onUriSelected(selected_img);
				}
				catch (Exception ex)
				{
				}

			}
		});
		mInterstitialAd.loadAd(adRequest);
	}
	
}
