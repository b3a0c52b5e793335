/*
 * Adds grain to the first input by shifting each pixel's HSV value by an amount read from a tiled,
 * offset sample of the second input. The strength comes from the parent's mix setting as the
 * mixturePercent uniform. This class adds scale and offset uniforms: it fetches their locations in
 * onInit and re-sends the stored values in onInitialized, while setScale and setRandomSeed update
 * both the fields and the uniforms.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageNoiseBlendFilter  extends GPUImageMixBlendFilter {
    /**
     * Noise coordinates are textureCoordinate2 times scale plus offset, wrapped by fract so the
     * noise texture repeats; a scale of 2 tiles it twice along that axis. Only the red channel is
     * used, so red 0.8 with mixturePercent 0.5 adds 0.15 to value, and red 0.5 adds nothing.
     * componentIndex 2 selects value in the HSV vector, the result is clamped to 0..1, and output
     * alpha is always 1 whatever the source alpha.
     */
    public static final String ALPHA_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform highp float randomX;" +
            " uniform highp float randomY;" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " uniform lowp float mixturePercent;\n" +
            " uniform lowp float scaleX;\n" +
            " uniform lowp float scaleY;\n" +
            "\n" +
            " highp vec3 rgb2hsv(highp vec3 c)\n" +
            "{\n" +
            "\thighp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "\thighp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
            "\thighp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
            "\t\n" +
            "\thighp float d = q.x - min(q.w, q.y);\n" +
            "\thighp float e = 1.0e-10;\n" +
            "\treturn vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
            "}\n" +
            "\n" +
            "highp vec3 hsv2rgb(highp vec3 c)\n" +
            "{\n" +
            "\thighp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
            "\thighp vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n" +
            "\treturn c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\thighp vec4 currentColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\thighp vec3 colorInHSV  = rgb2hsv(currentColor.rgb);\n" +

            "   lowp vec2 textureCoordinate3 = vec2(fract(textureCoordinate2.x*scaleX+randomX),fract(textureCoordinate2.y*scaleY+randomY));\n" +
            "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate3);\n" +
            "\thighp float randomValue = textureColor2.r;\n" +
            "\thighp float distanceColor = (randomValue -0.5)* mixturePercent;\n" +
            "\t\n" +
            "\tlowp int componentIndex = 2;//Тон - 0 насыщенность - 1 яркость - 2\n" +
            "\t\n" +
            "\tcolorInHSV[componentIndex] = colorInHSV[componentIndex] + distanceColor;\n" +
            "\tif (colorInHSV[componentIndex] < 0.0)\n" +
            "\t{\n" +
            "\t\tcolorInHSV[componentIndex] = 0.0;\n" +
            "\t}\n" +
            "\tif (colorInHSV[componentIndex] > 1.0)\n" +
            "\t{\n" +
            "\t\tcolorInHSV[componentIndex] = 1.0;\n" +
            "\t}\n" +
            "\thighp vec4 toColor = vec4(hsv2rgb(colorInHSV), 1.0);\n" +
            "\n" +
            "\tgl_FragColor = toColor;\n" +
            "}";

    /**
     * Offsets of 1.0 wrap through fract to the same lookup as 0.0, so the defaults apply no shift.
     */
    private float mRandomX = 1.0f;
    private float mRandomY = 1.0f;
    /**
     * Defaults of 1 map the noise texture exactly once across the image.
     */
    private float mScaleX=1.0f;
    private float mScaleY=1.0f;

    private int mRandomXLocation;
    private int mRandomYLocation;
    private int mScaleXLocation;
    private int mScaleYLocation;

    public GPUImageNoiseBlendFilter() {
        super(ALPHA_BLEND_FRAGMENT_SHADER);
    }

    /**
     * @param mix noise strength, passed to the shader as mixturePercent
     */
    public GPUImageNoiseBlendFilter(float mix) {
        super(ALPHA_BLEND_FRAGMENT_SHADER, mix);
    }

    @Override
    public void onInit() {
        super.onInit();
        mScaleXLocation = GLES20.glGetUniformLocation(getProgram(), "scaleX");
        mScaleYLocation = GLES20.glGetUniformLocation(getProgram(), "scaleY");
        mRandomXLocation = GLES20.glGetUniformLocation(getProgram(), "randomX");
        mRandomYLocation = GLES20.glGetUniformLocation(getProgram(), "randomY");
    }

    @Override
    public void onInitialized() {
        // Re-sends the stored scale and offsets, so values set before the program existed reach
        // the shader.
        super.onInitialized();

        setScale(mScaleX,mScaleY);
        setRandomSeed(mRandomX,mRandomY);

    }

    /**
     * Changing the offsets moves which part of the noise texture each pixel reads, which varies
     * the grain without new noise data.
     */
    public void setRandomSeed(float randomX, float randomY) {
        mRandomX=randomX;
        mRandomY=randomY;
        setFloat(mRandomXLocation,mRandomX);
        setFloat(mRandomYLocation,mRandomY);
    }

    public void setScale(float x,float y) {
        mScaleX=x;
        mScaleY=y;
        setFloat(mScaleXLocation,mScaleX);
        setFloat(mScaleYLocation,mScaleY);
    }
}
