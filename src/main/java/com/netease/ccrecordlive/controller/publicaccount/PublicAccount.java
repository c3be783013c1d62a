package com.netease.ccrecordlive.controller.publicaccount;

/**
 * Event: a public account's messages were read; an open in-app page of that account's assistant
 * clears the account's unread count.
 */
public class PublicAccount {
    public int accountId;
}
