package com.melsatix.ad.sdk;

/**
 * @desc APK 下载与安装的监听器
 */
public interface IKsyunApkDownLoadListener {

      /**
       * Every callback gets the DownLoadInfo of the APK concerned.
       */
      void onDownloadStart(DownLoadInfo downLoadInfo);//开始下载

      void onDownloadSuccessful(DownLoadInfo downLoadInfo);//下载成功
      void onDownloadFailed(DownLoadInfo downLoadInfo);//下载失败
      void onInstallSuccessful(DownLoadInfo downLoadInfo);//安装成功
}
