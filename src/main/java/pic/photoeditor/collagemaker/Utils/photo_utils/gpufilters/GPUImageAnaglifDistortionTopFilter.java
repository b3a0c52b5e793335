/*
 * Same channel-split effect as the horizontal-band variant, but the band is a vertical strip
 * selected by x and the channels are displaced along y. Fragments with x outside [areaFrom,
 * areaTo] keep their colour. The two constructor floats and the shader go to
 * GPUImageAnaglifDistortion, and the areaFrom, areaTo, ortogonalCenter and shift uniforms are only
 * read in this file.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

public class GPUImageAnaglifDistortionTopFilter extends GPUImageAnaglifDistortion {
    /**
     * sinValue is computed across x, so the offset fades to near zero at both strip edges. The
     * offset scale is 1-|y-ortogonalCenter*2|, which is largest where y equals twice
     * ortogonalCenter. For example, with ortogonalCenter 0.25, y=0.5 mid-strip and shift 0.1, the
     * offset is 1*1*0.4=0.4. Green then samples y=0.9, and blue reaches 1.3, which wraps to 0.3
     * with its blue inverted. The below-0 check runs first and the above-1 check afterwards, each
     * resampling and inverting the channel it wraps.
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
            "if (textureCoordinate.x<areaFrom||textureCoordinate.x>areaTo){" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.x-areaFrom)*3.14/(areaTo-areaFrom));"+
            " highp float shiftValue =  (1.0-(abs(textureCoordinateToUseG.y-(ortogonalCenter*2.0))))*sinValue*sinValue*sinValue*shift*4.0;" +
            "textureCoordinateToUseG.y+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.y+= shiftValue*2.0;\n" +
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.y<0.0){" +
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "}else{" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "}"+
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.y<0.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; " +
            "}else{" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "}"+
            " if (textureCoordinateToUseG.y>1.0){"+
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; " +
            "} " +
            "if (textureCoordinateToUseB.y>1.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Passes 0 for both superclass floats with the strip shader.
     */
    public GPUImageAnaglifDistortionTopFilter() {
        super(0.0F, 0.0F, ANAGLIF_FRAGMENT_SHADER);
    }
    /**
     * Forwards x1 and x2 unchanged to the superclass with the strip shader.
     */
    public GPUImageAnaglifDistortionTopFilter(float x1, float x2) {
        super(x1,x2,ANAGLIF_FRAGMENT_SHADER);
    }


}
