/*
 * Adjusts the shadows and highlights of the first input by a per-pixel gain computed from the
 * luminance of the second input, then applies that gain to each channel in proportion to three
 * weights. The fields hold the values of six float uniforms. onInit fetches each location after
 * the program links, onInitialized re-sends every stored value, and each setter updates its field
 * and then its uniform, so setters called before initialization still take effect. setColor sets
 * the three channel weights together from one packed color.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Adjusts shadows and highlights of an image, using the luminance of the second input
 * and scaling the effect per color channel.
 */
public class GPUImageColorLightFilter extends GPUImageTwoInputFilter {
    /**
     * The luminance weights sum to 0.9, not 1. A zero shadows or highlights value drops its term
     * through sign(), so with both at zero limeDiff is 1 and the pixel is unchanged. Example with
     * shadows 1, lightBarrier 0.76 and L=0.25: shadow = 0.5 - 0.76*0.25 - 0.25 = 0.06, and
     * limeDiff = 0.31/0.25 = 1.24. A red weight of 1 scales red by 1.24, a weight of 0.5 by 1.12,
     * and a weight of 0 leaves it alone. Alpha comes from the first input.
     */
    public static final String HIGHLIGHT_SHADOW_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +

            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "  \n" +
            " uniform lowp float shadows;\n"+
            " uniform lowp float highlights;\n"+
            " uniform lowp float lightBarrier;\n"+
            " uniform mediump float rConst;\n"+
            " uniform mediump float gConst;\n"+
            " uniform mediump float bConst;\n"+
            " \n"+
            " const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            " \tlowp vec4 source = textureColor;\n" +
            " \tmediump float luminance = dot(textureColor2.rgb, luminanceWeighting);\n" +
            "   lowp float shadowsAbs=abs(shadows);" +
            "   lowp float highlightsAbs=abs(highlights); \n" +
            " \tmediump float shadow = clamp((pow(luminance, 1.0/(shadowsAbs+1.0)) + (-lightBarrier)*pow(luminance, 2.0/(shadowsAbs+1.0))) - luminance, 0.0, 1.0);\n" +
            " \tmediump float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsAbs)) + (lightBarrier-1.0)*pow(1.0-luminance, 2.0/(2.0-highlightsAbs)))) - luminance, -1.0, 0.0);\n" +
            "   highp float limeDiff = luminance > 0.0 ? (luminance + sign(shadows)*shadow + sign(highlights)*highlight*2.0) / luminance : 1.0;\n" +
            "   highp float limeDiffR = 1.0-(1.0-limeDiff)*rConst;\n" +
            "   highp float limeDiffG = 1.0-(1.0-limeDiff)*gConst;\n" +
            "   highp float limeDiffB = 1.0-(1.0-limeDiff)*bConst;\n" +
            " \tlowp vec3 result = vec3( limeDiffR * source.r, limeDiffG * source.g,limeDiffB * source.b) ;\n" +
            " \n" +
            " \tgl_FragColor = vec4(result.rgb, source.a);\n"+
            " }";

    private float mHighlights;
    private float mShadows;
    /**
     * Weight of the squared power term in both the shadow and the highlight curves; it stays at
     * 0.76 until setLightBarier changes it.
     */
    private float lightBarrier = 0.76f;

    /**
     * Per-channel share of the gain: 1 applies it fully and 0 keeps that channel as in the source.
     * All three start at 1.
     */
    private float rConst = 1.0f;
    private float gConst = 1.0f;
    private float bConst = 1.0f;

    private int mHighlightsLocation;
    private int mShadowsLocation;
    private int lightBarrierLocation;
    private int rConstLocation;
    private int gConstLocation;
    private int bConstLocation;

    public GPUImageColorLightFilter() {
        this(0.0f,0.0f);
    }

    /**
     * Takes shadows first and highlights second; both are only stored here and are sent to the
     * shader in onInitialized.
     */
    public GPUImageColorLightFilter(float shadows,float highlights) {
        super(HIGHLIGHT_SHADOW_FRAGMENT_SHADER);
        mHighlights=highlights;
        mShadows=shadows;
    }

    @Override
    public void onInit() {
        super.onInit();
        mHighlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        mShadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        lightBarrierLocation = GLES20.glGetUniformLocation(getProgram(), "lightBarrier");
        rConstLocation = GLES20.glGetUniformLocation(getProgram(), "rConst");
        gConstLocation = GLES20.glGetUniformLocation(getProgram(), "gConst");
        bConstLocation = GLES20.glGetUniformLocation(getProgram(), "bConst");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHighlights(mHighlights);
        setShadows(mShadows);
        setLightBarier(lightBarrier);
        setRConst(rConst);
        setGConst(gConst);
        setBConst(bConst);
    }


    public void setLightBarier(float _lightBarrier) {
        lightBarrier=_lightBarrier;
        setFloat(lightBarrierLocation, lightBarrier);
    }

    public void setRConst(float _r) {
        rConst =_r;
        setFloat(rConstLocation, rConst);
    }
    public void setGConst(float _g) {
        gConst =_g;
        setFloat(gConstLocation, gConst);
    }
    public void setBConst(float _b) {
        bConst =_b;
        setFloat(bConstLocation, bConst);
    }

    /**
     * Highlights adjustment; the sign selects the direction. Default: 0.0
     */
    public void setHighlights(float highlights) {
        mHighlights=highlights;
        setFloat(mHighlightsLocation, mHighlights);
    }

    /**
     * Shadows adjustment; the sign selects the direction. Default: 0.0
     */
    public void setShadows(float shadows) {
        mShadows = shadows;
        setFloat(mShadowsLocation, mShadows);
    }

    /**
     * Maps the color's red, green and blue bytes to weights from 0 to 1, ignoring its alpha. For
     * example, orange 0xFFFF8000 gives 1.0, about 0.502 and 0.
     */
    public void setColor(int color){
        setRConst(1.0f*Color.red(color)/255f);
        setGConst(1.0f*Color.green(color)/255f);
        setBConst(1.0f*Color.blue(color)/255f);
    }
}
