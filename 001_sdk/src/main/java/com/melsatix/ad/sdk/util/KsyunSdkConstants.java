/*
 * Holds the SDK's shared constants: a log tag, two view tags, integer error codes from 1 and 1000
 * upward plus 1100, 1200 and 2000, message strings paired with some codes, the key for the init
 * result map, and build-type labels. Codes and messages are paired by the name prefixes ERR_CODE_
 * and ERR_MSG_. The file utility passes the 1014, 1015 and 1017 pairs together to
 * FileOperationListener.onFileOperateFailure.
 */
package com.melsatix.ad.sdk.util;

/**
 * 织图sdk常量类
 */

public class KsyunSdkConstants {

    /**
     * 返回LogCat唯一Tag
     */
    public static final String TAG = "ad_trace";


    /**
     * init承接页tag
     */
    public static final String SplashView = "SplashView";

    /**
     * init中插屏页tag
     */
    public static final String InterstitialView = "InterstitialView";

    /**
     * 初始化成功参数
     */
    public static final int ERR_CODE_PARAM_SUCCESS = 1;

    /**
     * 初始化参数无效，包括无网络。请求参数无效，没有有效的adSlot，包括如图等行为，请检查参数是否有效，网络是否正常有效，修改或重试
     */
    public static final int ERR_CODE_PARAM_INVALID = 1000;


    /**
     * 重新init时，插件加载失败
     */
    public static final int ERR_CODE_INIT_PLUGIN_LOAD_FAILURE = 1001;


    /**
     * sdk 初始化尚未成功。在没有成功调用init、或正在进行init请求，调用其它接口，如广点，请等待初始化成功后，在尝试
     */
    public static final int ERR_CODE_SDK_NOT_INITIALIZED = 1002;


    /**
     * sdk 发生Http请求失败。包括init、获取广告、上传数据
     */
    public static final int ERR_CODE_SDK_HTTP_REQUEST_FAILURE = 1003;


    /**
     * 服务端返回的广告位列表中没有匹配的广告位信息
     */
    public static final int ERR_CODE_NO_MATCHED_AD_SLOT = 1004;


    /**
     * 获取广告位列表失败
     */
    public static final int ERR_CODE_GET_AD_SLOT_LIST_FAILURE = 1005;

    /**
     * 开屏加载接口中，没有可显示的广告，包括没有对应的广告位，没有获取到ad
     */
    public static final int ERR_CODE_NO_CORRESPOND_AD_EXIST = 1006;

    /**
     * 广告插件版本太低，找不到代理类
     */
    public static final int ERR_CODE_PROXY_ACTIVITY_NOT_FOUND = 1007;


    /**
     * 服务器暂时未响应，服务暂不可用，请稍后重试
     */
    public static final int ERR_CODE_SERVER_BUSY = 1008;


    /**
     * 可能原因：1、与后台沟通代码问题 2.尝试更换广告插件版本（插件版本过低）
     */
    public static final int ERR_CODE_SERVER_INTERNAL_ERROR = 1100;


    /**
     * 服务端系统错误（系统内部错误
     */
    public static final int ERR_CODE_SERVER_ERR_SYSTEM = 1200;


    /**
     * 开发者传递位的appid有误
     */
    public static final int ERR_CODE_APPID_INVALID = 1009;


    /**
     * 开发者传递的adsID有误
     */
    public static final int ERR_CODE_AD_SLOT_ID_INVALID = 1010;

    /**
     * 当前首次初始化appId没有广告位，所以不会下发对应广告位文件下来
     */
    public static final int ERR_CODE_APP_ID_NO_AD_SLOT = 1011;
    /**
     * sdk已经初始化
     */
    public static final int ERR_CODE_SDK_ALREADY_INIT = 1013;

    /**
     * 当前首次初始化assets没有找到ks_plugin坑位
     */
    public static final int ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS = 1014;
    /**
     * 当前首次初始化assets没有找到ks_plugin坑位 error message
     */
    public static final String ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS = "can not find plugin from assets";


    /**
     * SDK文件io异常
     */
    public static final int ERR_CODE_SDK_FILE_IO_EXCEPTION = 1015;
    /**
     * SDK文件io异常 error message
     */
    public static final String ERR_MSG_SDK_FILE_IO_EXCEPTION = "sdk file io exception";

    /**
     * Its message text is the same as the log line fetchPlugin writes when the private folder
     * holds no plugin file.
     */
    public static final int ERR_CODE_SDK_NOT_FIND_FILE_IN_PRIVATE_FOLDER = 1016;
    public static final String ERR_MSG_SDK_NOT_FIND_FILE_IN_PRIVATE_FOLDER = "can not find plugin from private folder";

    /**
     * Reported when the plugin download fails; the message asks the caller to check the network
     * and call init again, because a failed download is not retried.
     */
    public static final int ERR_CODE_SDK_NOT_FIND_DOWNLOAD_PLUGIN_ERROR = 1017;
    public static final String ERR_MSG_SDK_NOT_FIND_DOWNLOAD_PLUGIN_ERROR = "download plugin sdk failure, please check your network and recall init method again";


    /**
     * 未知错误，待捕获
     */
    public static final int ERR_CODE_UNKNOWN = 2000;


    /**
     * Init成功返回给开发者的广告位列表 Map的键值
     */
    public static final String KEY_INIT_RESULT_AD_SLOTS = "KeyAdSlots";


    /* ====================================================================================================================
    *  =================================插件版本===========================================
    *  ====================================================================================================================
    */

    public static final String BUILD_TYPE_ONESTEP = "oneStep";


    /**
     * Build-type labels are plain strings compared with String.equals, so case and spelling must
     * match exactly: "Release" would not equal "release".
     */
    public static final String BUILD_TYPE_DEBUG = "debug";
    /**
     * 灰度版本标记，使用release的容器，sdkTest的插件
     */
    public static final String BUILD_TYPE_TEST = "sdkTestRelease";

    /**
     * 正式版本标志，Beta版本与Release版本为此标记
     */
    public static final String BUILD_TYPE_RELEASE = "release";


}
