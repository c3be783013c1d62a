/*
 * Holds the withdraw-auth form as a JSON model read and written with Gson. idCardNum and
 * idCardName map to the JSON keys idNumber and idName, and each string field defaults to empty.
 * Both static helpers log failures and return null instead of throwing. When parsed JSON leaves
 * state at -1, parsing derives it from idCode.
 */
package com.netease.ccrecordlive.activity.withdrawauth.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.JsonModel;

public class WithdrawAuthInfo extends JsonModel {


	public String frontPicture = "";
	public String backPicture = "";
	public String videoLocalUri = "";
	public String video = "";
	public String realnameCode = "";
	public String idCode = "";
	@SerializedName("idNumber")
	public String idCardNum = "";
	@SerializedName("idName")
	public String idCardName = "";
	public String updateTime = "";
	/**
	 * -1 marks state as not set; parseFromJsonStr then fills it in through initState.
	 */
	public int state = -1;


	public static String createJsonString(WithdrawAuthInfo withdrawAuthInfo) {
		if (withdrawAuthInfo == null) {
			return null;
		}

		String json = null;
		try {
			json = new Gson().toJson(withdrawAuthInfo);
		} catch (Exception e) {
			Log.logException("WithdrawAuthInfo", e, true);
		}


		return json;
	}

	public static WithdrawAuthInfo parseFromJsonStr(String jsonStr) {
		WithdrawAuthInfo authInfo = null;

		try {
			authInfo = parseObject(jsonStr, WithdrawAuthInfo.class);
			// For example, idCode "IDCARD_AUDIT" with no state gives 2, and any other idCode gives
			// 0.
			if (authInfo.state == -1) {
				authInfo.state = authInfo.initState();
			}
		} catch (Exception e) {
			Logger.warn("WithdrawAuthInfo", "parseFromJsonStr", e, true);
		}

		return authInfo;
	}

	private int initState() {
		if ("INVALID_UID2ID_CARD".equals(idCode)) {
			return 0;
		} else if("IDCARD_AUDIT".equals(idCode)){
			return 2;
		}else {
			Logger.debug("WithdrawAuthInfo","Has realname successfully, don't need withdraw realname!");
			return 0;
		}
	}
}
