// Outside code: a type token like Gson's TypeToken, under its obfuscated name. Own class, since
// Gson rejects a TypeToken subclass of a subclass at construction.
package app.filters;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T from a subclass such as {@code class ListToken extends aou<List<Pack>>} or
 * {@code new aou<List<Pack>>() {}}, for a JSON parser that needs the full generic type.
 */
public abstract class aou<T> {

    private final Type type;

    protected aou() {
        final Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("Missing type parameter: " + getClass().getName());
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
