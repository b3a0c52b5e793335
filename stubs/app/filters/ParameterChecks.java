// Facade over kotlin-stdlib 2.4.21: the Kotlin null checks (kotlin.jvm.internal.Intrinsics) under
// a readable name.
package app.filters;

import kotlin.jvm.internal.Intrinsics;

public class ParameterChecks {

    public static void checkParameterIsNotNull(final Object value, final String paramName) {
        Intrinsics.checkParameterIsNotNull(value, paramName);
    }

    public static void checkExpressionValueIsNotNull(final Object value, final String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }
}
