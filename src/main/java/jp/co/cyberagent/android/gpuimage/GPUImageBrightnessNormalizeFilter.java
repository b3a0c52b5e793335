package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Moves each pixel's luminance toward an S-shaped target curve by an amount set by brightness,
 * scaling its RGB to get there. The gentler first version of GPUImageBrightnessNormalizeFilter2.
 */
public class GPUImageBrightnessNormalizeFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Target (arg^3 + 1) / 2 with arg = 2l - 1, on Rec. 709 luminance; the pixel moves that far
     * times brightness. Channels above 1.0 are clipped.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float brightness;\n" +
            " \n" +
            " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            " \thighp float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "   highp float arg1 = (luminance*2.0-1.0);\n" +
            "   highp float lightNeed = (arg1*arg1*arg1+1.0)/2.0;\n" +
            "   highp float target = mix(luminance, lightNeed, brightness);\n" +
            "   gl_FragColor = vec4(clamp(color.rgb * (target / max(luminance, 0.004)), 0.0, 1.0), color.a);\n" +
            " }";

    private int mBrightnessLocation;
    private float mBrightness;

    /**
     * At 0.0 the target is the luminance itself, so colours pass through.
     */
    public GPUImageBrightnessNormalizeFilter() {
        super(VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mBrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(mBrightness);
    }

    /**
     * 0..1, the seek bar's value as it is.
     */
    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }
}
