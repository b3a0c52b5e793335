/*
 * Renders a stereo-like channel split. Each fragment samples the image at two horizontally opposed
 * coordinates, then takes red from one sample and green and blue from the other, and writes an
 * opaque color. The angle value sets both the separation and a perspective-style warp, and shift
 * adds extra separation. Values set at any time are kept in fields, so onInitialized can push them
 * once onInit has found the uniform locations.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAnaglifFilter extends GPUImageFilter {

    /**
     * The default angle of 0.8 gives a base offset of (0.8-1)*0.3*0.5 = -0.03. Before shift is
     * added, green and blue are sampled 0.03 to the left and red 0.03 to the right.
     */
    public GPUImageAnaglifFilter() {
        this(0.8f);
    }

    public GPUImageAnaglifFilter(float angle) {
        super(
                NO_FILTER_VERTEX_SHADER,
                ANAGLIF_FRAGMENT_SHADER);
        mAngle = angle;
        shift=0.0f;
    }
    private float shift;
    private float mAngle;
    private int mAngleLocation;
    private int mShiftLocation;

    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");

        mShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAngle(mAngle);
        setShift(shift);
    }

    public void setAngle(final float angle) {
        mAngle = angle;
        setFloat(mAngleLocation, angle);
    }


    /**
     * The value is stored as shift. It moves the red sample by -shift and the other channels by
     * +shift, so 0 adds no separation.
     */
    public void setShift(final float angle) {
        shift = angle;
        setFloat(mShiftLocation, angle);
    }



    /**
     * At angle 1.0 and shift 0, both coordinates equal textureCoordinate, so the output matches
     * the input. In the angle > 1.0 branch, the red coordinate reads the other coordinate's x
     * after that x has already been warped, so swapping the two warp lines would change the
     * result.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
       "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float shift;\n" +

            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse2 = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "textureCoordinateToUse.x+= ((angle-1.0)*0.3)*0.5+shift;\n"+
            "textureCoordinateToUse2.x+= -((angle-1.0)*0.3)*0.5-shift;\n"+
            "if (angle > 1.0){\n" +
            "    textureCoordinateToUse += vec2(-((angle-1.0)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            "   textureCoordinateToUse2 += vec2(((angle-1.0)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(angle-1.0)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            " }else{\n" +
            "    textureCoordinateToUse2 += vec2(-((1.0-angle)*0.3)*textureCoordinateToUse.x,textureCoordinateToUse.x*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            "   textureCoordinateToUse += vec2(((1.0-angle)*0.3)*(1.0-textureCoordinateToUse.x),(1.0-textureCoordinateToUse.x)*(1.0-angle)*0.5*(0.5-textureCoordinateToUse.y));\n"+
            "}\n" +

            "highp vec3 finalSphereColor2 = texture2D(inputImageTexture, textureCoordinateToUse2).rgb;\n" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinateToUse).rgb;\n" +

            "finalSphereColor.r = finalSphereColor2.r;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;\n" +
            "}\n";
}
