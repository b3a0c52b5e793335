/*
 * Shows the app's about screen, with a version line and rows for mail, store rating, a web page,
 * Instagram and close, plus a native app-install ad in a banner frame. onCreate looks up the
 * views, registers this activity as the one click listener for every row, and asks for the ad. The
 * ad goes through AdLoader: its callback inflates a NativeAppInstallAdView,
 * populateAppInstallAdView binds the ad's assets to it, and the result replaces whatever the
 * banner frame held. The single onClick tells rows apart by comparing the clicked view with the
 * stored fields.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import net.idik.lib.cipher.so.CipherClient;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class PhotoAboutActivity extends PhotoBaseActivity implements View.OnClickListener {
    private AdView adview_google;
    private View mailView;
    private View rateView;
    private View webView;
    private TextView versionView;
    private View instagramView;
    private View closeView;
    private Context context;
    private FrameLayout relative_banner_ad;
    /**
     * Computed once per instance when the activity object is built; it is the address handed to
     * Utils.showBrowser when the web row is tapped.
     */
    public String value_url= CipherClient.service2();





    /**
     * Builds a loader for the native ad unit in Utils.Native and starts one request. The result
     * arrives later in the callback, so relative_banner_ad must be set before this is called, as
     * onCreate does. A failed load leaves the banner frame untouched.
     */
    public void AppInstallAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Show the app install ad.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.photo_item_banner,null);
                populateAppInstallAdView(ad, adView);
                // Clearing first means a later ad replaces the earlier one instead of stacking
                // beside it.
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
     * Each asset view is registered with the ad view before its content is set, and setNativeAd
     * comes last so the SDK sees a fully bound view. The layout must hold views with these ids and
     * types (TextView, Button, ImageView), or the casts fail.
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
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

        // The image list can be empty; the image view then keeps its layout content.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

    }


    public static final void show(Context context) {
        context.startActivity(new Intent(context, PhotoAboutActivity.class));
    }

    /**
     * Each branch compares the clicked view by identity, so only the row that matches does
     * anything; an unknown view falls through all of them.
     */
    public void onClick(View v) {
        if (mailView == v) {
            final String to = getString(R.string.about_mail_recipient);
            final String subject = getString(R.string.about_mail_subject);
            final String body = getString(R.string.about_mail_content);
            final String model = Utils.getLocale();
            final String version = Build.VERSION.RELEASE;
            final Context context = v.getContext();
            final String app_version = Utils.getApplicationVersion(context);
            final String did = new SettingsApp(context).getDeviceId();

            // The subject resource is used as a format string, and one bracketed tag fills it:
            // platform, the value from Utils.getLocale(), the OS release, the app version, the
            // device id from SettingsApp and the app-name string.
            Utils.sendEmail(
                    to,
                    String.format(
                            subject,
                            "[Android, " + model + ", " + version + ", " + app_version + ", " + did + ", " + v.getResources().getString(R.string.app_name_for_useragent) + "]"
                    ),
                    body,
                    this
            );
        }

        if (rateView == v) {
            Utils.showMarketPage(this);
        }

        if (webView == v) {
            Utils.showBrowser(value_url, this);
        }

        if (instagramView == v) {
            showInstagram();
        }

        if (closeView == v) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_about);
        context=this;


        // Must be found before AppInstallAd runs, because the ad callback writes into this frame.
        relative_banner_ad=(FrameLayout)findViewById(R.id.relative_banner_ad);
        try{
            AppInstallAd();
        }catch (Exception e){
            new StringBuilder().append(e.getMessage());
        }
        versionView = (TextView) findViewById(R.id.version);
        mailView = findViewById(R.id.mail);
        rateView = findViewById(R.id.rate);
        webView = findViewById(R.id.web);
        instagramView = findViewById(R.id.instagram);
        closeView = findViewById(R.id.close);
        mailView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        webView.setOnClickListener(this);
        instagramView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        String version = Utils.getApplicationVersion(this);
        // The about_version resource is used as a format string with the app version as its one
        // argument.
        versionView.setText(String.format(getString(R.string.about_version), version));
    }




    /**
     * Opens the profile with a plain ACTION_VIEW intent; if no app can handle it, the exception is
     * printed and the screen stays open.
     */
    private void showInstagram() {
        try {
            Uri webpage = Uri.parse("http://instagram.com/examplestudio");
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
            this.startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
