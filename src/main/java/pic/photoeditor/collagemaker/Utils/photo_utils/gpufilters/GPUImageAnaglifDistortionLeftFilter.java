/*
 * Supplies a fragment shader that distorts a horizontal band of the image, between areaFrom and
 * areaTo on the y axis, by sliding the green and blue channels along x while red stays in place.
 * Pixels outside the band are copied unchanged. The parent class owns the uniform values and
 * uploads them once the program is initialized.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

public class GPUImageAnaglifDistortionLeftFilter extends GPUImageAnaglifDistortion {

    /**
     * Inside the band, sinValue peaks near the middle of the band and is cubed. The factor
     * 1-|x-ortogonalCenter*2| is largest where x equals ortogonalCenter*2 and falls off on either
     * side. Example: band 0.25..0.75, y=0.5, ortogonalCenter 0.25 (peak at x=0.5), x=0.5, shift
     * 0.1 gives 1*1*0.4=0.4. Green then samples x=0.9, and blue lands at 1.3, wraps to 0.3 and has
     * its blue value inverted. Values below 0 wrap up by one in the same way.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float areaFrom;\n" +
            "uniform highp float areaTo;\n" +
            "uniform highp float ortogonalCenter;\n" +
            "uniform highp float shift;\n" +
            "void main()\n" +
            "{\n" +
            "if (textureCoordinate.y<areaFrom||textureCoordinate.y>areaTo){" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;return;" +
            "}" +
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.y-areaFrom)*3.14/(areaTo-areaFrom)); highp float shiftValue =  (1.0-(abs(textureCoordinateToUseG.x-(ortogonalCenter*2.0))))*sinValue*sinValue*sinValue*shift*4.0;" +
            "textureCoordinateToUseG.x+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.x+= shiftValue*2.0;\n" +
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.x>1.0){" +
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; }" +
            "else{" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;}" +
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.x>1.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "else{" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;} " +
            "if (textureCoordinateToUseG.x<0.0){" +
            "textureCoordinateToUseG.x=textureCoordinateToUseG.x+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; } " +
            "if (textureCoordinateToUseB.x<0.0){" +
            "textureCoordinateToUseB.x=textureCoordinateToUseB.x+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Bounds are passed through unchanged; onInitialized later sends them through setArea, which
     * orders them.
     */
    public GPUImageAnaglifDistortionLeftFilter(float areaFrom, float areaTo) {
        super(areaFrom, areaTo, ANAGLIF_FRAGMENT_SHADER);
    }

    /**
     * Creates the filter with both bounds at 0; setArea supplies a real band later.
     */
    public GPUImageAnaglifDistortionLeftFilter() {
        super(0,0, ANAGLIF_FRAGMENT_SHADER);
    }

}
