package jp.co.cyberagent.android.gpuimage;

/**
 * Local tone mapping: the brightness of each area, read from the second input (a small blurred
 * copy of the image), is pulled toward mid grey while the detail on top of it is kept and
 * strengthened. The GPU twin of the RenderScript HdrFilter. It takes the clarity filter's inputs
 * and uniforms; shadows is the HDR strength, 0..1.
 */
public class GPUImageHdrFilter extends GPUImageClarityFilter {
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

    public GPUImageHdrFilter() {
        super(HDR_FRAGMENT_SHADER);
    }
}
