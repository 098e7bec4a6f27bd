/*
 * Converts between objects and JSON with one shared Gson instance.
 */
package ks.sdk.common.utils.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through Gson. Nulls are written, so a reader finds every key of a map.
 */
public class GsonUtil {
    /**
     * Gson is thread-safe, so every caller can share this single instance without locking.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T GsonToBean(String json, Class<T> cls) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return gson.fromJson(json, cls);
    }
}
