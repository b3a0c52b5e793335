// Facade over kotlin-stdlib 2.4.21: a Kotlin no-argument function type (Function0), under its
// obfuscated name.
package app.filters;

import kotlin.jvm.functions.Function0;

public interface ayu<R> extends Function0<R> {
}
