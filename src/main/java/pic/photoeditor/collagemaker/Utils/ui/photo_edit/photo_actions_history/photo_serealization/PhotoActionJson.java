/*
 * Wraps one edit action in an object with one field per concrete action type, so that Gson, which
 * by default leaves null fields out, writes each action under a key that names its type and can
 * rebuild the right class when reading. create fills the single matching field when a history is
 * saved. getNotNullAction finds that field again after parsing and hands the context back to the
 * action. Both walk the declared fields by reflection and throw IllegalArgumentException when
 * nothing matches.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization;

import android.content.Context;

import java.lang.reflect.Field;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurRsAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustColorBalanceAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBitmapTransformAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoCollageAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFilterAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFingerShiftAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFishEyeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoInstaSizeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMaskAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMeshAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoSkewAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoStickersAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoTensorAction;

public class PhotoActionJson {
    //used for json parsing only
    private PhotoBitmapTransformAction bitmapTransformAction;
    private PhotoAdjustColorBalanceAction adjustColorBalanceAction;
    private PhotoAdjustBlurAction adjustBlurAction;
    private PhotoAdjustBlurRsAction adjustBlurRsAction;
    private PhotoMaskAction maskAction;
    private PhotoTensorAction tensorAction;
    private PhotoMeshAction meshAction;
    private PhotoSkewAction skewAction;
    private PhotoFingerShiftAction fingerShiftAction;
    private PhotoFishEyeAction fishEyeAction;
    private PhotoAdjustAction adjustAction;
    private PhotoFilterAction filterAction;
    private PhotoStickersAction stickersAction;
    private PhotoCollageAction collageAction;
    private PhotoInstaSizeAction instaSizeAction;

    /**
     * Sets the first declared field whose type accepts obj and returns at once, so the wrapper
     * holds one action. Java promises no order for getDeclaredFields, so if obj were an instance
     * of two of these field types, which one it lands in is not fixed.
     */
    public static PhotoActionJson create(Object obj) {
        PhotoActionJson instance = new PhotoActionJson();

        final Field[] declFields = instance.getClass().getDeclaredFields();

        if (declFields != null) {
            for (Field field : declFields) {
                try {
                    field.setAccessible(true);
                    // isInstance also accepts subclasses. A null obj matches no field and ends in
                    // the exception below.
                    if (field.getType().isInstance(obj)) {
                        field.set(instance, obj);
                        return instance;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new IllegalArgumentException("no fields exist");
        }

        // Reached when obj is of no listed type, which makes toJson fail for the whole history
        // rather than drop that action.
        throw new IllegalArgumentException("no compared fields");
    }

    /**
     * Returns the first non-null field that holds a PhotoAction, after trying to pass it the given
     * context. A wrapper parsed from JSON with no known key has every field null and throws.
     */
    public PhotoAction getNotNullAction(Context context) {
        final Field[] declFields = getClass().getDeclaredFields();

        if (declFields != null) {
            for (Field field : declFields) {

                field.setAccessible(true);

                Object fVal = null;
                try {
                    fVal = field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                if (fVal != null && fVal instanceof PhotoAction) {
                    try {
                        // Restored actions get the context back; those without one have no setContext.
                        fVal.getClass().getMethod("setContext", Context.class).invoke(fVal, context);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // If one JSON entry held two action keys, only the first field found is
                    // returned and the rest are ignored.
                    return (PhotoAction) fVal;
                }

            }
        } else {
            throw new IllegalArgumentException("no fields exist");
        }

        throw new IllegalArgumentException("all fields is null");
    }
}
