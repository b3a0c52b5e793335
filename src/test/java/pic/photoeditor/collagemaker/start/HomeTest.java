package pic.photoeditor.collagemaker.start;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoStateRestoreManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions, a photo from the camera, resuming an interrupted edit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Home with the permissions already granted: Dexter then answers at once, without its screen. */
    static PhotoHomeActivity home() throws Exception {
        TestSupport.freshDexter();
        TestSupport.grantPermissions();
        PhotoHomeActivity home = Robolectric.buildActivity(PhotoHomeActivity.class).setup().get();
        TestSupport.idle(0);
        return home;
    }

    /**
     * A device grants a target-22 app its permissions at install, so Dexter answers at once; here
     * they are missing: Dexter's screen asks, and its answer for a target below 23 is always a denial.
     */
    @Test
    public void withoutThePermissionsTheButtonsOnlyAskAndInfoAsksAgain() throws Exception {
        TestSupport.freshDexter();
        ActivityController<PhotoHomeActivity> controller = Robolectric.buildActivity(PhotoHomeActivity.class).setup();
        PhotoHomeActivity home = controller.get();
        answer(TestSupport.next(home, DexterActivity.class), controller);
        assertEquals("Please Grant These Permissions", ShadowToast.getTextOfLatestToast());

        TestSupport.click(home, R.id.gallery);
        TestSupport.idle(100);
        assertEquals("Please Give Permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        controller.pause().resume();
        TestSupport.click(home, R.id.info);
        answer(TestSupport.next(home, DexterActivity.class), controller);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The user answers the system permission dialog; home is paused under it meanwhile. */
    private static void answer(DexterActivity dexter, ActivityController<?> home) {
        home.pause();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dexter).getNextStartedActivity().getAction());
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        TestSupport.idle(0);
        assertTrue(dexter.isFinishing());
        home.resume();
    }

    /** Home may be recreated while the camera is in front: the photo's Uri survives in the saved state. */
    @Test
    public void aCameraPhotoOpensInTheEditorEvenAfterHomeWasRecreated() throws Exception {
        TestSupport.freshDexter();
        TestSupport.grantPermissions();
        installCamera();
        ActivityController<PhotoHomeActivity> controller = Robolectric.buildActivity(PhotoHomeActivity.class).setup();
        TestSupport.click(controller.get(), R.id.photo);
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.recreate();
        PhotoHomeActivity home = controller.get();
        PhotoEditActivity editor = takePhoto(home, capture, TestSupport.image("camera.png", 40, 20, 0xff00ff00));

        assertTrue(editor.getStartUrl().startsWith("content://" + home.getPackageName() + ".provider/"));
        assertEquals(40, editor.getBitmap().getWidth());
        assertEquals(0xff0000ff, editor.getBitmap().getPixel(0, 0));
        assertNull("home lets its background go while the editor is open",
                ((ImageView) home.findViewById(R.id.background)).getDrawable());
    }

    /**
     * A camera app, so that the app's resolveActivity check finds one. Also gives the app's
     * FileProvider this test's folders: the library caches them in a static, and each test here has
     * new ones.
     */
    static void installCamera() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".provider", PackageManager.GET_META_DATA));
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
    }

    /**
     * Plays the camera app: writes the picture into the file behind the Uri the app handed it (the
     * app's FileProvider maps it into its external Pictures folder) and returns no data.
     * Returns the editor the app then opens, once it shows the image.
     */
    static PhotoEditActivity takePhoto(Activity activity, ShadowActivity.IntentForResult capture, File picture) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.copy(picture.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        PhotoEditActivity editor = TestSupport.next(activity, PhotoEditActivity.class);
        TestSupport.idleUntil(() -> editor.getBitmap() != null, 10000);
        // and a copy of the photo goes into Pictures/<app name>
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Utils.getApplicationName(activity));
        TestSupport.idleUntil(() -> album.listFiles() != null && album.listFiles().length == 1
                && album.listFiles()[0].length() == picture.length(), 10000);
        assertEquals(-1, Files.mismatch(album.listFiles()[0].toPath(), picture.toPath()));
        return editor;
    }

    @Test
    public void anInterruptedEditReopensWithItsHistoryAndAHomeTapClosesIt() throws Exception {
        PhotoHomeActivity home = home();
        String photo = TestSupport.image("resume.png", 40, 20, 0xff00ff00).getAbsolutePath();
        PhotoEditActivity.shows(photo, home, photo);
        PhotoEditActivity editor = TestSupport.next(home, PhotoEditActivity.class);
        TestSupport.idleUntil(() -> editor.getBitmap() != null, 10000);
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_rotate_90);
        PhotoStateRestoreManager restore = new PhotoStateRestoreManager(editor);
        TestSupport.idleUntil(() -> restore.getRestoreData() != null
                && restore.getRestoreData().getActions().size() == 1 && restore.isRestoreDataNeed(null), 10000);

        // the app stops here with the editor open; home on a later start reopens the edit
        PhotoHomeActivity later = home();
        PhotoEditActivity restored = TestSupport.next(later, PhotoEditActivity.class);
        TestSupport.idleUntil(() -> restored.getBitmap() != null, 10000);
        assertEquals(1, restored.getHistory().getActions().size());
        assertEquals(20, restored.getBitmap().getWidth());
        assertEquals(40, restored.getBitmap().getHeight());

        TestSupport.click(later, R.id.gift);
        assertTrue(restored.isFinishing());
        assertTrue(editor.isFinishing());
        assertNull(new SettingsApp(later).getRestoreData());
    }
}
