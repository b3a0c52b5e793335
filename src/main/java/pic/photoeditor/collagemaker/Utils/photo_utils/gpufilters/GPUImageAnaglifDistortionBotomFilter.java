/*
 * Supplies a fragment shader that distorts a vertical band of the image, between areaFrom and
 * areaTo on the x axis, by sliding the green and blue channels along y while red stays in place.
 * Pixels outside the band are copied unchanged. The parent class owns the uniform values and
 * uploads them once the program is initialized.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

public class GPUImageAnaglifDistortionBotomFilter extends GPUImageAnaglifDistortion {

    /**
     * Inside the band, sinValue goes from 0 at either edge to about 1 in the middle and is cubed,
     * so the shift fades toward the edges. The amount also grows with the distance of y from
     * 1-(ortogonalCenter-0.5)*2. Green moves by shiftValue and blue by twice that. Example: band
     * 0.25..0.75, x=0.5, ortogonalCenter 0.5 (line at y=1), y=0.5, shift 0.1 gives 0.5*1*0.4=0.2,
     * so green samples y=0.7 and blue samples y=0.9. A coordinate pushed below 0 or above 1 wraps
     * by one, and that channel is inverted.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float areaFrom;\n" +
            "uniform highp float areaTo;\n" +
            "uniform highp float ortogonalCenter;\n" +
            "uniform highp float shift;\n" +
            "void main()\n" +
            "{\n" +
            "if (textureCoordinate.x<areaFrom||textureCoordinate.x>areaTo){" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;return;" +
            "}" +
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            " highp float sinValue =  sin((textureCoordinateToUseR.x-areaFrom)*3.14/(areaTo-areaFrom)); highp float shiftValue =  (abs(textureCoordinateToUseG.y-(1.0-(ortogonalCenter-0.5)*2.0)))*sinValue*sinValue*sinValue*shift*4.0;" +
            "textureCoordinateToUseG.y+= shiftValue*1.0;\n" +
            "textureCoordinateToUseB.y+= shiftValue*2.0;\n" +
            "highp vec3 finalSphereColorG; " +
            "if (textureCoordinateToUseG.y<0.0){" +
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y+1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; }" +
            "else{" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;}" +
            "highp vec3 finalSphereColorB; " +
            "if (textureCoordinateToUseB.y<0.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y+1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "else{" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;} " +
            "if (textureCoordinateToUseG.y>1.0){" +
            "textureCoordinateToUseG.y=textureCoordinateToUseG.y-1.0;" +
            "finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "finalSphereColorG.g = 1.0-finalSphereColorG.g; } " +
            "if (textureCoordinateToUseB.y>1.0){" +
            "textureCoordinateToUseB.y=textureCoordinateToUseB.y-1.0;" +
            "finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +
            "finalSphereColorB.b = 1.0-finalSphereColorB.b; }" +
            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;\n" +
            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;\n" +
            "}\n";

    /**
     * Bounds are passed through unchanged; onInitialized later sends them through setArea, which
     * orders them.
     */
    public GPUImageAnaglifDistortionBotomFilter(float areaFrom, float areaTo) {
        super(areaFrom, areaTo, ANAGLIF_FRAGMENT_SHADER);
    }

    /**
     * Creates the filter with both bounds at 0; setArea supplies a real band later.
     */
    public GPUImageAnaglifDistortionBotomFilter() {
        super(0,0, ANAGLIF_FRAGMENT_SHADER);
    }

}
