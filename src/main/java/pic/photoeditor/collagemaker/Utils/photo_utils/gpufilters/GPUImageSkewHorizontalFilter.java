/*
 * Applies a perspective-style skew along x. Angle 1.0 leaves the image unchanged, values above 1
 * warp more toward the right edge, and values below 1 warp more toward the left edge. The angle is
 * kept in a field so onInitialized can send it after onInit finds the uniform.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageSkewHorizontalFilter extends GPUImageFilter {

    public GPUImageSkewHorizontalFilter() {
        // The default of 1.0 makes both branches' offsets zero, so the image comes out unwarped.
        this(1.0f);
    }

    public GPUImageSkewHorizontalFilter(float angle) {
        super(
                NO_FILTER_VERTEX_SHADER,
                SWIRL_FRAGMENT_SHADER);
        mAngle = angle;
    }

    private int mAngleLocation;
    private float mAngle;

    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAngle(mAngle);
    }

    public void setAngle(final float angle) {
        mAngle = angle;
        setFloat(mAngleLocation, angle);
    }

    /**
     * With angle 2.0, a pixel at x=1 samples x=0.7 and its y range shrinks to 0.25..0.75, which
     * stretches the right edge taller. At x=0 nothing moves.
     */
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float angle;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "" +
            "if (angle > 1.0){\n" +
            " textureCoordinateToUse += vec2(-((angle-1.0)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            "}else{\n" +
            " textureCoordinateToUse += vec2(((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            "}\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "}\n";
}
