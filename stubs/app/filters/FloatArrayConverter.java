// Facade over kotlin-stdlib 2.4.21: the Kotlin array conversion (kotlin.collections.ArraysKt)
// under a readable name.
package app.filters;

import kotlin.collections.ArraysKt;

public class FloatArrayConverter {

    /** Unboxes each element; a null element throws NullPointerException. */
    public static float[] toFloatArray(final Float[] array) {
        return ArraysKt.toFloatArray(array);
    }
}
