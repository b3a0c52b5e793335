/*
 * Recolors an image on the GPU by converting each pixel to hue, saturation and lightness, applying
 * up to eight targeted shifts, and converting back. Each of eight slots pairs a target color with
 * a shift vector. The shader weights a slot's shift by how close the pixel lies to the target, and
 * a shared sensitivity sets how wide that hue band is. Setters keep each vector in a field and
 * upload it as a uniform. onInit looks up the uniform locations once the base class has built the
 * program, then onInitialized re-sends every stored value, so values set before the program
 * existed still reach the shader.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;
import android.support.v4.graphics.ColorUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.filters.ParameterChecks;

public final class GPUImageHslFilter extends GPUImageFilter {
    /**
     * Single instance whose only member returns the fragment shader source; the constructor reads
     * the shader through it.
     */
    public static final Companion Companion = new Companion();
    /**
     * The shader converts the sampled pixel with rgb2hsl, runs updateColor for slots 0 to 7 in
     * order, converts back with hsl2RGB and writes alpha 1. Each slot sees the output of the slot
     * before it. In updateColor the hue gap is the smallest of the direct difference and that
     * difference shifted by plus or minus 1, so hue wraps: a target of 0.99 and a pixel of 0.005
     * give 0.015, not 0.985. The slot's weight is (1 - hueGap/sensitivity) * (1 - lightGap²) * (1
     * - satGap²), clamped to [0,1].
     */
    private static final String SWIRL_FRAGMENT_SHADER =
            //language=GLSL
            "\nuniform highp vec3 hslNearColor0;\nuniform highp vec3 hslNearColor1;\nuniform highp vec3 hslNearColor2;\nuniform highp vec3 hslNearColor3;\nuniform highp vec3 hslNearColor4;\nuniform highp vec3 hslNearColor5;\nuniform highp vec3 hslNearColor6;\nuniform highp vec3 hslNearColor7;\nuniform highp vec3 hslDiffs0;\nuniform highp vec3 hslDiffs1;\nuniform highp vec3 hslDiffs2;\nuniform highp vec3 hslDiffs3;\nuniform highp vec3 hslDiffs4;\nuniform highp vec3 hslDiffs5;\nuniform highp vec3 hslDiffs6;\nuniform highp vec3 hslDiffs7;\n\nuniform highp float sensitivity;\n\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\nhighp float Hue_2_RGB(highp float v1,highp float v2,highp float vH)\n{\n  highp float ret;\n  vH = ( vH < 0.0 )? (vH + 1.0) : vH;\n  vH = (vH > 1.0) ? (vH - 1.0) : vH;\n\n  if ( ( 6.0 * vH ) < 1.0 )\n    ret = ( v1 + ( v2 - v1 ) * 6.0 * vH );\n  else if ( ( 2.0 * vH ) < 1.0 )\n    ret = ( v2 );\n  else if ( ( 3.0 * vH ) < 2.0 )\n    ret = ( v1 + ( v2 - v1 ) * ( ( 2.0 / 3.0 ) - vH ) * 6.0 );\n  else\n    ret = v1;\n\n  return ret;\n}\n\n\nhighp vec4 hsl2RGB(highp vec4 hsl)\n{\n  // convert back to RGB\n  highp float R, G, B;\n\n  highp float H = hsl[0];\n  highp float S = hsl[1];\n  highp float L = hsl[2];\n\n  if (S == 0.0)\n  {\n    R = L;\n    G = L;\n    B = L;\n  }\n  else\n  {\n    highp float var_2 = ( L < 0.5 ) ? (L * ( 1.0 + S )) : (( L + S ) - ( S * L ));\n\n    highp float var_1 = 2.0 * L - var_2;\n\n    R = Hue_2_RGB( var_1, var_2, H + ( 1.0 / 3.0 ) );\n    G = Hue_2_RGB( var_1, var_2, H );\n    B = Hue_2_RGB( var_1, var_2, H - ( 1.0 / 3.0 ) );\n  }\n  return vec4(R, G, B, 1.0);\n}\n\n\n\nhighp vec4 rgb2hsl(highp vec4 rgb)\n{\n  highp vec4  color = rgb;\n\n  highp float Cmax, Cmin;\n\n  highp float D;\n\n  highp float H, S, L;\n\n  highp float R = color.r;\n  highp float G = color.g;\n  highp float B = color.b;\n\n  // convert to HSL\n\n  Cmax = max (R, max (G, B));\n  Cmin = min (R, min (G, B));\n\n  // calculate lightness\n  L = (Cmax + Cmin) / 2.0;\n\n  if (Cmax == Cmin) // it's grey\n  {\n    H = 0.0; // it's actually undefined\n    S = 0.0;\n  }\n  else\n  {\n    D = Cmax - Cmin; // we know D != 0 so we cas safely divide by it\n\n    // calculate Saturation\n    S = (L < 0.5) ?  (D / (Cmax + Cmin)) : (D / (2.0 - (Cmax + Cmin)));\n\n    // calculate Hue\n    if (R == Cmax)\n    {\n      H = (G - B) / D;\n    }\n    else\n    {\n      H = (G == Cmax) ?   (2.0 + (B - R) /D) : (4.0 + (R - G) / D);\n    }\n\n    H = H / 6.0;\n  }\n\n  H  = (H < 0.0) ? (H + 1.0) : H;\n\n  H = clamp(H, 0.0, 1.0);\n  S = clamp(S, 0.0, 1.0);\n  L = clamp(L, 0.0, 1.0);\n\n  return vec4(H, S, L, 1.0);\n}\n\n\nhighp vec3 updateColor(highp vec3 hslColor,highp vec3 hslNearColor,highp vec3 hslDiffs){\n  highp float distanceH0 = abs(hslNearColor[0]-hslColor[0]);\n  highp float distanceH1 = abs(hslNearColor[0]-hslColor[0]+1.0);\n  highp float distanceH2 = abs(hslNearColor[0]-hslColor[0]-1.0);\n  highp float distanceH = min(distanceH0,distanceH1);\n              distanceH = min(distanceH,distanceH2);\n\n  highp float distanceS = abs(hslNearColor[1]-hslColor[1]);\n  highp float distanceL = abs(hslNearColor[2]-hslColor[2]);\n\n  highp float inverted = 1.0-distanceH/sensitivity;\n  inverted = inverted*(1.0-distanceL*distanceL)*(1.0-distanceS*distanceS);\n  inverted = clamp(inverted,0.0,1.0);\n\n\n\n  highp float hueChanged = hslColor[0] + inverted * hslDiffs[0];\n  highp float satChanged = clamp(hslColor[1] + inverted * hslDiffs[1],0.0,1.0);\n  highp float lightChanged = clamp(hslColor[2] + inverted * hslDiffs[2],0.0,1.0);\n\n  if (hueChanged>1.0)hueChanged=hueChanged-1.0;\n  if (hueChanged<0.0)hueChanged=hueChanged+1.0;\n  hueChanged = clamp(hueChanged,0.0,1.0);\n\n  highp vec3 changedHSLColor = vec3(hueChanged, satChanged, lightChanged);\n\n  return   changedHSLColor;\n}\n\nvoid main()\n{\n  highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n  highp vec3 hslColor = rgb2hsl(color).rgb;\n\n  hslColor = updateColor(hslColor,hslNearColor0,hslDiffs0);\n  hslColor = updateColor(hslColor,hslNearColor1,hslDiffs1);\n  hslColor = updateColor(hslColor,hslNearColor2,hslDiffs2);\n  hslColor = updateColor(hslColor,hslNearColor3,hslDiffs3);\n  hslColor = updateColor(hslColor,hslNearColor4,hslDiffs4);\n  hslColor = updateColor(hslColor,hslNearColor5,hslDiffs5);\n  hslColor = updateColor(hslColor,hslNearColor6,hslDiffs6);\n  hslColor = updateColor(hslColor,hslNearColor7,hslDiffs7);\n\n  highp vec4 rgb = hsl2RGB(vec4(hslColor[0],hslColor[1],hslColor[2],1.0));\n\n  gl_FragColor = rgb;\n}\n            ";
    /**
     * Uniform locations of hslNearColor0 to hslNearColor7, matched by index. onInit fills them in;
     * until then they hold the int default 0.
     */
    private int mHslColorLocation0;
    private int mHslColorLocation1;
    private int mHslColorLocation2;
    private int mHslColorLocation3;
    private int mHslColorLocation4;
    private int mHslColorLocation5;
    private int mHslColorLocation6;
    private int mHslColorLocation7;
    /**
     * Uniform locations of hslDiffs0 to hslDiffs7, filled in by onInit.
     */
    private int mHslDiffsLocation0;
    private int mHslDiffsLocation1;
    private int mHslDiffsLocation2;
    private int mHslDiffsLocation3;
    private int mHslDiffsLocation4;
    private int mHslDiffsLocation5;
    private int mHslDiffsLocation6;
    private int mHslDiffsLocation7;
    /**
     * Location of the shared sensitivity uniform.
     */
    private int mSensitivityLocation;
    /**
     * Scratch array that ColorUtils writes into; colorToHsl replaces it on each call.
     */
    private float[] hslBuffer;
    /**
     * Target colors per slot as {hue, saturation, lightness}, all in [0,1] as the shader compares
     * them. Setters store the caller's array itself, so later edits to that array reach the GPU
     * only when a setter is called again.
     */
    private float[] mHslColor0;
    private float[] mHslColor1;
    private float[] mHslColor2;
    private float[] mHslColor3;
    private float[] mHslColor4;
    private float[] mHslColor5;
    private float[] mHslColor6;
    private float[] mHslColor7;
    /**
     * Per-slot shifts added to hue, saturation and lightness after being multiplied by the slot's
     * weight. With all three at zero, a slot leaves pixels as they are whatever its target.
     */
    private float[] mHslDiffs0;
    private float[] mHslDiffs1;
    private float[] mHslDiffs2;
    private float[] mHslDiffs3;
    private float[] mHslDiffs4;
    private float[] mHslDiffs5;
    private float[] mHslDiffs6;
    private float[] mHslDiffs7;
    /**
     * Hue gap at which a slot's weight falls to zero. With the default 0.01, a hue gap of 0.005
     * and matching saturation and lightness gives a weight of 0.5. A hue shift of 0.1 then moves
     * hue 0.505 to 0.555, and any gap of 0.01 or more gives weight 0.
     */
    private float mSensitivity;

    public GPUImageHslFilter() {
        // The vertex shader only passes position and texture coordinate through; all color work
        // happens in the fragment shader.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", Companion.getSWIRL_FRAGMENT_SHADER());
        // Every slot starts with a black target and a zero shift. Until values are set, each pixel
        // only goes through the HSL round trip, with alpha forced to 1.
        mHslColor0 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor1 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor2 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor3 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor4 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor5 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor6 = new float[]{0.0f, 0.0f, 0.0f};
        mHslColor7 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs0 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs1 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs2 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs3 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs4 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs5 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs6 = new float[]{0.0f, 0.0f, 0.0f};
        mHslDiffs7 = new float[]{0.0f, 0.0f, 0.0f};
        mSensitivity = 0.01f;
    }

    @Override
    public final void onInit() {
        // super.onInit builds the program first, so getProgram() returns a linked program for the
        // lookups below.
        super.onInit();
        mHslDiffsLocation0 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs0");
        mHslDiffsLocation1 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs1");
        mHslDiffsLocation2 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs2");
        mHslDiffsLocation3 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs3");
        mHslDiffsLocation4 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs4");
        mHslDiffsLocation5 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs5");
        mHslDiffsLocation6 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs6");
        mHslDiffsLocation7 = GLES20.glGetUniformLocation(getProgram(), "hslDiffs7");
        mHslColorLocation0 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor0");
        mHslColorLocation1 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor1");
        mHslColorLocation2 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor2");
        mHslColorLocation3 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor3");
        mHslColorLocation4 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor4");
        mHslColorLocation5 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor5");
        mHslColorLocation6 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor6");
        mHslColorLocation7 = GLES20.glGetUniformLocation(getProgram(), "hslNearColor7");
        // Names must match the shader's uniform declarations exactly. A name the shader lacks
        // yields location -1, and GL ignores uploads to -1.
        mSensitivityLocation = GLES20.glGetUniformLocation(getProgram(), "sensitivity");
    }

    @Override
    public final void onInitialized() {
        // Runs after onInit, so the locations are valid here. Re-sending the stored fields pushes
        // values that callers set before the program existed.
        super.onInitialized();
        setHslDiffs0(mHslDiffs0);
        setHslDiffs1(mHslDiffs1);
        setHslDiffs2(mHslDiffs2);
        setHslDiffs3(mHslDiffs3);
        setHslDiffs4(mHslDiffs4);
        setHslDiffs5(mHslDiffs5);
        setHslDiffs6(mHslDiffs6);
        setHslDiffs7(mHslDiffs7);
        setHslNearColor0(mHslColor0);
        setHslNearColor1(mHslColor1);
        setHslNearColor2(mHslColor2);
        setHslNearColor3(mHslColor3);
        setHslNearColor4(mHslColor4);
        setHslNearColor5(mHslColor5);
        setHslNearColor6(mHslColor6);
        setHslNearColor7(mHslColor7);
        setSensitivity(mSensitivity);
    }

    /**
     * Stores the value so onInitialized can send it again, and uploads it now. A larger value
     * widens the band each slot affects: with 0.1, a hue gap of 0.05 gets weight 0.5.
     */
    public final void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
        setFloat(mSensitivityLocation, sensitivity);
    }

    public final float[] colorToHsl(int color) {
        // hue comes back in degrees; the shader expects it in [0;1]
        hslBuffer = new float[]{0.0f, 1.0f, 0.5f};
        ColorUtils.colorToHSL(color, hslBuffer);
        // Only hue is rescaled. Pure blue comes back from ColorUtils as {240, 1, 0.5} and is
        // returned as about {0.667, 1, 0.5}. A fresh array is returned, so a setter can keep it
        // without sharing hslBuffer.
        return new float[]{hslBuffer[0] / 360.0f, hslBuffer[1], hslBuffer[2]};
    }

    /**
     * Stores slot 0's target color and uploads it as a vec3. Slots 1 to 7 below follow the same
     * pattern, each with its own field and location.
     */
    public final void setHslNearColor0(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        // Kept in the field so onInitialized can upload it again after the program is rebuilt.
        mHslColor0 = hsl;
        setFloatVec3(mHslColorLocation0, mHslColor0);
    }

    public final void setHslNearColor1(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor1 = hsl;
        setFloatVec3(mHslColorLocation1, mHslColor1);
    }

    public final void setHslNearColor2(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor2 = hsl;
        setFloatVec3(mHslColorLocation2, mHslColor2);
    }

    public final void setHslNearColor3(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor3 = hsl;
        setFloatVec3(mHslColorLocation3, mHslColor3);
    }

    public final void setHslNearColor4(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor4 = hsl;
        setFloatVec3(mHslColorLocation4, mHslColor4);
    }

    public final void setHslNearColor5(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor5 = hsl;
        setFloatVec3(mHslColorLocation5, mHslColor5);
    }

    public final void setHslNearColor6(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor6 = hsl;
        setFloatVec3(mHslColorLocation6, mHslColor6);
    }

    public final void setHslNearColor7(float[] hsl) {
        ParameterChecks.checkParameterIsNotNull(hsl, "hsl");
        mHslColor7 = hsl;
        setFloatVec3(mHslColorLocation7, mHslColor7);
    }

    /**
     * Stores and uploads slot 0's shift. At full weight, {0.5, 0, 0} turns hue 0.2 into 0.7. A hue
     * past 1 wraps, so 0.8 + 0.5 becomes 0.3, while saturation and lightness are clamped to [0,1].
     * Slots 1 to 7 below repeat this pattern.
     */
    public final void setHslDiffs0(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs0 = hslDiffs;
        setFloatVec3(mHslDiffsLocation0, mHslDiffs0);
    }

    public final void setHslDiffs1(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs1 = hslDiffs;
        setFloatVec3(mHslDiffsLocation1, mHslDiffs1);
    }

    public final void setHslDiffs2(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs2 = hslDiffs;
        setFloatVec3(mHslDiffsLocation2, mHslDiffs2);
    }

    public final void setHslDiffs3(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs3 = hslDiffs;
        setFloatVec3(mHslDiffsLocation3, mHslDiffs3);
    }

    public final void setHslDiffs4(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs4 = hslDiffs;
        setFloatVec3(mHslDiffsLocation4, mHslDiffs4);
    }

    public final void setHslDiffs5(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs5 = hslDiffs;
        setFloatVec3(mHslDiffsLocation5, mHslDiffs5);
    }

    public final void setHslDiffs6(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs6 = hslDiffs;
        setFloatVec3(mHslDiffsLocation6, mHslDiffs6);
    }

    public final void setHslDiffs7(float[] hslDiffs) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        mHslDiffs7 = hslDiffs;
        setFloatVec3(mHslDiffsLocation7, mHslDiffs7);
    }

    /**
     * Lets callers pick a target by Android color int. colorToHsl converts it first, so opaque red
     * 0xFFFF0000 becomes {0, 1, 0.5} before reaching the slot.
     */
    public final void setHslParams(int nearColor, float[] hslDiffs, int hslIndex) {
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        setHslParams(colorToHsl(nearColor), hslDiffs, hslIndex);
    }

    /**
     * Index 0 to 7 selects the slot, and within it the shift is uploaded before the target color.
     * An index outside that range leaves every slot as it was. The shader applies slots in index
     * order, so a higher slot matches against colors that lower slots have already moved.
     */
    public final void setHslParams(float[] hslNearColor, float[] hslDiffs, int hslIndex) {
        ParameterChecks.checkParameterIsNotNull(hslNearColor, "hslNearColor");
        ParameterChecks.checkParameterIsNotNull(hslDiffs, "hslDiffs");
        // Each case pairs the setters of one slot, so that slot's field and uniform both change
        // together.
        switch (hslIndex) {
            case 0:
                setHslDiffs0(hslDiffs);
                setHslNearColor0(hslNearColor);
                break;
            case 1:
                setHslDiffs1(hslDiffs);
                setHslNearColor1(hslNearColor);
                break;
            case 2:
                setHslDiffs2(hslDiffs);
                setHslNearColor2(hslNearColor);
                break;
            case 3:
                setHslDiffs3(hslDiffs);
                setHslNearColor3(hslNearColor);
                break;
            case 4:
                setHslDiffs4(hslDiffs);
                setHslNearColor4(hslNearColor);
                break;
            case 5:
                setHslDiffs5(hslDiffs);
                setHslNearColor5(hslNearColor);
                break;
            case 6:
                setHslDiffs6(hslDiffs);
                setHslNearColor6(hslNearColor);
                break;
            case 7:
                setHslDiffs7(hslDiffs);
                setHslNearColor7(hslNearColor);
                break;
            default:
                new StringBuilder().append("index=").append(hslIndex).append(" not in [0;7]");
                break;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the shader source held in the outer class; the constructor passes it to
         * GPUImageFilter.
         */
        public final String getSWIRL_FRAGMENT_SHADER() {
            return SWIRL_FRAGMENT_SHADER;
        }
    }
}
