/*
 * Holds one area-code entry and converts it to and from JSON using the keys pinyin, num, cnm and
 * indexLetter. toString writes the same object form that parseCTCodeObject reads, so one entry can
 * be stored as a string and restored. CTCodeListToArray and parseCTCodeArray do the same for
 * lists.
 */
package com.netease.ccrecordlive.activity.login.city;

import com.netease.cc.common.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTCodeModel implements Serializable {

    private static final long serialVersionUID = -8842904859246501245L;

    public String pinyin;

    public String num;

    public String cnm;

    public String indexLetter;

    /**
     * Null or empty input yields an empty array. An exception partway through stops the loop and
     * is logged, and the entries already added are returned. With org.json, putting a null field
     * leaves that key out of its object.
     */
    public static JSONArray CTCodeListToArray(List<CTCodeModel> modelList) {
        final JSONArray jsonArray = new JSONArray();
        if (modelList != null && modelList.size() > 0) {
            try {
                for (CTCodeModel model : modelList) {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pinyin", model.pinyin);
                    jsonObject.put("num", model.num);
                    jsonObject.put("cnm", model.cnm);
                    jsonObject.put("indexLetter", model.indexLetter);
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                Log.warn("CTCodeListToArray error : " + e.getMessage(), true);
            }
        }
        return jsonArray;
    }

    /**
     * Never returns null. Elements that are not objects are skipped, so an array of three items
     * where one is a string gives two models.
     */
    public static List<CTCodeModel> parseCTCodeArray(JSONArray ctCodeArray) {
        final List<CTCodeModel> cities = new ArrayList<>();
        if (ctCodeArray != null && ctCodeArray.length() > 0) {
            final int count = ctCodeArray.length();
            JSONObject cityObject;
            for (int i = 0; i < count; i++) {
                cityObject = ctCodeArray.optJSONObject(i);
                if (cityObject != null) {
                    final CTCodeModel model = CTCodeModel.parseCTCodeObject(cityObject);
                    if (model != null) {
                        cities.add(model);
                    }
                }
            }
        }
        return cities;
    }

    @Override
    public String toString() {
        // Writes the same four keys parseCTCodeObject reads, so the output can be parsed back into
        // an equal model.
        JSONObject json = new JSONObject();
        try {
            json.put("pinyin", pinyin);
            json.put("num", num);
            json.put("cnm", cnm);
            json.put("indexLetter", indexLetter);
        } catch (Exception e) {
            Log.e("CTCodeModel", "toString error" + e, true);
        }
        return json.toString();
    }

    /**
     * Missing keys become empty strings through optString, so any non-null object produces a
     * model; only null input returns null.
     */
    public static CTCodeModel parseCTCodeObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        final CTCodeModel model = new CTCodeModel();
        model.pinyin = object.optString("pinyin");
        model.cnm = object.optString("cnm");
        model.num = object.optString("num");
        model.indexLetter = object.optString("indexLetter");
        return model;
    }
}
