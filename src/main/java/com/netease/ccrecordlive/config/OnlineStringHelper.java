/*
 * Keeps server-provided strings in the greenDAO OnlineString table and looks them up by key, with
 * a fallback supplied by the caller. importOnlineStrings replaces the whole table; getOnlineString
 * and getErrorMessage read from it through the single lazily created instance.
 */
package com.netease.ccrecordlive.config;

import com.netease.cc.common.log.Log;
import com.netease.cc.database.DbManager;

import greendao.common.OnlineString;
import greendao.common.OnlineStringDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStringHelper {
    private static volatile OnlineStringHelper instance;

    public static OnlineStringHelper getInstance() {
        if (instance == null) {
            synchronized (OnlineStringHelper.class) {
                if (instance == null) {
                    instance = new OnlineStringHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first matching row's value as stored; the fallback is used only when no row
     * matches or the query throws.
     */
    private String queryValue(String key, String value) {
        try {
            List<OnlineString> result = DbManager.getInstance().getOnlineStringDao().queryBuilder().where(OnlineStringDao.Properties.Key.eq(key)).list();
            if (result.size() > 0) {
                return result.get(0).getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The table is emptied only after "data" and "list" are found, so a malformed response returns
     * false with the old rows intact. After that, an entry missing "key" or "value" is skipped on
     * its own; true means at least one row was inserted.
     */
    public boolean importOnlineStrings(JSONObject resp) {
        OnlineStringDao motDao = DbManager.getInstance().getOnlineStringDao();
        int cnt = 0;
        try {
            JSONObject data = resp.getJSONObject("data");
            JSONArray objects = data.getJSONArray("list");
            motDao.deleteAll();
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                try {
                    OnlineString os = new OnlineString();
                    os.setKey(object.getString("key"));
                    os.setValue(object.getString("value"));
                    motDao.insert(os);
                    ++cnt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return cnt > 0;
    }

    public static String getErrorMessage(short retCode, short retSubCode, int lineCode, String defaultErrMsg) {
        // Masks each short to its unsigned value: retCode -1 and retSubCode 3 with lineCode 12
        // give "error_65535_3_12".
        String key = "error_" + (retCode & 0xFFFF) + '_' + (retSubCode & 0xFFFF) + '_' + lineCode;
        try {
            return getOnlineString(key, defaultErrMsg);
        } catch (Exception e) {
            String pushGroup = "LivingRoomActivity";
            Log.e(pushGroup, "开播失败 roomControllerManager为null: " + e, true);
            return getOnlineString(key, defaultErrMsg);
        }
    }

    public static String getOnlineString(String key, String defaultValue) {
        return getInstance().queryValue(key, defaultValue);
    }
}
