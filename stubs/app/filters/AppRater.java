// Stand-in for the rating-prompt library (obfuscated name in the app; no library with this call is served).
package app.filters;

import android.app.Activity;

public class AppRater {

    /**
     * Shows no prompt.
     */
    public static void show(Activity activity) {
    }
}
