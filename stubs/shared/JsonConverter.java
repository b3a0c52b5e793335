// Facade over Gson (final).
package shared;

import com.google.gson.Gson;

public class JsonConverter {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
