package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Keeps one hue and turns the rest of the image grey. "angle" is the kept hue as a fraction
 * 0..1 of the colour wheel, the value the single-tone palette picks. The GPU twin of the
 * RenderScript SingleToneFilter.
 */
public class GPUImageSingleToneFilter extends GPUImageFilter {

    /**
     * The hue distance is measured around the wheel, so 0.95 and 0.02 are 0.07 apart. Within
     * 0.04 of angle a pixel keeps its colour; from 0.12 on it takes its luminance; in between it
     * fades. Alpha passes through.
     */
    public static final String SINGLE_TONE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float angle;\n"
            + "const highp vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"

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

            + "void main()\n"
            + "{\n"
            + "highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "highp vec3 colorHSV = rgb2hsv(color.rgb);\n"
            + "highp float hueDistance = abs(colorHSV.x - angle);\n"
            + "hueDistance = min(hueDistance, 1.0 - hueDistance);\n"
            + "highp float keep = 1.0 - smoothstep(0.04, 0.12, hueDistance);\n"
            + "highp float luminance = dot(color.rgb, luminanceWeighting);\n"
            + "gl_FragColor = vec4(mix(vec3(luminance), color.rgb, keep), color.a);\n"
            + "}\n";

    private int mAngleLocation;
    private float mAngle;

    public GPUImageSingleToneFilter() {
        super(NO_FILTER_VERTEX_SHADER, SINGLE_TONE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mAngleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored hue now that its location is known.
        setAngle(mAngle);
    }

    public void setAngle(final float angle) {
        mAngle = angle;
        setFloat(mAngleLocation, angle);
    }
}
