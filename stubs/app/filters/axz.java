// Outside code: the Kotlin Unit type under its obfuscated name. An own class, since kotlin.Unit is
// final; the app only returns null of it.
package app.filters;

public final class axz {
}
