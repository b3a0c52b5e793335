// Stand-in for the crash-report and analytics kit start (obfuscated name in the app; no such service here).
package app.filters;

import android.content.Context;

public class ServiceInitializer {

    /**
     * Starts nothing: the kit's service does not exist here.
     */
    public static void initialize(Context context, ServiceModule module) {
    }
}
