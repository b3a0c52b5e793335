// Facade over Universal Image Loader ViewScaleType (an enum: same constants, mapped by name).
package imageloader;

public enum ViewScaleType {
    FIT_INSIDE, CROP
}
