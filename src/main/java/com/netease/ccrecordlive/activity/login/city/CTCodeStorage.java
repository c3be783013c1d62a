/*
 * Stores the calling-code list in the database table behind overseas_ctcode_configDao, reached
 * through the DbManager singleton. Saving replaces the whole table. Loading returns every row, or
 * null when the DAO is unavailable, in which case saving does nothing.
 */
package com.netease.ccrecordlive.activity.login.city;

import android.content.Context;

import com.netease.cc.database.DbManager;

import greendao.common.overseas_ctcode_config;
import greendao.common.overseas_ctcode_configDao;

import java.util.List;

/**
 * 国家区号 本地缓存数据的 存/取 辅助类
 */
public class CTCodeStorage {


    /**
     * 保存国家区号列表数据到默认表
     *
     * @param codeList 待保存的数据
     */
    public static void saveCTCodes(Context context, List<overseas_ctcode_config> codeList) {
        overseas_ctcode_configDao codeConfigDao = DbManager.getInstance().getOverseasCtcodeConfigDao();
        if (codeConfigDao != null) {
            //先删除所有的国家区号数据，再插入新的数据
            codeConfigDao.deleteAll();
            // The new rows go in as one transaction, separate from the deleteAll above.
            codeConfigDao.insertInTx(codeList);
        }
    }

    /**
     * 查询默认表里的国家区号数据
     */
    public static List<overseas_ctcode_config> loadCTCodes(Context context) {
        overseas_ctcode_configDao codeConfigDao = DbManager.getInstance().getOverseasCtcodeConfigDao();
        if (codeConfigDao != null) {
            return codeConfigDao.queryBuilder().build().list();
        }
        return null;
    }


}
