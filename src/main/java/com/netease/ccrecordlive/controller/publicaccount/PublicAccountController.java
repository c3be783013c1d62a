package com.netease.ccrecordlive.controller.publicaccount;

/**
 * The public accounts (system message senders) of the logged-in user, reloaded after each login.
 * No request for them exists in this version, so there is nothing to reload yet.
 */
public class PublicAccountController {

    private static final PublicAccountController instance = new PublicAccountController();

    public static PublicAccountController getInstance() {
        return instance;
    }

    public void reload() {
    }
}
