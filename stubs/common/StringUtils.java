// Stand-in for a string helper of a bundled library: isEmpty in its usual meaning.
package common;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
