package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Local contrast: each pixel moves away from (or, with negative shadows, toward) the brightness
 * of its surroundings, read from the second input, a small blurred copy of the image. The GPU
 * twin of the RenderScript ClarityFilter.
 */
public class GPUImageClarityFilter extends GPUImageTwoInputFilter {
    /**
     * detail = luminance - blurred luminance, doubled, plus a fifth of the distance from the
     * image's mean brightness (1.14 - lightBarrier). The sum is scaled by shadows * highlights
     * and by 4l(1-l), so mid-tones take the full change and black and white none. The RGB is
     * scaled by target/luminance. Shadows 0 leaves the image unchanged.
     */
    public static final String CLARITY_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +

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
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            " \thighp float luminance = dot(source.rgb, luminanceWeighting);\n" +
            " \thighp float blurLuminance = dot(blurred.rgb, luminanceWeighting);\n" +
            " \thighp float imageMean = clamp(1.14 - lightBarrier, 0.0, 1.0);\n" +
            " \thighp float detail = (luminance - blurLuminance) * 2.0 + (luminance - imageMean) * 0.2;\n" +
            " \thighp float midtones = 4.0 * luminance * (1.0 - luminance);\n" +
            " \thighp float target = clamp(luminance + detail * shadows * highlights * midtones, 0.0, 1.0);\n" +
            " \n" +
            " \tgl_FragColor = vec4(clamp(source.rgb * (target / max(luminance, 0.004)), 0.0, 1.0), source.a);\n" +
            " }";

    private float mHighlights;
    private float mShadows;
    private float lightBarrier = 0.76f;

    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int lightBarrierLocation;

    public GPUImageClarityFilter() {
        super(CLARITY_FRAGMENT_SHADER);
    }

    protected GPUImageClarityFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        lightBarrierLocation = GLES20.glGetUniformLocation(getProgram(), "lightBarrier");
    }

    @Override
    public void onInitialized() {
        // Sends the values set before the uniform locations existed.
        super.onInitialized();
        setHighlights(mHighlights);
        setShadows(mShadows);
        setLightBarier(lightBarrier);
    }

    /**
     * 1 - mean brightness of the blurred copy + 0.14, clamped to 0..1.
     */
    public void setLightBarier(float _lightBarrier) {
        lightBarrier = _lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }

    /**
     * Scales the change together with shadows; the callers keep it at 1.
     */
    public void setHighlights(float highlights) {
        mHighlights = highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    /**
     * Clarity amount, -1..1: positive sharpens local contrast, negative softens it.
     */
    public void setShadows(float shadows) {
        mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }
}
