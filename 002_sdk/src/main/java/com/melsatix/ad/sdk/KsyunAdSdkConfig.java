/*
 * Collects SDK settings as key/value pairs in one shared map, and getSingleConfig reads them back
 * by key. Each typed setter stores its argument under one of the KEY_ constants. setSingleConfig
 * accepts any key, so it can add entries or overwrite the ones the typed setters write. A later
 * put with the same key replaces the earlier value. Stored values are boxed Integer or Boolean, or
 * a String for keywords, depending on the setter.
 */
package com.melsatix.ad.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 配置信息
 */

public class KsyunAdSdkConfig {
    public static final String KEY_SHOW_CLOSE_BTN_OF_REWARD_VIDEO = "KeyIsShowClose";//是否需要显示激励视频关闭按钮
    public static final String KEY_CLOSE_BTN_COMING_TIME_OF_REWARD_VIDEO = "KeyCloseComingTime";//当需要显示关闭按钮的时候,按钮提前来临的时间
    public static final String KEY_SDK_ENV = "KeySdkEnv";//环境区分
    public static final String KEY_ENABLE_SDK_REQUEST_PERMISSION = "KeyEnableSdkRequestPermission";//是否开启SDK自身权限申请
    public static final String KEY_CLOSE_SDK_MOBILE_NETWORK_LOAD = "KeyCloseSdkMobileNetworkLoad";//是否关闭移动网络加载广告

    public static final String KEY_USER_GENDER = "keyUserGender";//定向用户的性别,0,未知,1,男,2,女
    public static final String KEY_USER_BIRTHDAY = "keyUserBirthDay";//定向用户的生日
    public static final String KEY_USER_KEYWORDS = "keyUserKeyWords";//定向用户可能感兴趣的关键词


    /**
     * These are the values for KEY_SDK_ENV, set through setSdkEnvironment; nothing here checks
     * that an argument falls in 0..4.
     */
    public static final int DEV_ENV = 0;//开发测试环境 dev
    public static final int TEST_ENV = 1;//测试环境 test:
    public static final int RELEASE_ENV = 2;//正式环境 release
    public static final int SANDBOX_ENV = 3;//沙箱环境 sandbox
    public static final int PRELEASE_ENV = 4;//预发布环境
    /**
     * These are the values for KEY_USER_GENDER, set through setUserGender; any other int is stored
     * unchanged.
     */
    public static final int UNKNOW_GENDER = 0;//未知
    public static final int MALE = 1;//男
    public static final int FEMALE = 2;//女


    /**
     * The map is public and mutable, so callers can also read or change entries directly without
     * going through the setters.
     */
    public Map<String, Object> mSdkConfigMap = new HashMap<>();

    //设置单条信息
    public void setSingleConfig(String key, Object value) {
        mSdkConfigMap.put(key,value);
    }

    /**
     * 是否需要显示视频广告关闭按钮
     */
    public void setShowCloseBtnOfRewardVideo(boolean isShow) {
        mSdkConfigMap.put(KEY_SHOW_CLOSE_BTN_OF_REWARD_VIDEO,isShow);
    }

    /**
     * 激励视频关闭按钮
     * 提前出现的时间
     *
     */
    public void setCloseBtnComingTimeOfRewardVideo(int time) {
        mSdkConfigMap.put(KEY_CLOSE_BTN_COMING_TIME_OF_REWARD_VIDEO,time);
    }

    /**
     * SDK的环境区分
     */
    public void setSdkEnvironment(int environment) {
        mSdkConfigMap.put(KEY_SDK_ENV,environment);
    }

    /**
     * 是否开启SDK自身的权限申请
     * true   如果用户未授权 SDK自身去请求权限
     * false  SDK不请求权限，由宿主APP进行请求。
     */
    public void setEnabeSdkRequestPermission(boolean isEnableRequestPermission) {
        mSdkConfigMap.put(KEY_ENABLE_SDK_REQUEST_PERMISSION,isEnableRequestPermission);
    }

    /**
     * 是否关闭移动网络加载广告
     * true  关闭移动网络加载广告
     * false   开启移动网络加载广告
     */
    public void setKeyCloseSdkMobileNetworkLoad(boolean keyCloseSdkMobileNetworkLoad) {
        mSdkConfigMap.put(KEY_CLOSE_SDK_MOBILE_NETWORK_LOAD,keyCloseSdkMobileNetworkLoad);
    }

    /**
     * 设置用户的性别
     *  0:未知
     *  1:男
     *  2:女
     */
    public void setUserGender(int gender) {
        mSdkConfigMap.put(KEY_USER_GENDER,gender);
    }

    /**
     * 设置用户的生日
     */
    public void setUserBirthDay(int birthDay) {
        mSdkConfigMap.put(KEY_USER_BIRTHDAY,birthDay);
    }

    /**
     * 设置用户的关键词信息
     */
    public void setUserKeyWords(List<String> keyWords) {
        // A null or empty list leaves any earlier keyword entry in place rather than clearing it.
        // Otherwise the list's toString form is stored, so a list of a and b becomes the single
        // string "[a, b]".
        if(null != keyWords && keyWords.size() > 0) {
            mSdkConfigMap.put(KEY_USER_KEYWORDS,keyWords.toString());
        }
    }

    public Object getSingleConfig(String key) {
        // Returns null both for an absent key and for a key stored with a null value, so the two
        // cases cannot be told apart here.
        return mSdkConfigMap.get(key);
    }

}
