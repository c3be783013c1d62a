/*
 * Holds shared default values and platform identifier strings for the live module, plus enums for
 * capture mode, URL type and audio engine. The URL type and audio engine enums each carry an int
 * code that getValue returns. Its static fields are not final, so other code can reassign them at
 * runtime.
 */
package com.netease.cc.newlive;

/**
 * 常量字段
 */
public class CCLiveConstants {
    //定义非法值
    public static  int INVALID_VALUE = -1;


    //缺省参数
    public static int DEFAULT_RETRY_COUNT = 6;
    public static int DEFAULT_QUEUE_SIZE = 10;

    public static String APP_NAME = "ccandroid";
    public static String RECORD_APP_NAME = "ccrecord-android";
    public static String SDK_PLATFORM = "sdk-android";
    public static String PLATFORM = "android";
    public static String SDK_TYPE ="sdk-android";

    public enum  CAPTURE_MODE{
        CAMERA_LIVE, CAMERA_LIVE_2nd ,SCREEN_LIVE
    }

    public enum URL_TYPE {
        /**
         * CC maps to 1 and PUSHURL to 2. Callers should use getValue, because ordinal() would give
         * 0 and 1 instead.
         */
        CC(1), PUSHURL(2);

        private int value;

        URL_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AUDIO_ENGINE {
        CC(1), SYS(2);

        private int value;

        AUDIO_ENGINE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
}
