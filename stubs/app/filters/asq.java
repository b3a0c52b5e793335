// Facade over Universal Image Loader ImageScaleType (an enum: same constants, mapped by name).
package app.filters;

public enum asq {
    NONE, NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
