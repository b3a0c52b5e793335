package app.filters;

import android.content.res.Resources;
import android.renderscript.RenderScript;

public final class CurveFilter extends FisheyeDistortionFilter {

    public CurveFilter(RenderScript rs, Resources resources) {
        super(rs, resources);
    }

    /**
     * Strength is the raw progress. Radius is interpolated from the table entries that bracket
     * the progress.
     */
    public final void applyCurve(float curveProgress) {
        setStrength(curveProgress);
        double[] curveRanges = {0.5, 0.5, 0.5, 0.5, 0.51, 0.52, 0.53, 0.55, 0.56, 0.57, 0.6, 0.63, 0.66, 0.69, 0.73, 0.77, 0.81, 0.85, 0.89, 0.93, 0.97, 1.0};
        double[] samples = {1.0, 0.94, 0.9, 0.83, 0.77, 0.72, 0.69, 0.65, 0.63, 0.6, 0.55, 0.5, 0.45, 0.4, 0.35, 0.3, 0.25, 0.2, 0.15, 0.1, 0.05, 0.0};
        double previousCurveRange = curveRanges[0];
        double nextCurveRange = curveRanges[1];
        double value;
        double range;
        if (curveProgress == samples[0]) {
            value = curveRanges[0];
        } else if (curveProgress == samples[1]) {
            value = curveRanges[1];
        } else {
            // Progress within the table is interpolated between its bracketing samples; anything
            // else takes curveRanges[1].
            value = curveRanges[1];
            for (int i = 0; i < samples.length - 1; i++) {
                if (curveProgress <= samples[i] && curveProgress >= samples[i + 1]) {
                    previousCurveRange = curveRanges[i];
                    nextCurveRange = curveRanges[i + 1];
                    // Linear interpolation between the bracketing samples
                    value = (previousCurveRange - nextCurveRange) * ((curveProgress - samples[i + 1]) / (samples[i] - samples[i + 1])) + nextCurveRange;
                    break;
                }
            }
        }
        range = value;
        setRadius((float) range);
    }

}
