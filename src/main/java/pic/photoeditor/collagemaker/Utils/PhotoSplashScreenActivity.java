/*
 * Splash screen that, when online, starts a background fetch of an app list and, three seconds
 * after creation whatever the network state, loads an interstitial ad. Whether the ad closes or
 * fails to load, PhotoHomeActivity is started. GetAppDataList resets Utils.service_list before
 * fetching, then on success appends one DataAppList per entry of the response's "data" array and
 * saves the list through Utils.AddData.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;

@SuppressWarnings("ALL")
 
 public class PhotoSplashScreenActivity extends Activity
 {
 	
 	Context context;
 	boolean PostCall = false;

	public String STORE_APPLIST = "applistmainapp";
	public String STORE_APPLIST2 = "applistmainapp1";
	String TAG_DATA = "data";
	String TAG_NAME = "app_name";
	String TAG_LINK = "app_link";
	String TAG_ICON = "app_icon";

	boolean check = false;
 	 
 	@Override
 	protected void onCreate(Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_photo_splash_screen);
 		context = PhotoSplashScreenActivity.this;
 		
 		init();
 	 
 	}
 	
 	private void init() {
 		
 		if(Utils.userOnlineOrNot(context))
 		{
			try
			{
				// The fetch URL comes from CipherClient.service(); any exception there skips the
				// fetch but does not affect the timer below.
				String HTTPSTAG = CipherClient.service();
				new GetAppDataList(HTTPSTAG,this).execute();
			} catch (Exception e)
			{
				e.getMessage();
			}

		}
 		else
 		{
 			Toast.makeText(context, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
 		}
 		
		// The Handler is created on the main thread in onCreate, so the delayed run happens on it
		// after 3000 ms, whether or not the fetch has finished.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					setDialog();
				} catch (Exception e)
				{
					e.getMessage();
				}
			}
		}, 3000);

		}
		
		private void setDialog(){
	        
			final InterstitialAd mInterstitialAd = new InterstitialAd(context);
			mInterstitialAd.setAdUnitId(Utils.interstitial_google);
			AdRequest adRequest = new AdRequest.Builder().build();

			mInterstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					// The ad is shown as soon as it loads; PhotoHomeActivity starts only from
					// onAdClosed or onAdFailedToLoad, so the splash waits for one of them.
					mInterstitialAd.show();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();

					Intent mp = new Intent(context, PhotoHomeActivity.class);
					startActivity(mp);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					Intent mp = new Intent(context, PhotoHomeActivity.class);
					startActivity(mp);

				}
			});

			mInterstitialAd.loadAd(adRequest);

		}
 
	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground runs off it, so the
	 * shared Utils.service_list is only touched on the main thread.
	 */
	class GetAppDataList extends AsyncTask<String, String, JSONObject> {

		JSONArray app_JSONArray = new JSONArray();
		String AppUrl;
		Context context;

		GetAppDataList(String Url, Context cn) {
			this.AppUrl = Url;
			this.context=cn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is replaced with an empty one before the request, so a null or failed
			// response leaves it empty.
			Utils.service_list = new ArrayList<DataAppList>();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(AppUrl);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// A null result from JSONParser skips parsing entirely.
			if (json != null) {
				PostCall = true;

				try {
					app_JSONArray = json.getJSONArray(TAG_DATA);

					// Each entry needs app_name, app_link and app_icon. getString throws on a
					// missing key, which ends the loop through the catch while keeping the entries
					// already added.
					for (int i = 0; i < app_JSONArray.length(); i++) {
						DataAppList data_appList=new DataAppList();
                        final JSONObject jsonC = app_JSONArray
                                .getJSONObject(i);
                        final String App_Name = jsonC.getString(TAG_NAME);
                        final String App_Link = jsonC.getString(TAG_LINK);
                        final String App_Image = jsonC.getString(TAG_ICON);

                        data_appList.setApp_Name(App_Name);
						data_appList.setApp_Link(App_Link);
						data_appList.setApp_ImageLink(App_Image);
						Utils.service_list.add(data_appList);

						// Runs after each append and passes the whole list so far, together with
						// the Utils.value_save argument.
						Utils.AddData(context,Utils.service_list, Utils.value_save);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		
	}

 	
 }
