package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Local tone mapping: the brightness of each area, read from the second input (a small blurred
 * copy of the image), is pulled toward mid grey while the detail on top of it is kept and
 * strengthened. The GPU twin of the RenderScript HdrFilter.
 */
public class GPUImageHdrFilter extends GPUImageTwoInputFilter {
    /**
     * base = blurred luminance, detail = luminance - base. Areas at or below 0.5 are pulled up
     * by lightBarrier, brighter ones down by 1 - lightBarrier, both times shadows; the detail is
     * multiplied by 1 + 2 * shadows * highlights. The RGB is scaled by target/luminance. Shadows
     * 0 leaves the image unchanged.
     */
    public static final String HDR_FRAGMENT_SHADER = "" +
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
            " \thighp float base = dot(blurred.rgb, luminanceWeighting);\n" +
            " \thighp float detail = luminance - base;\n" +
            " \thighp float pull = mix(1.0 - lightBarrier, lightBarrier, step(base, 0.5));\n" +
            " \thighp float mappedBase = base + (0.5 - base) * pull * shadows;\n" +
            " \thighp float target = clamp(mappedBase + detail * (1.0 + shadows * highlights * 2.0), 0.0, 1.0);\n" +
            " \n" +
            " \tgl_FragColor = vec4(clamp(source.rgb * (target / max(luminance, 0.004)), 0.0, 1.0), source.a);\n" +
            " }";

    private float mHighlights;
    private float mShadows;
    private float lightBarrier = 0.76f;

    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int lightBarrierLocation;

    public GPUImageHdrFilter() {
        super(HDR_FRAGMENT_SHADER);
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
     * 1 - mean brightness of the blurred copy + 0.14, clamped to 0..1: dark images are lifted
     * more than they are lowered.
     */
    public void setLightBarier(float _lightBarrier) {
        lightBarrier = _lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }

    /**
     * Scales the detail boost; the callers keep it at 1.
     */
    public void setHighlights(float highlights) {
        mHighlights = highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    /**
     * HDR strength, 0..1.
     */
    public void setShadows(float shadows) {
        mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }
}
