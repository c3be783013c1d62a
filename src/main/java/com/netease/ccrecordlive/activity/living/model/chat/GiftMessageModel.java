/*
 * Holds one gift chat message, built by create from a JSON object and filled in from the locally
 * configured gift with the same sale ID.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import com.netease.cc.utils.GiftConfigUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftMessageModel implements Serializable {


    public String fromNick;     //昵称
    public String giftName;     //赠送礼物
    public String giftPic;      //对应的礼物图片地址
    public float giftPrice;     //礼物总价（单价 * 数量 / 1000）
    public int giftNum;         //数量
    public int saleId;          //礼物id
    public boolean needCombo = true;
    public int combo=1;         //combo总数


    public static GiftMessageModel create(JSONObject json) {
        GiftMessageModel gm = new GiftMessageModel();
        // needCombo is cleared for every parsed message; models built directly keep the default
        // true.
        gm.needCombo = false;
        gm.fromNick = json.optString("fromnick");
        gm.giftNum = json.optInt("num");
        gm.saleId = json.optInt("saleid");
        gm.combo = json.optInt("combo");
        gm.giftName = json.optString("gift_name");
        // When the gift is found, its picture, name and price replace the JSON values. Price is
        // the unit price times the count over 1000, so 500 times 4 gives 2.0. When it is missing,
        // giftPic stays null, giftPrice stays 0 and the JSON gift_name is kept.
        GiftModel gift = GiftConfigUtil.getGiftById(gm.saleId);
        if(gift != null) {
            gm.giftPic = gift.picUrl;
            gm.giftPrice = gift.price*gm.giftNum/1000f;
            gm.giftName = gift.name;
        }
        return gm;
    }
}
