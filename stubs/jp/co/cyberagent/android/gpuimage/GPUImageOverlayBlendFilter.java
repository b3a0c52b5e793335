// Replacement for gpuimage-library 1.3.0's overlay blend filter, written from the library's filter
// with the app's modified copy's extra member setMix (build/aars.sh removes the library's copy): it
// blends through the library's mix filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageMixBlendFilter {
    /**
     * The library's overlay formula, mixed back toward the base by mixturePercent: 1.0 gives the
     * full overlay, 0.0 the base unchanged.
     */
    public static final String OVERLAY_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float mixturePercent;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     mediump float ra;\n" +
            "     if (2.0 * base.r < base.a) {\n" +
            "         ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ga;\n" +
            "     if (2.0 * base.g < base.a) {\n" +
            "         ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ba;\n" +
            "     if (2.0 * base.b < base.a) {\n" +
            "         ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n" +
            "     }\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(base.rgb, vec3(ra, ga, ba), mixturePercent), 1.0);\n" +
            " }";

    /**
     * Full strength, so packs and the overlay blend mode blend as the library's filter does.
     */
    public GPUImageOverlayBlendFilter() {
        super(OVERLAY_BLEND_FRAGMENT_SHADER, 1.0f);
    }
}
