/*
 * Wraps a process-wide singleton that loads an ad plugin through the plugin manager and forwards
 * ad calls to the proxy object that plugin supplies. init checks its arguments, then on a new
 * thread loads the plugin, fetches the proxy and runs the proxy's own init. Two atomic flags
 * record whether init is running or finished, and a first successful init or splash load starts a
 * background service once. Most other methods log when init has not finished, then delegate to the
 * proxy if present or report a plugin-load failure. resetSdk clears listeners, flags and the proxy
 * and stops the service, so init can run again.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.util.KsyunSdkConstants;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 提供SDK的初始化以及播放广告的对外API
 */
public class KsyunAdSdk implements IKsyunAdApi{
    private static final String TAG = "ad_trace";
    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance always
     * returns this one object.
     */
    private static KsyunAdSdk mInstance = new KsyunAdSdk();
    /**
     * Null until a plugin load succeeds and initProxy or initSplashAd fetches it, and null again
     * after resetSdk; every delegating method checks it before use.
     */
    private IKsyunAdApi mPluginSdkProxy;
    /**
     * Set true only in the proxy's init success callback and set false only by resetSdk.
     */
    private AtomicBoolean mHasInitialized = new AtomicBoolean(false);//SDK是否初始化成功的标志位
    /**
     * True from the moment init spawns its worker until any success or failure path clears it.
     */
    private AtomicBoolean mIsInitializing = new AtomicBoolean(false);//SDK是否初始化中
    /**
     * Lets startService launch the service at most once until resetSdk clears it.
     */
    private AtomicBoolean mHasStartService =new AtomicBoolean(false);
    /**
     * Shared default config: getDefaultSdkConfig hands back this same instance each time rather
     * than a new one.
     */
    private KsyunAdSdkConfig mSdkConfig = new KsyunAdSdkConfig();

    public static KsyunAdSdk getInstance(){
        return mInstance;
    }

    private KsyunAdSdk(){

    }

    /**
     * 初始化方法
     *
     * @param activity 调用初始化方法的Activity
     * @param appId 由ksyun平台分配的应用程序ID
     * @param listener 初始化回调Listener
     */
    public synchronized void init(final Activity activity,final String appId, final IKsyunAdInitResultListener listener){
        // Uses the shared default config and, through the next overload, an empty channel id.
        init(activity,appId,getDefaultSdkConfig(),listener);
    }

    public void init(Activity activity, String appId, String channelId , IKsyunAdInitResultListener listener) {
        init(activity,appId,channelId, getDefaultSdkConfig(), listener);
    }

    /**
     * 初始化方法
     *
     * @param activity 调用初始化方法的Activity
     * @param appId 由ksyun平台分配的应用程序ID
     * @param config SDK的配置信息
     * @param listener 初始化回调Listener
     */
    public void init(final Activity activity,final String appId,final KsyunAdSdkConfig config, final IKsyunAdInitResultListener listener){
        // Passes an empty string as the channel id into the full init.
        init(activity,appId,"",config,listener);
    }

