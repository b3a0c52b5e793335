// Facade over httpclient 4.5.14 (its BasicCookieStore): the cookie store of the app's embedded async
// HTTP client, under its obfuscated name. Cookies are kept in memory; the local server sets none.
package app.filters;

import android.content.Context;

import org.apache.http.impl.client.BasicCookieStore;

public class bjf extends BasicCookieStore {

    public bjf(final Context context) {
    }
}
