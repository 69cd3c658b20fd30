/*
 * Receives the outcome of init: a map of ad slots on success, or an error code and message.
 */
package com.melsatix.ad.sdk;

import java.util.Map;

/**
 * 初始化结果的回调
 */
public interface IKsyunAdInitResultListener {
    /**
     * @param map the ad slots under KsyunSdkConstants.KEY_INIT_RESULT_AD_SLOTS
     */
    void onSuccess(Map<String, String> map);

    void onFailure(int errCode, String errMsg);
}
