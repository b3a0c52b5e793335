// Outside code: the icon pager adapter interface of the embedded page indicator, under its
// obfuscated name; the indicator reads it through PageIconProvider.
package app.filters;

public interface bjx extends PageIconProvider {
}
