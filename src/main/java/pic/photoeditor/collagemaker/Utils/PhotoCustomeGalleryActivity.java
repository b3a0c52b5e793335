/*
 * Shows a three-column grid of every image path the media store reports and sends the tapped image
 * to the edit screen. The user can narrow the grid to one folder, picked from a right-aligned
 * dialog, or take a new photo with the camera. init wires the screen: findFolder fills the static
 * folder list with any DCIM folder first, the listeners are built before the adapters that receive
 * them, and getAllShownImagesPath fills list. A capture writes to a file in app-specific Pictures
 * through a FileProvider URI kept in mMakePhotoUri. That URI is saved and restored across
 * recreation so the result for request 132 can still find it.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_adapter.PhotoCustomeGalleryAdapter;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public class PhotoCustomeGalleryActivity extends PhotoBaseActivity {
    /**
     * Listing of the folder picked last in the dialog, overwritten on each pick.
     */
    private File[] filesPath;

    private AdView adview_google;
    PhotoCustomeGalleryAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<String> list;
    Context context;
    /**
     * Static, so it is shared by every instance; init replaces it with the distinct parent folders
     * of large images in the order findFolder builds.
     */
    public static List<String> allSetList = new ArrayList<>();
    boolean boolean_folder ;
    boolean setOff = false;
    PopupWindow window = new PopupWindow();
    RelativeLayout relative_layout_00;
    ImageView img_camera, img_gallery_button;
    CustomeAdapter customeAdapter;
    private AlertDialog dialog;
    CustomeAdapter.CustomeAdapterListener listener_t;
    PhotoCustomeGalleryAdapter.CustomeGalleryAdapterListener listener;
    /**
     * Content URI of the current capture target; mMakePhotoUri takes the same value, or null when
     * no file could be created.
     */
    private Uri photoURI;
    /**
     * Absolute path of the capture file created last.
     */
    private String mCurrentPhotoPath;
    private Uri mMakePhotoUri;
    private NativeBannerAd nativeBannerAd;
    private FrameLayout relative_banner_ad;
    private PhotoUpgradeBannerManager upgradeBannerManager;

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile adds a unique
     * number and ".jpg", so two captures in the same second still get different files. Returns
     * null when the app's external Pictures directory is unavailable and throws IOException when
     * the file can't be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            return null;
        }
        // The mkdirs result is not checked; if the directory still doesn't exist, createTempFile
        // throws IOException.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing unless some app handles ACTION_IMAGE_CAPTURE. A swallowed IOException leaves
     * photoFile null, so no camera is launched.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority is the package name plus ".provider" and must match a registered
                // FileProvider, or getUriForFile throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                mMakePhotoUri = photoURI;

            } else {
                mMakePhotoUri = null;
            }
            // EXTRA_OUTPUT makes the camera write the full image to this URI, so the result often
            // carries no data URI; onUriSelectedFromCamera then falls back to mMakePhotoUri.
            if(mMakePhotoUri != null){
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                startActivityForResult(takePictureIntent, 132);}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before init so a camera result delivered after recreation still knows the
        // target URI.
        if (savedInstanceState != null) {
            mMakePhotoUri = savedInstanceState.getParcelable("mMakePhotoUri");
        }
        setContentView(R.layout.activity_photo_custome_gallery);
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mMakePhotoUri", mMakePhotoUri);
    }

    /**
     * Requests one native app-install ad for unit Utils.Native. On load it inflates the banner
     * layout, fills it and replaces whatever relative_banner_ad holds. A failed load is ignored
     * and leaves the container as it was.
     */
    public void AppInstallAd() {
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
     * Each child view is registered with the ad view before it is filled. The main image is set
     * only when the ad has at least one image, and setNativeAd comes after all children are set.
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


    /**
     * setlistener must run before the grid adapter is built, and setListener_t before the dialog
     * adapter, because each adapter receives its listener at construction and would otherwise get
     * null.
     */
    private void init() {
        context = this;

        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);
        relative_layout_00 = (RelativeLayout) findViewById(R.id.relative_layout_00);
        relative_layout_00.setVisibility(View.VISIBLE);

        // Computed once here; every opening of the folder dialog reuses this list.
        allSetList = findFolder();
        setListener_t();
        try {
            AppInstallAd();
        } catch (Exception e) {
            // A failure while requesting the ad is caught so the rest of setup still runs.
            new StringBuilder().append(e.getMessage());
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        img_camera = (ImageView) findViewById(R.id.img_camera);
        img_gallery_button = (ImageView) findViewById(R.id.img_gallery_button);
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        img_gallery_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOff = true;
                // Folder picker dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                // A fresh view and adapter are built on every tap, each bound to listener_t.
                View view = getLayoutInflater().inflate(R.layout.custome_gallery_item, null);
                builder.setView(view);
                RecyclerView re_gallery = (RecyclerView) view.findViewById(R.id.custome_gellery);
                re_gallery.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                customeAdapter = new CustomeAdapter(context, allSetList, listener_t);
                re_gallery.setAdapter(customeAdapter);
                dialog = builder.create();
                dialog.show();
                // A transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.RIGHT);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // WRAP_CONTENT sizes the right-aligned dialog to its content.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
        list = new ArrayList<>();
        // Set false here and true by PhotoMyCreationActivity.inits, so the shared static flag
        // reflects which of the two screens initialized last.
        Utils.gallery_shows = false;
        list = getAllShownImagesPath(context);
        setlistener();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoCustomeGalleryAdapter(context, list, listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A folder pick lists every entry of that folder, including non-image files and subfolders, in
     * whatever order listFiles returns. The listing replaces the grid's data and closes the
     * dialog. If listFiles returns null for an unreadable folder, the loop throws, the catch skips
     * the rest, and the grid stays unchanged with the dialog open.
     */
    private void setListener_t() {
        listener_t = new CustomeAdapter.CustomeAdapterListener() {
            @Override
            public void onItemClick(View v, int position) {
                ArrayList<String> newList = new ArrayList<>();
                File folder = new File(allSetList.get(position));
                filesPath = folder.listFiles();
                try {
                    for (int j = 0; j < filesPath.length; j++) {
                        String path = filesPath[j].getAbsolutePath();
                        newList.add(path);
                    }
                    // list must be replaced along with the adapter, because the grid click
                    // listener reads list by position.
                    list = newList;
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    adapter = new PhotoCustomeGalleryAdapter(context, list, listener);
                    recyclerView.setAdapter(adapter);
                    dialog.dismiss();

                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }

            }
        };
    }

    /**
     * Queries images over 100000 bytes, newest first, and keeps the parent directory of each DATA
     * path the first time it appears. For example, "/storage/emulated/0/DCIM/Camera/a.jpg" yields
     * "/storage/emulated/0/DCIM/Camera". Folder order therefore follows each folder's newest large
     * image. Any error keeps whatever folders were collected before it.
     */
    private List<String> findFolder() {
        List<String> temp = new ArrayList<>();
        try {
            String absolutePathOfImage;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_ADDED};
            Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Images.Media.SIZE+">?", new String[]{"100000"}, MediaStore.Images.Media.DATE_ADDED + " desc");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        absolutePathOfImage = cursor.getString(1);
                        // lastIndexOf > 0 skips paths with no slash or with only a leading slash,
                        // which have no usable parent.
                        if (absolutePathOfImage != null && absolutePathOfImage.lastIndexOf("/") > 0) {
                            String substring = absolutePathOfImage.substring(0, absolutePathOfImage.lastIndexOf("/"));
                            if (!temp.contains(substring)) {
                                temp.add(substring);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Move the first camera folder to the top of the list
        int index = -1;
        // Only the first folder whose path contains "DCIM" moves to index 0, and the others keep
        // their order; [A, X/DCIM/Camera, B] becomes [X/DCIM/Camera, A, B].
        for (String str : temp) {
            if (str.contains("DCIM")) {
                index = temp.indexOf(str);
                break;
            }
        }
        if (index!= - 1) {
            temp.add(0,temp.remove(index));
        }
        return temp;
    }

    /**
     * If the camera result has no data URI but a target URI is known, the editor opens with that
     * URI's string. The gallery copy then uses the file named by the URI's last path segment
     * inside the Pictures directory createImageFile writes to.
     */
    private void onUriSelectedFromCamera(Intent data) {

        // onCreate restores this field from the saved state if the activity was recreated while the
        // camera was open; global storage is the last fallback.
        if(mMakePhotoUri==null){
            mMakePhotoUri=(Uri) PhotoBaseApplication.getInstance().getGlobalStorage().get("mMakePhotoUri");
        }
        final Uri uri = data != null ? data.getData() : null;

        if (uri == null && mMakePhotoUri != null) {
            Uri cameraPhotoUri = mMakePhotoUri;
            onUrlSelected(cameraPhotoUri.toString(),data);
            Utils.copyImageToGalleryAsync(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), cameraPhotoUri.getLastPathSegment()).getPath(), this);
        } else if (uri != null) {
            // A returned data URI is resolved to a path and copied to a new "temp" file named with
            // the current millis. The original is deleted only after a successful copy, and path
            // switches to the copy only if that delete does not throw.
            String path = Utils.getPathFromURI(this, uri);
            String out = Utils.getOutputMediaFileHash( "temp" + System.currentTimeMillis(), this).getAbsolutePath();
            boolean copied = Utils.copy(path, out);
            if (copied) {
                try {
                    getContentResolver().delete(uri, null, null);
                    path = out;
                } catch (Throwable e) {
                }
            }
            onUrlSelected(path,data);
            Utils.copyImageToGalleryAsync(path, this);
        } else {
            // Reached when neither the result nor the saved state offers a URI.
            Toast.makeText(this, R.string.home_camera_cannot_receive_image, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 132 with RESULT_OK is handled; a cancelled capture does nothing here.
        if (requestCode == 132 && resultCode == RESULT_OK) {
            onUriSelectedFromCamera(data);
        }
    }


    /**
     * The handler reads the field list at click time, so it follows whichever list the current
     * adapter was built from.
     */
    private void setlistener() {
        listener = new PhotoCustomeGalleryAdapter.CustomeGalleryAdapterListener() {

            @Override
            public void onClick(View v, int position) {
                onUriSelected(list.get(position));
            }
        };
    }

    /**
     * Camera overload: passes the result Intent on to PhotoEditActivity.show.
     */
    private void onUrlSelected(String url,Intent data) {

        PhotoEditActivity.show(url, this,data);
    }
    /**
     * The stored string is usually a plain file path, so the parsed Uri has no scheme.
     * Utils.getPathFromURI resolves it, and both the resolved path and the raw string go to the
     * editor.
     */
    private void onUriSelected(String selectedUri) {
        Uri uri = selectedUri != null ? Uri.parse(selectedUri) : null;
        if (uri != null) {
            String path = Utils.getPathFromURI(this, uri);
            onUrlSelected(path, selectedUri);
        } else {
            Toast.makeText(this, R.string.home_gallery_cannot_receive_image, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Gallery overload: passes the raw selected string to PhotoEditActivity.shows.
     */
    private void onUrlSelected(String url, String di) {

        PhotoEditActivity.shows(url, this,di);
    }

    /**
     * Returns the DATA path of every image in external media, with no size filter and in the
     * provider's default order.
     */
    private ArrayList<String> getAllShownImagesPath(Context activity) {
        ArrayList<String> listOfAllImages = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;


        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String PathOfImage = null;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            PathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(PathOfImage);
        }
        cursor.close();

        return listOfAllImages;
    }

    /**
     * dialog stays null until the gallery button is first tapped. The resulting exception is
     * caught and falls back to the default back action; otherwise back first closes an open folder
     * dialog.
     */
    @Override
    public void onBackPressed() {
        try {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
}
