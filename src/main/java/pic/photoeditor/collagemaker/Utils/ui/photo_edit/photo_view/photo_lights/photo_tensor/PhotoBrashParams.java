/*
 * Holds settings for three brushes: a pair of int arrays per brush (plain and texture), plus one
 * alpha and one paper value, all fixed at construction. Each brush also has a mutable list of
 * PhotoTensorPoint objects and a scale, set after construction through setters. The getters return
 * the stored references directly, with no copying or checks.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

import java.util.List;

public class PhotoBrashParams {

    public float getScaleBrush1() {
        return scaleBrush1;
    }

    public void setScaleBrush1(float scaleBrush1) {
        this.scaleBrush1 = scaleBrush1;
    }

    public float getScaleBrush2() {
        return scaleBrush2;
    }

    public void setScaleBrush2(float scaleBrush2) {
        this.scaleBrush2 = scaleBrush2;
    }

    public float getScaleBrush3() {
        return scaleBrush3;
    }

    public void setScaleBrush3(float scaleBrush3) {
        this.scaleBrush3 = scaleBrush3;
    }

    /**
     * The arrays are kept as passed, so the caller and this object share them, and later changes
     * to their contents show through the getters.
     */
    private final int[] brush1;
    private final int[] brush1Texture;
    private final int[] brush2;
    private final int[] brush2Texture;
    private final int[] brush3;
    private final int[] brush3Texture;
    private final float alpha;
    private final int paper;
    /**
     * Null until the matching setter is called.
     */
    private List<PhotoTensorPoint> tensorPoints1;
    private List<PhotoTensorPoint> tensorPoints2;
    private List<PhotoTensorPoint> tensorPoints3;
    /**
     * The scales stay 0.0f until set.
     */
    private float scaleBrush1;
    private float scaleBrush2;
    private float scaleBrush3;

    public List<PhotoTensorPoint> getTensorPoints1() {
        return tensorPoints1;
    }

    public void setTensorPoints1(List<PhotoTensorPoint> tensorPoints1) {
        this.tensorPoints1 = tensorPoints1;
    }

    public List<PhotoTensorPoint> getTensorPoints2() {
        return tensorPoints2;
    }

    public void setTensorPoints2(List<PhotoTensorPoint> tensorPoints2) {
        this.tensorPoints2 = tensorPoints2;
    }

    public List<PhotoTensorPoint> getTensorPoints3() {
        return tensorPoints3;
    }

    public void setTensorPoints3(List<PhotoTensorPoint> tensorPoints3) {
        this.tensorPoints3 = tensorPoints3;
    }

    /**
     * No argument is validated; null arrays are stored and returned as null.
     */
    public PhotoBrashParams(int[] brush1, int[] brush1Texture, int[] brush2, int[] brush2Texture, int[] brush3, int[] brush3Texture, float alpha, int paper) {
        this.brush1 = brush1;
        this.brush1Texture = brush1Texture;
        this.brush2 = brush2;
        this.brush2Texture = brush2Texture;
        this.brush3 = brush3;
        this.brush3Texture = brush3Texture;
        this.alpha = alpha;
        this.paper = paper;
    }

    public int[] getBrush1() {
        return brush1;
    }

    public int[] getBrush1Texture() {
        return brush1Texture;
    }

    public int[] getBrush2() {
        return brush2;
    }

    public int[] getBrush2Texture() {
        return brush2Texture;
    }

    public int[] getBrush3() {
        return brush3;
    }

    public int[] getBrush3Texture() {
        return brush3Texture;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getPaper() {
        return paper;
    }
}
