package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Adjusts shadows and highlights of an image, reading the brightness of each area from the second
 * input, a small blurred copy of the image, so whole regions brighten or darken together instead
 * of single pixels. The GPU twin of the RenderScript HighlightShadowFilter.
 */
public class GPUImageHighlightShadowBlurFilter extends GPUImageTwoInputFilter {
    /**
     * The same curves as GPUImageColorLightFilter, with every channel taking the full gain. The
     * luminance is the blurred input's, weighted 0.3 per channel. Highlights 1.0 clamps the
     * highlight term to 0 and shadows 0.0 removes the shadow term, so each of the two uses of
     * this filter changes one side only.
     */
    public static final String HIGHLIGHT_SHADOW_BLUR_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +

            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "  \n" +
            " uniform lowp float shadows;\n" +
            " uniform lowp float highlights;\n" +
            " uniform lowp float lightBarrier;\n" +
            " \n" +
            " const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            " \tmediump float luminance = dot(blurred.rgb, luminanceWeighting);\n" +
            "   lowp float shadowsAbs = abs(shadows);\n" +
            "   lowp float highlightsAbs = abs(highlights);\n" +
            " \tmediump float shadow = clamp((pow(luminance, 1.0/(shadowsAbs+1.0)) + (-lightBarrier)*pow(luminance, 2.0/(shadowsAbs+1.0))) - luminance, 0.0, 1.0);\n" +
            " \tmediump float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsAbs)) + (lightBarrier-1.0)*pow(1.0-luminance, 2.0/(2.0-highlightsAbs)))) - luminance, -1.0, 0.0);\n" +
            "   highp float gain = (luminance + sign(shadows)*shadow + sign(highlights)*highlight*2.0) / max(luminance, 0.004);\n" +
            " \n" +
            " \tgl_FragColor = vec4(clamp(source.rgb * gain, 0.0, 1.0), source.a);\n" +
            " }";

    private float mHighlights;
    private float mShadows;
    /**
     * 1 - mean brightness of the blurred copy + 0.14, so darker images get their shadows lifted
     * further.
     */
    private float lightBarrier = 0.76f;

    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int lightBarrierLocation;

    public GPUImageHighlightShadowBlurFilter() {
        super(HIGHLIGHT_SHADOW_BLUR_FRAGMENT_SHADER);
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

    public void setLightBarier(float _lightBarrier) {
        lightBarrier = _lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }

    /**
     * Highlights adjustment; the sign selects the direction, 1.0 leaves highlights unchanged.
     */
    public void setHighlights(float highlights) {
        mHighlights = highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    /**
     * Shadows adjustment; the sign selects the direction. Default: 0.0
     */
    public void setShadows(float shadows) {
        mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }
}
