/*
 * Stand-in for the login SDK (URS): the session of one product, as the login server gave it on
 * the last successful login (token, id, and the hex AES key that goes with them).
 */
package com.netease.loginapi;

public class NEConfig {

    private volatile String token;
    private volatile String id;
    private volatile String key;

    void set(String token, String id, String key) {
        this.token = token;
        this.id = id;
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
