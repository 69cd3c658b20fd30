/*
 * Holds the ad slot id, apk file name and apk package name that IKsyunApkDownLoadListener
 * callbacks receive. All three are set once in the constructor and are only read back through
 * getters, since the class has no setters.
 */
package com.melsatix.ad.sdk;

/**
 * 下载信息
 */
public class DownLoadInfo {
    private String adslotId ;
    //apk文件名称
    private String apkName;
    //apk包名
    private String apkPackageName;

    public DownLoadInfo(String adslotId, String apkName, String apkPackageName) {
        this.adslotId = adslotId;
        this.apkName = apkName;
        this.apkPackageName = apkPackageName;
    }

    public String getAdslotId() {
        return adslotId;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "DownLoadInfo{" +
                "adslotId='" + adslotId + '\'' +
                ", apkName='" + apkName + '\'' +
                ", apkPackageName='" + apkPackageName + '\'' +
                '}';
    }
}
