/*
 * Thin wrappers over one shared Gson instance for writing JSON and for parsing it into a class or
 * a string-keyed map.
 */
package com.ixvaza.unionpay.component.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class JsonUtils {

    /**
     * Gson is thread-safe, so this single static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * 解析失败抛 JsonSyntaxException
     */
    public static <T> T fromJson2(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * JSON 对象转 Map；数字为 Double
     */
    public static Map<String, Object> jsonToMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map type at runtime. Nested objects
        // become maps and arrays become lists.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
