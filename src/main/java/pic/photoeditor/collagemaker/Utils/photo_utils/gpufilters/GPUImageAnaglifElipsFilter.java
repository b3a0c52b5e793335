/*
 * Splits colour channels inside an ellipse whose two foci are (x1, y1) and (x2, y2) in texture
 * coordinates. It is a GPUImageFilter with the library's pass-through vertex shader. onInit looks
 * up the four focus uniforms, onInitialized re-sends the stored focus values, and setPosition
 * stores new foci and sends them to the shader. getPosition returns them in the same order that
 * setPosition takes them.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAnaglifElipsFilter extends GPUImageFilter {

    /**
     * A fragment lies inside the ellipse when its summed distances to both foci are at most 1.2
     * times the focal distance; outside fragments pass through. distanceDiff is 0 on the rim and
     * rises inward. Green is offset along (x1-x2, y1-y2) scaled by distanceDiff*distance1/limit,
     * and blue by twice that. Example: with foci (0.4,0.5) and (0.6,0.5), the limit is 0.24. At
     * (0.5,0.5) the distance is 0.2 and diff is 0.04/0.24*1.2=0.2. Green then shifts x by -0.0167
     * and blue by -0.0333.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float x1;\n" +
            "uniform highp float x2;\n" +
            "uniform highp float y1;\n" +
            "uniform highp float y2;\n" +
            "void main()\n" +
            "{\n" +

            "highp float distance1 = sqrt((x1-textureCoordinate.x)*(x1-textureCoordinate.x)+(y1-textureCoordinate.y)*(y1-textureCoordinate.y));" +
            "highp float distance2 = sqrt((x2-textureCoordinate.x)*(x2-textureCoordinate.x)+(y2-textureCoordinate.y)*(y2-textureCoordinate.y));" +
            "highp float distance = distance1+distance2;" +
            "highp float distanceLimit = 1.2*sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));" +
            "if (distance>distanceLimit){" +
            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;" +
            "}"+

            "highp float distanceDiff = (distanceLimit - distance)/distanceLimit*1.2;" +
            "highp vec2 textureCoordinateToUseR = textureCoordinate;\n" +

            "highp vec2 textureCoordinateToUseG = textureCoordinate;\n" +
            "textureCoordinateToUseG.x+= distanceDiff*(x1-x2)*distance1/distanceLimit;textureCoordinateToUseG.y+= distanceDiff*(y1-y2)*distance1/distanceLimit;" +

            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            "textureCoordinateToUseB.x+= distanceDiff*(x1-x2)*distance1/distanceLimit*2.0;textureCoordinateToUseB.y+= distanceDiff*(y1-y2)*distance1/distanceLimit*2.0;" +

            "highp vec3 finalSphereColorR = texture2D(inputImageTexture, textureCoordinateToUseR).rgb;" +
            "highp vec3 finalSphereColorG = texture2D(inputImageTexture, textureCoordinateToUseG).rgb;" +
            "highp vec3 finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +

            "gl_FragColor = vec4(finalSphereColorR.r,finalSphereColorG.g,finalSphereColorB.b, 1.0) ;" +
            "}\n";

    /**
     * The last focus values passed to setPosition, kept so onInitialized can send them again.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    /**
     * Uniform handles filled in by onInit; the names looked up there must match the shader's
     * uniform declarations.
     */
    private int x1Location;
    private int x2Location;
    private int y1Location;
    private int y2Location;

    /**
     * Pairs the library's pass-through vertex shader, which supplies textureCoordinate, with the
     * ellipse fragment shader.
     */
    public GPUImageAnaglifElipsFilter() {
        super(NO_FILTER_VERTEX_SHADER,ANAGLIF_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        // The superclass call must come first so getProgram() refers to the built program before
        // the uniforms are looked up.
        super.onInit();
        x1Location = GLES20.glGetUniformLocation(getProgram(), "x1");
        x2Location = GLES20.glGetUniformLocation(getProgram(), "x2");
        y1Location = GLES20.glGetUniformLocation(getProgram(), "y1");
        y2Location = GLES20.glGetUniformLocation(getProgram(), "y2");
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the foci stored before initialisation, so a setPosition call made earlier still
        // reaches the shader.
        setPosition(x1,y1,x2,y2);
    }

    public float[] getPosition() {
        // Order is x1, y1, x2, y2, matching setPosition's parameters rather than the field
        // declaration order.
        return new float[] {x1, y1, x2, y2};
    }

    public void setPosition(
            float x1, float y1, float x2, float y2
    ) {
        // Fields are stored before the uniforms are set so getPosition and onInitialized see the
        // new values.
        this.x1 = x1;this.x2 = x2;this.y1 = y1;this.y2 = y2;
        setFloat(x1Location, x1);
        setFloat(x2Location, x2);
        setFloat(y1Location, y1);
        setFloat(y2Location, y2);
    }


}
