/*
 * Receives tracking-event failures as an error code and message.
 */
package com.melsatix.ad.sdk;

/**
 * 事件回调
 */
public interface IksyunAdTrackingEventListener {
    void onTrackingFailed(int errCode, String errMsg);
}
