/*
 * Wraps Gson to convert between JSON text or org.json objects and Java types. The org.json
 * overloads turn their input into a string and pass it to the string overloads. Lists are read
 * through a hand-built ParameterizedType.
 */
package com.netease.cc.utils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements Serializable {

    public static <T> T parseObject(JSONObject dataObj, Class<T> cls) {
        // dataObj must not be null, because toString is called on it directly.
        String str = dataObj.toString();
        return parseObject(str, cls);
    }

    public static <T> T parseObject(String dataObj, Class<T> cls) {
        // Each call makes its own Gson instance; none is shared between calls.
        Gson gson = new Gson();
        return gson.fromJson(dataObj, cls);
    }

    public static String parseObjectToJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * 解析 JSONArray 为 {@code List<T>}
     *
     * @param dataObj 要解析的数据
     * @param cls     T的类对象
     * @param <T>     元素类型
     * @return List
     */
    public static <T> List<T> parseArray(JSONArray dataObj, Class<T> cls) {
        // A null array yields Collections.emptyList, which is immutable, rather than null.
        if (dataObj == null) {
            return Collections.emptyList();
        }
        String str = dataObj.toString();
        return parseArray(str, cls);
    }

    /**
     * 解析 StringJSONArray 为 {@code List<T>}
     *
     * @param dataObj 要解析的数据
     * @param cls     T的类对象
     * @param <T>     元素类型
     * @return List
     */
    public static <T> List<T> parseArray(String dataObj, Class<T> cls) {
        // Passing the raw List class would lose T to erasure, and Gson would build maps instead of
        // T objects. This type tells Gson the target is ArrayList<T>.
        ListParameterizedType type = new ListParameterizedType(cls);
        Gson gson = new Gson();
        return gson.fromJson(dataObj, type);
    }

    /**
     * 实现方式为：通过自定义一个ParameterizedType，用于封装需要的对象，此处为List<T>
     *
     * @see JsonModel#parseArray(String, Class)
     */
    private static class ListParameterizedType implements ParameterizedType {

        private Type type;

        private ListParameterizedType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            // Gson builds the result as an ArrayList, so callers receive that implementation.
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks ArrayList as a top-level class.
            return null;
        }
    }
}
