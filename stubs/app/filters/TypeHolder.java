// Outside code: the type token (aou) under a second name.
package app.filters;

public abstract class TypeHolder<T> extends aou<T> {

    protected TypeHolder() {
    }
}
