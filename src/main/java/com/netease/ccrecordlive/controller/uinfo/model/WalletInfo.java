/*
 * Wallet balance snapshot built from a server JSON object. Each field falls back to a locally
 * cached UserSettings value when its key gives no usable number.
 */
package com.netease.ccrecordlive.controller.uinfo.model;

import com.netease.ccrecordlive.config.UserSettings;

import org.json.JSONObject;

public class WalletInfo {
    // 金币
    public int generalGold;
    public int giftGold;
    // 银币
    public int generalSilver;
    public int giftSilver;
    // 其他
    public int iosQuan;
    public int cQuan;
    public int leftBag;
    public int diamond;

    /**
     * optInt never throws for an absent or non-numeric key. It returns the UserSettings value
     * paired on that line instead, so a reply with no "diamond" key gives getUserTicket().
     */
    public static WalletInfo fromJson(JSONObject json) {
        WalletInfo info = new WalletInfo();
        info.generalGold = json.optInt("generalgold", UserSettings.getUserGoldCoin());
        info.giftGold = json.optInt("giftgold", UserSettings.getUserPoint());
        info.generalSilver = json.optInt("generalsilver",  UserSettings.getUserSilverCoin());
        info.giftSilver = json.optInt("giftsilver", UserSettings.getUserBean());

        info.iosQuan = json.optInt("iosquan", UserSettings.getUserCredit());
        info.cQuan = json.optInt("cquan", UserSettings.getUserCTicketBonus());
        info.leftBag = json.optInt("leftbag", UserSettings.getUserMoney());
        info.diamond = json.optInt("diamond", UserSettings.getUserTicket());
        return info;
    }
}
