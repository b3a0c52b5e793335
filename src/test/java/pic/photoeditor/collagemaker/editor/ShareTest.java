/*
 * Drives saving and sharing from the share screens on a Robolectric device. setUp places external
 * storage at the parent of Pictures and registers ample free space, and album is the app-named
 * folder under Pictures where each test expects exactly the files it saves. ScannerShadow replaces
 * the media scanner so each scanned path calls back at once. openShare opens PhotoShareActivity
 * the way the editor does, waitForStart polls for the next started intent and savedPicture decodes
 * the single album file; the My Creations tests write a PNG into the album themselves and open it
 * from the grid.
 */
package pic.photoeditor.collagemaker.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.PhotoMyCreationActivity;
import pic.photoeditor.collagemaker.Utils.PhotoShareNewActivity;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoShareActivity;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoShareActivityBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving at a size, the notification, sharing, and My Creations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.ScannerShadow.class)
public class ShareTest {

    /** The device's media scanner: reports each scanned file back with its Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Replaces the static scanFile: every path is reported as scanned at once, with a Uri
         * built from the file, and a null callback is skipped.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    private Activity caller;
    private File album;

    @Before
    public void setUp() {
        // One shared storage with Pictures/ in it, as on a device, and room for the library save
        // (it needs more than 500 MB).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The storage root is the parent of Pictures, so the public Pictures folder lies inside
        // external storage as on a device.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // Registers 1,048,576 blocks each as total, free and available for the storage root, which
        // the library save reads as its free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The album folder is named after the app; it exists only after a save or after
        // openFromMyCreations creates it.
        album = new File(pictures, caller.getString(R.string.app_name));
    }

    private static void waitForPreview(PhotoEditActivity edit) throws InterruptedException {
        // Waits up to 10 seconds for the last history step's preview file, which the editor writes
        // in the background.
        TestSupport.idleUntil(() -> new File(edit.getHistory().getLastPreviewUrl().replace("file://", "")).exists(), 10000);
    }

    /** The share screen as the editor opens it, on an image with an empty history. */
    private PhotoShareActivity openShare(File image) {
        String url = "file://" + image.getAbsolutePath();
        // The history is built on the same URL and holds no actions, so the share screen saves the
        // image as loaded.
        PhotoShareActivityBase.show(url, new PhotoHistory(url), caller);
        PhotoShareActivity share = TestSupport.next(caller, PhotoShareActivity.class);
        TestSupport.idle(100);
        return share;
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Saves run before the next activity is started, so this waits up to 20 seconds and then
        // consumes the intent it found.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertSends(File file, Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream must be the file Uri of the saved picture itself.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** My Creations opened on the album, with the grid laid out. */
    private PhotoMyCreationActivity openMyCreations() {
        PhotoMyCreationActivity mine = Robolectric.buildActivity(PhotoMyCreationActivity.class).setup().get();
        TestSupport.idle(100);
        return mine;
    }

    private PhotoShareNewActivity openFromMyCreations(File saved) throws Exception {
        // Writes a 30 x 10 PNG into the album so My Creations lists one picture; clicking the
        // grid's first cell opens the share screen for it.
        album.mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoMyCreationActivity mine = openMyCreations();
        RecyclerView grid = mine.findViewById(R.id.recyclerview);
        grid.getChildAt(0).performClick();
        return TestSupport.next(mine, PhotoShareNewActivity.class);
    }

    @Test
    public void savesTheEditAtACustomSizeToPicturesAndListsIt() throws Exception {
        // 1100 x 550 rotated is 550 x 1100; a custom width of 540 keeps the ratio, so the saved
        // picture is 540 x 1080.
        PhotoEditActivity edit = TestSupport.openEditor(1100, 550);
        EditorTest.rotate90(edit);
        waitForPreview(edit);

        edit.findViewById(R.id.applay).performClick();
        TestSupport.idle(100);
        PhotoShareActivity share = TestSupport.next(edit, PhotoShareActivity.class);
        TestSupport.click(share, R.id.choicer_custom);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Above the 512x1024 preview, so the history is replayed on the full-size image.
        ((EditText) dialog.findViewById(R.id.width)).setText("540");
        ((Spinner) dialog.findViewById(R.id.format)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(600);
        TestSupport.click(share, R.id.save_as_library);

        // A library save ends by starting PhotoShareNewActivity.
        Intent next = waitForStart(share);
        assertEquals(PhotoShareNewActivity.class.getName(), next.getComponent().getClassName());
        // Format item 1 is expected to give a .png file.
        assertTrue(album.list()[0].endsWith(".png"));
        Bitmap saved = savedPicture();
        assertEquals(540, saved.getWidth());
        assertEquals(1080, saved.getHeight());

        NotificationManager notifications = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
        // The save's result is posted as notification id 1, possibly after the activity starts, so
        // it is polled for.
        TestSupport.idleUntil(() -> shadowOf(notifications).getNotification(1) != null, 10000);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(share.getString(R.string.edit_share_save_saved_success),
                shadowOf(notification).getContentText().toString());

        // A fresh My Creations lists the one saved file.
        RecyclerView grid = openMyCreations().findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void theCustomSizeDialogRefusesAnEmptyOrTooBigWidth() throws Exception {
        PhotoShareActivity share = openShare(TestSupport.image("photo.png", 40, 20, 0xff00ff00));
        TestSupport.click(share, R.id.choicer_custom);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText width = dialog.findViewById(R.id.width);
        // The width is prefilled with the image's 40 pixels, which is also the upper bound.
        assertEquals("40", width.getText().toString());

        width.setText("");
        // An empty width gives the too-low error and 41 the too-big one, both quoting 40; neither
        // closes the dialog or moves the selection off the normal size.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(share.getString(R.string.share_customsize_dialog_width_error_too_low, 40), width.getError().toString());
        width.setText("41");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(share.getString(R.string.share_customsize_dialog_width_error_too_big, 40), width.getError().toString());

        assertTrue(dialog.isShowing());
        assertFalse(share.findViewById(R.id.checkbox_custom).isSelected());
        assertTrue(share.findViewById(R.id.checkbox_normal).isSelected());
    }

    /** A JPEG of the given size whose EXIF orientation is 6 (shown turned by 90 degrees). */
    private static File jpegTurnedRight(int width, int height) throws Exception {
        // ImageIO writes a plain JPEG; the prepared EXIF bytes are spliced in right after its
        // first two bytes, ahead of everything else it wrote.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] exif = {(byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(plain, 0, 2);
            out.write(exif);
            out.write(plain, 2, plain.length - 2);
        }
        return file;
    }

    private Bitmap savedPicture() {
        String[] files = album.list();
        // Exactly one file must be in the album, so each test saves once.
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(new File(album, files[0]).getPath());
    }

    @Test
    public void theFullSizeSaveTurnsAJpegByItsExifOrientation() throws Exception {
        // The 40 x 20 JPEG is saved at full size turned to 20 x 40.
        PhotoShareActivity share = openShare(jpegTurnedRight(40, 20));
        TestSupport.click(share, R.id.choicer_high);
        TestSupport.idle(600);
        TestSupport.click(share, R.id.save_as_library);

        waitForStart(share);
        Bitmap saved = savedPicture();
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void shareOtherSavesAndSendsTheFileThroughAChooser() throws Exception {
        PhotoShareActivity share = openShare(TestSupport.image("photo.png", 40, 20, 0xff00ff00));
        TestSupport.click(share, R.id.save_as_other);

        Intent chooser = waitForStart(share);
        // Share other starts a chooser that wraps the send intent for the saved file.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A PNG has no EXIF: orientation 1, saved as it is.
        assertEquals(40, savedPicture().getWidth());
        assertSends(new File(album, album.list()[0]), chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void shareToFacebookSendsTheFileOnceWhateverAppsTakeImages() throws Exception {
        // Two apps are registered for image sends so the test can check the button targets only
        // its own package.
        for (String app : new String[]{"com.facebook.katana", "com.other.gallery"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Send";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        }
        PhotoShareActivity share = openShare(TestSupport.image("photo.png", 40, 20, 0xff00ff00));
        TestSupport.click(share, R.id.save_as_facebook);

        Intent send = waitForStart(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        // More idling must not start a second intent.
        TestSupport.idle(600);
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void myCreationsListsTheAlbumAndOpensAPictureForSharing() throws Exception {
        PhotoMyCreationActivity empty = openMyCreations();
        // With an empty album the empty view shows and the grid gets no adapter.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.relative_not_value).getVisibility());
        assertNull(((RecyclerView) empty.findViewById(R.id.recyclerview)).getAdapter());

        File saved = new File(album, "IMG_saved.png");
        PhotoShareNewActivity shareNew = openFromMyCreations(saved);
        // Utils.setShareImage holds the path of the picture opened for sharing.
        assertEquals(saved.getPath(), Utils.setShareImage);
        TestSupport.click(shareNew, R.id.save_as_other);
        Intent chooser = shadowOf(shareNew).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSends(saved, chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void aShareButtonSendsToItsAppOrSaysItIsMissing() throws Exception {
        File saved = new File(album, "IMG_saved.png");
        PhotoShareNewActivity shareNew = openFromMyCreations(saved);

        // Without the target package installed, the button shows a toast and starts nothing.
        TestSupport.click(shareNew, R.id.save_as_wp);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shareNew).getNextStartedActivity());

        // Once the package is installed, the same button sends the file straight to it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        TestSupport.click(shareNew, R.id.save_as_wp);
        Intent send = shadowOf(shareNew).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertSends(saved, send);
    }
}
