/*
 * Single-method callback interface; SingleCaseRegistry.gcAll calls gc on each registered listener.
 */
package com.netease.ccrecordlive.controller;

public interface GcListener {

    void gc();

}
