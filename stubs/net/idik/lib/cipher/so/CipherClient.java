// Stand-in for the string-hiding client (generated at build time with a native library; not available).
// It decodes nothing: every address comes from one setting that points at the local server (stubs/localserver).
package net.idik.lib.cipher.so;

/**
 * Answers each call from the system property "localserver.url" (the local server's base URL,
 * ending in "/"), by default "http://127.0.0.1:8765/". PhotoBaseInvoker reads flag() once when
 * it loads, so the property must be set before then.
 */
public class CipherClient {
    private static final String SERVER_URL_PROPERTY = "localserver.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/";

    private static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    /**
     * The API base, also the shop list and upgrade banner address.
     */
    public static String flag() {
        return serverUrl();
    }

    /**
     * The more-apps list.
     */
    public static String service() {
        return serverUrl() + "apps";
    }

    /**
     * The upgrade banner. An absolute URL is replaced by the API base in PhotoBaseInvoker, so
     * this is the same address as flag().
     */
    public static String service1() {
        return serverUrl();
    }

    /**
     * The page the about screen opens in a browser.
     */
    public static String service2() {
        return serverUrl() + "files/about.html";
    }
}
