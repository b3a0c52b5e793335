/*
 * Drives each photo-picking path of the app under Robolectric and checks that it ends in the
 * editor with the picked image. Before every test a fresh MediaRows provider is registered under
 * the MediaStore authority, so photo() can write a real file to shared storage and insert its row.
 * The album browser, the gallery grid and the sent-image intents then read that row back. Each
 * test waits for the editor's bitmap, then compares its width and its start URL with the file that
 * was picked.
 */
package pic.photoeditor.collagemaker.start;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.PhotoCustomeGalleryActivity;
import pic.photoeditor.collagemaker.Utils.PhotoMyCreationActivity;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseCustomeGalleryActivity;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo from the album browser, the device gallery, its camera, and one sent by another app. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    /**
     * The host's MediaStore for these tests. Robolectric has none (an insert is only logged and a
     * query answers null), and it has no SQLite on Linux/Arm, so this one evaluates no SQL: every
     * query answers all inserted rows (or the one row of an item Uri) in the columns asked for, an
     * "expression AS name" column under its name with no value. With one photo inserted, that is
     * what a provider of the app's time answers to the app's queries, the album query's
     * "0==0) GROUP BY (bucket_id" included; whether a provider accepts that query is not tested here.
     */
    public static class MediaRows extends ContentProvider {
        /**
         * Row i sits at list index i-1, because insert gives each row the _ID size()+1. The list
         * starts empty with each provider registered in mediaStore().
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Works on a copy, so putting _ID below leaves the caller's ContentValues as it was.
            ContentValues row = new ContentValues(values);
            // The first insert gets _ID 1, the second 2, and so on; ids are never reused, since
            // nothing is ever removed.
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            rows.add(row);
            // For the first photo this gives EXTERNAL_CONTENT_URI plus "/1", which query later
            // narrows to that single row.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] names = new String[projection.length];
            // The greedy ".*" cuts through the last " AS " in any case, so "count(*) as n" becomes
            // "n"; a plain column name passes through unchanged.
            for (int i = 0; i < names.length; i++) names[i] = projection[i].replaceAll("(?i).* AS ", "");
            MatrixCursor cursor = new MatrixCursor(names);
            // For EXTERNAL_CONTENT_URI the last segment is "media", which is not digits, so every
            // row is returned; for ".../media/1" only the row whose _ID is 1 is returned.
            String id = uri.getLastPathSegment();
            for (ContentValues row : rows) {
                // The stored _ID is an Integer, so it is compared as its string form, e.g. "1".
                if (id.matches("\\d+") && !id.equals(row.getAsString(MediaStore.MediaColumns._ID))) continue;
                Object[] values = new Object[names.length];
                // ContentValues.get gives null for a key the row lacks, so a column never inserted
                // yields a null cell rather than an error.
                for (int i = 0; i < names.length; i++) values[i] = row.get(names[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Runs before each test, so no row inserted by one test is seen by another.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** A 40x20 photo in a folder of the shared storage, entered in the MediaStore. Returns its row's Uri. */
    private static Uri photo(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // Creates the folder and any missing parents; the copy below needs the folder to exist.
        dir.mkdirs();
        File file = new File(dir, name);
        // REPLACE_EXISTING lets a later test write the same name again without Files.copy throwing
        // FileAlreadyExistsException.
        Files.copy(TestSupport.image(name, 40, 20, 0xff00ff00).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Derived only from the folder path, so photos in one folder share one bucket and group
        // into one album.
        row.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        // DATE_TAKEN is kept in milliseconds, while DATE_ADDED and DATE_MODIFIED below are in
        // seconds, as MediaStore columns are.
        row.put(MediaStore.Images.Media.DATE_TAKEN, now);
        row.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void tap(RecyclerView list, int position) {
        // Idles first because findViewHolderForAdapterPosition gives null for a position not yet
        // laid out, and performClick on it would then throw.
        TestSupport.idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static PhotoEditActivity editorOn(android.app.Activity from) throws Exception {
        PhotoEditActivity editor = TestSupport.next(from, PhotoEditActivity.class);
        // Waits up to 10 s, because the editor's bitmap is only checked for after idling, not
        // right after the start. The width 40 expected next is that of the photo() image.
        TestSupport.idleUntil(() -> editor.getBitmap() != null, 10000);
        assertEquals(40, editor.getBitmap().getWidth());
        assertEquals(0xff0000ff, editor.getBitmap().getPixel(0, 0));
        return editor;
    }

    @Test
    public void aPhotoPickedInTheAlbumBrowserOpensInTheEditor() throws Exception {
        photo("DCIM/Camera", "album.png");
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/album.png").getPath();
        PhotoHomeActivity home = HomeTest.home();
        TestSupport.click(home, R.id.gallery);
        TestSupport.idle(100);
        PhotoBaseCustomeGalleryActivity albums = TestSupport.next(home, PhotoBaseCustomeGalleryActivity.class);
        RecyclerView albumStrip = albums.findViewById(R.id.recyclerview_main);
        // One photo in one folder gives exactly one album in the strip.
        assertEquals(1, albumStrip.getAdapter().getItemCount());

        // Pressing done with nothing selected only shows a toast; the editor opens only after the
        // photo at position 0 is selected and done is pressed again.
        TestSupport.click(albums, R.id.txt_cancel);
        assertEquals("please select at list one image", ShadowToast.getTextOfLatestToast());
        tap(albums.findViewById(R.id.recyclerview_sub), 0);
        TestSupport.click(albums, R.id.txt_cancel);
        TestSupport.idle(100);

        assertEquals("file://" + path, editorOn(albums).getStartUrl());
    }

    @Test
    public void aPhotoPickedFromAFolderOfTheDeviceGalleryOpensInTheEditor() throws Exception {
        photo("DCIM/Camera", "grid.png");
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/grid.png").getPath();
        PhotoMyCreationActivity creations = Robolectric.buildActivity(PhotoMyCreationActivity.class).setup().get();
        TestSupport.click(creations, R.id.img_gallery);
        PhotoCustomeGalleryActivity gallery = TestSupport.next(creations, PhotoCustomeGalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recyclerview);
        // The grid lists the one photo that photo() inserted.
        assertEquals(1, grid.getAdapter().getItemCount());

        TestSupport.click(gallery, R.id.img_gallery_button);
        AlertDialog folders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first folder in the dialog must close the dialog before the grid is tapped.
        tap(folders.findViewById(R.id.custome_gellery), 0);
        assertFalse(folders.isShowing());
        tap(grid, 0);

        assertEquals("file://" + path, editorOn(gallery).getStartUrl());
    }

    @Test
    public void aCameraPhotoFromTheDeviceGalleryOpensInTheEditor() throws Exception {
        HomeTest.installCamera();
        PhotoCustomeGalleryActivity gallery = Robolectric.buildActivity(PhotoCustomeGalleryActivity.class).setup().get();
        TestSupport.click(gallery, R.id.img_camera);
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        // HomeTest.takePhoto answers the captured camera request with a 40x20 image and returns
        // the editor it opens.
        PhotoEditActivity editor = HomeTest.takePhoto(gallery, capture, TestSupport.image("camera.png", 40, 20, 0xff00ff00));

        assertTrue(editor.getStartUrl().startsWith("content://" + gallery.getPackageName() + ".provider/"));
        assertEquals(40, editor.getBitmap().getWidth());
    }

    @Test
    public void anImageSentOrHandedForEditingByAnotherAppOpensInTheEditor() throws Exception {
        Uri row = photo("Download", "sent.png");
        String path = new File(Environment.getExternalStorageDirectory(), "Download/sent.png").getPath();
        // The shared image is the MediaStore row Uri put in EXTRA_STREAM, as sharing from another
        // app sends it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, row);
        // Checks that the app's manifest resolves ACTION_SEND for image/png to the editor, taking
        // the first match.
        assertEquals(PhotoEditActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);

        PhotoEditActivity sent = Robolectric.buildActivity(PhotoEditActivity.class,
                send.setClass(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)).setup().get();
        TestSupport.idleUntil(() -> sent.getBitmap() != null, 10000);
        // The row Uri is looked up in MediaRows, and its DATA column comes back as the file path.
        assertEquals("file://" + path, sent.getStartUrl());
        assertEquals(40, sent.getBitmap().getWidth());

        // ACTION_EDIT carries the same row Uri as the intent's data instead of an extra, and must
        // give the same start URL.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(row, "image/png")
                .setClass(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        assertEquals("file://" + path, Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get().getStartUrl());
    }
}
