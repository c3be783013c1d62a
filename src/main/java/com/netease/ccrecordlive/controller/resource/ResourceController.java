package com.netease.ccrecordlive.controller.resource;

/**
 * Per-user resources kept for the live room; released before each user's data is loaded after
 * login. None are kept in this version, so there is nothing to release yet.
 */
public class ResourceController {

    private static final ResourceController instance = new ResourceController();

    public static ResourceController getInstance() {
        return instance;
    }

    public void release() {
    }
}
