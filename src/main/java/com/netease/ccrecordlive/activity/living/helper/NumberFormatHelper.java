package com.netease.ccrecordlive.activity.living.helper;

public class NumberFormatHelper {

    /**
     * 人数的格式化展示（达到阈值时以整万为单位显示）
     * @param count 人数
     * @param countLimit 阈值
     * @return 格式化后的数字
     */
    public static String formatCount(String count, int countLimit) {
        // count must parse as an int, or NumberFormatException is thrown. Example: "123456" with
        // limit 100000 gives "12万"; the remainder is dropped.
        int c = Integer.valueOf(count);
        if (c >= countLimit) {
            int w = c / 10000;
            return w + "万";
        }
        return count;
    }
}
