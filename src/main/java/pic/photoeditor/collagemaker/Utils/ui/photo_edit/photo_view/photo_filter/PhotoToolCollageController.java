/*
 * Wires the collage tool panel of the edit screen: 35 numbered collage buttons each open a
 * PhotoCollageViewFragment for their position, and a separate layapp button launches or promotes
 * another app. init must run first. It binds the buttons, sets the layapp button's visibility from
 * PhotoProBannerData, and registers a receiver for the UPDATE_LAYAPP_DATA action that re-evaluates
 * that visibility; the receiver is unregistered when the activity is destroyed. A layapp click
 * tries to start the configured packages and falls back to a browser link, a market page or the
 * pro banner screen.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage.PhotoCollageViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBanerActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerData;

public class PhotoToolCollageController implements View.OnClickListener {
    /**
     * List order matters: a button's index in this list is the collage index passed to the
     * fragment.
     */
    private List<View> toolCollage = new ArrayList<>();
    private PhotoEditActivity activity;
    private View layappButton;;
    /**
     * A single instance, so the destroy listener unregisters exactly the receiver that init
     * registered.
     */
    private BroadcastReceiver updateReceiver = new UpdateLayappReceiver();

    public void init(View panel, PhotoEditActivity activity){
        this.activity = activity;

        layappButton = panel.findViewById(R.id.tool_colage_layapp);
        layappButton.setOnClickListener(this);

        // This order maps tool_colage_1 to index 0, and so on through tool_colage_35 at index 34.
        toolCollage.add(panel.findViewById(R.id.tool_colage_1));
        toolCollage.add(panel.findViewById(R.id.tool_colage_2));
        toolCollage.add(panel.findViewById(R.id.tool_colage_3));
        toolCollage.add(panel.findViewById(R.id.tool_colage_4));
        toolCollage.add(panel.findViewById(R.id.tool_colage_5));
        toolCollage.add(panel.findViewById(R.id.tool_colage_6));
        toolCollage.add(panel.findViewById(R.id.tool_colage_7));
        toolCollage.add(panel.findViewById(R.id.tool_colage_8));
        toolCollage.add(panel.findViewById(R.id.tool_colage_9));
        toolCollage.add(panel.findViewById(R.id.tool_colage_10));

        toolCollage.add(panel.findViewById(R.id.tool_colage_11));
        toolCollage.add(panel.findViewById(R.id.tool_colage_12));
        toolCollage.add(panel.findViewById(R.id.tool_colage_13));
        toolCollage.add(panel.findViewById(R.id.tool_colage_14));
        toolCollage.add(panel.findViewById(R.id.tool_colage_15));
        toolCollage.add(panel.findViewById(R.id.tool_colage_16));
        toolCollage.add(panel.findViewById(R.id.tool_colage_17));
        toolCollage.add(panel.findViewById(R.id.tool_colage_18));
        toolCollage.add(panel.findViewById(R.id.tool_colage_19));
        toolCollage.add(panel.findViewById(R.id.tool_colage_20));

        toolCollage.add(panel.findViewById(R.id.tool_colage_21));
        toolCollage.add(panel.findViewById(R.id.tool_colage_22));
        toolCollage.add(panel.findViewById(R.id.tool_colage_23));
        toolCollage.add(panel.findViewById(R.id.tool_colage_24));
        toolCollage.add(panel.findViewById(R.id.tool_colage_25));
        toolCollage.add(panel.findViewById(R.id.tool_colage_26));
        toolCollage.add(panel.findViewById(R.id.tool_colage_27));
        toolCollage.add(panel.findViewById(R.id.tool_colage_28));
        toolCollage.add(panel.findViewById(R.id.tool_colage_29));
        toolCollage.add(panel.findViewById(R.id.tool_colage_30));

        toolCollage.add(panel.findViewById(R.id.tool_colage_31));
        toolCollage.add(panel.findViewById(R.id.tool_colage_32));
        toolCollage.add(panel.findViewById(R.id.tool_colage_33));
        toolCollage.add(panel.findViewById(R.id.tool_colage_34));
        toolCollage.add(panel.findViewById(R.id.tool_colage_35));
        for(View view: toolCollage) {
            view.setOnClickListener(this);
        }

        updateLayappVisible();

        // If registration fails, the error is only logged and the button's visibility is no longer
        // refreshed on later data updates.
        try {
            activity.registerReceiver(updateReceiver,
                    new IntentFilter("com.camlyapp.Camly.ui.pro_baner.UPDATE_LAYAPP_DATA"));
            // Unregistering when the activity is destroyed ties the receiver's lifetime to the
            // activity.
            activity.addOnActivityDestroyListener(new PhotoEditActivity.OnActivityDestroyListener() {
                @Override
                public void onDestroy() {
                    try {
                        activity.unregisterReceiver(updateReceiver);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Utils.disableTemporary(view);

        if(view == layappButton) {
            onLayappClick();
        }

        // layappButton is not in toolCollage, so indexOf gives -1 for it and only the layapp
        // branch acts. For a collage button, indexOf compares the views themselves; for example,
        // tool_colage_3 gives 2, which the fragment receives as its collage index.
        int index = toolCollage.indexOf(view);
        if(index >= 0) {
            PhotoCollageViewFragment photoCollageViewFragment =
                    new PhotoCollageViewFragment(activity, index);
            photoCollageViewFragment.show(activity);
        }
    }

    /**
     * Shows the button only when upgrade data exists, is enabled and
     * PhotoProBanerActivity.isProBannerShow agrees; otherwise it sets GONE. Before init,
     * layappButton is null and nothing happens.
     */
    public void updateLayappVisible() {
        if (layappButton != null) {
            Context context = layappButton.getContext();
            PhotoProBannerData data = PhotoProBanerActivity.getUpgradeData(context);
            if(data != null &&
                    data.isEnable() &&
                    PhotoProBanerActivity.isProBannerShow(context)) {

                layappButton.setVisibility(View.VISIBLE);
            } else {
                layappButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tests for the package with getPackageInfo, which throws NameNotFoundException when that
     * package is not installed.
     */
    private boolean isAppInstalledOrNot(String uri,Context context) {
        if(uri == null || context == null) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Fallback chain: start the first listed package, then the second. If neither starts and the
     * data does not ask for the banner, open the app link in a browser, or failing that the market
     * page for the app id; if none of these applies, open PhotoProBanerActivity. An empty package
     * list or disabled data hides the button instead. Example: two packages, neither installed,
     * showBanner false, empty link and an app id set, so the market page opens.
     */
    private void onLayappClick() {
        if (layappButton != null) {
            Context context = layappButton.getContext();

            PhotoProBannerData data = PhotoProBanerActivity.getUpgradeData(context);
            if(data != null && data.isEnable()) {
                List<String> packages = data.getPackages();

                if(packages == null || packages.size() <= 0) {
                    layappButton.setVisibility(View.GONE);
                } else {
                    if (packages.size() > 0) {
                        if(startApp(context, packages.get(0))) return;
                    }

                    if (packages.size() >= 2) {
                        if(startApp(context, packages.get(1))) return;
                    }

                    if(!data.isShowBanner()) {
                        String link = data.getAppLink();
                        if (!TextUtils.isEmpty(link)) {
                            Utils.showBrowser(data.getAppLink(), activity);
                            return;
                        }

                        link = data.getAppId();
                        if (!TextUtils.isEmpty(link)) {
                            Utils.showMarketPage(data.getAppId(), activity);
                            return;
                        }
                    }

                    PhotoProBanerActivity.show(context);
                }
            } else {
                layappButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Launches a fixed launcher activity class inside the given package. Any launch error is
     * logged and reported as false, so onLayappClick moves on to its next option.
     */
    private boolean startApp(Context context, String packageName) {
        if(isAppInstalledOrNot(packageName, context)) {
            try {
                Intent mIntent = new Intent(Intent.ACTION_MAIN);
                mIntent.setComponent(new ComponentName(packageName, "com.layapp.collages.ui.home.HomeActivityImpl"));
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(mIntent);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Refreshes the button on each UPDATE_LAYAPP_DATA broadcast; errors are logged so that the
     * receiver never throws.
     */
    class UpdateLayappReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            try {
                updateLayappVisible();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
