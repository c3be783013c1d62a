package com.netease.cc.utils.upload;

/**
 * The stream and file helpers of {@link com.netease.cc.utils.io.IoUtils} under the name the
 * upload and device code import.
 */
public class IoUtils extends com.netease.cc.utils.io.IoUtils {
}
