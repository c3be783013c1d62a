/*
 * Wraps org.json access so that no exception escapes. Each read helper returns a default instead:
 * null for objects, arrays and strings, 0 for numbers, false for booleans. Each put helper
 * silently drops a value it cannot store. The two converters copy only top-level entries between a
 * JSONObject and a Map, without descending into nested values.
 */
package com.netease.glfacedetect.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * A null or malformed s gives null instead of an exception, so callers must check the result.
     * parseArray behaves the same way.
     */
    public static final JSONObject parseObject(String s) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(s);
        } catch ( Exception e) {
        }
        return obj;
    }


    public static final JSONArray parseArray(String s) {
        JSONArray obj = null;
        try {
            obj = new JSONArray(s);
        } catch ( Exception e) {
        }
        return obj;
    }

    /**
     * A null obj, a missing key, or a value that cannot be read as an int all give 0, which cannot
     * be told apart from a stored 0. optLong and optBoolean follow the same pattern.
     */
    public static final int optInt(JSONObject obj, String name) {
        int v = 0;
        try {
            v = obj.getInt(name);
        } catch ( Exception e) {
        }

        return v;
    }

    public static final long optLong(JSONObject obj, String name) {
        long v = 0;
        try {
            v = obj.getLong(name);
        } catch ( Exception e) {
        }
        return v;
    }

    public static final boolean optBoolean(JSONObject obj, String name) {
        boolean v = false;
        try {
            v = obj.getBoolean(name);
        } catch ( Exception e) {
        }
        return v;
    }

    public static final String optString(JSONObject obj, String name) {
        String v = null;
        try {
            v = obj.getString(name);
        } catch ( Exception e) {
        }
        return v;
    }

    public static final JSONObject getObject(JSONArray array, int i) {
        JSONObject v = null;
        try {
            v = array.getJSONObject(i);
        } catch ( Exception e) {
        }
        return v;
    }

    public static final JSONArray optJSONArray(JSONObject obj, String name) {
        JSONArray v = null;
        try {
            v = obj.getJSONArray(name);
        } catch ( Exception e) {
        }
        return v;
    }

    public static final void putObject(JSONObject obj, String name, Object value) {
        try {
            obj.put(name, value);
        } catch ( Exception e) {
        }
    }


    public static final void putString(JSONObject param, String name, String value) {
        try {
            param.put(name, value);
        } catch ( Exception e) {
        }
    }

    public static final void putInt(JSONObject param, String name, int value) {
        try {
            param.put(name, value);
        } catch ( Exception e) {
        }
    }

    /**
     * Nested values keep their org.json types. If iteration fails part way, the error is printed
     * and the partly filled map is still returned.
     */
    public static Map toMap(JSONObject jsonobj) {
        if (null == jsonobj) {
            return null;
        }

        Map map = null;
        try {
            map = new HashMap();
            for (Iterator iter = jsonobj.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();

                map.put(key, jsonobj.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * JSONObject-Map转换
     */
    public static JSONObject toJSONObject(Map<String, Object> data) {
        // A null or empty map gives an empty object, never null. Null keys are skipped, and a
        // value that fails to put is printed and left out.
        JSONObject json = new JSONObject();
        if (data == null || data.size() == 0) {
            return json;
        }
        for (String key : data.keySet()) {
            if (key == null) {
                continue;
            }
            try {
                json.put(key, data.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

}
