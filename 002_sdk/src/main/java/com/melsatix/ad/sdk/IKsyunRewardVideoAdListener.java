/*
 * Reports per ad slot whether a reward video's award succeeded, with an error code otherwise.
 */
package com.melsatix.ad.sdk;

/**
 * 激励视频广告回调
 */
public interface IKsyunRewardVideoAdListener {
    void onAdAwardSuccess(String adslotId);

    void onAdAwardFailed(String adslotId, int errCode, String errMsg);
}
