/*
 * Stand-in for the login SDK (URS): the ticket aquireWebTicket answers with.
 */
package com.netease.loginapi.expose.vo;

public class WebTicket {

    private final String ticket;

    public WebTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "WebTicket{" + ticket + "}";
    }
}
