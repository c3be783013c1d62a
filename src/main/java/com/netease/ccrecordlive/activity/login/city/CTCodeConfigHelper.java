/*
 * Turns the country calling-code list from a server response into database rows, and turns stored
 * rows back into models. parseAndSaveCTCodes reads the response's data array and parses each
 * element into a CTCodeModel with JsonModel. It converts the list with toConfigList and hands it
 * to CTCodeStorage, which replaces the stored rows. loadCTCodeModels goes the other way: it reads
 * rows from CTCodeStorage and maps them with toModelList, which also derives each model's index
 * letter.
 */
package com.netease.ccrecordlive.activity.login.city;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.JsonModel;

import greendao.common.overseas_ctcode_config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有关电话区号的 数据的 存/取 助手类
 */
public class CTCodeConfigHelper {

    /**
     * 解析国家区号信息列表，并保存到本地
     *
     * @param context 上下文
     * @param result  接口返回的国家区号信息列表
     * @return 返回是否成功
     */
    public static boolean parseAndSaveCTCodes(Context context, JSONObject result) {
        Log.warn("CTCodeConfigHelper", "parseCTCodeConfig response = " + result);
        // Becomes true as soon as a non-empty data array is found. A null context, a missing data
        // key or an empty array all return false without touching storage.
        boolean ret = false;
        try {
            if (context == null) {
                return false;
            }
            //获取区号数据列表
            JSONArray jsonArray = result.optJSONArray("data");
            List<CTCodeModel> codeList = new ArrayList<>();
            //数据不为空，则解析json成对应的列表数据，保存到数据库
            if (jsonArray != null && jsonArray.length() > 0) {
                ret = true;
                int length = jsonArray.length();
                //解析列表数据
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    codeList.add(JsonModel.parseObject(jsonObject.toString(), CTCodeModel.class));
                }
                Log.warn("CTCodeConfigHelper", "parseCTCodeConfig codeList.size = " + codeList.size());
                //保存数据到数据库
                CTCodeStorage.saveCTCodes(context, toConfigList(codeList));
            }
        } catch (Exception e) {
            Log.warn("CTCodeConfigHelper", "parseCTCodeConfig error ", e, true);
        }
        return ret;
    }

    //将javabean model 转成数据库 model
    public static List<overseas_ctcode_config> toConfigList(List<CTCodeModel> codeList) {
        List<overseas_ctcode_config> configs = new ArrayList<>();
        if (codeList != null && codeList.size() > 0) {
            for (int i = 0; i < codeList.size(); i++) {
                configs.add(toConfig(codeList.get(i)));
            }
        }
        return configs;
    }

    //将javabean model 转成数据库 model
    public static overseas_ctcode_config toConfig(CTCodeModel codeModel) {
        overseas_ctcode_config config = new overseas_ctcode_config();
        config.setCnm(codeModel.cnm);
        config.setNum(codeModel.num);
        config.setPinyin(codeModel.pinyin);
        return config;
    }

    public static List<CTCodeModel> toModelList(List<overseas_ctcode_config> configList) {
        //将数据库 model 转成 javabean model
        List<CTCodeModel> codeList = new ArrayList<>();
        if (configList != null && configList.size() > 0) {
            for (int i = 0; i < configList.size(); i++) {
                codeList.add(toModel(configList.get(i)));
            }
        }
        return codeList;
    }

    public static CTCodeModel toModel(overseas_ctcode_config config) {
        //将数据库 model 转成 javabean model，索引字母取拼音首字母
        CTCodeModel model = new CTCodeModel();
        model.cnm = config.getCnm();
        model.pinyin = config.getPinyin();
        model.num = config.getNum();
        // Needs a non-empty pinyin. For example, pinyin "xianggang" gives index letter "X", which
        // CTCodeSelectAdapter shows as a group header when the model is first in its group.
        model.indexLetter = model.pinyin.toUpperCase().charAt(0) + "";
        return model;
    }


    /**
     * Never returns null. No rows, or a null result from storage when the DAO is unavailable, both
     * give a new empty list.
     */
    public static List<CTCodeModel> loadCTCodeModels(Context context) {
        List<overseas_ctcode_config> list = CTCodeStorage.loadCTCodes(context);
        if (list != null && list.size() > 0) {
            return toModelList(list);
        }
        return new ArrayList<>();
    }

}
