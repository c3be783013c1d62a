/*
 * Creates one holder on the first getParser call; its SVGAParser, built on the application
 * context, is returned to every caller.
 */
package com.netease.cc.widget.svgaimageview;

import com.netease.ccrecordlive.application.AppContext;
import com.opensource.svgaplayer.SVGAParser;

public class SvgaParserHolder {

    private static SvgaParserHolder instance;
    private SVGAParser parser;

    private SvgaParserHolder() {
        parser = new SVGAParser(AppContext.getInstance());
    }

    public static SVGAParser getParser() {
        if (instance == null) {
            instance = new SvgaParserHolder();
        }
        return instance.parser;
    }
}
