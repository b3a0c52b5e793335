// Facade over kotlin.jvm.functions.Function1 (raw, so it fits a Function1<? super Integer, Unit>
// parameter).
package external;

import kotlin.jvm.functions.Function1;

@SuppressWarnings("rawtypes")
public interface SingleArgFunction extends Function1 {
}
