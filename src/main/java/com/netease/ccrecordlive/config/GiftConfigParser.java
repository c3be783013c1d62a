/*
 * Rebuilds the stored gift configuration from one server JSON object. Plain gifts from the "conf"
 * array and cooperative-game gifts from the arrays inside "coopgame_gift" are gathered into one
 * map. That map replaces the saved configs through GiftConfigUtil, which clears first and saves
 * second. The boolean result reports whether the JSON's "version" equals the expected one, and the
 * gifts are saved either way.
 */
package com.netease.ccrecordlive.config;

import com.netease.cc.utils.GiftConfigUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.living.model.chat.GiftModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftConfigParser {
    public static boolean parseGiftConfig(JSONObject json, String version) {
        try {
            String saleIdStr;
            String giftKey;
            // getJSONArray here, and getJSONObject below, throw when the field is missing; the
            // catch then returns false before the saved configs are cleared, leaving them as they
            // were.
            JSONArray conf = json.getJSONArray("conf");
            Map<String, GiftModel> giftsMap = new HashMap<>();
            String salePrefix = "0_";
            if (conf != null && conf.length() > 0) {
                String picKey = "pic";
                String nameKey = "name";
                for (int i = 0; i < conf.length(); i++) {
                    JSONObject giftJson = conf.optJSONObject(i);
                    if (giftJson != null) {
                        GiftModel gift = new GiftModel();
                        gift.saleId = giftJson.optInt("saleid");
                        gift.price = giftJson.optInt("price");
                        gift.name = giftJson.optString(nameKey);
                        gift.picUrl = giftJson.optString(picKey);
                        saleIdStr = String.valueOf(gift.saleId);
                        // The key is "0_" plus the sale id, so saleid 1001 gives "0_1001". A
                        // missing saleid reads as 0, and a later entry with the same key replaces
                        // an earlier one.
                        giftKey = StringUtils.concat(new String[]{salePrefix, saleIdStr});
                        giftsMap.put(giftKey, gift);
                    }
                }
            }
            JSONObject coopGift = json.getJSONObject("coopgame_gift");
            if (coopGift != null) {
                Iterator<String> keys = coopGift.keys();
                String separator = "_";
                while (keys.hasNext()) {
                    JSONArray gifts = coopGift.optJSONArray(keys.next());
                    if (gifts == null) {
                        continue;
                    }
                    for (int index = 0; index < gifts.length(); ++index) {
                        JSONObject giftJson = gifts.optJSONObject(index);
                        if (giftJson == null) {
                            continue;
                        }
                        String appId = giftJson.optString("appid");
                        int giftId = giftJson.optInt("gift_id");
                        GiftModel gift = new GiftModel();
                        String giftIdStr = String.valueOf(giftId);
                        // The key is appid, "_" and gift_id, so appid "g1" with gift_id 7 gives
                        // "g1_7". The same string is stored on the model as coopGameId.
                        gift.coopGameId = StringUtils.concat(new String[]{appId, separator, giftIdStr});
                        gift.picUrl = giftJson.optString("icon");
                        gift.name = giftJson.optString("name");
                        giftsMap.put(gift.coopGameId, gift);
                    }
                }
            }
            GiftConfigUtil.clearGiftConfigs();
            GiftConfigUtil.saveGiftConfigs(giftsMap);
            // Checked after saving, so a mismatch returns false with the new configs already
            // stored.
            return json.optString("version", "").equals(version);
        } catch (Exception e) {
            return false;
        }
    }
}
