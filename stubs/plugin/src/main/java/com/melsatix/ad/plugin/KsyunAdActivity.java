// Stand-in for the plugin's ad activity (the plugin is not rebuilt): hosted by the SDK's proxy
// activity, it shows the plugin's placeholder image and logs each call under "KsyunAdActivity".
package com.melsatix.ad.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsatix.ad.sdk.PluginActivityInterface;

public class KsyunAdActivity implements PluginActivityInterface {
    private static final String TAG = "KsyunAdActivity";
    private Activity mProxy;
    private String mAdslotId;

    @Override
    public void setProxy(Activity proxyActivity) {
        mProxy = proxyActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mAdslotId = savedInstanceState.getString(KsyunAdSdkProxy.KEY_AD_SLOT_ID);
        ImageView image = new ImageView(mProxy);
        image.setImageDrawable(mProxy.getResources().getDrawable(R.mipmap.ksyun_ad_image));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KsyunAdSdkProxy.getInstance().mAdListener != null) {
                    KsyunAdSdkProxy.getInstance().mAdListener.onADClick(mAdslotId);
                }
            }
        });
        mProxy.setContentView(image);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        KsyunAdSdkProxy proxy = KsyunAdSdkProxy.getInstance();
        if (proxy.mAdListener != null) {
            proxy.mAdListener.onADComplete(mAdslotId);
            proxy.mAdListener.onADClose(mAdslotId);
        }
        if (proxy.mRewardVideoAdListener != null) {
            proxy.mRewardVideoAdListener.onAdAwardSuccess(mAdslotId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown " + keyCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