    @Override
    public void init(final Activity activity, final String appId, final String channelId , final KsyunAdSdkConfig config, final IKsyunAdInitResultListener listener) {
        // Argument errors are reported through the listener with the invalid-parameter code, so
        // the listener itself must be non-null: every failure path calls it.
        if (activity == null){
            listener.onFailure(KsyunSdkConstants.ERR_CODE_PARAM_INVALID,"activity can not be null");
            return;
        }

        if (TextUtils.isEmpty(appId)){
            listener.onFailure(KsyunSdkConstants.ERR_CODE_PARAM_INVALID,"appId can not be null");
            return;
        }
        // A second init after success fails with the already-initialized code and never reloads
        // the plugin.
        if (mHasInitialized.get()){
            Log.w(TAG,"KsyunAdSdk has initialized,do not try again");
            listener.onFailure(KsyunSdkConstants.ERR_CODE_SDK_ALREADY_INIT,"KsyunAdSdk has initialized,do not try again");
            return;

        }

        // While an init is already running, a later call returns without calling its listener;
        // only the first caller hears the result.
        if (mIsInitializing.get()){
            Log.w(TAG,"KsyunAdSdk is initializing,please wait");
            return;
        }

        // The flag is raised before the worker starts, and each failure path in initPlugin and
        // initProxy lowers it again, so a failed init can be retried.
        mIsInitializing.compareAndSet(false, true);
        // Plugin loading runs off the caller's thread, so init returns at once and the listener
        // may be called from another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initPlugin(activity,appId,channelId,config,listener);
            }
        }).start();

    }

    private KsyunAdSdkConfig getDefaultSdkConfig(){
        return mSdkConfig;
    }

    private void initPlugin(final Activity activity, final String appId, final String channelId, final KsyunAdSdkConfig config, @NonNull final IKsyunAdInitResultListener listener){

        // Loads with the application context and the flag set to true; success continues in
        // initProxy, failure clears the in-progress flag and passes the error code and message to
        // the caller unchanged.
        KsyunPluginManager.getInstance(activity.getApplicationContext()).loadPlugin(activity.getApplicationContext(), new KsyunPluginManager.PluginManagerListener() {
            @Override
            public void onLoadPluginSuccess() {
                initProxy(activity,appId, channelId,config,listener);
            }

            @Override
            public void onLoadPluginFailure(int errCode, String errMsg) {
                mIsInitializing.compareAndSet(true,false);
                listener.onFailure(errCode,errMsg);
            }
        },true);
    }

    private void initProxy(final Activity activity, final String appId, final String channelId, final KsyunAdSdkConfig config, @NonNull final IKsyunAdInitResultListener listener){
        // Even after a successful load the manager may return no proxy; that case is reported with
        // the plugin-load-failure code.
        mPluginSdkProxy = KsyunPluginManager.getInstance(activity.getApplicationContext()).getPluginSdkProxy();
        if (mPluginSdkProxy!=null){
            Log.d("GetThread","sdk init"+ Thread.currentThread().getName()+" " +Thread.currentThread().getId()+ " is main thread:" + isMainThread());
            // The caller's listener is wrapped so the flags are updated before the caller hears
            // the result.
            mPluginSdkProxy.init(activity, appId, channelId,config, new IKsyunAdInitResultListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // Order matters: flags change first so that code run inside listener.onSuccess
                    // already sees the SDK as initialized, and the service starts only after the
                    // caller is notified.
                    mIsInitializing.compareAndSet(true,false);
                    mHasInitialized.compareAndSet(false,true);
                    listener.onSuccess(map);
                    startService(activity.getApplicationContext());
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    mIsInitializing.compareAndSet(true,false);
                    listener.onFailure(errCode,errMsg);
                }
            });
        }else {
            mIsInitializing.compareAndSet(true,false);
            listener.onFailure(KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }

    /**
     * 显示广告
     *
     * @param activity
     * @param adSlotId
     */
    @Override
    public synchronized void showAd(Activity activity, String adSlotId){
        // Bad arguments are only logged here; showAd has no listener to report them to.
        if (activity == null){
            Log.e(TAG,"activity can not be null");
            return;
        }

        if (TextUtils.isEmpty(adSlotId)){
            Log.e(TAG,"adSlotId can not be null");
            return;
        }

        // Not being initialized is only logged; the call still reaches the proxy if one exists,
        // for example one set by initSplashAd.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.showAd(activity,adSlotId);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * 加载广告
     *
     * @param adSlotId
     * @param preloadListener
     */
    @Override
    public synchronized void loadAd(final String adSlotId, IKsyunAdLoadListener preloadListener) {
        // Returns silently without calling preloadListener when init has not finished.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            return;
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.loadAd(adSlotId, preloadListener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * Compares the main looper's thread with the current one; used only in the debug logs.
     */
    private boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 预加载广告
     *
     * @param preloadListener
     */
    @Override
    public synchronized void loadAd(@NonNull IKsyunAdLoadListener preloadListener) {
        // Unlike the slot-based overload, this one reports both the not-initialized and the
        // missing-proxy cases through onAdInfoFailed.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            preloadListener.onAdInfoFailed(KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED, "KsyunAdSdk is not initialized, please call init method first");
            return;
        }

        if (mPluginSdkProxy!=null){
            Log.d("GetThread","sdk preloadAd"+ Thread.currentThread().getName()+" " +Thread.currentThread().getId()+ " is main thread:" + isMainThread());
            mPluginSdkProxy.loadAd(preloadListener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
            preloadListener.onAdInfoFailed(KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }

    /**
     * 查询指定广告位是否有可用广告
     * @param adSlotId 广告位ID
     * @return
     */
    @Override
    public boolean hasAd(String adSlotId) {
        // Returns false for an empty slot id, before init has finished, or when no proxy exists;
        // only a present proxy can answer true.
        if (TextUtils.isEmpty(adSlotId)){
            Log.e(TAG,"adSlotId can not be null");
            return false;
        }

        if (!mHasInitialized.get()){
            Log.e(TAG,"KsyunAdSdk is not initialized, please call init method first");
            return false;
        }

        if (mPluginSdkProxy!=null){
            return mPluginSdkProxy.hasAd(adSlotId);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
        return false;
    }

    /**
     * 激励视频回调通知
     *
     * @param listener
     */
    @Override
    public synchronized void setRewardVideoAdListener(@NonNull IKsyunRewardVideoAdListener listener) {
        // The not-initialized failure is reported but the method carries on, so if a proxy exists
        // the same listener is still registered after receiving that failure.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            listener.onAdAwardFailed("",KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,"KsyunAdSdk is not initialized, please call init method first");
        }

        // With no proxy the listener gets a second failure call, carrying the plugin-load-failure
        // code.
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setRewardVideoAdListener(listener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
            listener.onAdAwardFailed("",KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }

    }

    /**
     * 广告回调通知
     *
     * @param listener
     */

    @Override
    public void setAdListener(@NonNull IKsyunAdListener listener) {
        // Same pattern as the reward listener: a not-initialized failure via onShowFailed, then
        // registration if a proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            listener.onShowFailed("",KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,"KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setAdListener(listener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
            listener.onShowFailed("",KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }

    /**
     * 事件回调通知
     *
     * @param listener
     */
    @Override
    public void setAdTrackingEventListener(@NonNull IksyunAdTrackingEventListener listener) {
        // A not-initialized failure goes to onTrackingFailed, yet registration still follows when
        // a proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            listener.onTrackingFailed(KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,"KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setAdTrackingEventListener(listener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
            listener.onTrackingFailed(KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }


    /**
     * 移除广告监听器
     */
    @Override
    public void removeAdListener() {
        // Listener removal only logs missing init and forwards whenever a proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.removeAdListener();
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * 移除激励视频监听器
     */
    @Override
    public void removeRewardVideoAdListener(){
        // Removal of the reward-video listener only, with the same log-then-forward checks as
        // removeAdListener.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.removeRewardVideoAdListener();
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * 移除所有监听器
     */
    @Override
    public void removeAllListener(){
        // resetSdk calls this first, while the proxy is still set, so the listeners are removed
        // before the proxy reference is dropped.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.removeAllListener();
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * 获取SDK版本
     *
     * @return
     */
    @Override
    public synchronized String getSdkVersion(){

        // Returns an empty string whenever init has not finished or no proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
            return "";
        }

        if (mPluginSdkProxy!=null){
            return mPluginSdkProxy.getSdkVersion();
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
        return "";
    }

    /**
     * 清空ksyun广告Cache
     */
    @Override
    public void clearCache() {

        // No init check: the cache is cleared whenever a proxy exists, including one set only by
        // initSplashAd.
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.clearCache();
        }else {
            Log.e(TAG,"sdk plugin mPluginSdkProxy == null ");
        }
    }


    /**
     * SDK对外提供的Activity#onResume() 方法
     *
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {
        // The lifecycle forwarders below do not stop when init is missing; they act as long as a
        // proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.onResume(activity);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * SDK对外提供的Activity#onPause() 方法
     *
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.onPause(activity);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * SDK对外提供的Activity#onDestroy() 方法
     *
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.onDestroy(activity);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     *
     * @param adSlotId 广告位ID
     */
    @Override
    public void setAutoCachedAdSlot(String adSlotId) {
        // Forwards the slot id to the proxy unchecked; an empty id is not rejected here.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setAutoCachedAdSlot(adSlotId);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    @Override
    public void setApkDownLoadListener(IKsyunApkDownLoadListener listener) {
        // Same log-then-forward rule as the other setters; the download listener gets no failure
        // callback.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setApkDownLoadListener(listener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    /**
     * Does not touch mHasStartService; resetSdk clears that flag itself before calling this.
     */
    private synchronized void stopService(Context context){
        Intent service = new Intent();
        service.setClass(context, AdProxyService.class);
        context.stopService(service);
    }

    private synchronized void startService(Context context){
        // compareAndSet makes the start happen only on the first caller; initProxy and
        // initSplashAd both call this, and later calls just log.
        if (mHasStartService.compareAndSet(false,true)){
            Intent service = new Intent();
            service.setClass(context, AdProxyService.class);
            context.startService(service);
        }else {
            Log.e(TAG,"service has start");
        }

    }

    /**
     * After this runs, mHasInitialized and the proxy are both cleared, so init can load the plugin
     * and fetch a new proxy.
     */
    public synchronized void resetSdk(Context context){
        this.removeAllListener();
        mHasInitialized.compareAndSet(true,false);
        mIsInitializing.compareAndSet(true,false);
        mHasStartService.compareAndSet(true,false);
        // Dropping the proxy after removeAllListener matters: in the other order,
        // removeAllListener would only log.
        mPluginSdkProxy = null;
        stopService(context);
    }

    /**
     * 加载开屏广告
     *
     * @param splashContainer 广告展示的容器
     * @param adSlotId        广告位ID
     * @param countDown       倒计时
     * @param isClickable     是否可点击
     * @param listener        广告展现回调
     */
    @Override
    public SplashAd initSplashAd(final Activity activity, final ViewGroup splashContainer, final String adSlotId, int countDown, boolean isClickable, final SplashAdListener listener) {

        // Count of one: whichever plugin callback fires releases it, and await blocks the calling
        // thread until then, which makes this method synchronous.
        final CountDownLatch latch = new CountDownLatch(1);

        // Loads with the flag set to false, unlike init, and does not need init to have run first.
        KsyunPluginManager.getInstance(activity.getApplicationContext()).loadPlugin(activity.getApplicationContext(), new KsyunPluginManager.PluginManagerListener() {
            @Override
            public void onLoadPluginSuccess() {
                // Sets the proxy but not mHasInitialized, so methods gated on that flag still
                // return early while methods that only null-check the proxy start working.
                mPluginSdkProxy = KsyunPluginManager.getInstance(activity.getApplicationContext()).getPluginSdkProxy();
                latch.countDown();
                Log.d("SplashView","initSplashAd: load success");
            }

            @Override
            public void onLoadPluginFailure(int errCode, String errMsg) {
                latch.countDown();
                // On load failure the listener hears onSplashAdShowFailed with the error code and
                // slot id, and the method returns null.
                listener.onSplashAdShowFailed(errCode,adSlotId);
                Log.d("SplashView","initSplashAd: load fail");
            }
        },false);

        Log.d("SplashView","initSplashAd: wait");
        try {
            // If the wait is interrupted the stack trace is printed and execution continues; the
            // proxy may then still be null and null is returned.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("SplashView","initSplashAd: continue");
        if(null != mPluginSdkProxy) {
            // The service is started before the proxy builds the splash ad; startService skips a
            // repeated start.
            startService(activity.getApplicationContext());
            Log.d("SplashView","initSplashAd: init");
            return mPluginSdkProxy.initSplashAd(activity,splashContainer,adSlotId,countDown,isClickable,listener);
        } else {
            Log.d("SplashView","initSplashAd: is null");
        }
        return null;
    }

    /**
     * 设置开屏广告回调
     */
    @Override
    @Deprecated
    public void setSplashAdListener(SplashAdListener listener) {
        // No init check here; the listener is handed on whenever a proxy exists.
        if (mPluginSdkProxy!=null){
            Log.d("SplashView","initSplashAd: is null");
            mPluginSdkProxy.setSplashAdListener(listener);
        }else {
            Log.d("SplashView","sdk plugin loaded failure");
        }
    }

    /**
     * 移除开屏广告回调
     */
    @Override
    public void removeSplashAdListener() {
        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.removeSplashAdListener();
        }else {
            Log.e("SplashView","sdk plugin loaded failure");
        }
    }

    @Override
    public InterstitialAd initInterstitialAd(final Activity activity, final String adSlotId, boolean isClickable, final InterstitialAdListener listener) {
        // Unlike initSplashAd this does not load the plugin: it returns null unless an earlier
        // init or initSplashAd already set the proxy.
        if(null != mPluginSdkProxy) {
            Log.d("InterstitialView","initInterstitialAd: init");
            return mPluginSdkProxy.initInterstitialAd(activity,adSlotId,isClickable,listener);
        } else {
            Log.d("InterstitialView","initInterstitialAd: mPluginSdkProxy is null");
        }
        return null;
    }

    @Override
    @Deprecated
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        // Not being initialized is only logged; registration still goes ahead when a proxy exists.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.setInterstitialAdListener(listener);
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }

    @Override
    public void removeInterstitialAdListener() {
        // Same check-then-forward rule as the setter above; nothing is reported back.
        if (!mHasInitialized.get()) {
            Log.e(TAG, "KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy!=null){
            mPluginSdkProxy.removeInterstitialAdListener();
        }else {
            Log.e(TAG,"sdk plugin loaded failure");
        }
    }
}
