// Facade over Gson (final) under obfuscated names: a = toJson / fromJson.
package app.filters;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

public class amz {

    private final Gson gson = new Gson();

    /** toJson */
    public String a(Object object) {
        return gson.toJson(object);
    }

    /** fromJson */
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** fromJson */
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** fromJson */
    public <T> T a(Reader json, Type type) {
        return gson.fromJson(json, type);
    }
}
