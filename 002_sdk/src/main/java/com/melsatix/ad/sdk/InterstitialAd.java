package com.melsatix.ad.sdk;

/**
 * 插屏广告, made by the plugin's initInterstitialAd
 */
public interface InterstitialAd {
}
