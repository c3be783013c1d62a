/*
 * Stand-in for the login SDK (URS): the captcha settings handed to aquireSmsCode and
 * requestURSLogin. The stand-in login server asks for no captcha, so nothing is kept.
 */
package com.netease.loginapi.expose.vo;

import android.content.Context;

import com.netease.nis.captcha.CaptchaConfiguration;

public class URSCaptchaConfiguration {

    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder,
                                                                            Context context) {
        return new URSCaptchaConfiguration();
    }
}
