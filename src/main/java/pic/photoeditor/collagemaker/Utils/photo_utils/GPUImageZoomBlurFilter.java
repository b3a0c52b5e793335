/*
 * Applies a radial zoom blur in a GPUImage filter: each output pixel averages 21 samples of the
 * input texture taken at even steps from the pixel toward a center point. The blur size and center
 * are kept in Java fields and mirrored into shader uniforms. onInit looks up the uniform locations
 * once the program exists, and onInitialized then pushes the stored values, so values given to the
 * constructor reach the shader only after both have run. Each setter updates its field and its
 * uniform together.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GPUImageZoomBlurFilter extends GPUImageFilter {
    /**
     * Static fields initialize in textual order, so this field is set before
     * OLD_FILM_FRAGMENT_SHADER below reads it; moving that field above this one would make the
     * call fail with a null Companion.
     */
    public static final Companion Companion = new Companion();
    private float mBlurSize;
    private int mBlurSizeLocation;
    private float centerX;
    private int centerXLocation;
    private float centerY;
    private int centerYLocation;

    /**
     * Holds the fragment shader source used by every instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The step is samplingOffset = (center - coord) * blurSize / 200, and each sample weighs
         * 1/21. For example, coord (0.2, 0.5), center (0.5, 0.5) and blurSize 1 give a step of
         * (0.0015, 0), so the farthest sample is 0.03 toward the center. With blurSize 0 every
         * sample hits the same texel and the image is unchanged. Alpha comes from the unblurred
         * pixel.
         */
        public String getOLD_FILM_FRAGMENT_SHADER() {
            return "\n                 varying highp vec2 textureCoordinate;\n\n                 uniform sampler2D inputImageTexture;\n                 uniform lowp float blurSize;\n                 uniform lowp float centerX;\n                 uniform lowp float centerY;\n\n\n                 void main()\n                 {\n                     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n\n\n                     highp vec2 blurCenter = vec2(centerX,centerY);\n\n                     // TODO: Do a more intelligent scaling based on resolution here\n                     lowp float dotsCount=10.0+10.0+1.0;\n                     highp vec2 samplingOffset = 1.0/200.0 * (blurCenter - textureCoordinate) * blurSize;\n\n\n                     highp vec4 fragmentColor = texture2D(inputImageTexture, textureCoordinate)                 *1.0/dotsCount;\n\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 1.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 2.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 3.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 4.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 5.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 6.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 7.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 8.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+ 9.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+10.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+11.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+12.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+13.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+14.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+15.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+16.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+17.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+18.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+19.0 * samplingOffset)) *1.0/dotsCount;\n                     fragmentColor += texture2D(inputImageTexture, textureCoordinate + (+20.0 * samplingOffset)) *1.0/dotsCount;\n\n                     gl_FragColor = vec4(fragmentColor.rgb, textureColor.a);\n                 }\n                ";
        }
    }

    public final float getCenterX() {
        return this.centerX;
    }

    public final float getCenterY() {
        return this.centerY;
    }

    /**
     * Built once at class load and passed to every constructor call.
     */
    private static final String OLD_FILM_FRAGMENT_SHADER = Companion.getOLD_FILM_FRAGMENT_SHADER();

    /**
     * Blur size 0 and center (0, 0), which by the shader math leaves the image unchanged until
     * setBlurSize is called.
     */
    public GPUImageZoomBlurFilter() {
        this(0.0f, 0.0f, 0.0f, 7, null);
    }

    public GPUImageZoomBlurFilter(float mBlurSize, float centerX, float centerY) {
        // The vertex shader passes the position and texture coordinate through untouched, so the
        // fragment shader receives normalized coordinates in the same space as centerX and
        // centerY.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", OLD_FILM_FRAGMENT_SHADER);
        this.mBlurSize = mBlurSize;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * The mask and marker are ignored, and the three floats are forwarded unchanged.
     */
    public GPUImageZoomBlurFilter(float blurSize, float centerX, float centerY, int mask, DefaultConstructorMarker marker) {
        this(blurSize, centerX, centerY);
    }

    /**
     * Locations must be read after super.onInit, because getProgram only has a linked program from
     * that point. A name missing from the shader yields -1.
     */
    public final void onInit() {
        super.onInit();
        this.mBlurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
        this.centerXLocation = GLES20.glGetUniformLocation(getProgram(), "centerX");
        this.centerYLocation = GLES20.glGetUniformLocation(getProgram(), "centerY");
    }

    /**
     * Reapplies the values stored so far, including any set before the uniform locations were
     * known.
     */
    public final void onInitialized() {
        super.onInitialized();
        setBlurSize(this.mBlurSize);
        setCenterX(this.centerX);
        setCenterY(this.centerY);
    }

    public final void setBlurSize(float mBlurSize) {
        this.mBlurSize = mBlurSize;
        setFloat(this.mBlurSizeLocation, this.mBlurSize);
    }

    public final void setCenterX(float centerX) {
        this.centerX = centerX;
        setFloat(this.centerXLocation, this.centerX);
    }

    public final void setCenterY(float centerY) {
        this.centerY = centerY;
        setFloat(this.centerYLocation, this.centerY);
    }
}
