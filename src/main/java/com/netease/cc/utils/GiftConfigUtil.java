/*
 * Copies gift definitions between GiftModel objects and database rows. saveGiftConfigs inserts one
 * row per map value in a single transaction, ignoring the map keys, and does not clear earlier
 * rows; clearGiftConfigs does that. A lookup by gift id or coop game id takes the last matching
 * row when several exist. On a miss, the lookup by id returns a blank GiftModel and the lookup by
 * coop game id returns null.
 */
package com.netease.cc.utils;

import com.netease.ccrecordlive.activity.living.model.chat.GiftModel;

import com.netease.cc.database.DbManager;

import greendao.common.GiftConfigInfo;
import greendao.common.GiftConfigInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftConfigUtil {
    public static void saveGiftConfigs(Map<String, GiftModel> map) {
        GiftConfigInfoDao dao = DbManager.getInstance().getGiftConfigInfoDao();
        if (dao != null) {
            // Rows are appended, so saving again without clearing first leaves older rows for the
            // same gift in the table.
            dao.insertInTx(toGiftConfigInfoList(map));
        }
    }

    public static void clearGiftConfigs() {
        GiftConfigInfoDao dao = DbManager.getInstance().getGiftConfigInfoDao();
        if (dao != null) {
            dao.deleteAll();
        }
    }

    public static GiftModel getGiftById(int saleId) {
        GiftConfigInfoDao dao = DbManager.getInstance().getGiftConfigInfoDao();
        if (dao != null) {
            final List<GiftConfigInfo> caches = dao.queryBuilder().where(GiftConfigInfoDao.Properties.GiftId.eq(saleId)).build().list();
            if (caches != null && caches.size() > 0) {
                // 多条记录时取最后一条
                return toGiftModel(caches.get(caches.size() - 1));
            }
        }
        // Never null: callers get a new, unfilled GiftModel when no row matches or the DAO is
        // unavailable.
        return new GiftModel();
    }

    public static GiftModel getGiftByCoopGameId(String coopGameId){
        GiftConfigInfoDao dao = DbManager.getInstance().getGiftConfigInfoDao();
        if (dao != null) {
            final List<GiftConfigInfo> caches = dao.queryBuilder().where(GiftConfigInfoDao.Properties.CoopGameId.eq(coopGameId)).build().list();
            if (caches != null && caches.size() > 0) {
                return toGiftModel(caches.get(caches.size() - 1));
            }
        }
        // Unlike getGiftById, a miss here, or a null DAO, returns null.
        return  null;
    }

    public static List<GiftConfigInfo> toGiftConfigInfoList(Map<String, GiftModel> map) {
        List<GiftConfigInfo> list = new ArrayList<>();
        for (GiftModel model : map.values()) {
            list.add(toGiftConfigInfo(model));
        }
        return list;
    }

    /**
     * Copies only name, price, picture URL, sale id and coop game id, with saleId stored in the
     * gift id column. toGiftModel copies the same five fields back.
     */
    public static GiftConfigInfo toGiftConfigInfo(GiftModel giftModel) {
        GiftConfigInfo giftConfigInfo = new GiftConfigInfo();
        giftConfigInfo.setGiftName(giftModel.name);
        giftConfigInfo.setGiftPrice(giftModel.price);
        giftConfigInfo.setPicUrl(giftModel.picUrl);
        giftConfigInfo.setGiftId(giftModel.saleId);
        giftConfigInfo.setCoopGameId(giftModel.coopGameId);
        return giftConfigInfo;
    }

    public static GiftModel toGiftModel(GiftConfigInfo configInfo) {
        GiftModel model = new GiftModel();
        model.name = configInfo.getGiftName();
        model.price = configInfo.getGiftPrice();
        model.picUrl = configInfo.getPicUrl();
        model.saleId = configInfo.getGiftId();
        model.coopGameId = configInfo.getCoopGameId();
        return model;
    }
}
