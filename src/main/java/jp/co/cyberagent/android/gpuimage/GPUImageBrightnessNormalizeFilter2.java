/*
 * Brightens or darkens each pixel along a curve of its own luminance, using one fragment shader
 * with a single float uniform. The constructor only stores the strength. onInit looks up the
 * uniform's location in the linked program, and onInitialized sends the stored value, so a
 * strength given before the program exists still reaches the shader. Later setBrightness calls
 * update both the field and the uniform.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageBrightnessNormalizeFilter2 extends GPUImageFilter {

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
     * Luminance is the plain mean of RGB, and the target is (arg1^5+1)/2 with arg1 = 2L-1;
     * brightness moves the pixel from L toward that target. For example, L=0.25 gives a target of
     * 0.484, so brightness 1 multiplies each RGB channel by 1.9375, while brightness 0 leaves the
     * pixel unchanged. A channel above 1 is mirrored back, so 1.2 becomes 0.8. When L=0 no scaling
     * is done, and alpha is untouched.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float brightness;\n" +
            " \n" +
            " const mediump vec3 luminanceWeighting = vec3(0.333, 0.333, 0.333);\n" +
            "void main()\n" +
            "{\n" +
             "   highp vec4 color =texture2D(inputImageTexture, textureCoordinate);\n" +
            " \thighp float luminance = dot(color.rgb, luminanceWeighting);\n" +
             "   highp float arg1 = (luminance*2.0-1.0);\n" +
            "   highp float lightNeed = (arg1*arg1*arg1*arg1*arg1+1.0)/2.0;\n" +
             "   highp float aditional =(lightNeed-luminance)*brightness;\n" +
             "   highp float scaleK = luminance > 0.0 ? (aditional+luminance)/luminance : 1.0;\n" +
             "   highp float b = color.b*scaleK;\n" +
             "   if (b>1.0){b=1.0-(b-1.0);};\n" +
             "   highp float g = color.g*scaleK;\n" +
             "   if (g>1.0){g=1.0-(g-1.0);};\n" +
             "   highp float r = color.r*scaleK;\n" +
             "   if (r>1.0){r=1.0-(r-1.0);};\n" +
             "   color.r=r;" +
             "   color.g=g;" +
             "   color.b=b;" +
             "    gl_FragColor = color;\n" +
             " }";

    private int mBrightnessLocation;
    private float mBrightness;

    public GPUImageBrightnessNormalizeFilter2() {
        this(0.0f);
    }

    public GPUImageBrightnessNormalizeFilter2(final float brightness) {
        super(VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
        mBrightness = brightness;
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

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
        setFloat(mBrightnessLocation, mBrightness);
    }

}
