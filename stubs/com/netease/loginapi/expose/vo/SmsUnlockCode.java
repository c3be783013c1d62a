/*
 * Stand-in for the login SDK (URS): the detail of a refused SMS code request when too many were
 * asked for: the text to send (unlockCode) and the number to send it to, from the server's reply.
 */
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {

    private final String unlockCode;
    private final String number;

    public SmsUnlockCode(String unlockCode, String number) {
        this.unlockCode = unlockCode;
        this.number = number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "SmsUnlockCode{unlockCode=" + unlockCode + ", number=" + number + "}";
    }
}
