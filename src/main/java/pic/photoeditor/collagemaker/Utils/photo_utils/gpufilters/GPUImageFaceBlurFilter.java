/*
 * Blends two input images per fragment by how much their brightness differs: where the luminances
 * differ the first input shows, and where they match the second does. The shadows value scales
 * that difference and also adds a floor, so it decides how strongly the first input wins. Uniform
 * locations are looked up in onInit, and onInitialized pushes the values held in the fields, so
 * setters called earlier still take effect.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageFaceBlurFilter extends GPUImageTwoInputFilter {
    /**
     * Luminance is the plain average of r, g and b. With shadows 0.5 and a luminance gap of 0.02,
     * the weight is 0.02*0.5*20 + 0.5^4 = 0.2625, so the result is about 26% first input and 74%
     * second. A gap of 0.1 already reaches the clamp at 1 and shows only the first input. With
     * shadows 0 the weight is 0, and the second input passes through.
     */
    public static final String HIGHLIGHT_SHADOW_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "  \n" +
            " uniform lowp float shadows;\n" +
            " uniform lowp float highlights;\n" +
            " uniform lowp float lightBarrier;\n" +
            " \n" +
            " const mediump vec3 luminanceWeighting = vec3(0.333, 0.333, 0.333);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "" +
            " \thighp float luminance1 = dot(textureColor.rgb, luminanceWeighting);\n" +
            " \thighp float luminance2 = dot(textureColor2.rgb, luminanceWeighting);\n" +
            " \thighp float luminanceDiff = (luminance1-luminance2)*shadows*20.0;\n" +
            "  luminanceDiff=abs(luminanceDiff);\n" +
            "  luminanceDiff+=shadows*shadows*shadows*shadows;\n" +
            "  luminanceDiff=min(luminanceDiff,1.0);\n" +
            " \tgl_FragColor = vec4(luminanceDiff,luminanceDiff,luminanceDiff, 1.0);\n" +
            " \tgl_FragColor = mix(textureColor2,textureColor,luminanceDiff);\n" +
            " }";
    private int mHighlightsLocation;

    public GPUImageFaceBlurFilter() {
        this(0.0f, 0.0f);
    }

    public GPUImageFaceBlurFilter(final float shadows, final float highlights) {
        // The second image and its texture coordinate come through the GPUImageTwoInputFilter
        // base, which this shader reads as inputImageTexture2.
        super(HIGHLIGHT_SHADOW_FRAGMENT_SHADER);
        mHighlights = highlights;
        mShadows = shadows;
    }

    private int mShadowsLocation;
    private float mHighlights;
    private float mShadows;
    private float lightBarrier=0.76f;
    private int lightBarrierLocation;

    @Override
    public void onInit() {
        super.onInit();
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        lightBarrierLocation = GLES20.glGetUniformLocation(getProgram(), "lightBarrier");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHighlights(mHighlights);
        setShadows(mShadows);
        setLightBarier(lightBarrier);
    }

    public void setLightBarier(float lightBarrier) {
        this.lightBarrier = lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }

    public void setHighlights(final float highlights) {
        mHighlights = highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    /**
     * @param shadows strength of the luminance-difference blend between the two inputs, 0 by default.
     */
    public void setShadows(final float shadows) {
        mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }
}
