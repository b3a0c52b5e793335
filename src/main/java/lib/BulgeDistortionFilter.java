package lib;

import android.content.res.Resources;
import android.renderscript.RenderScript;

/**
 * The bulge binding under the name the script creator imports; the script and its setters are
 * app.filters.BulgeDistortionFilter's.
 */
public final class BulgeDistortionFilter extends app.filters.BulgeDistortionFilter {

    public BulgeDistortionFilter(RenderScript rs, Resources resources) {
        super(rs, resources);
    }
}
