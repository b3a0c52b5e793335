package pic.photoeditor.collagemaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoBaseInvoker;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the local server, permissions, test images, the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the local server on a free port and points the app at it. Returns its base URL. */
    public static String startServer() throws IOException {
        String url = "http://127.0.0.1:" + LocalServer.start(0) + "/";
        System.setProperty("localserver.url", url);
        PhotoBaseInvoker.serverUrl = url;
        return url;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Runs the main looper for the given time (posted and delayed tasks, the app's timers). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits for the app's background threads while running the main looper in small steps of its
     * clock (some screens animate for ever, so the looper is never idle).
     */
    public static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
        idle(20);
    }

    /** A PNG of one colour with a marked top-left pixel, in the app's cache folder. */
    public static File image(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setPixel(0, 0, 0xff0000ff);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the editor on a grey photo of that size and waits for it. */
    public static PhotoEditActivity openEditor(int width, int height) throws IOException, InterruptedException {
        return openEditor(image("photo.png", width, height, 0xff808080));
    }

    /** Opens the editor on a photo file as the gallery screen does, and waits for the image. */
    public static PhotoEditActivity openEditor(File photo) throws InterruptedException {
        grantPermissions();
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditActivity.shows("file://" + photo.getAbsolutePath(), gallery, null);
        PhotoEditActivity editor = next(gallery, PhotoEditActivity.class);
        idleUntil(() -> editor.getBitmap() != null, 10000);
        return editor;
    }

    /** The open tool panel of the given class in the editor's centre (the topmost one), or null. */
    public static <T extends View> T panel(PhotoEditActivity editor, Class<T> type) {
        ViewGroup center = editor.getCenterView();
        for (int i = center.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(center.getChildAt(i))) return type.cast(center.getChildAt(i));
        }
        return null;
    }

    /** Dexter keeps its request state in a static; a request left open by another test would block the next. */
    public static void freshDexter() throws ReflectiveOperationException {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
    }
}
