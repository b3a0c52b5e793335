/*
 * Groups four package-visible CurvePart references with two static helper instances created once
 * when the class loads.
 */
package app.filters;

public final class CurveSet {

    private static final BaseCurvePart defaultHelper = new BaseCurvePart();
    private static final CurvePart placeholderHelper = new CurvePart();
    CurvePart primaryHelper;
    CurvePart secondaryHelper;
    CurvePart tertiaryHelper;
    CurvePart quaternaryHelper;
}
