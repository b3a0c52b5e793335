/*
 * Adds nothing to BulgeDistortionFilter beyond exposing its constructor.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.RenderScript;

public final class ScriptFilterA extends BulgeDistortionFilter {

    public ScriptFilterA(final RenderScript rs, final Resources resources) {
        super(rs, resources);
    }
}
