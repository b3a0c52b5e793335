/*
 * Holds the four uniform values shared by its subclasses' band-distortion fragment shaders,
 * keeping each in a field and pushing it to the GPU program. The constructors store the band.
 * onInit looks up the uniform locations, and onInitialized uploads the stored values again, so
 * fields set before the locations were known still reach the shader. Each setter and toggle
 * updates the field first and then sends it with setFloat.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAnaglifDistortion extends GPUImageFilter {

    private float areaFrom;
    private float areaTo;
    private float mShift;
    private float ortogonalCenter;
    private int areaFromLocation;
    private int areaToLocation;
    private int mShiftLocation;
    private int ortogonalCenterLocation;

    /**
     * Returns a new array in the order areaFrom, areaTo, shift, ortogonalCenter.
     */
    public float[] getPosition() {
        return new float[]{areaFrom, areaTo, mShift, ortogonalCenter};
    }

    public GPUImageAnaglifDistortion(String fragmentshader) {
        // The default band covers the middle half of the image, from 0.25 to 0.75.
        this(0.25f, 0.75f, fragmentshader);
    }

    public GPUImageAnaglifDistortion(float areaFrom, float areaTo, String fragmentshader) {
        // Pass-through vertex shader: positions are used as given, and only the xy of the texture
        // coordinate is forwarded to the fragment shader.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fragmentshader);
        this.areaFrom = areaFrom;
        this.areaTo = areaTo;
        // Shift starts at zero, so the shader displaces nothing until setShift is called;
        // ortogonalCenter keeps the float default of 0.
        this.mShift = 0.0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        // These names must match the uniform declarations in the subclass fragment shaders, or the
        // lookup returns no usable location.
        areaFromLocation = GLES20.glGetUniformLocation(getProgram(), "areaFrom");
        areaToLocation = GLES20.glGetUniformLocation(getProgram(), "areaTo");
        mShiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");
        ortogonalCenterLocation = GLES20.glGetUniformLocation(getProgram(), "ortogonalCenter");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setArea(areaFrom, areaTo);
        setShift(mShift);
        setOrtogonalCenter(ortogonalCenter);
    }

    public void setArea(float areaFrom, float areaTo) {
        // Swaps the bounds so that areaFrom is never above areaTo, e.g. setArea(0.8, 0.2) stores
        // 0.2 and 0.8.
        if (areaFrom > areaTo) {
            float temp = areaTo;
            areaTo = areaFrom;
            areaFrom = temp;
        }
        this.areaFrom = areaFrom;
        this.areaTo = areaTo;
        setFloat(areaFromLocation, this.areaFrom);
        setFloat(areaToLocation, this.areaTo);
    }

    public void setOrtogonalCenter(float ortogonalCenter) {
        this.ortogonalCenter = ortogonalCenter;
        setFloat(ortogonalCenterLocation, this.ortogonalCenter);
    }

    public void setShift(float shift) {
        this.mShift = shift;
        setFloat(mShiftLocation, this.mShift);
    }

    public void changeShift() {
        // Negating flips the direction of the displacement and keeps its size.
        mShift = -mShift;
        setFloat(mShiftLocation, mShift);
    }

    public void changeOrtogonal() {
        // Mirrors the center value around zero, e.g. 0.3 becomes -0.3.
        ortogonalCenter = -ortogonalCenter;
        setFloat(ortogonalCenterLocation, ortogonalCenter);
    }
}
