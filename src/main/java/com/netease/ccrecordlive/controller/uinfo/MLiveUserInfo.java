/*
 * Gson-mapped live user profile whose raw counters stay private and are exposed only as display
 * strings. Fan and follow counts go through getFormatStr. Contribution and income go through
 * getFormatIncomeStr, which keeps exact numbers up to a much higher threshold. A static helper
 * binds the signature to a TextView and hides the view when there is no text.
 */
package com.netease.ccrecordlive.controller.uinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.Locale;

public class MLiveUserInfo extends JsonModel {
	public static final long TEN_THOUSAND = 10000;
	public static final long MILLION = 1000000;
	public static final long HUMDRED_MILLION = 100000000;

    @SerializedName("live_id")
    public String liveid;
    public String nickname;
    public String topic;
    public String playgame;
    public int pborder;
    @SerializedName("pborder_countdown")
    public int pborderCountDown;
    public String purl;
    public int ptype;
    public int uid;
    public int eid;
    public int cuteid;
	public String pcorner;
    public int gender;
    public String signature;
    @SerializedName("top_fan_pborder")
    public int topfanpborder;
    @SerializedName("top_fan_ptype")
    public int topfanptype;
    @SerializedName("top_fan_purl")
    public String topfanpurl;

    public int level;


	@SerializedName("contribute_num")
	private long contributenum;

	@SerializedName("fans_num")
	private long fansnum;

	@SerializedName("follow_num")
	private long follownum;

	private String identification;


	private long income;

	public String getFansnum() {
		return getFormatStr(fansnum);
	}

	public String getFollownum() {
		return getFormatStr(follownum);
	}

	public String getContributenum() {
		return getFormatIncomeStr(contributenum);
	}

	public String getIncome() {
		return getFormatIncomeStr(income);
	}


	//    1千万以下原样显示，1千万至1亿以万为单位，保留1位小数，
//    1亿以上以亿为单位，保留1位小数
    public static String getFormatIncomeStr(long count) {
        String result = null;
        // The third tier works like this. From 100,000,000 up the value is shown in 亿. If that
        // quotient exceeds 10,000 it is divided again and shown in 万亿, so 250,000,000 gives
        // "2.5亿". Decimals use the default locale's separator. The count is converted to float
        // before dividing, so very large values lose precision.
        if (count < TEN_THOUSAND * 1000) {
            result = String.valueOf(count);
        } else if (count < HUMDRED_MILLION) {
            result = String.format(Locale.getDefault(), "%.1f万", (float) count / TEN_THOUSAND);
        } else {
            float countY = (float) count / HUMDRED_MILLION;
            if (countY > TEN_THOUSAND) {
                result = String.format(Locale.getDefault(), "%.1f万亿", countY / TEN_THOUSAND);
            } else {
                result = String.format(Locale.getDefault(), "%.1f亿", countY);
            }
        }
        return result;
    }

	/**
	 * Requires a non-null nickname. Names of up to 8 chars are returned whole. Longer ones are cut
	 * to the first 8 chars plus "...", so a 10-char name becomes 11 chars.
	 */
	public String getNickname(){
		if(nickname.length() < 9) {
			return nickname;
		}
		return nickname.substring(0,8) + "...";
	}

	/**
	 * Below 10,000 the count is shown plain. Below 1,000,000 it is shown as 万 with one decimal, so
	 * 12,345 gives "1.2万". From 1,000,000 up it is rounded to a whole number of 万, so 1,234,567
	 * gives "123万".
	 */
	public static String getFormatStr(long count) {
		String result = null;
		if (count < TEN_THOUSAND) {
			result = String.valueOf(count);
		} else if (count < MILLION) {
			result = String.format(Locale.getDefault(), "%.1f万", (float) count / TEN_THOUSAND);
		} else {
			result = String.format(Locale.getDefault(), "%d万", Math.round((float) count / (float) TEN_THOUSAND));
		}
		return result;
	}

	/**
	 * An empty or null signature sets the view to GONE rather than INVISIBLE, so it takes no
	 * layout space.
	 */
	public static void setSignature(MLiveUserInfo liveUserInfo, TextView personSign) {
		if (TextUtils.isEmpty(liveUserInfo.signature)) {
			personSign.setVisibility(View.GONE);
		} else {
			personSign.setVisibility(View.VISIBLE);
			personSign.setText(liveUserInfo.signature);
		}
	}
}
