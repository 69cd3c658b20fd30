package com.melsatix.ad.sdk;

import android.app.Activity;
import android.view.ViewGroup;

/**
*
*SDK API
 */
public interface IKsyunAdApi {

    /**
     * 初始化广告 SDK
     * @param activity 上下文
     * @param appId appId
     * @param initResultListener 初始化结果的回调
     */
    void init(Activity activity, String appId, IKsyunAdInitResultListener initResultListener);

    /**
     * 初始化广告 SDK
     * @param activity 上下文
     * @param appId appId
     * @param channelId channelId
     * @param initResultListener 初始化结果的回调
     */
    void init(Activity activity, String appId,String channelId, IKsyunAdInitResultListener initResultListener);

    /**
     * 初始化广告 SDK
     * @param activity 上下文
     * @param appId appId
     * @param ksyunAdSdkConfig SDK 配置信息
     * @param initResultListener 初始化结果的回调
     */
    void init(Activity activity, String appId, KsyunAdSdkConfig ksyunAdSdkConfig, IKsyunAdInitResultListener initResultListener);

    /**
     * 初始化广告 SDK
     * @param activity 上下文
     * @param appId appId
     * @param channelId channelId
     * @param ksyunAdSdkConfig SDK 配置信息
     * @param initResultListener 初始化结果的回调
     */
    void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig ksyunAdSdkConfig, IKsyunAdInitResultListener initResultListener);

    /**
     * 加载广告
     * @param adslotId 广告单元 id
     * @param listener 加载情况的回调
     */
    void loadAd(String adslotId, IKsyunAdLoadListener listener);

    /**
     * 加载广告
     * @param listener 加载情况的回调
     */
    void loadAd(IKsyunAdLoadListener listener);

    /**
     * 检测是否已经有可显示的广告
     * @param adslotId: 广告单元 id
     */
    boolean hasAd(String adslotId);

    /**
     * 显示广告
     * @param activity 上下文
     * @param adslotId 广告单元 id
     */
    void showAd(Activity activity, String adslotId);

    /**
     * 实例化开屏广告
     * @param container 广告容器
     * @param adslotId 广告 id
     * @param timeoutMs 超时时长, 单位 ms
     * @param autoShow 是否自动展示
     * @param listener SplashAd 回调监听器
     */
    SplashAd initSplashAd(Activity activity, ViewGroup container, String adslotId, int timeoutMs, boolean autoShow, SplashAdListener listener);

    /**
     * 设置开屏广告的回调
     */
    void setSplashAdListener(SplashAdListener splashAdListener);

    /**
     * Counterpart of setSplashAdListener. A splash listener can also be passed straight to
     * initSplashAd.
     */
    void removeSplashAdListener();

    /**
     * 实例化插屏广告
     * @param activity 上下文
     * @param adslotId 广告 id
     * @param isVideo 是否是视频广告
     */
    InterstitialAd initInterstitialAd(Activity activity, String adslotId, boolean isVideo, InterstitialAdListener listener);

    /**
     * 设置插屏广告的回调
     */
    void setInterstitialAdListener(InterstitialAdListener interstitialAdListener);

    /**
     * Counterpart of setInterstitialAdListener. An interstitial listener can also be passed
     * straight to initInterstitialAd.
     */
    void removeInterstitialAdListener();

    /**
     * 添加激励视频广告回调监听器
     */
    void setRewardVideoAdListener(IKsyunRewardVideoAdListener listener);

    /**
     * 设置广告的回调
     */
    void setAdListener(IKsyunAdListener listener);

    /**
     * Counterpart of setAdListener.
     */
    void removeAdListener();
    /**
     * Counterpart of setRewardVideoAdListener.
     */
    void removeRewardVideoAdListener();

    /**
     * Bulk counterpart of the single remove methods above.
     */
    void removeAllListener();

    /**
     * 获取SDK的版本号
     */
    String getSdkVersion();

    /**
     * 清除缓存.
     */
    void clearCache();

    /**
     * 供各个activity的生命周期提供一些接口
     * @param activity
     */
    void onResume(Activity activity);
    /**
     * Lifecycle hooks like onResume; pass the Activity whose event is being reported.
     */
    void onPause(Activity activity);
    void onDestroy(Activity activity);

    /**
     * Takes an ad slot id of the same kind used by loadAd, hasAd and showAd.
     */
    void setAutoCachedAdSlot(String adslotId);

    /**
     * The listener gets a DownLoadInfo for each APK download start, success, failure and install.
     */
    void setApkDownLoadListener(IKsyunApkDownLoadListener ksyunApkDownLoadListener);

    void setAdTrackingEventListener(IksyunAdTrackingEventListener adTrackingEventListener);

}
