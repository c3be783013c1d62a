/*
 * Exposes the shared YXEntryActivity under the yxapi package without changes.
 */
package com.netease.cc.share.yxapi;

public class YXEntryActivity extends com.netease.cc.share.YXEntryActivity
{}
