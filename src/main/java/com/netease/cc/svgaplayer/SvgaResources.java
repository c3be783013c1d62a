/*
 * Exposes a styleable array for SVGAImageView, along with one index constant per attribute.
 */
package com.netease.cc.svgaplayer;

public final class SvgaResources {

    public static final class ImageViewStyleable {

        public static final int[] SVGAImageView = {
                2130968619, 2130968623, 2130968741, 2130968861, 2130969061, 2130969243
        };

        /**
         * Each constant is a position in the SVGAImageView array above, running from 0 to 5.
         */
        public static final int SVGAImageView_antiAlias = 0;
        public static final int SVGAImageView_autoPlay = 1;
        public static final int SVGAImageView_clearsAfterStop = 2;
        public static final int SVGAImageView_fillMode = 3;
        public static final int SVGAImageView_loopCount = 4;
        public static final int SVGAImageView_source = 5;
    }

}
