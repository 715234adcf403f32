// Stand-in for the StartApp ad SDK's SplashConfig, not the SDK itself: it only holds the theme.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
    public enum Theme {
        GLOOMY
    }

    private Theme theme;

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
