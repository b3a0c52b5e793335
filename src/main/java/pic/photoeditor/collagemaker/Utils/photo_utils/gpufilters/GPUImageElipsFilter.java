/*
 * Warps the image inside an ellipse whose foci are two points in texture coordinates, and leaves
 * everything outside it untouched. setPosition stores the foci and passes them to setFloat.
 * onInitialized sends the stored values again once onInit has looked up the uniform locations.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageElipsFilter extends GPUImageFilter {

    public GPUImageElipsFilter() {
        super(
                NO_FILTER_VERTEX_SHADER,
                ANAGLIF_FRAGMENT_SHADER);
    }
    private float x1,x2,y1,y2;
    /**
     * Returns a new array in setPosition's argument order (x1, y1, x2, y2), not in the x1, x2, y1,
     * y2 order of the fields.
     */
    public float[] getPosition(){
        return new float[]{
                x1,y1,x2,y2
        };
    }

    private int x1Location,x2Location,y1Location,y2Location;

    @Override
    public void onInit() {
        super.onInit();
        x1Location = GLES20.glGetUniformLocation(getProgram(), "x1");
        x2Location = GLES20.glGetUniformLocation(getProgram(), "x2");
        y1Location = GLES20.glGetUniformLocation(getProgram(), "y1");
        y2Location = GLES20.glGetUniformLocation(getProgram(), "y2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The fields start at 0, so without an earlier setPosition both foci coincide and
        // distanceLimit is 0. Any fragment away from that point then passes through unchanged.
        setPosition(x1,y1,x2,y2);
    }

    public void setPosition(final float x1, final float y1,final float x2, final float y2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        setFloat(x1Location, x1);
        setFloat(x2Location, x2);
        setFloat(y1Location, y1);
        setFloat(y2Location, y2);
    }


    /**
     * The ellipse edge lies where the summed distances reach 1.2 times the focal distance d.
     * Inside, distanceDiff falls from 0.2 between the foci to 0 at the edge. The sample is
     * displaced along (x1-x2, y1-y2), scaled by the distance to the first focus. At the second
     * focus the shift is 0.2*2/1.2 ≈ 0.33 of the focal vector, and at the first focus it is 0.
     */
    public static final String ANAGLIF_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +

            "uniform highp float x1;\n" +
            "uniform highp float x2;\n"+
            "uniform highp float y1;\n"+
            "uniform highp float y2;\n"+

            "void main()\n" +
            "{\n" +
            "highp float distance1 = length(vec2((x1-textureCoordinate.x),(y1-textureCoordinate.y)));"+
            "highp float distance2 = length(vec2((x2-textureCoordinate.x),(y2-textureCoordinate.y)));"+
            "highp float distance = distance1+distance2;"+
            "highp float distanceLimit = 1.2*length(vec2((x1-x2),(y1-y2)));"+

            "if (distance>distanceLimit){"+

            "highp vec3 finalSphereColor = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "gl_FragColor = vec4(finalSphereColor, 1.0) ;" +
            "return;"+
            "}"+

            "highp float distanceDiff = (distanceLimit - distance)/distanceLimit*1.2;"+

            "highp vec2 textureCoordinateToUseB = textureCoordinate;\n" +
            "textureCoordinateToUseB.x+= distanceDiff*(x1-x2)*distance1/distanceLimit*2.0;"+
            "textureCoordinateToUseB.y+= distanceDiff*(y1-y2)*distance1/distanceLimit*2.0;"+

            "highp vec3 finalSphereColorB = texture2D(inputImageTexture, textureCoordinateToUseB).rgb;" +

            "gl_FragColor = vec4(finalSphereColorB.r,finalSphereColorB.g,finalSphereColorB.b, 1.0) ;" +
            "}\n";
}
