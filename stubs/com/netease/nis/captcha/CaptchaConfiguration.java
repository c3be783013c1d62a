/*
 * Stand-in for the captcha SDK: the configuration the login screens build with
 * new CaptchaConfiguration.Builder() and hand to URSCaptchaConfiguration. No captcha is shown by
 * the stand-in login SDK, so the builder carries no settings.
 */
package com.netease.nis.captcha;

public class CaptchaConfiguration {

    public static class Builder {

        public Builder() {
        }
    }
}
