/*
 * Adds a CameraBeautyFilter to the group for the BEAUTY type. Every other type leaves the group
 * unchanged.
 */
package com.netease.cc.mlive.render.filter;

public class CCFilterFactory {

    public static void initFilters(GPUImageFilterGroup filterGroup, MLiveCCFilterType type){
        switch (type){
            case BEAUTY:
                filterGroup.addFilter(new CameraBeautyFilter());
                break;
            default:
                break;
        }
    }
}
