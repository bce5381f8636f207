/*
 * Turns any query result into a string-keyed map by serializing it to a Gson tree. JSON objects
 * become their field map, and any other value is wrapped under the key "value".
 */
package com.renritor.db.cosmos.nosql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

import org.jkiss.dbeaver.model.data.json.JSONUtils;

public class ObjToMap {

    private static final String VALUE = "value";
    /**
     * serializeNulls keeps null fields as map keys, and BIG_DECIMAL makes numbers read back as
     * BigDecimal instead of Double, so no precision is lost.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
        .setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();

    public static Map<String, Object> toMap(Object obj) {
        if (obj == null) {
            // Null input becomes the string "null" under "value", because Map.of rejects null
            // values.
            return Map.of(VALUE, "null");
        }

        JsonElement tree = GSON.toJsonTree(obj);
        if (tree instanceof JsonObject) {
            return GSON.fromJson(tree, JSONUtils.MAP_TYPE_TOKEN);
        } else {
            // Example: 42 gives {"value": 42}; the original object is stored, not its JSON form.
            return Map.of(VALUE, obj);
        }
    }

}
