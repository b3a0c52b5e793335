// Facade over httpclient 4.5.14: the cancel task of the app's embedded async HTTP client, a
// top-level class whose name is literally biz$1 in package o.
package o;

import android.content.Context;

import app.filters.biz;

/**
 * Cancels the context's requests by shutting the client's connection manager down; a request still
 * running then fails and reports that to its handler. A client serves one caller, so every request
 * it holds is that context's.
 */
public class biz$1 implements Runnable {

    private final biz client;

    public biz$1(final biz client, final Context context) {
        this.client = client;
    }

    @Override
    public void run() {
        client.httpClient.getConnectionManager().shutdown();
    }
}
