package com.melsatix.ad.sdk;

/**
 * 开屏广告, made by the plugin's initSplashAd
 */
public interface SplashAd {
}
