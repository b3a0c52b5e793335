/*
 * Makes an Apache HttpClient Cookie serializable by writing its fields by hand, because the
 * wrapped Cookie itself is transient. writeObject writes name, value, comment, domain, expiry
 * date, path, version and secure flag, and readObject must read them back in exactly that order
 * into a new BasicClientCookie.
 */
package app.filters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class SerializableCookie implements Serializable {

    private static final long serialVersionUID = 6374381828722046732L;

    /**
     * After deserialization this transient final field is null, since no constructor runs; the
     * restored data lives only in cookie.
     */
    final transient Cookie wrappedCookie;
    transient BasicClientCookie cookie;

    public SerializableCookie(final Cookie cookie) {
        this.wrappedCookie = cookie;
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(wrappedCookie.getName());
        out.writeObject(wrappedCookie.getValue());
        out.writeObject(wrappedCookie.getComment());
        out.writeObject(wrappedCookie.getDomain());
        out.writeObject(wrappedCookie.getExpiryDate());
        out.writeObject(wrappedCookie.getPath());
        // Version and secure flag are written as primitives after the six objects, so readObject
        // reads them last with readInt and readBoolean.
        out.writeInt(wrappedCookie.getVersion());
        out.writeBoolean(wrappedCookie.isSecure());
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        cookie = new BasicClientCookie(name, value);
        cookie.setComment((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setExpiryDate((Date) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
    }
}
