package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.content.Context;

import java.io.File;

/**
 * Places for files the app downloads for itself, in its private storage.
 */
public class PhotoFileManager {
    private final Context context;

    public PhotoFileManager(Context context) {
        this.context = context;
    }

    /**
     * The file or folder with that name under the app's files directory; it is not created here.
     */
    public File getResourcesFile(String name) {
        return new File(context.getFilesDir(), name);
    }
}
