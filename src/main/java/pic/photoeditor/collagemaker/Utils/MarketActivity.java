/*
 * Shows a market screen of promoted apps: a three-column grid of the first six entries and a
 * vertical list of the rest, plus a small native install ad. When online, init starts
 * GetAppDataList on the URL from CipherClient.service(). Its onPostExecute fills
 * Utils.service_list, saves it with Utils.AddData under Utils.value_save, and rebuilds both lists.
 * Offline, both list builders reload Utils.service_list from that saved copy instead. The builders
 * share and reassign Utils.userList. Back or the ad image shows a wait dialog until an
 * interstitial closes or fails to load, then the activity finishes with RESULT_OK.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_adapter.ServiceAdapter;
import pic.photoeditor.collagemaker.Utils.photo_adapter.ServiceTop6Adapter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class MarketActivity extends PhotoBaseActivity implements View.OnClickListener {
    Context context;

    /**
     * JSON keys read from the download: an object whose "data" array holds entries with app_name,
     * app_link and app_icon strings.
     */
    String TAG_DATA = "data";
    String TAG_NAME = "app_name";
    String TAG_LINK = "app_link";
    String TAG_ICON = "app_icon";
    ServiceAdapter adapter;
    ServiceTop6Adapter top6Adapter;

    ImageView img_ad;

    RecyclerView recyclerview_all,recycler_top6;

    RelativeLayout relative_banner_ad_small;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        init();

    }

    /**
     * Requests one native app-install ad for the unit id in Utils.Native and shows it in
     * relative_banner_ad_small when it loads. A failed load does nothing, so the container keeps
     * what it had.
     */
    public void AppInstallAdSmall() {

        AdLoader.Builder builder = new AdLoader.Builder(this, Utils.Native);


        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {


                // Show the app install ad.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.item_download_small_banner, null);
                populateAppInstallAdView(appInstallAd, adView);

                // Clearing before adding keeps the container to a single ad view.
                relative_banner_ad_small.removeAllViews();
                relative_banner_ad_small.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view by id and fills it from the ad. setNativeAd comes
     * last, after every asset view is set.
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

        // Show the first image, if the ad has any.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // An ad without images leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Shows a non-cancelable wait dialog while an interstitial loads. On load, the dialog is
     * dismissed and the ad shown. Closing the ad and a failed load both dismiss the dialog, set
     * RESULT_OK and finish. Either way, the activity leaves once the ad flow ends.
     */
    private void setDialog() {

        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progress_bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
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
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Finds the views and starts the download when online, or shows a toast when offline. Then it
     * requests the banner ad and builds both lists. Each step has its own try, so one failure does
     * not stop the steps after it.
     */
    private void init() {

        context = this;

        recyclerview_all = (RecyclerView) findViewById(R.id.recyclerview_all);
        img_ad = (ImageView) findViewById(R.id.img_ad);
        recycler_top6 = (RecyclerView) findViewById(R.id.recycler_top6);
        relative_banner_ad_small = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        img_ad.setOnClickListener(this);

        if (Utils.userOnlineOrNot(context)) {
            try {
                // If getting the URL or starting the task throws, nothing is downloaded and the
                // lists use whatever Utils.service_list already holds.
                String url = CipherClient.service();
                new GetAppDataList(url,this).execute();
            }catch (Exception e){

            }
        } else {
            Toast.makeText(context, "Please connect Internet Connection", Toast.LENGTH_SHORT).show();
        }

        try {
            AppInstallAdSmall();
        }catch (Exception e){

        }

        try {
            // When online, execute() has already run onPreExecute, which reset Utils.service_list
            // to empty. So these two calls first show empty lists, and onPostExecute rebuilds them
            // with the downloaded entries.
            setAdapterTop6();
        }catch (Exception e){

        }
        try {
            setAdapter();
        }catch (Exception e){

        }


    }

    /**
     * Fills the vertical list with entries from index 6 on, after the grid's six. With 10 entries
     * that is entries 6 to 9; with 6 or fewer it is empty.
     */
    private void setAdapter() {
        // Online, this uses Utils.service_list as filled by the download. Offline, it first
        // reloads the list from the copy saved under Utils.value_save.
        if (Utils.userOnlineOrNot(context)){
            // Utils.userList is reassigned, not cleared, so the list object handed to the grid
            // adapter by setAdapterTop6 is not emptied here.
            Utils.userList = new ArrayList<>();
            for (int i = 0; i<Utils.service_list.size();i++){
                if (i>5){
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerview_all.setLayoutManager(mLayoutManager);
            adapter = new ServiceAdapter(context, Utils.userList);
            recyclerview_all.setAdapter(adapter);
        }
        else {
            Utils.service_list = new ArrayList<>();
            Utils.service_list = Utils.GetData(context, Utils.value_save);

            Utils.userList = new ArrayList<>();
            for (int i = 0; i<Utils.service_list.size();i++){
                if (i>5){
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerview_all.setLayoutManager(mLayoutManager);
            adapter = new ServiceAdapter(context, Utils.userList);
            recyclerview_all.setAdapter(adapter);
        }
    }

    /**
     * Fills the three-column grid with entries 0 to 5 of Utils.service_list. With 4 entries, the
     * grid shows all 4 as two rows of 3 and 1; with 10 entries, it shows the first 6.
     */
    private void setAdapterTop6() {
        if (Utils.userOnlineOrNot(context)){
            Utils.userList = new ArrayList<>();
            for (int i = 0; i<Utils.service_list.size();i++){
                if (i<6){
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
            recycler_top6.setLayoutManager(mLayoutManager);
            top6Adapter = new ServiceTop6Adapter(context, Utils.userList);
            recycler_top6.setAdapter(top6Adapter);
        }
        else {
            // Offline, the shared list is replaced by the saved copy under Utils.value_save.
            // setAdapter reloads it again on its own call.
            Utils.service_list = new ArrayList<>();
            Utils.userList = new ArrayList<>();
            Utils.service_list = Utils.GetData(context, Utils.value_save);

            for (int i = 0; i<Utils.service_list.size();i++){
                if (i<6){
                    Utils.userList.add(Utils.service_list.get(i));
                }
            }
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
            recycler_top6.setLayoutManager(mLayoutManager);
            top6Adapter = new ServiceTop6Adapter(context, Utils.userList);
            recycler_top6.setAdapter(top6Adapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the ad image is handled here; it starts the interstitial flow that ends by
        // finishing the activity.
        switch (v.getId()) {
            case R.id.img_ad:
                try {
                    setDialog();
                } catch (Exception ex) {
                    // Exceptions from building the dialog or ad are swallowed, and the activity
                    // stays open.
                    new StringBuilder().append(ex.getMessage());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            setDialog();
        } catch (Exception ex) {
            new StringBuilder().append(ex.getMessage());
        }
    }

    /**
     * Downloads the entry document off the main thread, then parses it and refreshes the lists on
     * the main thread.
     */
    class GetAppDataList extends AsyncTask<String, String, JSONObject> {

        JSONArray app_JSONArray = new JSONArray();
        String AppUrl;
        Context context;

        GetAppDataList(String url,Context c) {
            this.AppUrl = url;
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread inside execute(), so the shared list is already empty
            // before init builds the lists.
            Utils.service_list = new ArrayList<>();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            // The parsed object goes straight to onPostExecute. A null result there leaves the
            // list and the screen unchanged.
            JSONObject json = jParser.getJSONFromUrl(AppUrl);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {
                    // A missing "data" key, or a missing string field in any entry, throws
                    // JSONException and ends parsing. Entries added before that stay in the list
                    // and in the saved copy.
                    app_JSONArray = json.getJSONArray(TAG_DATA);
                    for (int i = 0; i < app_JSONArray.length(); i++) {
                        DataAppList dataAppList;
                        dataAppList = new DataAppList();
                        JSONObject c = app_JSONArray.getJSONObject(i);

                        String name = c.getString(TAG_NAME);
                        String link = c.getString(TAG_LINK);
                        String image = c.getString(TAG_ICON);

                        dataAppList.setApp_Name(name);
                        dataAppList.setApp_Link(link);
                        dataAppList.setApp_ImageLink(image);

                        // Saving and rebuilding both lists happen once per parsed entry. With 8
                        // entries, the lists are rebuilt 8 times, and the last pass shows 6
                        // entries in the grid and 2 in the list.
                        Utils.service_list.add(dataAppList);

                        Utils.AddData(this.context, Utils.service_list, Utils.value_save);

                        try {
                            setAdapterTop6();
                        }catch (Exception e){

                        }
                        try {
                            setAdapter();
                        }catch (Exception e){

                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
