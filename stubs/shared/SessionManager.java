// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package shared;

import uilbridge.Engine;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void resumeSession() {
        Engine.clearMemoryCache();
    }
}
