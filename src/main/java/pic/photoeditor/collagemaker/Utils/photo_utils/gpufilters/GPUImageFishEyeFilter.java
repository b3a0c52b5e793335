package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Fish-eye lens on the centre of the image: inside the radius, each pixel samples closer to the
 * centre, so the middle is magnified and the edge of the circle stays in place. The GPU twin of
 * the RenderScript CurveFilter.
 */
public class GPUImageFishEyeFilter extends GPUImageFilter {

    /**
     * A pixel at distance d < radius from the centre samples at centre + offset *
     * mix(1, d/radius, strength): strength 0 is the identity, 0.9 pulls the centre's samples to
     * a tenth of their distance.
     */
    public static final String FISH_EYE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float radius;\n" +
            "uniform highp float strength;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 fromCenter = textureCoordinate - vec2(0.5, 0.5);\n" +
            "highp float distance = length(fromCenter);\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "if (distance < radius) {\n" +
            "    textureCoordinateToUse = vec2(0.5, 0.5) + fromCenter * mix(1.0, distance / radius, strength);\n" +
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" +
            "}\n";

    /**
     * The RenderScript CurveFilter's table: force samples, falling, and the radius at each.
     */
    private static final double[] CURVE_RANGES = {0.5, 0.5, 0.5, 0.5, 0.51, 0.52, 0.53, 0.55, 0.56, 0.57, 0.6, 0.63, 0.66, 0.69, 0.73, 0.77, 0.81, 0.85, 0.89, 0.93, 0.97, 1.0};
    private static final double[] SAMPLES = {1.0, 0.94, 0.9, 0.83, 0.77, 0.72, 0.69, 0.65, 0.63, 0.6, 0.55, 0.5, 0.45, 0.4, 0.35, 0.3, 0.25, 0.2, 0.15, 0.1, 0.05, 0.0};

    private int mRadiusLocation;
    private int mStrengthLocation;
    private float mRadius = 1.0f;
    private float mStrength;

    public GPUImageFishEyeFilter() {
        super(NO_FILTER_VERTEX_SHADER, FISH_EYE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        mStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored values now that their locations are known.
        setFloat(mRadiusLocation, mRadius);
        setFloat(mStrengthLocation, mStrength);
    }

    /**
     * Force 0..0.9 is the strength; the radius is interpolated from the table, 1.0 at force 0
     * shrinking to 0.5 from force 0.83 on.
     */
    public void setForce(final float force) {
        mStrength = force;
        double radius = CURVE_RANGES[CURVE_RANGES.length - 1];
        for (int i = 1; i < SAMPLES.length; i++) {
            if (force >= SAMPLES[i]) {
                double t = (force - SAMPLES[i]) / (SAMPLES[i - 1] - SAMPLES[i]);
                radius = CURVE_RANGES[i] + (CURVE_RANGES[i - 1] - CURVE_RANGES[i]) * Math.min(t, 1.0);
                break;
            }
        }
        mRadius = (float) radius;
        setFloat(mRadiusLocation, mRadius);
        setFloat(mStrengthLocation, mStrength);
    }
}
