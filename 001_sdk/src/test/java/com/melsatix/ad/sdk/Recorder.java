/*
 * Implements every SDK listener in one class, so a test can pass the same object anywhere a
 * listener is expected and then check the calls in order. Each callback adds one line of text to a
 * blocking queue: the method name followed by only the arguments the tests compare, with message
 * strings left out. Tests wait on next for callbacks that may arrive later, or read calls directly
 * with poll or toArray when the calls have already happened.
 */
package com.melsatix.ad.sdk;

import com.melsatix.ad.sdk.util.KsyunFileDownloadStatus;
import com.melsatix.ad.sdk.util.KsyunFileUtils;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: every listener of the SDK in one, each call queued as text in arrival order. */
public class Recorder implements IKsyunAdInitResultListener, IKsyunAdLoadListener, IKsyunAdListener,
        IKsyunRewardVideoAdListener, IksyunAdTrackingEventListener, SplashAdListener,
        KsyunFileDownloadStatus, KsyunFileUtils.FileOperationListener {
    /**
     * A blocking queue because some callbacks, such as those from the fetch thread in
     * KsyunAdSdkTest, arrive on another thread while the test thread waits.
     */
    public final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();

    /** The next call, waiting up to 10 s for it; null when none came. */
    public String next() throws InterruptedException {
        // Polling with a timeout removes the head, so successive next calls step through the calls
        // in turn, and a missing callback turns into null after 10 s instead of a hang.
        return calls.poll(10, TimeUnit.SECONDS);
    }

    public void onSuccess(Map<String, String> map) { calls.add("onSuccess " + map); }
    /**
     * Only the code is kept, giving text such as onFailure 1013.
     */
    public void onFailure(int errCode, String errMsg) { calls.add("onFailure " + errCode); }
    public void onAdInfoSuccess() { calls.add("onAdInfoSuccess"); }
    public void onAdInfoFailed(int errorCode, String msg) { calls.add("onAdInfoFailed " + errorCode); }
    public void onAdLoaded(String res) { calls.add("onAdLoaded " + res); }
    public void onShowSuccess(String adslotId) { calls.add("onShowSuccess " + adslotId); }
    /**
     * The slot comes before the code, and an empty slot leaves two spaces, as in onShowFailed
     * 1002.
     */
    public void onShowFailed(String adslotId, int errCode, String errMsg) { calls.add("onShowFailed " + adslotId + " " + errCode); }
    public void onADComplete(String adslotId) { calls.add("onADComplete " + adslotId); }
    public void onADClick(String adslotId) { calls.add("onADClick " + adslotId); }
    public void onADClose(String adslotId) { calls.add("onADClose " + adslotId); }
    public void onAdAwardSuccess(String adslotId) { calls.add("onAdAwardSuccess " + adslotId); }
    /**
     * Unlike onShowFailed, the slot is dropped here, giving onAdAwardFailed 1002.
     */
    public void onAdAwardFailed(String adslotId, int errCode, String errMsg) { calls.add("onAdAwardFailed " + errCode); }
    public void onTrackingFailed(int errCode, String errMsg) { calls.add("onTrackingFailed " + errCode); }
    /**
     * The code comes first and then the slot, the reverse of onShowFailed.
     */
    public void onSplashAdShowFailed(int errCode, String adslotId) { calls.add("onSplashAdShowFailed " + errCode + " " + adslotId); }
    public void downloadProgress(int progress) { calls.add("downloadProgress " + progress); }
    public void onDownloadPending() { calls.add("onDownloadPending"); }
    public void onDownloadRunning() { calls.add("onDownloadRunning"); }
    public void onDownloadPause() { calls.add("onDownloadPause"); }
    public void onDownloadSuccessful() { calls.add("onDownloadSuccessful"); }
    public void onDownloadFailed() { calls.add("onDownloadFailed"); }
    public void onFileOperateSuccess(String pluginPath) { calls.add("onFileOperateSuccess " + pluginPath); }
    public void onFileOperateFailure(int errorCode, String msg) { calls.add("onFileOperateFailure " + errorCode); }
}
