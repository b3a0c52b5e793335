/*
 * Scores how costly a filter is to process by adding up a weight for each of its effects. An
 * effect counts 2 when its type is one of six heavy kinds and 1 otherwise, so the total grows with
 * both the number and the kind of effects. getFilterWeight walks the effect list, and
 * getEffectWeight classifies each effect by a case-insensitive match on its type; for blend it
 * also checks the mode.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;

public class PhotoCountFilterWeight {

    /**
     * Returns 0 for a null filter or a null effect list; otherwise returns the sum, e.g.
     * saturation, clarity and fishEyeDistortion give 1 + 2 + 2 = 5.
     */
    public static int getFilterWeight(Filter f) {
        int weight = 0;
        if (f == null || f.getEffects() == null)
            return weight;
        for (Effect effect : f.getEffects()) {
            weight += getEffectWeight(effect);
        }
        return weight;
    }

    /**
     * Branches are tried top to bottom. Only clarity, shadows, highlights, noisereduction, hdr and
     * fishEyeDistortion yield 2. Every other path yields 1, including a null or unknown type,
     * since equalsIgnoreCase returns false for null.
     */
    private static int getEffectWeight(Effect e) {
        if ("saturation".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("grayscale".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("brightness".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("contrast".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("exposure".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("inversion".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("fade".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("curves".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("sharpness".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("blend".equalsIgnoreCase(e.getType()) && (
                "screen".equalsIgnoreCase(e.getMode())
                        || "multiply".equalsIgnoreCase(e.getMode())
                        || "overlay".equalsIgnoreCase(e.getMode())
                        || "darken".equalsIgnoreCase(e.getMode())
                        || "lighten".equalsIgnoreCase(e.getMode())
                        || "normal".equalsIgnoreCase(e.getMode())
                        || "colorburn".equalsIgnoreCase(e.getMode())
                        || "colordodge".equalsIgnoreCase(e.getMode())
                        || "hardlight".equalsIgnoreCase(e.getMode())
                        || "linearburn".equalsIgnoreCase(e.getMode())
        )) {
            // A blend whose mode is not in this list skips this branch but still ends in the final
            // else, so it also weighs 1.
            return 1;   // blend light

        } else if ("vignette".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("noise".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("warmth".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        // ***** HEAVY *****
        } else if ("clarity".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else if ("shadows".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else if ("highlights".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else if ("noisereduction".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else if ("hdr".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else if ("anaglifDistortion".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("anaglyph".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("bulgeDistortion".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("skewVerticalDistortion".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("skewHorizontalDistortion".equalsIgnoreCase(e.getType())) {
            return 1;   // light

        } else if ("fishEyeDistortion".equalsIgnoreCase(e.getType())) {
            return 2;   // heavy

        } else {
            // Any type not matched above, such as a differently spelled name, counts as light.
            return 1;   // light by default
        }
    }
}
