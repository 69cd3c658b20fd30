// Stand-in for the plugin APK's proxy: the plugin is an ad service and is not rebuilt. It serves
// placeholder ads from memory and logs each call it gets under the tag "KsyunAdSdkProxy".
package com.melsatix.ad.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.melsatix.ad.sdk.IKsyunAdApi;
import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunApkDownLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.IksyunAdTrackingEventListener;
import com.melsatix.ad.sdk.InterstitialAd;
import com.melsatix.ad.sdk.InterstitialAdListener;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.SplashAd;
import com.melsatix.ad.sdk.SplashAdListener;

import org.json.JSONArray;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class KsyunAdSdkProxy implements IKsyunAdApi {
    private static final String TAG = "KsyunAdSdkProxy";
    private static final String PROXY_ACTIVITY = "com.melsatix.ad.sdk.ui.AdProxyActivity";
    static final String KEY_AD_SLOT_ID = "adslotId";
    private static final KsyunAdSdkProxy mInstance = new KsyunAdSdkProxy();

    private final Set<String> mLoadedSlots = Collections.synchronizedSet(new LinkedHashSet<String>());
    private String mAutoCachedAdSlot;
    IKsyunAdListener mAdListener;
    IKsyunRewardVideoAdListener mRewardVideoAdListener;
    private SplashAdListener mSplashAdListener;
    private InterstitialAdListener mInterstitialAdListener;
    private IKsyunApkDownLoadListener mApkDownLoadListener;
    private IksyunAdTrackingEventListener mAdTrackingEventListener;

    public static KsyunAdSdkProxy getInstance() {
        return mInstance;
    }

    private static void log(String call) {
        Log.d(TAG, call);
    }

    @Override
    public void init(Activity activity, String appId, IKsyunAdInitResultListener initResultListener) {
        init(activity, appId, "", new KsyunAdSdkConfig(), initResultListener);
    }

    @Override
    public void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener initResultListener) {
        init(activity, appId, channelId, new KsyunAdSdkConfig(), initResultListener);
    }

    @Override
    public void init(Activity activity, String appId, KsyunAdSdkConfig ksyunAdSdkConfig, IKsyunAdInitResultListener initResultListener) {
        init(activity, appId, "", ksyunAdSdkConfig, initResultListener);
    }

    @Override
    public void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig ksyunAdSdkConfig, IKsyunAdInitResultListener initResultListener) {
        log("init " + appId + " " + channelId + " " + ksyunAdSdkConfig.mSdkConfigMap);
        initResultListener.onSuccess(Collections.singletonMap("KeyAdSlots", new JSONArray(mLoadedSlots).toString()));
    }

    @Override
    public void loadAd(String adslotId, IKsyunAdLoadListener listener) {
        mLoadedSlots.add(adslotId);
        listener.onAdInfoSuccess();
        listener.onAdLoaded(adslotId);
    }

    @Override
    public void loadAd(IKsyunAdLoadListener listener) {
        loadAd(mAutoCachedAdSlot, listener);
    }

    @Override
    public boolean hasAd(String adslotId) {
        return mLoadedSlots.contains(adslotId);
    }

    @Override
    public void showAd(Activity activity, String adslotId) {
        if (!hasAd(adslotId)) {
            if (mAdListener != null) {
                mAdListener.onShowFailed(adslotId, 1006, "no ad loaded for " + adslotId);
            }
            return;
        }
        Intent intent = new Intent().setClassName(activity, PROXY_ACTIVITY)
                .putExtra("plugin_class_name", KsyunAdActivity.class.getName())
                .putExtra(KEY_AD_SLOT_ID, adslotId);
        activity.startActivity(intent);
        if (mAdListener != null) {
            mAdListener.onShowSuccess(adslotId);
        }
    }

    @Override
    public SplashAd initSplashAd(Activity activity, ViewGroup container, String adslotId, int timeoutMs, boolean autoShow, SplashAdListener listener) {
        log("initSplashAd " + adslotId);
        mSplashAdListener = listener;
        return new SplashAd() {
        };
    }

    @Override
    public void setSplashAdListener(SplashAdListener splashAdListener) {
        log("setSplashAdListener");
        mSplashAdListener = splashAdListener;
    }

    @Override
    public void removeSplashAdListener() {
        log("removeSplashAdListener");
        mSplashAdListener = null;
    }

    @Override
    public InterstitialAd initInterstitialAd(Activity activity, String adslotId, boolean isVideo, InterstitialAdListener listener) {
        log("initInterstitialAd " + adslotId);
        mInterstitialAdListener = listener;
        return new InterstitialAd() {
        };
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        log("setInterstitialAdListener");
        mInterstitialAdListener = interstitialAdListener;
    }

    @Override
    public void removeInterstitialAdListener() {
        log("removeInterstitialAdListener");
        mInterstitialAdListener = null;
    }

    @Override
    public void setRewardVideoAdListener(IKsyunRewardVideoAdListener listener) {
        mRewardVideoAdListener = listener;
    }

    @Override
    public void setAdListener(IKsyunAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void removeAdListener() {
        mAdListener = null;
    }

    @Override
    public void removeRewardVideoAdListener() {
        mRewardVideoAdListener = null;
    }

    @Override
    public void removeAllListener() {
        log("removeAllListener");
        mAdListener = null;
        mRewardVideoAdListener = null;
        mSplashAdListener = null;
        mInterstitialAdListener = null;
        mApkDownLoadListener = null;
        mAdTrackingEventListener = null;
    }

    @Override
    public String getSdkVersion() {
        return "4.1.0";
    }

    @Override
    public void clearCache() {
        mLoadedSlots.clear();
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause");
    }

    @Override
    public void onDestroy(Activity activity) {
        log("onDestroy");
    }

    @Override
    public void setAutoCachedAdSlot(String adslotId) {
        mAutoCachedAdSlot = adslotId;
    }

    @Override
    public void setApkDownLoadListener(IKsyunApkDownLoadListener ksyunApkDownLoadListener) {
        log("setApkDownLoadListener");
        mApkDownLoadListener = ksyunApkDownLoadListener;
    }

    @Override
    public void setAdTrackingEventListener(IksyunAdTrackingEventListener adTrackingEventListener) {
        log("setAdTrackingEventListener");
        mAdTrackingEventListener = adTrackingEventListener;
    }
}
