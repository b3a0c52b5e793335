/*
 * Converts a flat JSON object whose values are all strings into a new HashMap<String, String>,
 * copying every key and value. Any value that is not a String, such as a number, a nested object
 * or JSONObject.NULL, stops the conversion with a JSONException instead of returning a partial
 * map.
 */
package app.filters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStringMap {

    public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();

        while(keys.hasNext()) {
            Object key = keys.next();

            if(key instanceof String) {
                String stringKey = (String)key;
                Object value = json.get(stringKey);

                if(value instanceof String) {
                    map.put(stringKey, (String)value);
                } else {
                    throw new JSONException("JSONObject contains unsupported type for value in the map.");
                }
            } else {
                throw new JSONException("JSONObject contains unsupported type for key in the map.");
            }
        }

        return map;
    }
}
