/*
 * Final concrete subclass of BaseWidgetState that adds no members of its own.
 */
package app.filters;

public final class WidgetState extends BaseWidgetState {}
