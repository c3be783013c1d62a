/*
 * Holds three protocol id values as public static, non-final short fields.
 */
package com.netease.ccrecordlive.controller.protocol;

public class ProtocolIds {

    public static short PROTOCOL_ID_PRIMARY = 0x4001;

    public static short PROTOCOL_ID_SECONDARY = 0x12f;

    public static short PROTOCOL_ID_TERTIARY = 0x131;
}
