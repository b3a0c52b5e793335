// Outside code: the base class of WidgetState in the support design library's copy in this
// package. The copy has no Java caller.
package app.filters;

public class BaseWidgetState {
}
