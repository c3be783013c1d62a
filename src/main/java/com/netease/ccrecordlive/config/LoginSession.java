/*
 * Exposes the token, id and key of the login SDK config named "cc". It also broadcasts login
 * status changes on the default EventBus, recording each event's enabled flag in lastFlag before
 * posting it.
 */
package com.netease.ccrecordlive.config;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

import org.greenrobot.eventbus.EventBus;

public class LoginSession {
    private static boolean lastFlag;

    private static NEConfig getUrsConfig() {
        String ccConfigId = "cc";
        return URSdk.getConfig(ccConfigId);
    }

    public static String getToken() {
        return getUrsConfig().getToken();
    }

    public static String getId() {
        return getUrsConfig().getId();
    }

    public static String getKey() {
        return getUrsConfig().getKey();
    }

    public static void publishStatus(StatusEvent event) {
        lastFlag = event.enabled;
        EventBus.getDefault().post(event);
    }

    public static class StatusEvent {
        public boolean enabled;
        /**
         * Stays 0 when the one-argument constructor is used.
         */
        public int code = 0;

        public StatusEvent(boolean enabled, int code) {
            this.enabled = enabled;
            this.code = code;
        }

        public StatusEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
