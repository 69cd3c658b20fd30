/*
 * Callback contract through which a file download reports its progress from 0 to 100 and its
 * pending, running, paused, successful or failed state.
 */
package com.melsatix.ad.sdk.util;

public interface KsyunFileDownloadStatus {

    /**
     * 下载进度回调
     * @param progress 进度值0到100
     */
    void downloadProgress(int progress);
    /**
     * 待下载
     */
    void onDownloadPending();

    /**
     * 下载中
     */
    void onDownloadRunning();

    void onDownloadPause();

    /**
     * 下载成功
     */
    void onDownloadSuccessful();

    /**
     * 下载失败
     */
    void onDownloadFailed();
}
