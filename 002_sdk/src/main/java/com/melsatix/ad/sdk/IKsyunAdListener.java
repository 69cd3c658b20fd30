/*
 * Reports each ad slot's show outcome, with an error code on failure, plus its complete, click and
 * close events.
 */
package com.melsatix.ad.sdk;

/**
 * 广告展示的回调
 */
public interface IKsyunAdListener {
    void onShowSuccess(String adslotId);

    void onShowFailed(String adslotId, int errCode, String errMsg);

    void onADComplete(String adslotId);

    void onADClick(String adslotId);

    void onADClose(String adslotId);
}
