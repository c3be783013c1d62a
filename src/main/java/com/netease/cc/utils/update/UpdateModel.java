package com.netease.cc.utils.update;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A new version offered by the version check: name, apk address, change log, and whether the
 * user is to be told.
 */
public class UpdateModel implements Serializable {
    private String versionName;
    private String downloadUrl;
    private String updateLog;
    private boolean notify;

    /**
     * Reads the version from the reply's "data" object, or from the reply itself when it has none:
     * versionname, downloadurl, updatelog, notify (1 = tell the user).
     */
    public static UpdateModel createUpdateModelFromJson(JSONObject response) {
        UpdateModel model = new UpdateModel();
        if (response == null) {
            return model;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            data = response;
        }
        model.versionName = data.optString("versionname");
        model.downloadUrl = data.optString("downloadurl");
        model.updateLog = data.optString("updatelog");
        model.notify = data.optInt("notify", 1) == 1;
        return model;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public boolean isNotify() {
        return notify;
    }
}
