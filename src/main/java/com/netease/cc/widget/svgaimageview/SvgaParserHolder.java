package com.netease.cc.widget.svgaimageview;

import com.netease.ccrecordlive.application.AppContext;
import com.opensource.svgaplayer.h;

public class SvgaParserHolder {

    private static SvgaParserHolder instance;
    private h parser;

    private SvgaParserHolder() {
        parser = new h(AppContext.getInstance());
        parser.a(com.opensource.svgaplayer.a.a_2.a.a(10 * 1024));
    }

    /**
     * Creates the parser on the first call and returns the same one afterwards, built with the
     * application context.
     */
    public static h getParser() {
        if (instance == null) {
            instance = new SvgaParserHolder();
        }
        return instance.parser;
    }
}
