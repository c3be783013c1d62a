package com.netease.cc.base.controller;

/**
 * A part of a screen that its activity destroys with itself.
 */
public interface ActivityController {
    void destroy();
}
