// Facade over kotlin-stdlib 2.4.21: a Kotlin one-argument function type (Function1) under a
// readable name.
package app.filters;

import kotlin.jvm.functions.Function1;

public interface IndexKeySelector<P, R> extends Function1<P, R> {
}
