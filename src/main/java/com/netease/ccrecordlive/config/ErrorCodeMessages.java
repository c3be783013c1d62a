/*
 * Turns server result codes into user-facing text and holds lookup tables for other client errors.
 * The first static block resolves every message through AppContext.getInstance() when the class is
 * first loaded, so the application context must already exist before any member here is touched.
 * Because the strings are resolved once, they stay in the locale that was active at that moment
 * for as long as the process lives. The second static block stores string resource ids rather than
 * text, so whoever reads those tables resolves the string itself.
 */
package com.netease.ccrecordlive.config;

import android.util.SparseIntArray;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端错误码。
 */
public class ErrorCodeMessages
{
    /**
     * Keys are the exact code text, so "400" and "4000" are separate entries, and a lookup with
     * padded or reformatted input such as "0408" finds nothing.
     */
    private static Map<String,String> serverCodeMessages = new HashMap<>();
    static {
        serverCodeMessages.put("2000", AppContext.getInstance().getString(R.string.server_code_result_ok));
        serverCodeMessages.put("2001", AppContext.getInstance().getString(R.string.server_code_result_buy_with_small_price));
        serverCodeMessages.put("4000", AppContext.getInstance().getString(R.string.server_code_result_invalid_param)); //参数有误
        serverCodeMessages.put("4003", AppContext.getInstance().getString(R.string.server_code_result_num_over_stock)); //数量超过库存
        serverCodeMessages.put("4005", AppContext.getInstance().getString(R.string.server_code_result_price_too_small)); //应用内支付价格过小
        serverCodeMessages.put("4041", AppContext.getInstance().getString(R.string.server_code_result_user_not_found)); //用户不存在
        serverCodeMessages.put("4104", AppContext.getInstance().getString(R.string.server_code_result_comment_too_long)); //评论过长
        serverCodeMessages.put("4105", AppContext.getInstance().getString(R.string.server_code_result_invalid_comment)); //无效评论
        serverCodeMessages.put("4044", AppContext.getInstance().getString(R.string.server_code_result_sale_not_found));
        serverCodeMessages.put("4161", AppContext.getInstance().getString(R.string.server_code_result_sale_no_start));
        serverCodeMessages.put("4162", AppContext.getInstance().getString(R.string.server_code_result_sale_is_end));
        // Codes 4174 and 4181 map to the same resource, so both show one identical message.
        serverCodeMessages.put("4174", AppContext.getInstance().getString(R.string.server_code_result_quan_not_enough));
        serverCodeMessages.put("4181", AppContext.getInstance().getString(R.string.server_code_result_quan_not_enough));
        // This entry reuses a channel tip string rather than a server_code_result resource, so
        // editing that tip also changes the text shown for this code.
        serverCodeMessages.put("4210", AppContext.getInstance().getString(R.string.channel_tip_accountfreeze)); //账户被冻结
        serverCodeMessages.put("5000", AppContext.getInstance().getString(R.string.server_code_result_error)); //未知错误
        serverCodeMessages.put("5030", AppContext.getInstance().getString(R.string.server_code_result_maintain)); //维护中
        serverCodeMessages.put("400",AppContext.getInstance().getString(R.string.server_code_result_code_400));
        serverCodeMessages.put("408",AppContext.getInstance().getString(R.string.server_code_result_code_408));
        serverCodeMessages.put("412",AppContext.getInstance().getString(R.string.server_code_result_code_412));
        serverCodeMessages.put("415",AppContext.getInstance().getString(R.string.server_code_result_code_415));
        serverCodeMessages.put("416",AppContext.getInstance().getString(R.string.server_code_result_code_416));
        serverCodeMessages.put("420",AppContext.getInstance().getString(R.string.server_code_result_code_420));
        serverCodeMessages.put("422",AppContext.getInstance().getString(R.string.server_code_result_code_422));
        serverCodeMessages.put("423",AppContext.getInstance().getString(R.string.server_code_result_code_423));
        serverCodeMessages.put("427",AppContext.getInstance().getString(R.string.server_code_result_code_427));
        serverCodeMessages.put("434",AppContext.getInstance().getString(R.string.server_code_result_code_434));
        serverCodeMessages.put("454",AppContext.getInstance().getString(R.string.server_code_result_code_454));
        serverCodeMessages.put("460",AppContext.getInstance().getString(R.string.server_code_result_code_460));
        serverCodeMessages.put("601",AppContext.getInstance().getString(R.string.server_code_result_code_601));
        serverCodeMessages.put("602",AppContext.getInstance().getString(R.string.server_code_result_code_602));
        serverCodeMessages.put("605",AppContext.getInstance().getString(R.string.server_code_result_code_605));
        serverCodeMessages.put("609",AppContext.getInstance().getString(R.string.server_code_result_code_609));
        serverCodeMessages.put("635",AppContext.getInstance().getString(R.string.server_code_result_code_635));
    }


    /**
     * Returns null for any code that is not in the table, for example "4001", and also for a null
     * argument, so callers must handle null before showing the result.
     */
    public static String getServerCodeMessage(String code) {

        return serverCodeMessages.get(code);
    }

    /**
     * Keyed by a small integer error number from the verification-code flow, each holding an
     * R.string id; SparseIntArray.get returns 0 for a missing key such as 6, and 0 is not a usable
     * resource id.
     */
    private static SparseIntArray verifyCodeErrors;

    /**
     * Same layout as verifyCodeErrors, but for errors from the phone-binding flow.
     */
    private static SparseIntArray bindPhoneErrors;

    static {
        verifyCodeErrors = new SparseIntArray();
        bindPhoneErrors = new SparseIntArray();

        verifyCodeErrors.put(1, R.string.get_verify_code_error_1);
        verifyCodeErrors.put(2, R.string.get_verify_code_error_2);
        verifyCodeErrors.put(3, R.string.get_verify_code_error_3);
        verifyCodeErrors.put(4, R.string.get_verify_code_error_4);
        verifyCodeErrors.put(5, R.string.get_verify_code_error_5);
        // Codes 7 and 8 both resolve to get_verify_code_error_7, and key 6 is never filled.
        verifyCodeErrors.put(7, R.string.get_verify_code_error_7);
        verifyCodeErrors.put(8, R.string.get_verify_code_error_7);

        // Codes 1 and 2 share bind_phone_error_1, and codes 7 and 8 share the server-error text.
        bindPhoneErrors.put(1, R.string.bind_phone_error_1);
        bindPhoneErrors.put(2, R.string.bind_phone_error_1);
        bindPhoneErrors.put(3, R.string.bind_phone_error_3);
        bindPhoneErrors.put(4, R.string.bind_phone_error_4);
        bindPhoneErrors.put(5, R.string.bind_phone_error_5);
        bindPhoneErrors.put(6, R.string.bind_phone_error_6);
        bindPhoneErrors.put(7, R.string.bind_phone_error_server_error);//服务器异常
        bindPhoneErrors.put(8, R.string.bind_phone_error_server_error);//服务器异常
    }
    
    /**
     * Arrays.asList gives a fixed-size list: contains("408") is true, but add or remove throws
     * UnsupportedOperationException. The field itself is public and not final, so it can still be
     * replaced wholesale.
     */
    public static List<String> retryCodes = Arrays.asList("408", "412", "416");


}
