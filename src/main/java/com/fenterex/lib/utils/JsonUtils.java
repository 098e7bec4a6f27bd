/*
 * Converts between objects and JSON text with reflection and org.json. Objects become JSON by
 * writing each declared field under its own name, and JSON becomes objects by building an instance
 * with the no-arg constructor and filling non-final fields from matching keys. The list methods
 * apply these per element. Exceptions are printed and swallowed, so callers get partial or empty
 * results, or null, instead of errors.
 */
package com.fenterex.lib.utils;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Covers only fields declared on the runtime class itself, statics included, not inherited
     * ones. A field typed exactly Map is wrapped in a JSONObject, a null String is written as "",
     * and other values are put as they are.
     */
    public static <T> String toJson(T t) {
        JSONObject jsonObject = new JSONObject();
        Field[] fields = t.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                if (field.getType() == Map.class) {
                    jsonObject.put(field.getName(), new JSONObject((Map) field.get(t)));
                } else if (field.getType() == String.class) {
                    Object o = field.get(t);
                    jsonObject.put(field.getName(), o == null ? "" : o);
                } else jsonObject.put(field.getName(), field.get(t));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Each element goes through toJson and is parsed back into a JSONObject, so the array holds
     * nested objects rather than strings; an element that fails to parse is skipped.
     */
    public static <T> String listToJson(List<T> list) {
        JSONArray jsonArray = new JSONArray();
        for (T t : list) {
            try {
                jsonArray.put(new JSONObject(toJson(t)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /**
     * getString(i) yields each element's JSON text for jsonToObject. A malformed array gives back
     * whatever was collected before the failure.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> tList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                tList.add(jsonToObject(jsonArray.getString(i), clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tList;
    }

    /**
     * Returns null when the class cannot be built with a no-arg constructor. String fields default
     * to "" when their key is missing. A Map field whose key is missing, or any value whose type
     * does not fit its field, throws and leaves the remaining fields at their defaults.
     */
    @Nullable
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        T result = null;
        try {
            result = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Final fields keep whatever the constructor set.
                if (Modifier.isFinal(field.getModifiers())) continue;
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                if (field.getType() == String.class) {
                    field.set(result, jsonObject.optString(field.getName(), ""));
                } else if (field.getType() == Map.class) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jo = jsonObject.getJSONObject(field.getName());
                    Iterator<String> keys = jo.keys();
                    String key = null;
                    while (keys.hasNext()) {
                        key = keys.next();
                        map.put(key, jo.getString(key));
                    }
                    field.set(result, map);
                } else {
                    // Other fields are set only when the key exists, receiving the raw org.json
                    // value.
                    if (jsonObject.has(field.getName()))
                        field.set(result, jsonObject.opt(field.getName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
