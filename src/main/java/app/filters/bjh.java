package app.filters;

/**
 * The request parameters under their obfuscated name: callers build these and hand them where
 * RequestParams is expected.
 */
public class bjh extends RequestParams {

    public bjh() {
        super();
    }

    public bjh(final String key, final String value) {
        super(key, value);
    }

    public bjh(final Object... keysAndValues) {
        super(keysAndValues);
    }
}
