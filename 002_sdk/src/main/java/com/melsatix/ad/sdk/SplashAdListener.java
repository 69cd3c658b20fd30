/*
 * Reports a splash ad that failed to show, with its error code and slot id.
 */
package com.melsatix.ad.sdk;

/**
 * 开屏广告回调
 */
public interface SplashAdListener {
    void onSplashAdShowFailed(int errCode, String adslotId);
}
