package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Inverts the colours by a variable amount. Force 1.0 leaves the image unchanged, 0.0 inverts it
 * fully, 0.5 gives mid grey. Alpha passes through.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {

    public static final String COLOR_INVERT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float force;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(vec3(1.0) - color.rgb, color.rgb, force), color.a);\n" +
            "}";

    private int mForceLocation;
    /**
     * Unchanged image until setForce.
     */
    private float mForce = 1.0f;

    public GPUImageColorInvertFilter() {
        super(NO_FILTER_VERTEX_SHADER, COLOR_INVERT_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mForceLocation = GLES20.glGetUniformLocation(getProgram(), "force");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored force now that its location is known.
        setForce(mForce);
    }

    public void setForce(final float force) {
        mForce = force;
        setFloat(mForceLocation, force);
    }
}
