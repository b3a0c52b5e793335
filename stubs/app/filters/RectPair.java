// Facade over android.util.Pair: the Kotlin pair of two values under a readable name (kotlin.Pair
// keeps its fields private; the app reads first and second).
package app.filters;

import android.util.Pair;

public class RectPair<A, B> extends Pair<A, B> {

    public RectPair(final A first, final B second) {
        super(first, second);
    }
}
