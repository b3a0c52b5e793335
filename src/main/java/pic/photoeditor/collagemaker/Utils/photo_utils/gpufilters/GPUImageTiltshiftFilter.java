package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/** Mixes the first (sharp) input with the second (blurred) input depending on
 * the vertical texture position relative to a top and a bottom focus level.
 */
public class GPUImageTiltshiftFilter extends GPUImageTwoInputFilter {

    /**
     * These three fields hold uniform locations, not levels. The setters reach them as this.x
     * because their parameters shadow the names.
     */
    private int topFocusLevel;
    private int bottomFocusLevel;
    private int focusFallOffRate;

    private float mBottomFocusLevel = 0.4f;
    private float mFocusFallOffRate = 0.4f;
    private float mTopFocusLevel = 0.4f;


    /**
     * The blurred input's weight is blurIntensity, measured on textureCoordinate2.y. With the
     * defaults 0.4/0.4/0.4, y = 0.4 gives weight 0, y = 0.2 or 0.6 gives 0.5, and y = 0 or 1 gives
     * 1. If bottom + falloff < top - falloff, both terms can reach 1 and the weight becomes
     * 2.
     */
    public static final String ADD_BLEND_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " uniform highp float topFocusLevel;\n" +
            " uniform highp float bottomFocusLevel;\n" +
            " uniform highp float focusFallOffRate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     lowp float blurIntensity = 1.0 - smoothstep(topFocusLevel - focusFallOffRate, topFocusLevel, textureCoordinate2.y);\n" +
            "     blurIntensity += smoothstep(bottomFocusLevel, bottomFocusLevel + focusFallOffRate, textureCoordinate2.y);\n" +
            "     \n" +
            "     gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);\n" +
            " }\n";


    public GPUImageTiltshiftFilter() {
        super(ADD_BLEND_FRAGMENT_SHADER);

        }



    @Override
    public void onInit() {
        super.onInit();

        topFocusLevel = GLES20.glGetUniformLocation(getProgram(),"topFocusLevel");
        bottomFocusLevel =  GLES20.glGetUniformLocation(getProgram(),"bottomFocusLevel");
        focusFallOffRate = GLES20.glGetUniformLocation(getProgram(),"focusFallOffRate");
    }



    @Override
    public void onInitialized() {

        // The values are pushed after super.onInitialized(), using the locations read in onInit.
        super.onInitialized();


        setFocusFallOffRate(mFocusFallOffRate);
        setBottomFocusLevel(mBottomFocusLevel);
        setTopFocusLevel(mTopFocusLevel);
    }

    /**
     * Sets the lower y texture coordinate of the focus band.
     */
    public void setBottomFocusLevel(float bottomFocusLevel) {

        mBottomFocusLevel = bottomFocusLevel;
        setFloat(this.bottomFocusLevel, mBottomFocusLevel);
    }

    /**
     * Sets the width of the transition between the focus band and the blurred region.
     */
    public void setFocusFallOffRate(float focusFallOffRate) {

        mFocusFallOffRate = focusFallOffRate;
        setFloat(this.focusFallOffRate, mFocusFallOffRate);
    }

    /**
     * Sets the upper y texture coordinate of the focus band.
     */
    public void setTopFocusLevel(float topFocusLevel) {
        mTopFocusLevel = topFocusLevel;
        setFloat(this.topFocusLevel, mTopFocusLevel);
    }
}
