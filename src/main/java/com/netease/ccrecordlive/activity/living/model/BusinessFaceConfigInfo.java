/*
 * Holds the mixed-stream face configuration as a two-level map, from pack ID to face ID to config,
 * and looks up one face by pack ID and a face ID given as a string.
 */
package com.netease.ccrecordlive.activity.living.model;

import com.netease.cc.utils.StringUtils;

import java.util.HashMap;

/**
 * 【混播玩法】混播场景下主播房间聊天信息中的表情信息配置数据
 */
public class BusinessFaceConfigInfo {
    public HashMap<String/**facePackId*/, HashMap<Integer/**faceId*/, BusinessFaceConfigModel>> configMap = new HashMap<>();

    /**
     * 根据表情ID从整个数据结构中取出表情对应的数据
     * @param facePackId 表情包ID
     * @param faceIdStr 表情ID
     * @return 根据表情ID以及表情包ID查找到内存的表情配置数据
     */
    public BusinessFaceConfigModel getBusinessFaceConfigById(String facePackId, String faceIdStr){
        BusinessFaceConfigModel model = null;
        // Returns null when the map is null or the pack is absent. The face ID string is converted
        // with StringUtils.toInt before the inner lookup.
        if (configMap != null && configMap.get(facePackId) != null){
            model = configMap.get(facePackId).get(StringUtils.toInt(faceIdStr));
        }
        return model;
    }
}
