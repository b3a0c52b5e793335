// Facade over Gson (final).
package app.filters;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonMapper {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
