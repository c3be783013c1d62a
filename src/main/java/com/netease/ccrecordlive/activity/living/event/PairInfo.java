/*
 * Plain mutable holder for two strings; both fields start as null.
 */
package com.netease.ccrecordlive.activity.living.event;

public class PairInfo {
    public String first;
    public String second;
}
