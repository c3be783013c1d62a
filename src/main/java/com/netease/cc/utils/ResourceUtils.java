package com.netease.cc.utils;

/**
 * The resource getters of {@link AppResHelper} under the name some screens use.
 */
public class ResourceUtils extends AppResHelper {
}
