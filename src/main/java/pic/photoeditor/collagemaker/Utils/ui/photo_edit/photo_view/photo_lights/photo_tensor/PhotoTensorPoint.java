/*
 * Holds one kept map pixel: its color, its position as fractions of the map's width and height,
 * its blue-green force and its red-derived angle. It also holds forcePercent and a brush index,
 * which sortTensorPoints sets after construction.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

public class PhotoTensorPoint {
  /**
   * Zero until setForcePercent runs; drawBrushes turns it into a scale of max(0.1, 1 -
   * forcePercent).
   */
  private float forcePercent;
  private double normalizedX;
  private double normalizedY;
  private float force;
  private int color;
  private float angleDegrees;
  private int brushIndex;

  public float getForcePercent() {
    return forcePercent;
  }

  public void setForcePercent(float forcePercent) {
    this.forcePercent = forcePercent;
  }

  public PhotoTensorPoint(int color, double normalizedX, double normalizedY, float force,
                          float angleDegrees) {

    this.color = color;
    this.normalizedX = normalizedX;
    this.normalizedY = normalizedY;
    this.force = force;
    this.angleDegrees = angleDegrees;
  }

  public int getColor() {
    return color;
  }

  public double getX() {
    return normalizedX;
  }

  public double getY() {
    return normalizedY;
  }

  public float getForce() {
    return force;
  }

  public float getAngleDegrees() {
    return angleDegrees;
  }

  public int getBrushIndex() {
    return brushIndex;
  }

  public void setBrushIndex(int brushIndex) {
    this.brushIndex = brushIndex;
  }
}
