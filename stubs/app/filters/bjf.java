// Facade over httpclient 4.5.14: the cookie store of the app's embedded async HTTP client, under
// its obfuscated name.
package app.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A cookie store kept in SharedPreferences, one entry per cookie name and domain, each a
 * SerializableCookie in Base64. Cookies survive the client and the process.
 */
public class bjf implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public bjf(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (final Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            final Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
        clearExpired(new Date());
    }

    @Override
    public void addCookie(final Cookie cookie) {
        final String key = cookie.getName() + cookie.getDomain();
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            final String encoded = encode(cookie);
            cookies.put(key, cookie);
            if (encoded != null) {
                prefs.edit().putString(key, encoded).apply();
            }
        }
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public boolean clearExpired(final Date date) {
        boolean cleared = false;
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            if (entry.getValue().isExpired(date)) {
                cookies.remove(entry.getKey());
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        if (cleared) {
            editor.apply();
        }
        return cleared;
    }

    @Override
    public void clear() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private static String encode(final Cookie cookie) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableCookie(cookie));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Null for an entry that is not a stored cookie. */
    private static Cookie decode(final String encoded) {
        try {
            final ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            return ((SerializableCookie) in.readObject()).cookie;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
            return null;
        }
    }
}
