package com.melsatix.ad.sdk;

/**
 * 用于预加载接口的回调
 *
 */
public interface IKsyunAdLoadListener {
    /**
     * 广告信息拉取成功
     */
    void onAdInfoSuccess();

    /**
     * 广告信息拉取失败
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onAdInfoFailed(int errorCode, String msg);

    /**
     * 广告资源加载成功
     *
     * @param res 已经加载成功的资源
     */
    void onAdLoaded(String res);
}
