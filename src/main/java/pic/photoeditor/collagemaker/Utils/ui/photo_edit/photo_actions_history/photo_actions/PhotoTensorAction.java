/*
 * Wraps a brush-painting step on a photo as an undoable action. applyWithOOM paints three brush
 * layers, taken from the stored parameters, onto a new ARGB_8888 bitmap the size of the input, and
 * returns that bitmap. save writes the parameters to a JSON file and keeps that file's path in
 * url. When brashParams is null and url is set, applyWithOOM first restores the parameters through
 * load. The context is passed to every drawBrushes call.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.Gson;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoBrashParams;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoDiffusionTask;

public class PhotoTensorAction extends PhotoBaseAction {

    private PhotoBrashParams brashParams;
    /**
     * Transient, so Gson skips it; an instance rebuilt by Gson has a null context until setContext
     * is called.
     */
    private transient Context context;
    /**
     * Absolute path of the JSON file written by save; it stays null until a save succeeds.
     */
    private String url;

    public void setBrashParams(PhotoBrashParams brashParams) {
        this.brashParams = brashParams;
    }

    public PhotoTensorAction(PhotoBrashParams brashParams) {
        this.brashParams = brashParams;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError, IOException {
        if (brashParams == null && url != null) {
            load();
            if (brashParams == null) {
                // load only prints read errors, so a failed read shows up here as still-null
                // parameters and is reported as an IOException.
                throw new IOException("Brush parameters could not be read from " + url);
            }
        }
        // One flag, starting false, is shared by all three drawBrushes calls.
        final AtomicBoolean b = new AtomicBoolean();
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // All three layers are drawn into the same result bitmap, in the order 1, 2, 3.
        PhotoDiffusionTask.drawBrushes(result, brashParams.getBrush1(), brashParams.getBrush1Texture(), brashParams.getScaleBrush1(), b, brashParams.getAlpha(), brashParams.getTensorPoints1(), context, bitmap, null);
        PhotoDiffusionTask.drawBrushes(result, brashParams.getBrush2(), brashParams.getBrush2Texture(), brashParams.getScaleBrush2(), b, brashParams.getAlpha(), brashParams.getTensorPoints2(), context, bitmap, null);
        PhotoDiffusionTask.drawBrushes(result, brashParams.getBrush3(), brashParams.getBrush3Texture(), brashParams.getScaleBrush3(), b, brashParams.getAlpha(), brashParams.getTensorPoints3(), context, bitmap, null);
        return result;
    }

    /**
     * Reads the whole file at url into a string and lets Gson rebuild the parameters; on an
     * IOException it only prints the error and leaves brashParams null.
     */
    private void load() {
        if (brashParams == null && url != null) {
            InputStream stream = null;
            try {
                String s = Utils.readStreamToString(url);
                final Gson gson = new Gson();
                brashParams = gson.fromJson(s, PhotoBrashParams.class);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.closeStream(stream);
            }
        }
    }

    public void save() throws IOException {
        if (brashParams == null) {
            throw new NullPointerException("brashParams is null");
        }
        OutputStream stream = null;
        File f = null;
        final String s = new Gson().toJson(brashParams);
        // The name is "temp+" followed by the millisecond time and a random int from 0 to 999; for
        // example, time 5000 and random 42 give "temp+500042".
        f = Utils.getOutputMediaFileHashForUndo("temp" + '+' + System.currentTimeMillis() + ((int) (Math.random() * 1000)), PhotoBaseApplication.getInstance());

        try {
            // The result of mkdirs is ignored, so a directory failure surfaces as a
            // FileNotFoundException from the stream constructor.
            f.getParentFile().mkdirs();
            stream = new FileOutputStream(f);
            stream.write(s.getBytes());
            stream.flush();
            // url is set only after the write and flush have succeeded.
            url = f.getAbsolutePath();
        } catch (Throwable e) {
            // write failures are passed to the caller; url keeps its previous value
            throw e;
        } finally {
            Utils.closeStream(stream);
        }
    }

}
