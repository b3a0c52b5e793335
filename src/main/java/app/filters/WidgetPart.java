/*
 * Final concrete subclass of BaseWidgetPart that adds no members of its own.
 */
package app.filters;

public final class WidgetPart extends BaseWidgetPart {}
