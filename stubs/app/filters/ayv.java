// Facade over kotlin-stdlib 2.4.21: a Kotlin one-argument function type (Function1), under its
// obfuscated name.
package app.filters;

import kotlin.jvm.functions.Function1;

public interface ayv extends Function1<Object, Object> {
}
