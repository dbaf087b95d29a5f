/*
 * Thin wrappers around one shared Gson instance. They map JSON text, an org.json JSONObject or a
 * Gson tree onto a class, and one method checks whether text parses as a JSON object.
 */
package com.example.eightfacepayment.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T JsonObjToClsObj(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T JsonObjToClsObj(JSONObject json, Class<T> cls) {
        // The org.json object is written out as text and parsed again by Gson.
        return gson.fromJson(json.toString(), cls);
    }

    public static <T> T JsonObjToClsObj(JsonElement json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * 是否为一个 JSON 对象
     */
    public static boolean isJson(String text) {
        try {
            // Arrays, primitives and JSON null return false. Malformed text is caught as
            // JsonParseException and also returns false.
            return JsonParser.parseString(text).isJsonObject();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
