/*
 * Hands out one SvgaLoader, created lazily by SvgaLoaderFactory with the application context on
 * the first call and returned to every later caller, such as each CCSVGAImageView22.
 */
package com.netease.cc.widget.svgaimageview;

import com.netease.cc.svgaplayer.loader.SvgaLoader;
import com.netease.cc.widget.svgaimageview.cache.SvgaLoaderFactory;
import com.netease.ccrecordlive.application.AppContext;

/**
 * @Description: 动画资源缓存持有
 */
public class SvgaCacheHolder {
    private static SvgaLoader svgaCache;

    private SvgaCacheHolder() {}

    private static final String cacheDir = AppContext.getInstance().getCacheDir().getPath();

    public static SvgaLoader getSvgaCache() {
        if (null == svgaCache) {
            svgaCache = SvgaLoaderFactory.create(AppContext.getInstance());
        }
        return svgaCache;
    }
}
