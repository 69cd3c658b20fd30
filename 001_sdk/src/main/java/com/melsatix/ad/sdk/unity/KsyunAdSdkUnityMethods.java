/*
 * Connects a Unity game to the ad SDK. Unity calls the static methods here to initialise, load,
 * check for, show and clear ads, and every SDK callback is sent back to Unity through
 * sendMsgToUnity. Each message goes to one fixed game object, with an event name as the method and
 * a string payload. The payload is a slot id, an empty string, a JSON error object or the init
 * slot list. The reward-video and ad-event listeners are set in onInitSuccess, so those events are
 * forwarded only after an init call has succeeded.
 */
package com.melsatix.ad.sdk.unity;

import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KsyunAdSdkUnityMethods {


    private static final String TAG = KsyunAdSdkUnityMethods.class.getSimpleName();

    /**
     * Every message from sendMsgToUnity is addressed to the Unity game object with this exact
     * name.
     */
    public static final String KSYUN_AD_GAME_OBJ_TAG = "KsyunAdGameObj";
    public static final String KEY_ERR_CODE = "code";
    public static final String KEY_ERR_MESSAGE = "message";
    /**
     * The three KEY_ constants are the field names of the JSON error payloads that both
     * getErrJsonStr overloads build.
     */
    public static final String KEY_AD_SLOT_ID = "adslotId";

    /**
     * These are the defaults for all init overloads and the base that handleConfigJson overrides:
     * the sandbox environment, and a reward-video close button that appears after 5.
     */
    private static KsyunAdSdkConfig getDefaultConfig() {
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        config.setSdkEnvironment(KsyunAdSdkConfig.SANDBOX_ENV);
        config.setShowCloseBtnOfRewardVideo(true);
        config.setCloseBtnComingTimeOfRewardVideo(5);
        return config;
    }

    /**
     * Initialises the SDK with getDefaultConfig and no channel. The Unity player's current
     * activity is handed to the SDK.
     */
    public static void init(final String appId) {
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId);
        KsyunAdSdkConfig config = getDefaultConfig();

        KsyunAdSdk.getInstance().init(UnityPlayer.currentActivity, appId, config, new IKsyunAdInitResultListener() {
            @Override
            public void onSuccess(Map<String, String> adSlots) {
                onInitSuccess(adSlots);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + code + ", msg = " + msg);
                // Every init overload reports failure the same way: "initSdkFailure" with
                // {"code":…,"message":…}.
                sendMsgToUnity("initSdkFailure", getErrJsonStr(code, msg));
            }
        });
    }

    /**
     * Builds the success payload by joining strings, not with JSONObject, so the value under
     * "KeyAdSlots" is inserted as it stands and must already be JSON text. For example, [1,2]
     * gives {"adSlots":[1,2]}. A missing key gives {"adSlots":null}.
     */
    private static void onInitSuccess(Map<String, String> adSlots) {
        Log.d(TAG, "KsyunAdSdkUnityMethods onSuccess" );
        String adslotStr = adSlots.get("KeyAdSlots");
        String result = "{\"adSlots\":"+ adslotStr+"}";
        Log.d(TAG, "KsyunAdSdkUnityMethods onSuccess= "+ result);
        sendMsgToUnity("initSdkSuccess", result);
        // These listeners are set only on init success, so no award or ad events reach Unity
        // before that.
        KsyunAdSdk.getInstance().setRewardVideoAdListener(new IKsyunRewardVideoAdListener() {
            public void onAdAwardSuccess(String adslotId) {
                // On success only the bare slot id is sent. The failure case below sends a JSON
                // object that holds adslotId, code and message.
                sendMsgToUnity("onADAwardSuccess", adslotId);
            }

            @Override
            public void onAdAwardFailed(String adslotId, int code, String msg) {
                sendMsgToUnity("onADAwardFailed", getErrJsonStr(adslotId, code, msg));
            }
        });

        KsyunAdSdk.getInstance().setAdListener(new IKsyunAdListener() {
            public void onShowSuccess(String adslotId) {
                sendMsgToUnity("onShowSuccess", adslotId);
            }

            @Override
            public void onShowFailed(String adslotId, int code, String msg) {
                sendMsgToUnity("onShowFailed", getErrJsonStr(adslotId, code, msg));
            }

            public void onADComplete(String adslotId) {
                sendMsgToUnity("onADComplete", adslotId);
            }

            public void onADClick(String adslotId) {
                sendMsgToUnity("onADClick", adslotId);
            }

            public void onADClose(String adslotId) {
                sendMsgToUnity("onADClose", adslotId);
            }
        });
    }

    /**
     * Same as the single-argument init, with a channel id also passed to the SDK.
     */
    public static void init(final String appId,String channelId) {
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId+",channelId="+channelId);
        KsyunAdSdkConfig config = getDefaultConfig();

        KsyunAdSdk.getInstance().init(UnityPlayer.currentActivity, appId, channelId, config, new IKsyunAdInitResultListener() {
            @Override
            public void onSuccess(Map<String, String> adSlots) {
                onInitSuccess(adSlots);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + code + ", msg = " + msg);
                sendMsgToUnity("initSdkFailure", getErrJsonStr(code, msg));
            }
        });
    }

    /**
     * Starts from getDefaultConfig and overrides only the keys present in the JSON. Keys it does
     * not know are ignored. For example, {"KeyIsShowClose":False,"KeyCloseComingTime":3} becomes a
     * config that hides the close button, with a coming time of 3, and keeps the sandbox
     * environment.
     */
    private static KsyunAdSdkConfig handleConfigJson(String config) {
        // Every "True" and "False" is rewritten to lowercase, including any inside string values,
        // so that capitalised booleans parse as JSON booleans. The config string must be non-null,
        // because replace is called on it directly.
        String configJson = config.replace("True", "true").replace("False", "false");
        KsyunAdSdkConfig adSdkConfig = getDefaultConfig();//默认的配置
        try {
            JSONObject jsonObject = new JSONObject(configJson);

            if (jsonObject.has("KeyIsShowClose")) {
                boolean isShowClose = jsonObject.getBoolean("KeyIsShowClose"); //是否显示关闭广告按钮
                adSdkConfig.setShowCloseBtnOfRewardVideo(isShowClose);
                Log.d(TAG, "handleConfigJson: isShowClose = "+isShowClose);
            }

            if (jsonObject.has("KeyCloseComingTime")) {
                int showCloseTime = jsonObject.getInt("KeyCloseComingTime");// 关闭广告按钮出现时间（默认5）
                adSdkConfig.setCloseBtnComingTimeOfRewardVideo(showCloseTime);
                Log.d(TAG, "handleConfigJson: showCloseTime = "+showCloseTime);
            }

            if (jsonObject.has("KeySdkEnv")) {
                int sdkEnv = jsonObject.getInt("KeySdkEnv");//sdk环境（非必要）
                adSdkConfig.setSdkEnvironment(sdkEnv);
                Log.d(TAG, "handleConfigJson: sdkEnv = "+sdkEnv);
            }

            if (jsonObject.has("KeyEnableSdkRequestPermission")) {
                boolean sdkPermission = jsonObject.getBoolean("KeyEnableSdkRequestPermission");//是否启用sdk获取权限（非必要）
                adSdkConfig.setEnabeSdkRequestPermission(sdkPermission);
                Log.d(TAG, "handleConfigJson: sdkPermission = "+sdkPermission);
            }

            if (jsonObject.has("KeyCloseSdkMobileNetworkLoad")) {
                boolean closeMobileNetworkload = jsonObject.getBoolean("KeyCloseSdkMobileNetworkLoad");//是否关闭移动网络下载（非必要）
                adSdkConfig.setKeyCloseSdkMobileNetworkLoad( closeMobileNetworkload);
                Log.d(TAG, "handleConfigJson: closeMobileNetworkload = "+ closeMobileNetworkload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adSdkConfig;
    }

    /**
     * Same as the two-argument init, but the settings are parsed from a JSON string by
     * handleConfigJson.
     */
    public static void init(final String appId,String channelId, String config) {
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId+",channelId="+channelId+",config="+config);
        KsyunAdSdkConfig sdkConfig= handleConfigJson(config);

        KsyunAdSdk.getInstance().init(UnityPlayer.currentActivity, appId, channelId, sdkConfig, new IKsyunAdInitResultListener() {
            @Override
            public void onSuccess(Map<String, String> adSlots) {
                onInitSuccess(adSlots);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + code + ", msg = " + msg);
                sendMsgToUnity("initSdkFailure", getErrJsonStr(code, msg));
            }
        });
    }

    /**
     * Loads ads without a slot id. The "loadAdInfoSuccess" event always carries an empty-string
     * payload.
     */
    public static void loadAd() {
        Log.d(TAG, "loadAd");
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {
            public void onAdInfoSuccess() {
                sendMsgToUnity("loadAdInfoSuccess", "");
            }

            @Override
            public void onAdInfoFailed(int code, String msg) {
                sendMsgToUnity("loadAdInfoFailure", getErrJsonStr(code, msg));
            }

            public void onAdLoaded(String adSlotId) {
                sendMsgToUnity("onAdLoaded", adSlotId);
            }
        });
    }

    public static void loadAd(String adSlotId) {
        Log.d(TAG, "loadAd");
        KsyunAdSdk.getInstance().loadAd(adSlotId, new IKsyunAdLoadListener() {
            public void onAdInfoSuccess() {
                sendMsgToUnity("loadAdInfoSuccess", "");
            }

            @Override
            public void onAdInfoFailed(int code, String msg) {
                sendMsgToUnity("loadAdInfoFailure", getErrJsonStr(code, msg));
            }

            // This parameter hides the outer adSlotId, so the id sent to Unity is the one the SDK
            // reports.
            public void onAdLoaded(String adSlotId) {
                sendMsgToUnity("onAdLoaded", adSlotId);
            }
        });
    }

    public static boolean hasAd(String adSlotId) {
        return KsyunAdSdk.getInstance().hasAd(adSlotId);
    }

    /**
     * Shows the ad on the Unity player's current activity.
     */
    public static void showAd(String adSlotId) {
        KsyunAdSdk.getInstance().showAd(UnityPlayer.currentActivity, adSlotId);
    }

    public static String getSdKVersion(){
        return KsyunAdSdk.getInstance().getSdkVersion();
    }

    public static void  clearCache(){
        KsyunAdSdk.getInstance().clearCache();
    }

    /**
     * Produces {"code":…,"message":…}; for example, code 3 with "timeout" gives
     * {"code":3,"message":"timeout"}. Under org.json, a null message removes that key, so the
     * output then holds only code.
     */
    private static String getErrJsonStr(int errCode, String errMsg) {
        JSONObject errObj = new JSONObject();
        try {
            errObj.put(KEY_ERR_CODE, errCode);
            errObj.put(KEY_ERR_MESSAGE, errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errObj.toString();
    }

    /**
     * Same as above, with an "adslotId" field added for the slot-specific failure events.
     */
    private static String getErrJsonStr(String slotId, int errCode, String errMsg) {
        JSONObject errObj = new JSONObject();
        try {
            errObj.put(KEY_AD_SLOT_ID, slotId);
            errObj.put(KEY_ERR_CODE, errCode);
            errObj.put(KEY_ERR_MESSAGE, errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errObj.toString();
    }

    /**
     * Logs, then calls UnitySendMessage. The method argument must match a method name on the
     * target game object.
     */
    private static void sendMsgToUnity(String method, String params) {
        Log.d("unitymethod", "method = " + method + ", params = " + params);
        UnityPlayer.UnitySendMessage(KSYUN_AD_GAME_OBJ_TAG, method, params);
    }
}
