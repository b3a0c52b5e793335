/*
 * Holds the settings of one image effect within a filter: a type with an optional mode, a numeric
 * value, a curve, a layer image, a colour, an HSL triple and a sensitivity, plus the layer's
 * orientation. The optional flags are boxed so that an unset value stays null, and the getters
 * turn null into fixed defaults: not cropable, not rotatable, no horizontal flip, vertical flip
 * on, NORMAL rotation and a value of 0. setDefaultRotation writes those same orientation defaults
 * explicitly.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage.photo_model;

import android.text.TextUtils;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Effect {

    private String acv;
    /**
     * Null when unset, for example when JSON parsed by Gson into Pack, Filter and Effect omits it.
     */
    private Boolean cropable;
    private String layer;
    private Rotation layerRotation;
    private Boolean isLayerFlipHorizontal;
    private Boolean isLayerFlipVertical;
    private String mode;
    private Boolean rotatable;
    private String type;
    private Double value;
    /**
     * Starts as three zeros. setHsl stores the caller's array rather than copying it.
     */
    private float[] hsl = new float[3];
    private float sensitivity;
    private String color;

    public Effect() {
    }

    public Effect(String type) {
        this.type = type;
    }

    public Effect(String type, Double value) {
        this.type = type;
        this.value = value;
    }

    public boolean isCropable() {
        if (this.cropable == null) {
            return false;
        } else {
            return cropable;
        }
    }

    public float getSensitivity() {
        return this.sensitivity;
    }

    public void setSensitivity(float value) {
        this.sensitivity = value;
    }

    public String getAcv() {
        return acv;
    }

    public String getLayer() {
        return layer;
    }

    public Rotation getLayerRotation() {
        if (layerRotation == null) {
            return Rotation.NORMAL;
        }
        return layerRotation;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns the raw flag, which may be null. getRotatableValue returns false in that case
     * instead.
     */
    public Boolean getRotatable() {
        return rotatable;
    }

    public boolean getRotatableValue() {
        if (this.rotatable == null) {
            return false;
        } else {
            return rotatable;
        }
    }

    public String getType() {
        return type;
    }


    public Double getValue() {
        return this.value;
    }

    public float getValueFloat() {
        if (this.value == null) {
            return 0;
        } else {
            return (float) this.value.doubleValue();
        }
    }

    public boolean isLayerFlipHorizontal() {
        if (isLayerFlipHorizontal == null) {
            return false;
        }
        return isLayerFlipHorizontal;
    }

    /**
     * Unlike the other flags, an unset vertical flip counts as true.
     */
    public boolean isLayerFlipVertical() {
        if (isLayerFlipVertical == null) {
            return true;
        }
        return isLayerFlipVertical;
    }

    public void setAcv(String acv) {
        this.acv = acv;
    }

    public void setDefaultRotation() {
        layerRotation = Rotation.NORMAL;
        isLayerFlipHorizontal = false;
        isLayerFlipVertical = true;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public void setLayerFlipHorizontal(boolean isLayerFlipHorizontal) {
        this.isLayerFlipHorizontal = isLayerFlipHorizontal;
    }

    public void setLayerFlipVertical(boolean isLayerFlipVertical) {
        this.isLayerFlipVertical = isLayerFlipVertical;
    }

    public void setLayerRotation(Rotation layerRotation) {
        this.layerRotation = layerRotation;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public void setRotatable(Boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setCropable(Boolean cropable) {
        this.cropable = cropable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public float[] getHsl() {
        return this.hsl;
    }

    public void setHsl(float[] value) {
        this.hsl = value;
    }

    @Override
    public String toString() {
        // Example: type t with mode m gives t(m), and an empty or null mode leaves just t.
        return this.getType() + (TextUtils.isEmpty(this.getMode()) ? "" : "(" + this.getMode() + ")");
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String  value){
        this.color = value;
    }

}
