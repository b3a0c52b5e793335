// Outside code: the type token (aou) under a third name.
package app.filters;

public abstract class GenericType<T> extends aou<T> {

    protected GenericType() {
    }
}
