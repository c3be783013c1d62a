package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not on Maven Central): the
 * size of an animation's view box.
 */
public class SVGARect {

    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
