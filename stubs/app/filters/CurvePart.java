// Outside code: a shape part of the support design library's copy in this package (its corner
// treatment), under a readable name. The copy that uses it has no Java caller.
package app.filters;

public class CurvePart {
}
