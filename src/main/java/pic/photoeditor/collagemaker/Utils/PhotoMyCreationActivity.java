/*
 * Shows the images stored in the app's own folder under external Pictures in a two-column grid,
 * reusing the gallery screen's layout and adapter. inits loads the same kind of native ad, points
 * the gallery icon at PhotoCustomeGalleryActivity and calls pathGet. pathGet fills list, builds
 * the click listener and then the adapter. A tapped image's path is handed to
 * PhotoShareNewActivity through static Utils fields rather than Intent extras.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_adapter.PhotoCustomeGalleryAdapter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoMyCreationActivity extends Activity {
    ImageView img_gallery;
    Context context;
    RecyclerView recyclerview;
    ArrayList<String> list;
    PhotoCustomeGalleryAdapter adapter;
    PhotoCustomeGalleryAdapter.CustomeGalleryAdapterListener listener;
    RelativeLayout relative_banner, relative_not_value;
    TextView text_app;
    boolean showImage = false;
    private File[] filesPath;
    /**
     * The saved-images folder, rebuilt on every pathGet.
     */
    private File fsave;
    ImageView relative_big;
    private AdView adview_google;
    private NativeBannerAd nativeBannerAd;
    private FrameLayout relative_banner_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_custome_gallery);
        inits();
    }

    /**
     * Requests one native app-install ad and swaps it into relative_banner_ad on load. A failed
     * load is ignored and leaves the container unchanged.
     */
    public void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, Utils.Native);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.photo_item_banner, null);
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
     * The main image is set only when the ad has at least one image; setNativeAd comes after every
     * child view is filled.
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


        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void inits() {
        context = this;
        // Shared static flag that PhotoCustomeGalleryActivity.init sets back to false.
        Utils.gallery_shows = true;
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        relative_banner = (RelativeLayout) findViewById(R.id.relative_banner);

        relative_not_value = (RelativeLayout) findViewById(R.id.relative_not_value);
        img_gallery = (ImageView) findViewById(R.id.img_gallery);
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoCustomeGalleryActivity.class);
                startActivity(intent);
            }
        });
        // An exception while requesting the ad is caught so the grid is still filled.
        try {
            refreshAd();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        relative_big = (ImageView) findViewById(R.id.relative_big);
        text_app = (TextView) findViewById(R.id.text_app);
        // list must exist before pathGet, which clears it and then fills it.
        list = new ArrayList<>();
        pathGet();
    }

    /**
     * Two columns. listener must already be set because the adapter receives it at construction,
     * which is why pathGet calls setlistener first.
     */
    private void setAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        adapter = new PhotoCustomeGalleryAdapter(context, list, listener);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(adapter);


    }

    private void setlistener() {
        listener = new PhotoCustomeGalleryAdapter.CustomeGalleryAdapterListener() {

            @Override
            public void onClick(View v, int position) {
                // Both static fields get the same tapped path before the share screen starts.
                Utils.setShareImage = list.get(position);
                Utils.setData = list.get(position);

                Intent intent = new Intent(context, PhotoShareNewActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * The folder is the external storage root plus "/Pictures/" plus the app_name string. When it
     * exists, the empty-state views are hidden and every entry is listed; otherwise they are shown
     * and no adapter is set.
     */
    private void pathGet() {
        list.clear();
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
        String targetPath = ExternalStorageDirectoryPath + "/Pictures/"+ getResources().getString(R.string.app_name);
        fsave = new File(targetPath);
        if (fsave.exists()) {
            text_app.setVisibility(View.GONE);
            relative_not_value.setVisibility(View.GONE);
            filesPath = fsave.listFiles();
            // A null listing, for an unreadable path or one that is not a directory, becomes an
            // empty array, giving an empty grid instead of an exception.
            if (filesPath == null) {
                filesPath = new File[0];
            }
            new StringBuilder().append(filesPath.length);
            try {
                for (int i = 0; i < filesPath.length; i++) {
                    String path = filesPath[i].getAbsolutePath();
                    list.add(path);
                }
                // listFiles guarantees no order, so reversing only flips whatever order it
                // returned.
                Collections.reverse(list);
                setlistener();
                setAdapter();
            } catch (Exception e) {
                new StringBuilder().append(e.getMessage());
            }

        } else {
            text_app.setVisibility(View.VISIBLE);
            relative_not_value.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
