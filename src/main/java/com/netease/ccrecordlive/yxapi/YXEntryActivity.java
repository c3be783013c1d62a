/*
 * Uses the share library's YX entry activity unchanged, adding no behaviour.
 */
package com.netease.ccrecordlive.yxapi;

public class YXEntryActivity extends com.netease.cc.share.YXEntryActivity {

}
