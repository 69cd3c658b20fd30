/*
 * Drives the SDK the way an app does. onCreate starts init with this activity as the init
 * listener, and only after init reports success does onSuccess register the same activity as ad
 * and reward listener, then load, query and show one slot. Every callback only prints its name and
 * arguments, so the printed lines show the order in which the SDK called back. initAsUnityGame
 * resets the SDK first and sets UnityPlayer.currentActivity to this activity before it calls the
 * Unity bridge.
 */
package com.melsatix.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.unity.KsyunAdSdkUnityMethods;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Example host app: an activity that calls the SDK as an app does and prints each callback and
 * result. ExampleHostApp runs it.
 */
public class ExampleHostActivity extends Activity implements IKsyunAdInitResultListener, IKsyunAdLoadListener,
        IKsyunAdListener, IKsyunRewardVideoAdListener {
    /**
     * APP_ID is the app id given both to init and to the Unity bridge; SLOT is the only slot that
     * is loaded, queried and shown.
     */
    static final String APP_ID = "example_app";
    static final String SLOT = "reward_slot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is its own init listener, so onSuccess or onFailure below receives the
        // outcome.
        KsyunAdSdk.getInstance().init(this, APP_ID, this);
    }

    @Override
    public void onSuccess(Map<String, String> map) {
        print("init onSuccess " + map);
        // Both listeners are set before showAd, so the show and reward callbacks for SLOT reach
        // this activity.
        KsyunAdSdk.getInstance().setAdListener(this);
        KsyunAdSdk.getInstance().setRewardVideoAdListener(this);
        // The load outcome arrives through the load callbacks, but hasAd is printed right after
        // loadAd without waiting for them, and showAd follows at once.
        KsyunAdSdk.getInstance().loadAd(SLOT, this);
        print("hasAd(" + SLOT + ") " + KsyunAdSdk.getInstance().hasAd(SLOT));
        KsyunAdSdk.getInstance().showAd(this, SLOT);
    }

    /** The same app as a Unity game: Unity's player calls the bridge with its config JSON. */
    void initAsUnityGame() {
        // Resetting first clears the earlier init, so the bridge's init runs again instead of
        // being answered as a repeat init.
        KsyunAdSdk.getInstance().resetSdk(this);
        UnityPlayer.currentActivity = this;
        KsyunAdSdkUnityMethods.init(APP_ID, "example_channel", "{\"KeyIsShowClose\":False,\"KeyCloseComingTime\":3}");
    }

    /**
     * Writes to standard output, so a run under ExampleHostApp shows each line in the test output.
     */
    static void print(String line) {
        System.out.println(line);
    }

    public void onFailure(int errCode, String errMsg) { print("init onFailure " + errCode + " " + errMsg); }
    public void onAdInfoSuccess() { print("load onAdInfoSuccess"); }
    public void onAdInfoFailed(int errorCode, String msg) { print("load onAdInfoFailed " + errorCode + " " + msg); }
    public void onAdLoaded(String res) { print("load onAdLoaded " + res); }
    public void onShowSuccess(String adslotId) { print("ad onShowSuccess " + adslotId); }
    public void onShowFailed(String adslotId, int errCode, String errMsg) { print("ad onShowFailed " + adslotId + " " + errCode + " " + errMsg); }
    public void onADComplete(String adslotId) { print("ad onADComplete " + adslotId); }
    public void onADClick(String adslotId) { print("ad onADClick " + adslotId); }
    public void onADClose(String adslotId) { print("ad onADClose " + adslotId); }
    public void onAdAwardSuccess(String adslotId) { print("reward onAdAwardSuccess " + adslotId); }
    public void onAdAwardFailed(String adslotId, int errCode, String errMsg) { print("reward onAdAwardFailed " + adslotId + " " + errCode + " " + errMsg); }
}
