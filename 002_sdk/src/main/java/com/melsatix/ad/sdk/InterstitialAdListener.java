package com.melsatix.ad.sdk;

/**
 * 插屏广告回调
 */
public interface InterstitialAdListener {
}
