/*
 * Implements effects that are computed by the app's own code or by bundled RenderScript kernels,
 * chosen by effect type compared case-insensitively. For any other type it returns null, which
 * PhotoFilterApplyer takes as a sign to try its other back ends. "dots" runs a PhotoDrawProcess on
 * the bitmap. "anisotropicBlur" and "DiffusionTensor" write the input to a temporary PNG, decode a
 * bitmap from a second path and delete both files. "tensorFilter" runs a Lab conversion kernel and
 * writes the result back into the given bitmap. getOutputMediaFile builds paths inside an "undo"
 * cache folder.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.filters.Rgb2LabFilter;
import app.filters.TensorFilterSub;
import com.nostra13.universalimageloader.utils.StorageUtils;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDrawProcess;

public class PhotoManualFilters {
    public static Bitmap applyManual(Effect effect, Bitmap bitmapCopy, Context context) {
        if ("dots".equalsIgnoreCase(effect.getType())) {
            effect.getValueFloat();
            // Returns the result of PhotoDrawProcess, which is built from the given bitmap.
            PhotoDrawProcess process = new PhotoDrawProcess(bitmapCopy);
            process.exec();
            return process.getResult();
        } else if ("anisotropicBlur".equalsIgnoreCase(effect.getType())) {
            effect.getValueFloat();
            in = Utils.getOutputMediaFileHash("in" + System.currentTimeMillis() + Utils.randomInt(10000) + ".png", context).getAbsolutePath();
            out = Utils.getOutputMediaFileHash("out" + System.currentTimeMillis() + Utils.randomInt(10000) + ".png", context).getAbsolutePath();
            try {
                FileOutputStream out = new FileOutputStream(in);
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmapCopy.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap b = BitmapFactory.decodeFile(out);
            // Both temporary files are deleted before returning, whatever the decode gave.
            new File(in).delete();
            new File(out).delete();
            return b;
        } else if ("DiffusionTensor".equalsIgnoreCase(effect.getType())) {
            effect.getValueFloat();
            in = Utils.getOutputMediaFileHash("in" + System.currentTimeMillis() + Utils.randomInt(10000) + ".png", context).getAbsolutePath();
            // Uses the same temporary-file naming as the anisotropicBlur branch.
            out = Utils.getOutputMediaFileHash("out" + System.currentTimeMillis() + Utils.randomInt(10000) + ".png", context).getAbsolutePath();
            try {
                FileOutputStream out = new FileOutputStream(in);
                bitmapCopy.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap b = BitmapFactory.decodeFile(out);
            new File(in).delete();
            new File(out).delete();
            return b;
        } else if ("tensorFilter".equalsIgnoreCase(effect.getType())) {
            // Creates its own RenderScript for each call and destroys it at the end, separate from
            // the one in PhotoFilterApplyer.
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmapCopy, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            Rgb2LabFilter script = new Rgb2LabFilter(rs, context.getResources());
            script.runKernel(script, input, output);
            float q = effect.getValueFloat();
            TensorFilterSub filter = new TensorFilterSub(rs, context.getResources());
            filter.setInputMap(input);
            int maxLengthIdx = Math.max(bitmapCopy.getWidth(), bitmapCopy.getHeight());
            script.runKernel(script, input, output);
            // Copies the output back into the given bitmap, so the same bitmap is returned and
            // PhotoFilterApplyer.recycleIfNew leaves it alone.
            output.copyTo(bitmapCopy);
            input.destroy();
            output.destroy();
            script.destroy();
            filter.destroy();
            rs.destroy();
            return bitmapCopy;
        }
        // Null marks the type as not handled here.
        return null;
    }

    /**
     * Static, shared by the anisotropicBlur and DiffusionTensor branches; they keep the paths from
     * the most recent call.
     */
    private static String in;
    private static String out;

    /**
     * Returns a file in an "undo" folder under the directory from StorageUtils.getCacheDirectory, or
     * null if that folder cannot be created. The name is used as given.
     */
    public static File getOutputMediaFile(String name,Context context) {
        File mediaStorageDir = new File(StorageUtils.getCacheDirectory(context, true), "undo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        try {
            // A ".nomedia" marker keeps the Android media scanner from indexing the folder; an
            // error while creating it is printed and ignored.
            File nomediaFile = new File(mediaStorageDir.getPath() + File.separator + ".nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Only a File object is built here; the file itself is not created.
        return new File(mediaStorageDir.getPath() + File.separator + name);
    }
}
