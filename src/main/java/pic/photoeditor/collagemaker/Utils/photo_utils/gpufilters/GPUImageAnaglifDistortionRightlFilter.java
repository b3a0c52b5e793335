/*
 * Renders a stereo-like colour split over a horizontal band of the image through a GLSL fragment
 * shader handed to GPUImageAnaglifDistortion. Fragments whose y lies outside [areaFrom, areaTo]
 * are copied unchanged. Inside the band, red is sampled in place while green and blue are sampled
 * further along x, blue twice as far as green, so the channels drift apart. The superclass
 * receives the two constructor floats and the shader; the areaFrom, areaTo, ortogonalCenter and
 * shift uniforms are only read here.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

public class GPUImageAnaglifDistortionRightlFilter extends GPUImageAnaglifDistortion {
    /**
     * Within the band, sinValue rises from 0 at areaFrom to about 1 mid-band and falls back to
     * near 0 at areaTo; cubing it keeps the band edges almost unshifted. The offset also grows
     * with the distance of x from 1-(ortogonalCenter-0.5)*2. For example, with ortogonalCenter 0.5
     * the reference is x=1.0, and at x=0.5 mid-band with shift 0.1 the offset is 0.5*1*0.4=0.2, so
     * green samples x=0.7 and blue x=0.9. A coordinate pushed past 1.0 or below 0.0 wraps by one,
     * and that channel is inverted, marking wrapped samples.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float areaFrom;\n" +
            "uniform highp float areaTo;\n" +
            "uniform highp float ortogonalCenter;\n" +
            "uniform highp float shift;\n" +
            "void main()\n" +
            "{\n" +
            "if (textureCoordinate.y<areaFrom||textureCoordinate.y>areaTo){" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.y-areaFrom)*3.14/(areaTo-areaFrom));"+
            " highp float shiftValue =  abs(textureCoordinateToUseG.x-(1.0-(ortogonalCenter-0.5)*2.0))*sinValue*sinValue*sinValue*shift*4.0;" +
            "textureCoordinateToUseG.x+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.x+= shiftValue*2.0;\n" +
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.x>1.0){" +
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "}else{" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "}"+
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.x>1.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}else{" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "}"+
            " if (textureCoordinateToUseG.x<0.0){"+
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "} " +
            "if (textureCoordinateToUseB.x<0.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Passes 0 for both superclass floats with this class's shader.
     */
    public GPUImageAnaglifDistortionRightlFilter() {
        super(0.0F, 0.0F, ANAGLIF_FRAGMENT_SHADER);
    }
    /**
     * Forwards x1 and x2 unchanged to the superclass, pairing them with the band shader above.
     */
    public GPUImageAnaglifDistortionRightlFilter(float x1, float x2) {
        super(x1,x2,ANAGLIF_FRAGMENT_SHADER);
    }


}
