// Outside code: the base class of WidgetPart in the support design library's copy in this package.
// The copy has no Java caller.
package app.filters;

public class BaseWidgetPart {
}
