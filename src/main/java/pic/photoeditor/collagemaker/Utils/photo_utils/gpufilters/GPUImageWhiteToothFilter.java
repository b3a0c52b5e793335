/*
 * Lowers the color saturation of pale, bright pixels whose hue falls inside a fixed band, with all
 * per-pixel work done on the GPU. The Java side only follows the GPUImage filter lifecycle. The
 * constructor stores the strength and the shader sources. onInit looks up the "angle" uniform once
 * the program exists, and onInitialized pushes the stored strength into it. setAngle can change
 * the strength afterwards.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageWhiteToothFilter extends GPUImageFilter {

    /**
     * In the fragment shader, main samples the pixel, converts it to HSV and builds a 0..1 weight
     * from three cues. The first is low saturation: two ramps that are nonzero only below s = 0.5,
     * plus a cubed (1-s) term. The second is how near the hue lies to the middle (0.3611) of the
     * band 0.0472..0.675. The third is brightness sqrt(2V), capped at 1. Saturation is then scaled
     * by clamp(1 - weight*angle*2, 0, 1), and alpha is kept. Example: s=0, V=0.5, hue 0.3611 gives
     * weight 1, so angle 1 turns the pixel gray and angle 0 changes nothing.
     */
    public static final String SWIRL_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float angle;\n"
            + "const highp vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"

            + "highp vec3 RGB2Lab(highp vec3 rgb){\n"
            + "    highp float R = rgb.x;\n"
            + "    highp float G = rgb.y;\n"
            + "    highp float B = rgb.z;\n"
            + "    // threshold\n"
            + "    highp float T = 0.008856;\n"
            + "\n"
            + "    highp float X = R * 0.412453 + G * 0.357580 + B * 0.180423;\n"
            + "    highp float Y = R * 0.212671 + G * 0.715160 + B * 0.072169;\n"
            + "    highp float Z = R * 0.019334 + G * 0.119193 + B * 0.950227;\n"
            + "\n"
            + "    // Normalize for D65 white point\n"
            + "    X = X / 0.950456;\n"
            + "    Y = Y;\n"
            + "    Z = Z / 1.088754;\n"
            + "\n"
            + "    bool XT, YT, ZT;\n"
            + "    XT = false; YT=false; ZT=false;\n"
            + "    if(X > T) XT = true;\n"
            + "    if(Y > T) YT = true;\n"
            + "    if(Z > T) ZT = true;\n"
            + "\n"
            + "    highp float Y3 = pow(Y,1.0/3.0);\n"
            + "    highp float fX, fY, fZ;\n"
            + "    if(XT){ fX = pow(X, 1.0/3.0);} else{ fX = 7.787 * X + 16.0/116.0; }\n"
            + "    if(YT){ fY = Y3; } else{ fY = 7.787 * Y + 16.0/116.0 ; }\n"
            + "    if(ZT){ fZ = pow(Z,1.0/3.0); } else{ fZ = 7.787 * Z + 16.0/116.0; }\n"
            + "\n"
            + "    highp float L; if(YT){ L = (116.0 * Y3) - 16.0; }else { L = 903.3 * Y; }\n"
            + "    highp float a = 500.0 * ( fX - fY );\n"
            + "    highp float b = 200.0 * ( fY - fZ );\n"
            + "\n"
            + "    return vec3(L,a,b);\n"
            + "}\n"

            + "highp vec3 rgb2hsv(highp vec3 c)\n"
            + "{\n"
            + "\thighp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
            + "\thighp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n"
            + "\thighp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
            + "\t\n"
            + "\thighp float d = q.x - min(q.w, q.y);\n"
            + "\thighp float e = 1.0e-10;\n"
            + "\treturn vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n"
            + "}\n"
            + "\n"

            + "highp vec3 hsv2rgb(highp vec3 c)\n"
            + "{\n"
            + "\thighp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
            + "\thighp vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n"
            + "\treturn c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n"
            + "}\n"

            + "void main()\n"
            + "{\n"
            + "highp vec4 color = texture2D(inputImageTexture, textureCoordinate );\n"
            + "highp float luminance = dot(color.rgb, luminanceWeighting);\n"
            + "highp vec3 colorGrayScale =  vec3(luminance,luminance,luminance);\n"
            + "highp vec3 colorHSV =  rgb2hsv(color.rgb);\n"
            + "  highp  float distanceSPlus2 = (1.0-abs(colorHSV[1]));  distanceSPlus2 = distanceSPlus2-0.5;  distanceSPlus2 = distanceSPlus2*2.0;  distanceSPlus2 = clamp(distanceSPlus2,0.0,1.0);  distanceSPlus2 = distanceSPlus2*distanceSPlus2/2.0;  highp  float distanceSPlus = (1.0-abs(colorHSV[1]));  distanceSPlus = distanceSPlus-0.5;  distanceSPlus = distanceSPlus*2.0;  distanceSPlus = clamp(distanceSPlus,0.0,1.0);  distanceSPlus = distanceSPlus*distanceSPlus*distanceSPlus;  highp  float distanceS = (1.0-abs(colorHSV[1]));  distanceS = distanceS*distanceS*distanceS;  distanceS = clamp(distanceS,0.0,1.0);  highp  float distanceV = abs(colorHSV[2]);  distanceV = sqrt(2.0*distanceV);  highp  float hFrom = 0.0472;  highp  float hTo = 0.675;  highp  float hMiddle = ((hTo-hFrom)/2.0+hFrom);  highp  float h = min(max(hFrom,colorHSV[0]),hTo);  highp  float distanceColor = (1.0-abs((hMiddle-h)/(hMiddle-hFrom)));  distanceColor = distanceColor*(1.0+distanceS);  distanceColor = distanceColor*2.0+color.g*distanceColor;  distanceColor = clamp(distanceColor,0.0,1.0);  distanceS = clamp(distanceS,0.0,1.0);  distanceV = clamp(distanceV,0.0,1.0);  distanceSPlus = clamp(distanceSPlus,0.0,1.0);  highp  float distance = (distanceSPlus+distanceSPlus2+distanceColor)*distanceV;  distance = clamp(distance,0.0,1.0); colorHSV[1]=colorHSV[1]*clamp(1.0-distance*angle*2.0,0.0,1.0);\n"
            + "highp vec3 colorRGB =  hsv2rgb(colorHSV);\n"
            + "  gl_FragColor = vec4(colorRGB.rgb,color.a);\n"
            + "}\n";

    /**
     * Location of the "angle" uniform in the linked program; it is meaningful only after onInit
     * has run.
     */
    private int mAngleLocation;
    /**
     * Last strength requested, kept so that onInitialized can apply a value that was given before
     * the program existed.
     */
    private float mAngle;

    public GPUImageWhiteToothFilter() {
        // Default strength 1.0 fully desaturates any pixel whose weight reaches 0.5, since 1 -
        // 0.5*1*2 = 0.
        this(1.0f);
    }

    public GPUImageWhiteToothFilter(final float angle) {
        // Pass-through vertex shader: positions go straight to gl_Position, and texture
        // coordinates are forwarded as the textureCoordinate varying that the fragment shader
        // samples with.
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", SWIRL_FRAGMENT_SHADER);
        mAngle = angle;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit, which builds the program that getProgram returns.
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the strength stored by the constructor or by an earlier setAngle, now that the
        // uniform location is known.
        setAngle(mAngle);
    }

    /**
     * Sets the whitening strength passed to the shader's "angle" uniform.
     */
    public void setAngle(final float angle) {
        mAngle = angle;
        // Any value of 0.5 or more already zeroes the saturation of pixels with weight 1 (1 -
        // 1*0.5*2 = 0); a value of 0 leaves the image unchanged.
        setFloat(mAngleLocation, angle);
    }
}
