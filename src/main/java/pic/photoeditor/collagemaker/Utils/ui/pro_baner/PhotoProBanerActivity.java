/*
 * Shows a banner screen that pages endlessly through downloaded images and, from its buy button,
 * opens a link or a market page. show and showFromPush open the screen only when the application's
 * image cacher has a file for every image in the stored PhotoProBannerData; showForce skips that
 * check. onCreate reads that data through SettingsApp and finishes at once if the data or its
 * image list is missing or empty. Otherwise it connects the adapter, the indicator and the
 * autoscroll listener.
 */
package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class PhotoProBanerActivity extends PhotoBaseActivity implements View.OnClickListener {
    /**
     * Broadcast action sent by notifyUpdate, which the images cacher calls after a download batch.
     */
    public static final String KEY_UPDATE_LAYAPP_DATA = "com.camlyapp.Camly.ui.pro_baner.UPDATE_LAYAPP_DATA";

    private ViewPager pagerView;
    private PhotoProBannerAdapter adapter;
    private PhotoIconPageIndicator pagerIndicator;
    private TextView buyButton;
    private LinearLayout centerLayout;

    public static void show(Context context) {
        if (isProBannerShow(context)) {
            showForce(context);
        }
    }

    public static void showForce(Context context) {
        Intent intent = new Intent(context, PhotoProBanerActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    public static void showFromPush(Context context) {
        if (PhotoProBanerActivity.isProBannerShow(context)) {
            Intent intent = new Intent(context, PhotoProBanerActivity.class);
            // NEW_TASK lets a context that is not an activity, such as one handling a push, start
            // the screen; SINGLE_TOP reuses an instance already on top instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    public static final void notifyUpdate(Context context) {
        context.sendBroadcast(new Intent(KEY_UPDATE_LAYAPP_DATA));
    }

    public static boolean isProBannerShow(Context context) {
        // The context argument is not used here; the answer comes from the application-wide cacher
        // and is true only when the stored data exists and each of its images has a file on disk.
        if(PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCachedFromPro()){
            return true;
        }else{
            return false;
        }
    }

    public static PhotoProBannerData getUpgradeData(Context context) {
        SettingsApp prefs = new SettingsApp(context);
        return prefs.getLayapp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pro_baner);

        pagerView = (ViewPager) findViewById(R.id.pager);
        pagerIndicator = (PhotoIconPageIndicator) findViewById(R.id.pager_indicator);
        buyButton = (TextView) findViewById(R.id.buy_button);

        upgradeData = getUpgradeData(this);
        if (upgradeData == null) {
            finish();
            return;
        }

        List<String> images = upgradeData.getImages();
        if (images == null || images.isEmpty()){
            finish();
            return;
        }

        adapter = new PhotoProBannerAdapter(this);
        adapter.setImages(images);
        pagerView.setAdapter(adapter);

        pagerIndicator.setViewPager(pagerView);
        // Start in the middle of the endless pager, aligned to the first image
        pagerView.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % images.size());
        pagerIndicator.setOnPageChangeListener(new PhotoAutoscrollListener(pagerView));

        buyButton.setOnClickListener(this);

        Utils.googleActionSend("layapp", "show", "banner", this);

    }

    private PhotoProBannerData upgradeData;

    @Override
    public void onClick(View v) {
        if (v == buyButton) {
            // The stored data is read again rather than taken from the field, so a click uses
            // whatever was saved most recently.
            PhotoProBannerData upgradeData = getUpgradeData(this);
            if (upgradeData != null) {
                Utils.googleActionSend("layapp", "click", "banner", this);
                // A link is preferred over an app id; if both are empty, the click only sends the
                // event.
                if (!TextUtils.isEmpty(upgradeData.getAppLink())) {
                    Utils.showBrowser(upgradeData.getAppLink(), this);
                } else if (!TextUtils.isEmpty(upgradeData.getAppId())) {
                    Utils.showMarketPage(upgradeData.getAppId(), this);
                }
            }
        }
    }
}
