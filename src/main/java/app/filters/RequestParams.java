package app.filters;

/**
 * The request parameters under their readable name: callers build these and hand them where a bjh
 * is expected.
 */
public class RequestParams extends bjh {

    public RequestParams() {
        super();
    }

    public RequestParams(final String key, final String value) {
        super(key, value);
    }

    public RequestParams(final Object... keysAndValues) {
        super(keysAndValues);
    }
}
