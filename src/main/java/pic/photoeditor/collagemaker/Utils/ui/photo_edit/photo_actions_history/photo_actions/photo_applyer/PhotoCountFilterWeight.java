/*
 * Estimates how costly a filter is to run by adding up a weight of 1, 2 or 3 for each of its
 * effects. A null filter or a null effect list gives 0. Effect types are matched
 * case-insensitively, and for "blend" the mode is matched as well.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;

public class PhotoCountFilterWeight {

    public static int getFilterWeight(Filter filter) {
        // Example: effects clarity, shadows and brightness give 2 + 3 + 1 = 6.
        int weight = 0;
        if (filter != null && filter.getEffects() != null) {
            for (Effect effect : filter.getEffects()) {
                weight += getEffectWeight(effect);
            }
        }
        return weight;
    }

    private static int getEffectWeight(Effect e) {
        // The nine basic adjustment types listed here skip the inner checks and reach the final
        // else, which gives weight 1.
        if (!("saturation".equalsIgnoreCase(e.getType()) ||
                "grayscale".equalsIgnoreCase(e.getType()) ||
                "brightness".equalsIgnoreCase(e.getType()) ||
                "contrast".equalsIgnoreCase(e.getType()) ||
                "exposure".equalsIgnoreCase(e.getType()) ||
                "inversion".equalsIgnoreCase(e.getType()) ||
                "fade".equalsIgnoreCase(e.getType()) ||
                "curves".equalsIgnoreCase(e.getType()) ||
                "sharpness".equalsIgnoreCase(e.getType()))) {
            // A blend with one of the listed modes, vignette, noise and warmth all weigh 1; a
            // blend with any other mode falls through to the inner else and also weighs 1.
            if (("blend".equalsIgnoreCase(e.getType()) &&
                    ("screen".equalsIgnoreCase(e.getMode()) ||
                            "multiply".equalsIgnoreCase(e.getMode()) ||
                            "overlay".equalsIgnoreCase(e.getMode()) ||
                            "darken".equalsIgnoreCase(e.getMode()) ||
                            "lighten".equalsIgnoreCase(e.getMode()) ||
                            "normal".equalsIgnoreCase(e.getMode()) ||
                            "colorburn".equalsIgnoreCase(e.getMode()) ||
                            "colordodge".equalsIgnoreCase(e.getMode()) ||
                            "hardlight".equalsIgnoreCase(e.getMode()) ||
                            "linearburn".equalsIgnoreCase(e.getMode()))) ||
                    "vignette".equalsIgnoreCase(e.getType()) ||
                    "noise".equalsIgnoreCase(e.getType()) ||
                    "warmth".equalsIgnoreCase(e.getType())) {
                return 1;
            } else if ("clarity".equalsIgnoreCase(e.getType())) {
                return 2;
            } else if ("shadows".equalsIgnoreCase(e.getType())) {
                return 3;
            } else if ("highlights".equalsIgnoreCase(e.getType())) {
                return 3;
            } else if ("noisereduction".equalsIgnoreCase(e.getType())) {
                return 2;
            } else if ("hdr".equalsIgnoreCase(e.getType())) {
                return 3;
            } else if ("anaglifDistortion".equalsIgnoreCase(e.getType()) ||
                    "anaglyph".equalsIgnoreCase(e.getType()) ||
                    "bulgeDistortion".equalsIgnoreCase(e.getType()) ||
                    "skewVerticalDistortion".equalsIgnoreCase(e.getType()) ||
                    "skewHorizontalDistortion".equalsIgnoreCase(e.getType())) {
                return 1;
            } else if ("fishEyeDistortion".equalsIgnoreCase(e.getType())) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }
}
