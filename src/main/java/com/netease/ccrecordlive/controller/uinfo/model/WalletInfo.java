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

    public static WalletInfo fromJson(JSONObject json) {
        WalletInfo info = new WalletInfo();
        info.generalGold = json.optInt("generalgold", UserSettings.getGeneralGold());
        info.giftGold = json.optInt("giftgold", UserSettings.getGiftGold());
        info.generalSilver = json.optInt("generalsilver",  UserSettings.getGeneralSilver());
        info.giftSilver = json.optInt("giftsilver", UserSettings.getGiftSilver());

        info.iosQuan = json.optInt("iosquan", UserSettings.getIosQuan());
        info.cQuan = json.optInt("cquan", UserSettings.getCQuan());
        info.leftBag = json.optInt("leftbag", UserSettings.getLeftBag());
        info.diamond = json.optInt("diamond", UserSettings.getDiamond());
        return info;
    }
}
