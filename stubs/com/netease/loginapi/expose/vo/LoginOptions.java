/*
 * Stand-in for the login SDK (URS): how requestURSLogin reads its account and password. A MOBILE
 * account is reported as URSAPI.MOBILE_LOGIN, an EMAIL one as URSAPI.LOGIN; a password not marked
 * as already MD5-hashed is hashed before it is sent.
 */
package com.netease.loginapi.expose.vo;

public class LoginOptions {

    public enum AccountType {
        MOBILE,
        EMAIL
    }

    private final AccountType accountType;
    private boolean alreadyMD5Password;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setAlreadyMD5Password() {
        alreadyMD5Password = true;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public boolean isAlreadyMD5Password() {
        return alreadyMD5Password;
    }

    @Override
    public String toString() {
        return "LoginOptions{" + accountType + (alreadyMD5Password ? ", md5" : "") + "}";
    }
}
